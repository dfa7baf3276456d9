/*
 * STAND-IN for the game client, which the launcher loads from the install folder and calls once
 * the core files are in. PortalContent compiles it into the portal's client folders. It uses the
 * launcher's download manager as the client does and prints each step, after the settings that
 * the launcher and sign-up hand it.
 */
package com.lorrelia.megajammer2;

import com.lorrelia.synchronizer.managers.PremiumFilesManager;
import com.lorrelia.synchronizer.managers.SynchronizerDownloadProgress;
import com.lorrelia.synchronizer.utils.SynchUtil;

import java.util.Arrays;

public class MJClassLoader2 {

	/** Plays the game named by the first argument, or the first game of the portal's list. */
	public static void main(String[] args) throws InterruptedException {
		System.out.println("Client stand-in started with " + Arrays.toString(args));
		for (String name : new String[] { "PREMIUM_ROOT", "PREMIUM_INSTALLDIR", "PREMIUM_UPDATE_URL", "AUTO_LOGIN", "AUTO_PASSWORD", "SINGLE" }) {
			System.out.println(name + "=" + System.getProperty(name));
		}
		PremiumFilesManager manager = PremiumFilesManager.getManager();
		System.out.println("Core files: " + manager.getMainFilesDownloadStatus());
		String game = args.length > 0 ? args[0] : new String(SynchUtil.getStreamDataFromURL(
				System.getProperty("PREMIUM_UPDATE_URL") + "/jamresources.mu").toByteArray()).split("\n")[1].split(":")[0];
		manager.prioritizeDownload(game);
		SynchronizerDownloadProgress progress;
		while (!(progress = manager.getGameDownloadProgress(game)).finished) {
			System.out.println("Downloading " + progress);
			Thread.sleep(200);
		}
		System.out.println("Game ready: " + progress);
	}
}
