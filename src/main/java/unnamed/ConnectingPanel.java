/*
 * Titled panel used for both social login screens, titled by one fixed key.
 */
package unnamed;

import com.lorrelia.synchronizer.gui.updater.signuppanels.TitledPanel;

final class ConnectingPanel extends TitledPanel
{
    @Override
    public final String getTitleKey() {
        return "createProfilePlayWithPeople";
    }
}
