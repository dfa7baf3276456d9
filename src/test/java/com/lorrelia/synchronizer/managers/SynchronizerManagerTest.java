/*
 * Serves a 256 KiB random synchronizer.jar, with its generated index, from a local portal and runs
 * SynchronizerManager against it. The test polls the download progress until it finishes,
 * requiring every reading to lie in 0 to 1 and at least one to fall strictly between. It then
 * checks that the jar was written under the home folder's synchronizer folder.
 */
package com.lorrelia.synchronizer.managers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.utils.IndexGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import portal.PortalServer;

class SynchronizerManagerTest {
	@TempDir
	File temp;

	@Test
	void reportsTheSelfUpdateProgressAsDownloadedOverTotal() throws Exception {
		File home = new File(temp, "home");
		home.mkdirs();
		// the launcher's home is the working folder when it runs from its classes
		System.setProperty("user.dir", home.getPath());
		File synchronizer = new File(temp, "portal/synchronizer-br");
		synchronizer.mkdirs();
		byte[] jar = new byte[256 * 1024];
		// A fixed seed keeps the 262,144 bytes identical on every run.
		new Random(1).nextBytes(jar);
		Files.write(new File(synchronizer, "synchronizer.jar").toPath(), jar);
		// The index is written beside the jar, inside the folder the portal serves from
		// temp/portal.
		IndexGenerator.main(new String[] { synchronizer.getPath() });
		int port = PortalServer.start(0, new File(temp, "portal"), 128 * 1024).getAddress().getPort();
		System.setProperty("TEST_ENV", "");
		System.setProperty("DOWNLOAD_HOST", "http://localhost:" + port);

		SynchronizerManager manager = new SynchronizerManager("pt_BR");
		assertTrue(manager.hasSynchronizerUpdates());
		boolean seenPartly = false;
		// The loop has no bound of its own and ends only when isDownloadFinished turns true.
		while (!manager.isDownloadFinished()) {
			float progress = manager.getDownloadProgress().getPercentage();
			assertTrue(progress >= 0 && progress <= 1, "progress " + progress);
			// A download that finished before the first poll would leave this false and fail the
			// check below.
			seenPartly |= progress > 0 && progress < 1;
			Thread.sleep(20);
		}
		assertTrue(seenPartly);
		assertTrue(new File(home, "synchronizer/synchronizer.jar").isFile());
	}
}
