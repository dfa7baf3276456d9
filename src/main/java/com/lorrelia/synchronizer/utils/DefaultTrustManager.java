/*
 * X509 trust manager that passes client and server chain checks to the platform's default X509
 * trust manager. That manager is fetched anew from TrustManagerFactory on every check.
 */
package com.lorrelia.synchronizer.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class DefaultTrustManager implements X509TrustManager {
	// checks are delegated to the platform's default trust store
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load its default trust material.
			factory.init((KeyStore) null);
			for (final TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		}
		catch (GeneralSecurityException e) {
			// Factory failures are rewrapped so that callers see only CertificateException.
			throw new CertificateException(e);
		}
		// Reached when the factory offers no X509 manager, and the chain is then refused.
		throw new CertificateException("No default X509TrustManager available");
	}
	
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// Returns null instead of delegating, so no issuers are advertised.
		return null;
	}
	
	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		defaultTrustManager().checkClientTrusted(chain, authType);
	}
	
	@Override
	public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		defaultTrustManager().checkServerTrusted(chain, authType);
	}
}
