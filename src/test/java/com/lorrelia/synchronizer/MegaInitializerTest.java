/*
 * Starts the launcher's main class in a child JVM through LauncherHarness, each run with its own
 * home under the JUnit temp folder as working folder and user.home, then checks what the child
 * printed, its exit code and the files it left. Gui's timer in the child answers every dialog and
 * prints "DIALOG: " plus its message, which the output checks look for. Most runs take
 * TestPortal.settings(), pointing DOWNLOAD_HOST and SITE at the portal server started once for
 * this JVM; the first test points them at a port nothing listens on.
 */
package com.lorrelia.synchronizer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorrelia.synchronizer.utils.IndexGenerator;
import com.lorrelia.synchronizer.utils.JavaVersionChecker;

/** The launcher started as its users start it, from its home folder, against the portal stand-in. */
class MegaInitializerTest {
	/**
	 * Passed as the first harness argument; the child loads it by name and calls its main.
	 */
	static final String MAIN = MegaInitializer.class.getName();

	@TempDir
	File temp;

	/**
	 * Another launcher counts as running when its folder's path holds the brand: only the test of
	 * that check uses such a folder, so that the others do not see each other's launchers.
	 */
	File home(String name) {
		File home = new File(temp, name);
		home.mkdirs();
		return home;
	}

	@Test
	void firstStartMarksTheHomeWarnsAboutJavaAndReportsAServerThatIsDown() throws Exception {
		int closedPort;
		// Binding port 0 gets a free port; closing the socket leaves a port where connections are
		// refused, so the server looks down.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		File home = home("home");
		String output = LauncherHarness.run(home, MAIN, "TEST_ENV", "DOWNLOAD_HOST=http://localhost:" + closedPort, "SITE=localhost:" + closedPort);
		assertTrue(output.contains("DIALOG: GamesClub needs"), output);
		assertTrue(new File(home, ".neverlogged").exists());
		assertEquals(home.getAbsolutePath() + "/\n", new String(Files.readAllBytes(new File(home, ".mjsync_pt_BR").toPath())));
		assertTrue(output.contains("DIALOG: Could not reach the server."), output);
		// LauncherHarness.run appends "EXIT n" last, so endsWith checks the exit status.
		assertTrue(output.endsWith("EXIT 1"), output);
	}

