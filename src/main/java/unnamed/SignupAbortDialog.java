package unnamed;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Asks whether to leave without creating a profile. Yes leaves signup as "I already have a login"
 * does; no returns to the form.
 */
final class SignupAbortDialog
{
    SignupAbortDialog(final SignupContainer container) {
        super();
        final ResourceBundle bundle = SynchUtil.getResourceBundle();
        final int answer = JOptionPane.showConfirmDialog(container.getParentFrame(), bundle.getString("abandonSignup"),
                bundle.getString("abandonSignupTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            SignupContainer.useExistingUser();
            container.getFrame().showMainMenu();
        }
    }
}
