/*
 * Copies the portal's multiplayer client into a new folder without libmegavoice.so, adds a
 * resource line that points from truco's sound to the poker cards, and rebuilds the index.
 * PremiumFilesManager is then started on that folder. The test checks that the manager still
 * counts core files, sizes truco from its own files only, and finishes every download into a
 * temporary install folder.
 */
package com.lorrelia.synchronizer.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.TestPortal;
import com.lorrelia.synchronizer.utils.IndexGenerator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A client folder whose index lacks a core file and whose resource lines build on each other. */
class PremiumFilesManagerIndexTest {
	@TempDir
	File install;

	@Test
	void skipsAMissingCoreFileAndGivesAGameOnlyTheResourcesOfItsOwnFiles() throws Exception {
		TestPortal.start();
		File client = new File(TestPortal.CONTENT, "multiplayer-odd");
		copy(new File(TestPortal.CONTENT, "multiplayer"), client);
		// Dropping libmegavoice.so leaves it out of the regenerated index. The old fullIndex.mu
		// and index.mu.md5 are removed too, so only the index built below describes the folder.
		for (String name : new String[] { "libmegavoice.so", "fullIndex.mu", "index.mu.md5" }) {
			new File(client, name).delete();
		}
		// the sound that truco's resources bring names the poker cards in turn
		Files.write(new File(client, "jamresources.mu").toPath(), "truco/sounds/deal.wav:poker/cards/**\n".getBytes(), StandardOpenOption.APPEND);
		// IndexGenerator writes index.mu for every file now in the folder. The move then gives it
		// the name the deleted full index had.
		IndexGenerator.main(new String[] { client.getPath() });
		Files.move(new File(client, "index.mu").toPath(), new File(client, "fullIndex.mu").toPath());
		// Both properties are set before initManager, so the manager built next works on the
		// temporary install folder and the altered client.
		System.setProperty("PREMIUM_INSTALLDIR", install.getPath());
		System.setProperty("PREMIUM_UPDATE_URL", TestPortal.url() + "/multiplayer-odd");

		PremiumFilesManager manager = PremiumFilesManager.initManager("pt_BR");
		assertTrue(manager.getMainFilesDownloadStatus().total > 0);
		// The expected total is truco.jar plus rscpack.jar plus deal.wav. The poker cards that
		// deal.wav's own line names are not added, so resources are not followed a second step.
		long truco = new File(client, "truco/truco.jar").length() + new File(client, "truco/rscpack.jar").length()
				+ new File(client, "truco/sounds/deal.wav").length();
		assertEquals(truco, manager.getGameDownloadProgress("truco").total);
		// the downloads write into the install folder until they end
		for (int i = 0; i < 300 && !manager.isDone(true); i++) {
			Thread.sleep(50);
		}
		// The loop above allows at most 300 sleeps of 50 ms, about 15 s, for the downloads to end.
		assertTrue(manager.isDone(true));
	}

	/**
	 * Copies a tree file by file. Files.copy is given no options, so it fails if a target file
	 * already exists.
	 */
	static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File file : from.listFiles()) {
			if (file.isDirectory()) {
				copy(file, new File(to, file.getName()));
			} else {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath());
			}
		}
	}
}
