/*
 * Runs a single DownloadTask and records the outcome in its state, then notifies every thread
 * waiting on the shared lock object. It hands itself to the task as the Pausable to poll.
 */
package unnamed;

import java.io.File;

/**
 * Runs one task on its own thread, once started. State goes from RUNNING to FINISHED or FAILED.
 */
public class DownloadThread extends Thread implements Pausable
{
    private DownloadState state;
    private DownloadTask task;
    private File target;
    private Object lock;
    private String sourceUrl;
    
    public DownloadThread(final DownloadTask task, final File target, final String sourceUrl, final Object lock) {
        super("Download Thread for " + task.name());
        this.state = DownloadState.RUNNING;
        assert task != null;
        this.task = task;
        this.sourceUrl = sourceUrl;
        this.target = target;
        this.lock = lock;
    }
    
    @Override
    public void run() {
        try {
            assert this.task != null;
            // execute returning false and any exception both end in FAILED.
            this.state = (this.task.execute(this.target, this.sourceUrl, this) ? DownloadState.FINISHED : DownloadState.FAILED);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.state = DownloadState.FAILED;
        }
        // Runs after the state is set, so a woken waiter reads FINISHED or FAILED rather than
        // RUNNING.
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }
    
    public final DownloadState getDownloadState() {
        return this.state;
    }
    
    public final DownloadTask getTask() {
        return this.task;
    }
    
    @Override
    public boolean isPaused() {
        return false;
    }
}
