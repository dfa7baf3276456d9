package com.lorrelia.synchronizer;

import com.lorrelia.synchronizer.managers.OperatingSystem;
import com.lorrelia.synchronizer.managers.PremiumFilesManager;
import com.lorrelia.synchronizer.managers.SynchronizerManager;
import com.lorrelia.synchronizer.utils.SynchUtil;
import com.lorrelia.synchronizer.utils.JavaVersionChecker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.SplashWindow;
import unnamed.MainFrame;

/**
 * Launcher entry point: runs the startup checks, then either updates and restarts the synchronizer
 * in a child process, or updates the premium files and calls the main method loaded from the
 * install path.
 */
public class MegaInitializer {

	/**
	 * Read once, when the class loads; later raised to true on a Mac with an invalid Java version,
	 * and never cleared in this class.
	 */
	public static boolean updateJRE = System.getProperty("SYNCHRONIZER_UPDATE_JRE") != null;
	public static final String SYNC_VERSION = "1.2.0.5";

	public static void main(String[] args) {
		SplashWindow splash = null;

		System.out.println("Synchronizer build version = " + SYNC_VERSION);
		System.out.println("running with parameters " + Arrays.toString(args));
		
		// a "fullscreen" marker file disables Direct3D
		if (new File("fullscreen").exists()) {
			// This is set before the look and feel and the first dialog, so it is in place before
			// any Java2D rendering starts.
			System.setProperty("sun.java2d.d3d", "false");
			System.out.println("Fullscreen detected!");
		}

		// set locale
		Locale locale = SynchUtil.setLocale();

		// mac specific settings
		if (System.getProperty("os.name").toLowerCase().contains("mac")) {
			// These are set before any Swing call below, so they are in place when AWT starts.
			System.setProperty("apple.awt.graphics.UseQuartz", "false");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name",
					SynchUtil.getResourceBundle().getString("brand"));
		}

