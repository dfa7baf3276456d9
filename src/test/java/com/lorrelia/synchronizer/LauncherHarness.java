package com.lorrelia.synchronizer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class of the launcher in a child JVM whose working folder is the home folder, as its
 * users start it, with the dialogs answered.
 */
public final class LauncherHarness {

	/** args: the main class, then its arguments. The answering timer would keep AWT alive: exits when main returns. */
	public static void main(String[] args) throws Exception {
		Gui.start();
		Method main = Class.forName(args[0]).getMethod("main", String[].class);
		main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		System.exit(0);
	}

	/** The harness in home, to start; each setting is a system property as "NAME" or "NAME=value". */
	public static ProcessBuilder builder(File home, String mainClass, String... settings) {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-Duser.home=" + home));
		for (String setting : settings) {
			command.add("-D" + setting);
		}
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), LauncherHarness.class.getName(), mainClass));
		return new ProcessBuilder(command).directory(home).redirectErrorStream(true);
	}

	public static String run(File home, String mainClass, String... settings) throws Exception {
		return run(builder(home, mainClass, settings));
	}

	/** Runs it to its end and returns what it printed; "EXIT n" ends the output. */
	public static String run(ProcessBuilder builder) throws Exception {
		Process process = builder.start();
		byte[] output = process.getInputStream().readAllBytes();
		if (!process.waitFor(2, TimeUnit.MINUTES)) {
			process.destroyForcibly();
		}
		return new String(output, StandardCharsets.UTF_8) + "\nEXIT " + process.exitValue();
	}
}
