/*
 * Lifecycle states a download worker reports back to the scheduling manager.
 */
package unnamed;

public enum DownloadState
{
    RUNNING, 
    FAILED, 
    FINISHED
}
