package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CancelListener extends MouseAdapter
{
    private SignupContainer panel;
    
    CancelListener(final SignupContainer panel) {
        super();
        this.panel = panel;
    }
    
    /**
     * abortSocialLogin is called from the Facebook and the Google+ screen alike. Afterwards signup
     * mode and the initial panel are restored.
     */
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
        this.panel.initialPanel.abortSocialLogin();
        this.panel.showInitialPanel();
    }
}
