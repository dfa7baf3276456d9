/*
 * Works out which synchronizer and Mac JRE files must be fetched, and starts their downloads as
 * soon as it is constructed. Each remote index.mu is parsed row by row into DownloadTasks. Tasks
 * whose local copy is not up to date go into a pending list, and all wanted paths go to
 * SynchUtil.clear for the target folder. The two pending lists are shared state, read by the
 * downloaders' stop checks and by the progress queries. unzipJreArchive is a separate static step
 * that unpacks the downloaded JRE archive.
 */
package com.lorrelia.synchronizer.managers;

import com.lorrelia.synchronizer.MegaInitializer;
import com.lorrelia.synchronizer.utils.SynchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.DownloadManager;
import unnamed.DownloadTask;

public final class SynchronizerManager {
	private LinkedList pendingSynchronizerFiles;
	private LinkedList pendingJreFiles;
	private final boolean synchronizerOutdated;
	private final boolean jreOutdated;
	/**
	 * Read once when the class loads. Setting the SYNCHRONIZER_NO_UPDATE system property to any
	 * value skips the synchronizer index entirely.
	 */
	private static final boolean updateEnabled;
	
	public SynchronizerManager(final String langName) {
		this.pendingSynchronizerFiles = new LinkedList();
		this.pendingJreFiles = new LinkedList();
		String synchronizerUrl = SynchUtil.getSynchronizerUrlFromLocale();
		final File synchronizerFolder = SynchUtil.getSynchronizerFolder();
		final OperatingSystem os = OperatingSystem.current();
		if (SynchronizerManager.updateEnabled) {
			// The URL must end with a slash because it is the base both for reading the index and
			// for the downloader.
			if (!synchronizerUrl.endsWith("/")) {
				synchronizerUrl = synchronizerUrl + "/";
			}
			final String rows = SynchUtil.readIndexMu(synchronizerUrl, "index.mu");
			// CRLF and lone CR are turned into LF, so rows split the same way whatever line
			// endings the server used.
			final String[] lines = rows.replaceAll("\r\n?", "\n").split("\n");
			final LinkedList required = new LinkedList();
			for (final String line : lines) {
				// each index line is "path=md5=size"
				final String[] words = line.split("=");
				// Every % becomes the language name, so with langName "en" the path
				// "lang/%/menu.txt" becomes "lang/en/menu.txt".
				words[0] = words[0].replaceAll("%", langName);
				// A leading ! is stripped and otherwise ignored here.
				if (words[0].startsWith("!")) {
					words[0] = words[0].substring(1);
				}
				// Excluded paths are left out of both the required list and the pending tasks.
				if (os.isExcludedFile(words[0])) {
					continue;
				}
				required.add(words[0]);
				// A row with fewer than three fields, or with a non-numeric size, throws, and the
				// exception escapes the constructor.
				final long size = Long.parseLong(words[2]);
				final DownloadTask task = new DownloadTask(words[0], words[1], size);
				if (task.isUpToDate(synchronizerFolder)) {
					continue;
				}
				this.pendingSynchronizerFiles.add(task);
			}
			SynchUtil.clear(synchronizerFolder, required);
		}
		String jreUrl = SynchUtil.getJreUrlFromLocale(os);
		final File jreFolder = getJreFolder();
		// The JRE index is read only on a Mac whose running Java fails the version check, and only
		// when MegaInitializer.updateJRE is set. Otherwise the JRE list stays empty.
		if (os == OperatingSystem.MAC && !SynchUtil.isJavaVersionValid() && MegaInitializer.updateJRE) {
			if (!jreUrl.endsWith("/")) {
				jreUrl = jreUrl + "/";
			}
			final String rows = SynchUtil.readIndexMu(jreUrl, "index.mu");
			final String[] lines = rows.replaceAll("\r\n?", "\n").split("\n");
			final LinkedList required = new LinkedList();
			for (final String line : lines) {
				// Unlike synchronizer rows, JRE paths get no % substitution.
				final String[] words = line.split("=");
				if (words[0].startsWith("!")) {
					words[0] = words[0].substring(1);
				}
				if (os.isExcludedFile(words[0])) {
					continue;
				}
				required.add(words[0]);
				final long size = Long.parseLong(words[2]);
				final DownloadTask task = new DownloadTask(words[0], words[1], size);
				if (task.isUpToDate(jreFolder)) {
					continue;
				}
				this.pendingJreFiles.add(task);
			}
			SynchUtil.clear(jreFolder, required);
		}
		// Pending JRE files alone also mark the synchronizer as outdated, so
		// hasSynchronizerUpdates covers both lists.
		this.synchronizerOutdated = (!this.pendingSynchronizerFiles.isEmpty() || !this.pendingJreFiles.isEmpty());
		this.jreOutdated = !this.pendingJreFiles.isEmpty();
		final DownloadManager synchronizerDownloader = new SynchronizerDownloader(this, this.pendingSynchronizerFiles, synchronizerUrl, synchronizerFolder);
		final DownloadManager jreDownloader = new JreDownloader(this, this.pendingJreFiles, jreUrl, jreFolder);
		// Both downloaders start together whenever either list has work, even if one of them has
		// nothing pending.
		if (this.synchronizerOutdated) {
			System.out.println("Synchronizer is obsolete, downloading...");
			synchronizerDownloader.start();
			jreDownloader.start();
		}
	}
	
