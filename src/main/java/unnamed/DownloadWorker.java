package unnamed;

import java.io.File;

/**
 * A download thread whose isPaused follows its manager's isStopped.
 */
final class DownloadWorker extends DownloadThread
{
    private DownloadManager manager;
    
    DownloadWorker(final DownloadManager manager, final DownloadTask task, final File target, final String sourceUrl, final Object lock) {
        super(task, target, sourceUrl, lock);
        this.manager = manager;
        // Started only once the manager that isPaused asks is in place.
        this.start();
    }
    
    @Override
    public final boolean isPaused() {
        return this.manager.isStopped();
    }
}
