/*
 * Places the multiplayer client's core files and Linux libraries in a temporary install folder by
 * hand, then starts PremiumFilesManager on it. The test checks that the manager is the one
 * getManager returns and that it downloads a prioritized game. It then checks that the core status
 * ends complete, that the manager is not obsolete and reports full progress, and that a game's
 * resources arrive with it.
 */
package com.lorrelia.synchronizer.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.TestPortal;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import portal.PortalContent;

class PremiumFilesManagerTest {
	@TempDir
	File install;

	@Test
	void servesTheClientItsGamesWhenCoreFilesAreAlreadyInstalled() throws Exception {
		TestPortal.start();
		File content = new File(TestPortal.CONTENT, "multiplayer");
		// Copying these before initManager means the manager starts with its core files already in
		// place.
		for (String name : PortalContent.CORE_FILES) {
			new File(install, name).getParentFile().mkdirs();
			Files.copy(new File(content, name).toPath(), new File(install, name).toPath());
		}
		for (String name : PortalContent.LINUX_LIBRARIES) {
			Files.copy(new File(content, name).toPath(), new File(install, name).toPath());
		}
		System.setProperty("PREMIUM_INSTALLDIR", install.getPath());
		System.setProperty("PREMIUM_UPDATE_URL", TestPortal.url() + "/multiplayer");
		PremiumFilesManager manager = PremiumFilesManager.initManager("pt_BR");
		assertSame(manager, PremiumFilesManager.getManager());

		manager.prioritizeDownload("sinuca");
		// This wait and the next each poll up to 300 times at 50 ms, about 15 s.
		for (int i = 0; i < 300 && !manager.getGameDownloadProgress("sinuca").finished; i++) {
			Thread.sleep(50);
		}
		assertTrue(manager.getGameDownloadProgress("sinuca").finished);
		assertTrue(new File(install, "sinuca/sinuca.jar").isFile());
		for (int i = 0; i < 300 && !manager.isDone(true); i++) {
			Thread.sleep(50);
		}
		SynchronizerDownloadProgress core = manager.getMainFilesDownloadStatus();
		// Finished alone is not enough: the downloaded count must equal a total above zero.
		assertTrue(core.finished && core.total > 0 && core.downloaded == core.total);
		assertFalse(manager.isObsolete(false));
		assertEquals(1.0f, manager.getProgress(true));
		// No step asked for this file by name, so it is present only if resources came along with
		// the games.
		assertTrue(new File(install, "poker/cards/hd/large.jar").isFile(), "resources of a game come with it");
	}
}
