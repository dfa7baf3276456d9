/*
 * Passes a click on the window's close button to the frame's abandon check; with no signup open,
 * closing does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter
{
    private final MainFrame frame;

    WindowCloseListener(final MainFrame frame) {
        super();
        this.frame = frame;
    }

    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
        this.frame.checkAbandon();
    }
}
