/*
 * On a click, sets the SINGLE system property to an empty string and shows the main menu;
 * SignupContainer.useExistingUser clears that property again.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PlayBotsListener extends MouseAdapter
{
    private final SignupContainer panel;
    
    PlayBotsListener(final SignupContainer panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
        super.mouseClicked(mouseEvent);
        System.setProperty("SINGLE", "");
        this.panel.getFrame().showMainMenu();
    }
}