		// try to set system look and feel
		try {
			// A failure here is only logged; startup continues with the default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			ResourceBundle rb = SynchUtil.getResourceBundle();
			UIManager.put("OptionPane.yesButtonText", rb.getString("optionyes"));
			UIManager.put("OptionPane.noButtonText", rb.getString("optionno"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// only show error message if this is not the detached process
		if (System.getProperty("DISABLE_ALREADY_RUNNING_CHECK") == null && SynchUtil.isProcessAlreadyRunning()) {
			// The child started by relaunchInChildProcess passes -DDISABLE_ALREADY_RUNNING_CHECK,
			// so it is not refused while its parent is still alive.
			JOptionPane.showMessageDialog(null,
					SynchUtil.getResourceBundle().getString("twoPremiumsError"),
					SynchUtil.getResourceBundle().getString("brand"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// the install location must be writable
		if (!SynchUtil.checkCanWrite()) {
			// These are resource bundle keys, not texts; a Mac uses its own pair.
			String msg = "runElevated";
			String title = "runElevatedTitle";
			if (System.getProperty("os.name").toLowerCase().contains("mac")) {
				msg = "runningFromMacInstallerMsg";
				title = "runningFromMacInstallerTitle";
			}
			JOptionPane.showMessageDialog(null,
					SynchUtil.getResourceBundle().getString(msg),
					SynchUtil.getResourceBundle().getString(title),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		SynchUtil.createNeverLoggedIn();
		try {
			// A failure here is only logged and startup continues.
			SynchUtil.fixWrongFolder();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// check java version
		if (!JavaVersionChecker.isJavaVersionValid()) {
			JavaVersionChecker.showWrongJavaVersionDialog();
			// default to update JRE from now on if we are on a mac and the java
			// version is invalid
			if (OperatingSystem.current() == OperatingSystem.MAC) {
				updateJRE = true;
			}
		}

		SynchUtil.saveInstallLocation();

		if (System.getProperty("UNINSTALL_PREMIUM") != null) {
			SynchUtil.uninstall();
			JOptionPane.showMessageDialog(null,
					SynchUtil.getResourceBundle().getString("uninstalled"),
					SynchUtil.getResourceBundle().getString("uninstalledTitle"),
					JOptionPane.INFORMATION_MESSAGE);
			return; // exit after uninstall
		}
		// The splash is created only after every early return, so those paths never need to
		// dispose it.
		splash = new SplashWindow();

		// load PremiumFilesManager early
		System.out.println(PremiumFilesManager.class);

		// NO_UPDATE_SYNC skips the synchronizer self-update; runUpdate also falls through to
		// runPremium when no restart happens.
		if (System.getProperty("NO_UPDATE_SYNC") == null) {
			runUpdate(args, splash, locale);
		} else {
			runPremium(splash, args, locale);
		}
	}

	/**
	 * Brings the premium files up to date, then calls MJClassLoader2.main from the install path.
	 * An IOException while updating shows the internet error and exits with status 1.
	 */
	private static void runPremium(SplashWindow splash, String[] args, Locale locale) {
		// pass the premium locations on through system properties
		System.setProperty("PREMIUM_ROOT", SynchUtil.getHomePath());
		System.setProperty("PREMIUM_INSTALLDIR", SynchUtil.getInstallPathFromLocale());
		System.setProperty("PREMIUM_UPDATE_URL", SynchUtil.getPremiumDownloadUrlFromLocale());

		// do the update for premium
		try {
			PremiumFilesManager updateManager = PremiumFilesManager.initManager(locale.toString());
			// am I obsolete? then MUST update
			if (updateManager.isObsolete(false)) {
				// autologin stuff
				boolean tryAutoLogin = System.getProperty("AUTO_LOGIN") != null || new File(new File(SynchUtil.getHomePath(), "apps"), "loggedin.lock").exists();
				// show the update window while the new premium is installed
				MainFrame updateWindow = new MainFrame(tryAutoLogin);
				// This is static so that the IOException handler can hide the window; it is reset
				// to null after a successful update.
				PremiumFilesManager.writer = updateWindow;
				splash.setVisible(false);
				splash.dispose();
				updateManager.start();

				// Polls every 50 ms; each tick queues a ProgressTicker, so the progress is read
				// and shown on the event dispatch thread.
				while (!updateManager.isDone(false)) {
					SwingUtilities.invokeLater(new ProgressTicker(updateWindow, updateManager));
					try {
						Thread.sleep(50);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}

				// This is set only once isDone reports true; the next loop then waits for the
				// window's own isFinished.
				updateWindow.setProgress(1.1f);

				// wait for the update window to finish
				while (!updateWindow.isFinished()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}

				// A fresh splash replaces the one disposed earlier, so the finalizing status can
				// be shown.
				splash.setVisible(false);
				splash.dispose();
				splash = new SplashWindow();
				splash.setStatus(SynchUtil.getResourceBundle().getString("finalizingUpdate"));
				updateWindow.setVisible(false);
				updateWindow.dispose();
				updateWindow.cleanUp();
				PremiumFilesManager.writer = null;
			} else {
				// Not obsolete: the manager is started, but nothing here waits for it.
				updateManager.start();
			}

			// create the sync lock file if it's not already there
			File lockFile = new File("sync");
			// The path is relative to the working directory; a failed create is only logged.
			if (!lockFile.exists()) {
				try {
					lockFile.createNewFile();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

			// The splash is hidden before the call, because Method.invoke blocks until the loaded
			// main returns.
			splash.setAlwaysOnTop(false);
			splash.setVisible(false);
			splash.dispose();
			// The loader's only URL is the install directory; its parent is the system class
			// loader.
			URL[] urls = new URL[]{new File(SynchUtil.getInstallPathFromLocale()).toURI().toURL()};
			URLClassLoader newLoader = new URLClassLoader(urls);
			try {
				Class<?> mj2Class = newLoader.loadClass("com.lorrelia.megajammer2.MJClassLoader2");
				Method method = mj2Class.getMethod("main", new Class[]{String[].class});
				// Only when started without arguments: the property is split on newlines, so
				// "a\nb" gives ["a", "b"].
				if (args.length == 0 && System.getProperty("MJCLASSLOADER_ARGS") != null) {
					args = System.getProperty("MJCLASSLOADER_ARGS").split("\n");
				}
				// The receiver is ignored for a static method; wrapping args in Object[] passes
				// the array as the single String[] parameter.
				method.invoke(mj2Class, new Object[]{args});
			} catch (Exception e) {
				// Load or invoke failures are only logged, with no dialog, unlike the IOException
				// path.
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// At this point the splash may be the replacement or may already be disposed.
			if (splash != null && splash.isVisible()) {
				splash.setVisible(false);
				splash.dispose();
			}
			// hide writer
			if (PremiumFilesManager.writer != null && PremiumFilesManager.writer.isVisible()) {
				PremiumFilesManager.writer.setVisible(false);
				PremiumFilesManager.writer.dispose();
			}
			// show message
			JOptionPane.showMessageDialog(null,
					SynchUtil.getResourceBundle().getString("internetError"),
					SynchUtil.getResourceBundle().getString("error"),
					JOptionPane.ERROR_MESSAGE);
			// Ends the JVM even while update threads or windows are still alive.
			System.exit(1);
		}
	}

	/**
	 * Keeps a copy of the starter jar in synchronizer/ and downloads updates. If the starter is
	 * copied back, it restarts in a child process; otherwise it continues with runPremium in this
	 * process.
	 */
	private static void runUpdate(String[] args, SplashWindow splash, Locale locale) {
		try {
			String starterJarName = SynchUtil.getStarterName();
			File downloadedStarter = new File(SynchUtil.getHomePath(), starterJarName);
			File launcherSynchronized = new File(new File(SynchUtil.getHomePath(), "synchronizer"), starterJarName);
			// keep a copy of the current starter in the synchronizer folder
			SynchUtil.copyFile(downloadedStarter, launcherSynchronized);
			SynchronizerManager updateManager = new SynchronizerManager(locale.toString());
			if (updateManager.hasSynchronizerUpdates()) {
				// update to latest version
				splash.setStatus(SynchUtil.getResourceBundle().getString("updatingSynchronizer"));
				// Unlike runPremium, progress is set directly from this thread every 50 ms.
				while (!updateManager.isDownloadFinished()) {
					splash.setProgress(updateManager.getDownloadProgress().getPercentage());
					try {
						Thread.sleep(50);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				splash.resetProgress();
				if (updateManager.hasJreUpdates()) {
					splash.setStatus(SynchUtil.getResourceBundle().getString("finalizingUpdate"));
					SynchronizerManager.unzipJreArchive();
					splash.setStatus(SynchUtil.getResourceBundle().getString("restartingSynchronizer"));
				}
				// This copy runs the other way from the first one. Only a true result leads to a
				// restart.
				boolean updatedLauncher = SynchUtil.copyFile(launcherSynchronized, downloadedStarter);

				// restart with the updated synchronizer when the starter was
				// copied back
				if (updatedLauncher) {
					splash.setStatus(SynchUtil.getResourceBundle().getString("restartingSynchronizer"));

					// Make executable on Linux and Mac.
					String os = System.getProperty("os.name").toLowerCase();
					// An IOException from exec is not caught here; it reaches the outer handler
					// and shows the internet error.
					if (os.contains("linux") || os.contains("mac")) {
						Runtime rt = Runtime.getRuntime();
						try {
							Process chmod = rt.exec(new String[]{"chmod", "+x", downloadedStarter.getAbsolutePath()});
							chmod.waitFor();
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}

					relaunchInChildProcess(args);

					// everything should be ok here, wait 1 second and exit
					try {
						// Keeps the splash up for one second after the child starts; this process
						// then returns without running premium.
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					splash.setVisible(false);
					splash.dispose();
					return;
				}
			}

			// otherwise run the application directly
			runPremium(splash, args, locale);

		} catch (IOException e) {
			e.printStackTrace();
			if (splash != null && splash.isVisible()) {
				splash.setVisible(false);
				splash.dispose();
			}
			// show message
			JOptionPane.showMessageDialog(null,
					SynchUtil.getResourceBundle().getString("internetError"),
					SynchUtil.getResourceBundle().getString("error"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/**
	 * Builds "java <flags> -cp synchronizer/synchronizer.jar <uppercase -D props>
	 * -DDISABLE_ALREADY_RUNNING_CHECK MegaInitializer <args>" and starts it without waiting.
	 */
	private static void relaunchInChildProcess(String[] args) throws IOException {
		// relaunch the synchronizer in a new process with the current JRE
		List<String> list = new LinkedList<String>();
		String javaHome = System.getProperty("java.home");
		// The child runs on the same JRE as this process.
		list.add(javaHome + "/bin/java");

		// This JVM's heap limit in MiB, truncated: a maxMemory of 536870912 bytes gives -Xmx512M.
		int maxHeapSize = (int) ((Runtime.getRuntime().maxMemory() / 1024) / 1024);

		// Arguments; newer JVMs refuse the old flags unless told to ignore them
		list.add("-XX:+IgnoreUnrecognizedVMOptions");
		list.add("-XX:+UseFastAccessorMethods");
		list.add("-XX:+UseConcMarkSweepGC");
		list.add("-Xmx" + maxHeapSize + "M");
		list.add("-XX:+HeapDumpOnOutOfMemoryError");
		// classpath
		list.add("-cp");
		// This relative classpath resolves against the working directory set below.
		list.add("synchronizer/synchronizer.jar");
		Set<Map.Entry<Object, Object>> systemPropSet = System.getProperties().entrySet();
		for (Map.Entry<Object, Object> pair : systemPropSet) {
			String name = pair.getKey().toString();
			// automatically exclude non-uppercase
			if (name.equals(name.toUpperCase())) {
				String arg = "-D" + name;
				Object value = pair.getValue();
				if (value != null) {
					arg = arg + "=" + value;
				}
				list.add(arg);
			}
		}

		// this is IMPORTANT in order to allow the new instance to work
		list.add("-DDISABLE_ALREADY_RUNNING_CHECK");

		// now I need to add the entry point to the update starter class
		list.add(MegaInitializer.class.getName());

		// now I need to add back the arguments received by the starter (if any)
		for (String arg : args) {

			// These go after the main class, so the child receives them as its own args.
			list.add(arg);
		}
		ProcessBuilder pb = new ProcessBuilder(list);
		pb.redirectErrorStream(true);
		// The home path is the directory that the relative -cp and the "fullscreen" and "sync"
		// files depend on.
		pb.directory(new File(SynchUtil.getHomePath()));
		pb.start();
	}
}
