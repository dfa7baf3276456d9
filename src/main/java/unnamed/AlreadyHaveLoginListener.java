/*
 * On a click, marks that an existing account is used, through SignupContainer.useExistingUser,
 * then returns the frame to the main menu.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AlreadyHaveLoginListener extends MouseAdapter
{
    private final SignupContainer panel;
    
    AlreadyHaveLoginListener(final SignupContainer panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
        SignupContainer.useExistingUser();
        this.panel.getFrame().showMainMenu();
    }
}
