/*
 * Downloads poker/cards/classic.jar from the test portal's multiplayer folder through DownloadTask
 * and checks three outcomes. A matching file lands in place with no .tmp left. A wrong MD5, a
 * wrong size or a paused owner leaves no target file and no finished task. A copy already on disk
 * counts as finished without any download.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.TestPortal;
import com.lorrelia.synchronizer.utils.SynchUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadTaskTest {
	static final String NAME = "poker/cards/classic.jar";
	final File source = new File(TestPortal.CONTENT, "multiplayer/" + NAME);
	final String url = TestPortal.url() + "/multiplayer/";
	/**
	 * The expected MD5 comes from the portal's own copy, so the index line given to the tasks
	 * matches the served bytes.
	 */
	final String md5 = SynchUtil.toHexString(SynchUtil.getMD5(source));

	@TempDir
	File target;

	@Test
	void downloadsTheFileOfTheIndexIntoPlace() throws Exception {
		DownloadTask task = new DownloadTask(NAME, md5, source.length());
		// Nothing is on disk yet, so isDownloaded is false and the task stays unfinished until
		// execute runs.
		assertFalse(task.isDownloaded(target));
		// "() -> false" is a Pausable that never pauses.
		assertTrue(task.execute(target, url, () -> false));
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(target, NAME).toPath()));
		assertFalse(new File(target, NAME + ".tmp").exists());
		assertTrue(task.isFinished() && task.isDownloaded(target));
		assertEquals(source.length(), task.downloadedBytes());
	}

	@Test
	void refusesAFileThatDoesNotMatchTheIndexOrIsPaused() throws Exception {
		// Every occurrence of the first hex digit is replaced by a different digit, a or b, so the
		// MD5 differs from the real one whatever that digit is.
		DownloadTask wrongMd5 = new DownloadTask(NAME, md5.replace(md5.charAt(0), md5.charAt(0) == 'a' ? 'b' : 'a'), source.length());
		assertFalse(wrongMd5.execute(target, url, () -> false));
		// One byte more than the served file leaves downloaded unequal to size after the read
		// loop.
		DownloadTask wrongSize = new DownloadTask(NAME, md5, source.length() + 1);
		assertFalse(wrongSize.execute(target, url, () -> false));
		DownloadTask paused = new DownloadTask(NAME, md5, source.length());
		// A paused owner makes execute return false at the first chunk, before anything is
		// written.
		assertFalse(paused.execute(target, url, () -> true));
		// None of the three runs renames its .tmp into place, so the target file never appears.
		assertFalse(new File(target, NAME).exists());
		assertFalse(wrongMd5.isFinished() || wrongSize.isFinished() || paused.isFinished());
	}

	@Test
	void countsAFileFoundUpToDateOnDiskAsFinished() throws Exception {
		File onDisk = new File(target, NAME);
		onDisk.getParentFile().mkdirs();
		Files.copy(source.toPath(), onDisk.toPath());
		DownloadTask task = new DownloadTask(NAME, md5, source.length());
		assertTrue(task.isUpToDate(target));
		assertTrue(task.isDownloaded(target));
		assertTrue(task.isFinished());
		// A size one short fails isUpToDate on the length check, and the && stops before any MD5
		// is computed.
		assertFalse(new DownloadTask(NAME, md5, source.length() - 1).isUpToDate(target));
	}
}
