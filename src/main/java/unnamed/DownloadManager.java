/*
 * Schedules queued download tasks onto a pool of ten worker slots that all instances share
 * statically. The run loop holds the queue's lock, clears finished, failed or orphaned workers,
 * then either waits or starts DownloadWorkers for the first queued tasks. Workers get the same
 * queue as their lock and notify it when done, which ends a wait early. Finished tasks leave the
 * queue, while failed ones stay in it and are retried. Repeated failures shrink the pool to one
 * slot, and a failure with no internet connection ends the process.
 */
package unnamed;

import com.lorrelia.synchronizer.managers.PremiumFilesManager;
import com.lorrelia.synchronizer.utils.SynchUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

public class DownloadManager extends Thread
{
    /**
     * Number of slots used for new workers; it starts at 10 and is set to 1 after repeated
     * failures.
     */
    private static int maxThreads;
    private static final DownloadThread[] workers;
    private final LinkedList queue;
    private final String downloadDir;
    private final File destination;
    /**
     * Static, so it counts failures across managers until the next constructor resets it to zero.
     */
    private static int failedCount;
    
    public DownloadManager(final LinkedList queue, final String downloadDir, final File destination) {
        super("Downloader");
        // Daemon thread, so this loop does not keep the JVM alive on exit.
        this.setDaemon(true);
        this.queue = queue;
        this.downloadDir = downloadDir;
        this.destination = destination;
        DownloadManager.failedCount = 0;
    }
    
    @Override
    public void run() {
        // The lock is held for the whole loop; wait() releases it so that workers can notify when
        // they end.
        synchronized (this.queue) {
            while (!this.isStopped()) {
                try {
                    // Candidates are the first min(queue size, maxThreads) tasks; e.g. 15 queued
                    // tasks and 10 slots give 10.
                    final int min = Math.min(this.queue.size(), DownloadManager.maxThreads);
                    final LinkedList<Object> list = new LinkedList<Object>(this.queue.subList(0, min));
                    assert !list.contains(null);
                    // Takes every task a worker already runs out of the candidates, so only
                    // unstarted ones remain to assign.
                    this.clearDeadJobs(list);
                    if (this.queue.isEmpty()) {
                        System.out.println("toDownload.isEmpty() and currentDownload:" + list);
                        // Waits at most 30 seconds, or less if a worker notifies.
                        this.queue.wait(30000L);
                    }
                    else if (isMaxRunning(min)) {
                        System.out.println("runningMaximumNumberOfJobs: " + this.queue.size());
                        // Up to five minutes, unless a worker's notifyAll wakes it sooner.
                        this.queue.wait(300000L);
                    }
                    else {
                        for (int i = 0; i < DownloadManager.maxThreads && !list.isEmpty(); ++i) {
                            // Only empty slots below maxThreads get a task, and candidates are
                            // taken in queue order.
                            if (DownloadManager.workers[i] == null) {
                                DownloadManager.workers[i] = new DownloadWorker(this, (DownloadTask)list.removeFirst(), this.destination, this.downloadDir, this.queue);
                            }
                        }
                        assert list.isEmpty();
                    }
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    private final void clearDeadJobs(final List list) {
        boolean failed = false;
        // Every slot, also those above a lowered maxThreads whose workers still run.
        for (int i = 0; i < DownloadManager.workers.length; ++i) {
            if (DownloadManager.workers[i] != null) {
                switch (DownloadManager.workers[i].getDownloadState()) {
                    case RUNNING: {
                        // A running worker whose task is no longer among the candidates, e.g.
                        // because it left the queue, is interrupted and its slot freed at once.
                        if (!list.remove(DownloadManager.workers[i].getTask())) {
                            DownloadManager.workers[i].interrupt();
                            DownloadManager.workers[i] = null;
                            break;
                        }
                        break;
                    }
                    case FAILED: {
                        // The task stays in the queue, so a later pass hands it to a new worker.
                        ++DownloadManager.failedCount;
                        DownloadManager.workers[i] = null;
                        failed = true;
                        break;
                    }
                    case FINISHED: {
                        // Only a finished task leaves the queue.
                        this.queue.remove(DownloadManager.workers[i].getTask());
                        DownloadManager.workers[i] = null;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        if (failed) {
            // A failure in this pass triggers a connectivity check; without internet the writer
            // window is disposed, an error dialog (type 0, ERROR_MESSAGE) is shown and the process
            // exits.
            if (!SynchUtil.checkInternet()) {
                try {
                    PremiumFilesManager.writer.dispose();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                JOptionPane.showMessageDialog(null, SynchUtil.getResourceBundle().getString("internetError"), SynchUtil.getResourceBundle().getString("error"), 0);
                System.exit(0);
            }
            // From the tenth failure on, maxThreads is 1. The array stays 10 long, but new
            // workers go only into slot 0.
            if (DownloadManager.failedCount >= 10) {
                DownloadManager.maxThreads = 1;
                System.out.println("SynchronizerDownloaderThread.clearDeadJobs() -> reducing number of download thread to " + DownloadManager.maxThreads);
            }
            else {
                System.out.println("SynchronizerDownloaderThread.clearDeadJobs() -> number of downloads have failed = " + DownloadManager.failedCount);
            }
        }
    }
    
    /**
     * Counts free slots in the whole array. Returns true when busy slots equal candidates, e.g. 10
     * slots with 4 free and 6 candidates.
     */
    private static boolean isMaxRunning(final int candidates) {
        // Counts on clearDeadJobs having just emptied the slots of failed and finished workers, so
        // busy slots hold running workers.
        int free = 0;
        for (final DownloadThread downloadThread : DownloadManager.workers) {
            if (downloadThread == null) {
                ++free;
            }
        }
        if (DownloadManager.workers.length - free == candidates) {
            return true;
        }
        return false;
    }
    
    public boolean isStopped() {
        return false;
    }
    
    static {
        DownloadManager.maxThreads = 10;
        workers = new DownloadThread[DownloadManager.maxThreads];
    }
}
