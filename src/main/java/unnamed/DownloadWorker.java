package unnamed;

import java.io.File;

/**
 * A download thread whose isPaused follows its manager's isStopped.
 */
final class DownloadWorker extends DownloadThread
{
    private DownloadManager manager;
    
    DownloadWorker(final DownloadManager manager, final DownloadTask task, final File file, final String s, final Object o) {
        super(task, file, s, o);
        this.manager = manager;
        // Started only once the manager that isPaused asks is in place.
        this.start();
    }
    
    @Override
    public final boolean isPaused() {
        return this.manager.isStopped();
    }
}
