package com.lorrelia.synchronizer.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a page (the social connect page, a profile) in the user's web browser.
 */
public final class FacebookConnectPinger {

	/**
	 * Uses java.awt.Desktop where it can browse, else xdg-open, which many Linux desktops need.
	 * A failure is only logged.
	 */
	public static void ping(String url) {
		System.out.println("Opening browser on " + url);
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
