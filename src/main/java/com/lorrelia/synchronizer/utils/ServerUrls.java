/*
 * Builds download and site URLs from system properties read once when the class loads. The
 * download host, with one trailing slash removed, is joined to a subfolder picked by locale
 * properties. The site URL is returned with a trailing slash ensured.
 */
package com.lorrelia.synchronizer.utils;

public final class ServerUrls {
	private static String downloadHost;
	private static final String siteUrl;
	
	public static boolean isTestEnvironment() {
		return System.getProperty("TEST_ENV") != null;
	}
	
	public static String getSynchronizerUrl() {
		// SYNCHRONIZER_TEST picks the test folder, but any locale property set overrides it.
		// Locales are checked in this fixed order, and the first one set wins.
		String synchronizerSubdir = "/synchronizer-br";
		if (System.getProperty("SYNCHRONIZER_TEST") != null) {
			synchronizerSubdir = "/synchronizer-test";
		}
		if (System.getProperty("LOCALE_CLUBDELGIOCO") != null) {
			synchronizerSubdir = "/synchronizer-it";
		}
		else if (System.getProperty("LOCALE_CLUBDEJEUX") != null) {
			synchronizerSubdir = "/synchronizer-fr";
		}
		else if (System.getProperty("LOCALE_MAGNOJUEGOS") != null) {
			synchronizerSubdir = "/synchronizer-es";
		}
		else if (System.getProperty("LOCALE_GAMEVELVET") != null) {
			synchronizerSubdir = "/synchronizer-us";
		}
		else if (System.getProperty("LOCALE_CLUBDERSPIELE") != null) {
			synchronizerSubdir = "/synchronizer-de";
		}
		// Without DOWNLOAD_HOST, the concatenation yields null followed by the subfolder.
		return ServerUrls.downloadHost + synchronizerSubdir;
	}
	
	public static String getMultiplayerUrl() {
		String multiplayerSubdir = "/multiplayer";
		if (System.getProperty("UNITEDJOY_URL") != null) {
			multiplayerSubdir = "/multiplayer";
		}
		// Uses the same locale order as getSynchronizerUrl, defaulting to /multiplayer.
		if (System.getProperty("LOCALE_CLUBDELGIOCO") != null) {
			multiplayerSubdir = "/multiplayer-it";
		}
		else if (System.getProperty("LOCALE_CLUBDEJEUX") != null) {
			multiplayerSubdir = "/multiplayer-fr";
		}
		else if (System.getProperty("LOCALE_MAGNOJUEGOS") != null) {
			multiplayerSubdir = "/multiplayer-es";
		}
		else if (System.getProperty("LOCALE_GAMEVELVET") != null) {
			multiplayerSubdir = "/multiplayer-us";
		}
		else if (System.getProperty("LOCALE_CLUBDERSPIELE") != null) {
			multiplayerSubdir = "/multiplayer-de";
		}
		return ServerUrls.downloadHost + multiplayerSubdir;
	}
	
	public static String getSiteBaseUrl() {
		// Requires the SITE property; if it is unset, this throws NullPointerException.
		return ServerUrls.siteUrl.endsWith("/") ? ServerUrls.siteUrl : (ServerUrls.siteUrl + "/");
	}
	
	static {
		downloadHost = System.getProperty("DOWNLOAD_HOST");
		// Removes a single trailing slash, so host/ becomes host, and the subfolders, which begin
		// with /, join without doubling it.
		if (ServerUrls.downloadHost != null && ServerUrls.downloadHost.endsWith("/")) {
			ServerUrls.downloadHost = ServerUrls.downloadHost.substring(0, ServerUrls.downloadHost.length() - 1);
		}
		siteUrl = System.getProperty("SITE");
	}
}
