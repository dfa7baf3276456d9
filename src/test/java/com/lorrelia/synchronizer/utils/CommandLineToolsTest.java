/*
 * Checks the command-line tools. IndexGenerator is run on a small folder and a large one, and its
 * index and MD5 file are compared with lines computed here. The main methods of SynchUtil and
 * PremiumFilesManager are run in a child JVM through LauncherHarness, pointed at the test portal,
 * and their printed output is inspected.
 */
package com.lorrelia.synchronizer.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.LauncherHarness;
import com.lorrelia.synchronizer.TestPortal;
import com.lorrelia.synchronizer.managers.PremiumFilesManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineToolsTest {
	@TempDir
	File temp;

	/**
	 * Lower-case hex MD5 of 32 digits. Signum 1 reads the digest as unsigned, and %032x keeps the
	 * leading zeros that a digest starting with a zero byte would otherwise lose.
	 */
	static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	/**
	 * Writes the file and returns the index line expected for it, "name=md5=size". For "hello"
	 * that is a.txt, its MD5 and 5.
	 */
	static String write(File folder, String name, byte[] data) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return name + "=" + md5(data) + "=" + data.length;
	}

	@Test
	void indexGeneratorListsEveryFileAndGzipsALongIndex() throws Exception {
		File small = new File(temp, "small");
		Set<String> expected = new HashSet<>(Arrays.asList(write(small, "a.txt", "hello".getBytes()), write(small, "sub/b.bin", new byte[3])));
		IndexGenerator.main(new String[] { small.getPath() });
		byte[] index = Files.readAllBytes(new File(small, "index.mu").toPath());
		// Lines are compared as sets, so their order does not matter. split drops a trailing empty
		// string, so a final newline does not matter either.
		assertEquals(expected, new HashSet<>(Arrays.asList(new String(index).split("\n"))));
		// The MD5 file holds the index's own MD5 and byte length joined by "=", with nothing
		// after.
		assertEquals(md5(index) + "=" + index.length, new String(Files.readAllBytes(new File(small, "index.mu.md5").toPath())));

		File large = new File(temp, "large");
		expected.clear();
		// Forty files of 0 to 39 bytes make an index long enough to be gzipped, which its first
		// six bytes, "<GZIP>", mark. The trailing slash given to main below must not change the
		// names listed.
		for (int i = 0; i < 40; i++) {
			expected.add(write(large, "games/game" + i + ".jar", new byte[i]));
		}
		IndexGenerator.main(new String[] { large.getPath() + "/" });
		byte[] packed = Files.readAllBytes(new File(large, "index.mu").toPath());
		assertEquals("<GZIP>", new String(packed, 0, 6));
		assertEquals(expected, new HashSet<>(Arrays.asList(new String(IndexGenerator.decompress(packed)).split("\n"))));
	}

	@Test
	void synchUtilMainPrintsThePortalsIndex() throws Exception {
		TestPortal.start();
		// The child JVM gets the portal's settings as system properties. Its output must show
		// SynchUtil.main running and an index line for mjpacktable.jam.
		String output = LauncherHarness.run(temp, SynchUtil.class.getName(), TestPortal.settings());
		assertTrue(output.contains("SynchUtil.main()"), output);
		assertTrue(output.contains("mjpacktable.jam="), output);
	}

	@Test
	void premiumFilesManagerMainSetsUpTheGermanSite() throws Exception {
		TestPortal.start();
		String output = LauncherHarness.run(temp, PremiumFilesManager.class.getName(), TestPortal.settings());
		// The Windows-style path is relative on other systems, so it resolves under the child's
		// working folder temp, where the next check finds it.
		assertTrue(output.contains("Initializing manager for path C:/Users/Player/ClubDerSpiele/apps/multiplayer from url "
				+ TestPortal.url() + "/multiplayer-de"), output);
		assertTrue(new File(temp, "C:/Users/Player/ClubDerSpiele/apps/multiplayer").isDirectory());
		// LauncherHarness.run appends "EXIT n", so this proves the child exited with status 0.
		assertTrue(output.endsWith("EXIT 0"), output);
	}
}