	@Test
	void warnsAboutJavaOnASystemThatTheTableLacks() throws Exception {
		// AWT starts under this machine's system name
		Gui.onEventThread(Gui::start);
		// os.name is JVM-wide, so the real value is put back in finally for the tests that follow.
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "SunOS");
		try {
			// Runs in this JVM, not a child, so this JVM's Gui timer answers the dialog and
			// records its message.
			assertFalse(JavaVersionChecker.isJavaVersionValid());
			JavaVersionChecker.showWrongJavaVersionDialog();
		} finally {
			System.setProperty("os.name", os);
		}
		// MESSAGES keeps every message this JVM has seen, hence a prefix match over all of them.
		assertTrue(Gui.MESSAGES.stream().anyMatch(message -> message.startsWith("GamesClub needs")), Gui.MESSAGES.toString());
	}

	@Test
	void refusesToStartBesideALauncherRunningInTheSameFolder() throws Exception {
		File home = home("GamesClub");
		// A second JVM whose working folder is the brand-named home, so a java process runs in
		// that folder.
		Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "portal.PortalServer", "0", temp.getPath()).directory(home).start();
		try {
			// read blocks until the server writes its first byte, so the check starts only once it
			// is up.
			other.getInputStream().read();
			// ps lists first a java process that has run for days, its pid right-aligned as ps does
			File bin = new File(temp, "bin");
			bin.mkdirs();
			Files.write(new File(bin, "ps").toPath(), "#!/bin/sh\necho '   77 12-01:02:03 java -jar daemon.jar'\nexec /bin/ps \"$@\"\n".getBytes());
			new File(bin, "ps").setExecutable(true);
			ProcessBuilder launcher = LauncherHarness.builder(home, MAIN, TestPortal.settings());
			// Putting bin first makes the launcher find the script before the real ps, to which
			// exec hands the same arguments.
			launcher.environment().put("PATH", bin + ":" + System.getenv("PATH"));
			String output = LauncherHarness.run(launcher);
			assertTrue(output.contains("DIALOG: GamesClub is already running."), output);
			assertFalse(new File(home, ".neverlogged").exists());
		} finally {
			// waitFor makes sure the server is gone before JUnit deletes the temp folder it uses.
			other.destroy();
			other.waitFor();
		}
	}

	@Test
	void uninstallDeletesTheHomeFolder() throws Exception {
		File home = home("home");
		new File(home, "apps/multiplayer").mkdirs();
		Files.write(new File(home, "apps/multiplayer/game.jar").toPath(), new byte[10]);
		String output = LauncherHarness.run(home, MAIN, TestPortal.settings("UNINSTALL_PREMIUM"));
		assertTrue(output.contains("DIALOG: GamesClub was uninstalled."), output);
		assertFalse(home.exists());
	}

	@Test
	void updatesItselfAndRestartsWithTheNewJar() throws Exception {
		File synchronizer = new File(TestPortal.CONTENT, "synchronizer-br");
		synchronizer.mkdirs();
		// the newer launcher only tells that it was started, and how
		File source = new File(temp, "com/lorrelia/synchronizer/MegaInitializer.java");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), ("package com.lorrelia.synchronizer; public class MegaInitializer { public static void main(String[] a)"
				+ " throws Exception { java.nio.file.Files.write(java.nio.file.Paths.get(\"relaunched\"), System.getProperty(\"TEST_ENV\").getBytes()); } }").getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", temp.getPath(), source.getPath()));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(synchronizer, "synchronizer.jar")))) {
			jar.putNextEntry(new JarEntry("com/lorrelia/synchronizer/MegaInitializer.class"));
			jar.write(Files.readAllBytes(new File(temp, "com/lorrelia/synchronizer/MegaInitializer.class").toPath()));
		}
		Files.write(new File(synchronizer, "starter.bin").toPath(), "new starter".getBytes());
		// Runs only after the jar and the starter are written, so both are in the folder it reads.
		IndexGenerator.main(new String[] { synchronizer.getPath() });
		File home = home("home");
		Files.write(new File(home, "starter.bin").toPath(), "old starter".getBytes());

		String output = LauncherHarness.run(home, MAIN, TestPortal.settings());
		assertTrue(output.endsWith("EXIT 0"), output);
		assertArrayEquals(Files.readAllBytes(new File(synchronizer, "synchronizer.jar").toPath()),
				Files.readAllBytes(new File(home, "synchronizer/synchronizer.jar").toPath()));
		assertEquals("new starter", new String(Files.readAllBytes(new File(home, "starter.bin").toPath())));
		File relaunched = new File(home, "relaunched");
		// The relaunched child may outlive the launcher, so this polls up to 200 times 50 ms, ten
		// seconds. The new main writes TEST_ENV's value, "" from "-DTEST_ENV", so the file appears
		// only if that property reached the new JVM.
		for (int i = 0; i < 200 && !relaunched.exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(relaunched.exists(), "the new jar was started in a child process\n" + output);
	}

	@Test
	void installsTheClientAndCallsIt() throws Exception {
		File home = home("home");
		String output = LauncherHarness.run(home, MAIN, TestPortal.settings("NO_UPDATE_SYNC", "AUTO_LOGIN"));
		assertTrue(output.contains("Client stand-in started with []"), output);
		assertTrue(output.contains("PREMIUM_INSTALLDIR=" + home.getAbsolutePath() + "/apps/multiplayer"), output);
		assertTrue(output.contains("Game ready: truco"), output);
		assertTrue(new File(home, "apps/multiplayer/truco/sounds/deal.wav").isFile());
		assertTrue(output.endsWith("EXIT 0"), output);

		// A second, fresh home with the LOCALE_GAMEVELVET setting, which should make the client
		// update from the multiplayer-us folder.
		String velvet = LauncherHarness.run(home("velvet"), MAIN, TestPortal.settings("NO_UPDATE_SYNC", "AUTO_LOGIN", "LOCALE_GAMEVELVET"));
		assertTrue(velvet.contains("PREMIUM_UPDATE_URL=" + TestPortal.url() + "/multiplayer-us") && velvet.contains("Game ready: truco"), velvet);
	}
}
