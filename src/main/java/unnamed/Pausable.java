package unnamed;

/**
 * Asked by a running download between chunks; a paused owner makes the download give up.
 */
public interface Pausable
{
    boolean isPaused();
}
