package com.lorrelia.synchronizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import portal.PortalContent;
import portal.PortalServer;

/**
 * The portal stand-in with freshly laid out content, started once per test JVM, and the launcher's
 * settings pointed at it.
 */
public final class TestPortal {
	public static final File CONTENT;
	public static final int PORT;

	static {
		try {
			CONTENT = Files.createTempDirectory("portal").toFile();
			PortalContent.layout(CONTENT, null);
			PORT = PortalServer.start(0, CONTENT, 0).getAddress().getPort();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("TEST_ENV", "");
		System.setProperty("DOWNLOAD_HOST", url());
		System.setProperty("SITE", "localhost:" + PORT);
	}

	public static String url() {
		return "http://localhost:" + PORT;
	}

	/** The launcher's settings for the portal as "NAME=value" words, then the others given. */
	public static String[] settings(String... more) {
		String[] settings = { "TEST_ENV", "DOWNLOAD_HOST=" + url(), "SITE=localhost:" + PORT };
		String[] all = Arrays.copyOf(settings, settings.length + more.length);
		System.arraycopy(more, 0, all, settings.length, more.length);
		return all;
	}

	/** Loads this class, which starts the portal. */
	public static void start() {
	}
}