	private static File getJreFolder() {
		return new File(SynchUtil.getHomePath(), "jre-mac");
	}
	
	/**
	 * Does nothing when jre-mac.zip is absent from the jre-mac folder. Extraction errors are
	 * printed, not thrown.
	 */
	public static void unzipJreArchive() {
		final File jre = getJreFolder();
		final File jreZip = new File(jre.getAbsolutePath(), "jre-mac.zip");
		if (jreZip.exists()) {
			try {
				unzip(jreZip);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Entries are written relative to the current working directory, not to the archive's folder.
	 * A leading jre-mac/ is renamed to jre/, so jre-mac/bin/java becomes ./jre/bin/java.
	 */
	private static void unzip(final File zipfile) throws IOException {
		System.out.println("SynchronizerManager.unzip()" + zipfile);
		final FileInputStream fis = new FileInputStream(zipfile);
		final ZipInputStream zis = new ZipInputStream(fis);
		byte[] buffer = new byte[1024];
		final File baseDir = new File(".").getCanonicalFile();
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			String name = entry.getName();
			name = name.replaceFirst("^jre-mac/", "jre/");
			final File newFile = new File(name);
			// An entry that resolves outside the working directory, such as ../x, aborts the whole
			// extraction with an IOException. Entries already written stay on disk.
			if (!isInside(baseDir, newFile)) {
				zis.close();
				throw new IOException("Zip entry outside of target folder: " + entry.getName());
			}
			System.out.println("unzip>" + newFile.getAbsolutePath() + " entry> " + entry.getName());
			if (entry.isDirectory()) {
				newFile.mkdirs();
			}
			else {
				// Parent folders are not created here, so a file entry needs its directory entry
				// earlier in the archive, or this throws.
				final FileOutputStream fos = new FileOutputStream(newFile);
				int len;
				// ZipInputStream returns -1 at the end of the current entry, so this loop copies
				// just one file.
				while ((len = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				// files without an extension are treated as executables
				if (!newFile.getName().contains(".")) {
					try {
						newFile.setExecutable(true);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				fos.close();
			}
		}
		System.out.println("SynchronizerManager.unzip() DONE");
		zis.close();
	}
	
	/**
	 * The base path is used as given, so callers must pass a canonical one. The separator is
	 * appended so that a sibling such as /app2 does not count as inside /app.
	 */
	private static boolean isInside(final File baseDir, final File file) throws IOException {
		final String basePath = baseDir.getPath();
		final String filePath = file.getCanonicalPath();
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
	
	public final boolean hasSynchronizerUpdates() {
		return this.synchronizerOutdated;
	}
	
	public final boolean hasJreUpdates() {
		return this.jreOutdated;
	}
	
	/**
	 * Returns true when both lists are empty.
	 */
	public final boolean isDownloadFinished() {
		final Iterator synchronizerFiles = this.pendingSynchronizerFiles.iterator();
		while (synchronizerFiles.hasNext()) {
			if (!((DownloadTask)synchronizerFiles.next()).isFinished()) {
				return false;
			}
		}
		final Iterator jreFiles = this.pendingJreFiles.iterator();
		while (jreFiles.hasNext()) {
			if (!((DownloadTask)jreFiles.next()).isFinished()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Sums sizes over both lists. With no tasks it reports 0 of 0 bytes and complete true. The
	 * first progress argument is always null here.
	 */
	public final SynchronizerDownloadProgress getDownloadProgress() {
		long total = 0L;
		long downloaded = 0L;
		boolean complete = true;
		for (final DownloadTask task : (LinkedList<DownloadTask>) this.pendingSynchronizerFiles) {
			total += task.totalBytes();
			downloaded += task.downloadedBytes();
			complete &= task.isFinished();
		}
		for (final DownloadTask task : (LinkedList<DownloadTask>) this.pendingJreFiles) {
			total += task.totalBytes();
			downloaded += task.downloadedBytes();
			complete &= task.isFinished();
		}
		return new SynchronizerDownloadProgress(null, total, downloaded, complete);
	}
	
	static {
		updateEnabled = (System.getProperty("SYNCHRONIZER_NO_UPDATE") == null);
	}
}
