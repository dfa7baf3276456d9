package unnamed;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * One file of an index line "path=md5=size": downloads it from the source URL into the target
 * folder through a ".tmp" file and checks its size and MD5 before putting it in place.
 */
public final class DownloadTask implements Comparable
{
    private final String name;
    private final String md5;
    private final long size;
    private volatile long downloaded;
    private volatile boolean finished;

    public DownloadTask(final String name, final String md5, final long size) {
        super();
        this.name = name;
        this.md5 = md5;
        this.size = size;
    }

    /**
     * Gives up with false when the thread is interrupted or the owner is paused between chunks,
     * or when the file does not match the index. One run at a time, so an interrupted run ends
     * before the task is downloaded again. A finished task, which the manager may hand out once
     * more as it leaves the queue, is not downloaded again.
     */
    public synchronized boolean execute(final File target, final String sourceUrl, final Pausable owner) throws IOException {
        if (this.finished) {
            return true;
        }
        this.downloaded = 0L;
        final File file = new File(target, this.name);
        final File tmp = new File(target, this.name + ".tmp");
        tmp.getParentFile().mkdirs();
        final InputStream in = SynchUtil.getAvailableInputStream(sourceUrl + this.name, 30000);
        if (in == null) {
            return false;
        }
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (Exception e) {
            in.close();
            throw new IOException(e);
        }
        final OutputStream out = new FileOutputStream(tmp);
        try {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted() || owner.isPaused()) {
                    return false;
                }
                out.write(buffer, 0, read);
                digest.update(buffer, 0, read);
                this.downloaded += read;
            }
        }
        finally {
            out.close();
            in.close();
        }
        if (this.downloaded != this.size || !this.md5.equalsIgnoreCase(SynchUtil.toHexString(digest.digest()))) {
            System.out.println("Downloaded file does not match the index: " + this.name);
            tmp.delete();
            return false;
        }
        file.delete();
        if (!tmp.renameTo(file)) {
            return false;
        }
        this.finished = true;
        return true;
    }

    /**
     * The file under dir has the index's size and MD5.
     */
    public boolean isUpToDate(final File dir) {
        final File file = new File(dir, this.name);
        return file.isFile() && file.length() == this.size
                && this.md5.equalsIgnoreCase(SynchUtil.toHexString(SynchUtil.getMD5(file)));
    }

    /**
     * A file found up to date on disk counts as finished from then on.
     */
    public boolean isDownloaded(final File dir) {
        if (!this.finished && this.isUpToDate(dir)) {
            this.downloaded = this.size;
            this.finished = true;
        }
        return this.finished;
    }

    public boolean matches(final String md5, final long size) {
        return this.size == size && this.md5.equalsIgnoreCase(md5);
    }

    public boolean isFinished() {
        return this.finished;
    }

    public long totalBytes() {
        return this.size;
    }

    public long downloadedBytes() {
        return this.downloaded;
    }

    public String name() {
        return this.name;
    }

    @Override
    public int compareTo(final Object other) {
        return this.name.compareTo(((DownloadTask)other).name);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
