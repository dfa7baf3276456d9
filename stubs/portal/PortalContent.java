/*
 * STAND-IN content for the portal (PortalServer): lays out a folder as the download host holds it,
 * with placeholder files in place of the game client's. Needs the launcher's classes on the class
 * path (IndexGenerator writes the indexes) and is run from the project's root:
 * java -cp target/synchronizer.jar stubs/portal/PortalContent.java CONTENT_DIR [LAUNCHER_JAR]
 */
package portal;

import com.lorrelia.synchronizer.utils.IndexGenerator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

public final class PortalContent {

	/** The client's core files named by PremiumFilesManager.loadIndex, but the native ones. */
	public static final String[] CORE_FILES = { "mjpacktable.jam", "com/lorrelia/megajammer2/MJKeyClient2.class",
			"com/lorrelia/megajammer2/MJKeyClient2$KeyClientRequest.class",
			"com/lorrelia/megajammer2/MJClassLoader2$MJJamReader.class", "com/lorrelia/megajammer2/MJLoadLibrary2.class",
			"com/lorrelia/megajammer2/MJKeyClientConnectingWindow.class",
			"com/lorrelia/megajammer2/MJErrorReportDialog.class" };
	public static final String[] LINUX_LIBRARIES = { "libmjclassloader2.so", "libmegavoice.so", "libmjsysinfo.so" };
	/** Each game's name, then its files; the first file of a game also carries the resources below. */
	static final String[][] GAMES = { { "truco", "truco/truco.jar", "truco/rscpack.jar" },
			{ "poker", "poker/poker.jar", "poker/rscpack.jar" }, { "sinuca", "sinuca/sinuca.jar" } };
	static final String[] RESOURCES = { "poker/poker.jar:poker/cards/**", "truco/truco.jar:truco/sounds/*" };
	static final String[] RESOURCE_FILES = { "poker/cards/classic.jar", "poker/cards/hd/large.jar", "truco/sounds/deal.wav" };
	static final String CLIENT_SOURCE = "stubs/client/com/lorrelia/megajammer2/MJClassLoader2.java";
	static final int SLIDES = 4;
	/** Each site's launcher folder, client folder and slide locale, as ServerUrls and SynchUtil.setLocale name them. */
	static final String[][] SITES = { { "synchronizer-br", "multiplayer", "pt_BR" }, { "synchronizer-it", "multiplayer-it", "it_IT" },
			{ "synchronizer-fr", "multiplayer-fr", "fr_FR" }, { "synchronizer-es", "multiplayer-es", "es_ES" },
			{ "synchronizer-us", "multiplayer-us", "en_US" }, { "synchronizer-de", "multiplayer-de", "de_DE" } };

	public static void main(String[] args) throws IOException {
		layout(new File(args[0]), args.length > 1 ? new File(args[1]) : null);
	}

	/** Without a launcher jar there are no synchronizer folders. */
	public static void layout(File dir, File launcherJar) throws IOException {
		for (String[] site : SITES) {
			if (launcherJar != null) {
				File synchronizer = new File(dir, site[0]);
				synchronizer.mkdirs();
				Files.copy(launcherJar.toPath(), new File(synchronizer, "synchronizer.jar").toPath());
				write(new File(synchronizer, "starter.bin"), ("#!/bin/sh\ncd \"$(dirname \"$0\")\" && exec java -cp "
						+ "synchronizer/synchronizer.jar com.lorrelia.synchronizer.MegaInitializer \"$@\"\n").getBytes(StandardCharsets.UTF_8));
				IndexGenerator.main(new String[] { synchronizer.getPath() });
			}
			layoutClient(new File(dir, site[1]));
		}
		File slides = new File(dir, "images/premium/slides-synchronizer");
		slides.mkdirs();
		for (int i = 1; i <= SLIDES; i++) {
			BufferedImage image = new BufferedImage(596, 372, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(Color.getHSBColor(i / (float) SLIDES, 0.3f, 0.9f));
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			for (String[] site : SITES) {
				ImageIO.write(image, "jpg", new File(slides, "slide-synchronizer-0" + i + "-" + site[2] + ".jpg"));
			}
		}
	}

	private static void layoutClient(File dir) throws IOException {
		StringBuilder jamresources = new StringBuilder(String.join(";", CORE_FILES)).append('\n');
		for (String name : CORE_FILES) {
			placeholder(dir, name, name.endsWith(".jam") ? 512 * 1024 : 16 * 1024);
		}
		for (String name : LINUX_LIBRARIES) {
			placeholder(dir, name, 64 * 1024);
		}
		for (String[] game : GAMES) {
			jamresources.append(game[0]).append(':');
			for (int i = 1; i < game.length; i++) {
				placeholder(dir, game[i], 128 * 1024);
				jamresources.append(i > 1 ? ";" : "").append(game[i]);
			}
			jamresources.append('\n');
		}
		jamresources.append("*\n").append(String.join("\n", RESOURCES)).append('\n');
		for (String name : RESOURCE_FILES) {
			placeholder(dir, name, 64 * 1024);
		}
		write(new File(dir, "jamresources.mu"), jamresources.toString().getBytes(StandardCharsets.UTF_8));
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-cp",
				System.getProperty("java.class.path"), "-d", dir.getPath(), CLIENT_SOURCE) != 0) {
			throw new IOException("Could not compile " + CLIENT_SOURCE);
		}
		IndexGenerator.main(new String[] { dir.getPath() });
		Files.move(new File(dir, "index.mu").toPath(), new File(dir, "fullIndex.mu").toPath());
	}

	/** The same name always gets the same bytes, so a new layout leaves installed files up to date. */
	private static void placeholder(File dir, String name, int size) throws IOException {
		byte[] data = new byte[size];
		new Random(name.hashCode()).nextBytes(data);
		write(new File(dir, name), data);
	}

	private static void write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}
}
