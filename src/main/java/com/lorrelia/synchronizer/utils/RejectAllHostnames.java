package com.lorrelia.synchronizer.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Returns false for every host, whatever the session holds.
 */
final class RejectAllHostnames implements HostnameVerifier {
	// only consulted when the built-in hostname check has failed, so the mismatch is rejected
	@Override
	public final boolean verify(final String host, final SSLSession session) {
		return false;
	}
}
