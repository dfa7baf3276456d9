/*
 * Hosts the signup screens inside the main frame and switches between them. Five titled panels are
 * stacked at one spot: initial, temporary nick, welcome, and the Facebook and Google+ connecting
 * screens. showPanel shows one of them, hides the rest and sets the window title from its key.
 * Login methods put credentials into the AUTO_LOGIN and AUTO_PASSWORD system properties and update
 * the nick on both user panels. Static helpers add the play-bots and existing-login links to any
 * panel and mark an existing user with a lock file. MainFrame.signupMode is false while a social
 * screen shows and true on return to the initial one.
 */
package unnamed;

import com.lorrelia.synchronizer.gui.updater.signuppanels.LinkLabel;
import com.lorrelia.synchronizer.gui.updater.signuppanels.SynchronizerInitialSignupPanel;
import com.lorrelia.synchronizer.gui.updater.signuppanels.TemporaryNickPanel;
import com.lorrelia.synchronizer.gui.updater.signuppanels.TitledPanel;
import com.lorrelia.synchronizer.gui.updater.signuppanels.WelcomeFinalPanel;
import com.lorrelia.synchronizer.managers.PremiumFilesManager;
import com.lorrelia.synchronizer.utils.SynchUtil;
import com.lorrelia.synchronizer.utils.SynchronizerUser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class SignupContainer extends JPanel
{
    /**
     * Package-private so that CancelListener can abort a social login on it.
     */
    SynchronizerInitialSignupPanel initialPanel;
    private TemporaryNickPanel userPanel;
    private WelcomeFinalPanel alreadyLoginPanel;
    private TitledPanel facebookPanel;
    private TitledPanel gplusPanel;
    private final TitledPanel[] panels;
    private MainFrame frame;
    
    public SignupContainer(final MainFrame mainFrame) {
        super();
        // The panel adds itself to the frame, then sizes from it: 4 px side margins and a 128 px
        // top band, e.g. an 800x600 frame gives 792x464 at (4,128).
        mainFrame.add(this);
        this.frame = mainFrame;
        this.setLayout(null);
        final int width = mainFrame.getWidth() - 8;
        final int height = mainFrame.getHeight() - 128 - 8;
        this.setBounds(4, 128, width, height);
        this.initialPanel = new SynchronizerInitialSignupPanel(this, width, height);
        this.userPanel = new TemporaryNickPanel(this, width, height);
        this.alreadyLoginPanel = new WelcomeFinalPanel(this, width, height);
        // true builds the Facebook screen into facebookPanel, false the Google+ one into
        // gplusPanel.
        this.buildSocialPanel(width, height, true);
        this.buildSocialPanel(width, height, false);
        // Must be filled before the first showPanel call, which iterates this array.
        this.panels = new TitledPanel[] { this.initialPanel, this.userPanel, this.alreadyLoginPanel, this.facebookPanel, this.gplusPanel };
        this.showPanel(this.initialPanel);
    }
    
    private void buildSocialPanel(final int width, final int height, final boolean isFacebook) {
        final ResourceBundle resourceBundle = SynchUtil.getResourceBundle();
        final TitledPanel connectingPanel = new ConnectingPanel();
        this.add(connectingPanel);
        if (isFacebook) {
            this.facebookPanel = connectingPanel;
        }
        else {
            this.gplusPanel = connectingPanel;
        }
        connectingPanel.setLayout(null);
        Image icon = null;
        try {
            icon = ImageIO.read(ClassLoader.getSystemResource("com/lorrelia/synchronizer/gui/resources/synchronizer/bt-rounded-" + (isFacebook ? "facebook" : "gplus") + ".png"));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        final JLabel iconLabel = new JLabel(new ImageIcon(icon));
        // The icon's own size sets the label bounds, so it is drawn unscaled at (64,64).
        iconLabel.setBounds(64, 64, icon.getWidth(null), icon.getHeight(null));
        connectingPanel.add(iconLabel);
        final Font font = new Font(SynchUtil.regularFontName, Font.BOLD, 14);
        final Font serviceFont = new Font(SynchUtil.regularFontName, Font.BOLD, 24);
        final Font waitingFont = new Font(SynchUtil.regularFontName, Font.BOLD, 18);
        final Color color = new Color(78, 118, 181);
        final Color grey = new Color(141, 141, 141);
        // Each text is centered across the full width.
        final JLabel connectingLabel = new JLabel(resourceBundle.getString("connectingTo"), SwingConstants.CENTER);
        connectingLabel.setFont(font);
        connectingLabel.setForeground(color);
        connectingLabel.setBounds(0, 50, width, 50);
        connectingPanel.add(connectingLabel);
        final JLabel serviceLabel = new JLabel(isFacebook ? "Facebook" : "Google+", SwingConstants.CENTER);
        serviceLabel.setFont(serviceFont);
        serviceLabel.setForeground(color);
        serviceLabel.setBounds(0, 70, width, 50);
        connectingPanel.add(serviceLabel);
        final JLabel waitingLabel = new JLabel(resourceBundle.getString("waitingResponse"), SwingConstants.CENTER);
        waitingLabel.setFont(waitingFont);
        waitingLabel.setBounds(0, 140, width, 50);
        connectingPanel.add(waitingLabel);
        final JLabel browserLabel = new JLabel("(" + resourceBundle.getString("seeYourBrowser") + ")", SwingConstants.CENTER);
        browserLabel.setFont(font);
        browserLabel.setForeground(grey);
        browserLabel.setBounds(0, 160, width, 50);
        connectingPanel.add(browserLabel);
        connectingPanel.setSize(width, height);
        final ThemedButton themedButton = new ThemedButton(resourceBundle.getString("cancelOperation"), new Color(173, 173, 173), new Color(113, 113, 113));
        themedButton.setForeground(Color.WHITE);
        themedButton.addMouseListener(new CancelListener(this));
        connectingPanel.add(themedButton);
        // A 200 px button centered horizontally: width 792 gives x = 296.
        themedButton.setBounds(width / 2 - 100, 240, 200, 30);
    }
    
    public final MainFrame getFrame() {
        return this.frame;
    }
    
    public static void addLinks(final JPanel panel, final SignupContainer container, final ResourceBundle resourceBundle) {
        final JLabel playBotsLabel = new LinkLabel("<html><u>" + resourceBundle.getString("playBots") + "</u></html>");
        final Font font = new Font("SansSerif", Font.PLAIN, 13);
        playBotsLabel.setFont(font);
        // Each link's width is its preferred width plus 20 px, but at least 100 px here and 200 px
        // for the login link below; both sit at y 260.
        playBotsLabel.setBounds(154, 260, Math.max((int)playBotsLabel.getPreferredSize().getWidth() + 20, 100), 40);
        panel.add(playBotsLabel);
        playBotsLabel.addMouseListener(new PlayBotsListener(container));
        final JLabel loginLabel = new LinkLabel("<html><u>" + resourceBundle.getString("alreadyHaveLogin") + "</u></html>");
        final Dimension preferredSize = loginLabel.getPreferredSize();
        loginLabel.setFont(font);
        loginLabel.setBounds(32, 260, Math.max((int)preferredSize.getWidth() + 20, 200), 40);
        panel.add(loginLabel);
        loginLabel.addMouseListener(new AlreadyHaveLoginListener(container));
    }
    
    public static void useExistingUser() {
        System.out.println("SynchronizerSignupPanels.useExistingUser()");
        SynchUtil.removeNeverLoggedIn();
        // Undoes the SINGLE property that PlayBotsListener sets.
        System.clearProperty("SINGLE");
        String installDir = System.getProperty("PREMIUM_INSTALLDIR");
        if (installDir == null) {
            installDir = "";
        }
        // The lock file goes into the parent of PREMIUM_INSTALLDIR; when the property is missing,
        // new File("").getParent() is null and the file resolves against the working directory.
        final File file = new File(new File(installDir).getParent(), "loggedin.lock");
        // An existing file is left as it is; a failure to create it is only printed.
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final void showSocialPanel(final boolean facebook) {
        MainFrame.signupMode = false;
        // writer may be null here, so it is checked before its always-on-top flag is cleared.
        if (PremiumFilesManager.writer != null) {
            PremiumFilesManager.writer.setAlwaysOnTop(false);
        }
        this.showPanel(facebook ? this.facebookPanel : this.gplusPanel);
    }
    
    public final void showInitialPanel() {
        MainFrame.signupMode = true;
        this.showPanel(this.initialPanel);
    }
    
    public final void login(final SynchronizerUser user) {
        this.loginUser(user, false);
    }
    
    /**
     * Credentials go into the AUTO_LOGIN and AUTO_PASSWORD system properties before the switch.
     * welcome selects alreadyLoginPanel instead of userPanel.
     */
    public final void loginUser(final SynchronizerUser user, final boolean welcome) {
        System.setProperty("AUTO_LOGIN", user.getNick());
        System.setProperty("AUTO_PASSWORD", user.getPass());
        // The user panel gets the user even when the welcome screen is chosen.
        this.userPanel.showUser(user);
        this.updateNick(user.getNick());
        if (welcome) {
            this.showPanel(this.alreadyLoginPanel);
        }
        else {
            this.showPanel(this.userPanel);
        }
    }
    
    private void updateNick(final String name) {
        this.userPanel.setNickText(name);
        this.alreadyLoginPanel.showUserName(name);
    }
    
    public final void checkAbandon() {
        if (this.initialPanel.isVisible() && !this.initialPanel.isSigningUp()) {
            // Opens only while the initial screen shows and no signup is running; the dialog gets
            // this container.
            new SignupAbortDialog(this);
        }
    }
    
    private void showPanel(final TitledPanel visiblePanel) {
        for (final TitledPanel panel : this.panels) {
            if (visiblePanel != panel) {
                panel.setVisible(false);
            }
        }
        visiblePanel.setVisible(true);
        MainFrame.setWindowTitle(SynchUtil.getResourceBundle().getString(visiblePanel.getTitleKey()));
        // Only a switch to a screen other than the initial one triggers MainFrame.refreshLayout.
        if (visiblePanel != this.initialPanel) {
            MainFrame.refreshLayout();
        }
        this.repaint();
    }
    
    public final void showAlreadyLoginPanel() {
        this.showPanel(this.alreadyLoginPanel);
    }
    
    public final boolean canGoBack() {
        // Same condition as checkAbandon, but here the existing user is recorded instead of
        // asking; otherwise going back is allowed only from the welcome screen.
        if (this.initialPanel.isVisible() && !this.initialPanel.isSigningUp()) {
            useExistingUser();
            return true;
        }
        return this.alreadyLoginPanel.isVisible();
    }
    
    public final void loginAs(final String userName) {
        // Unlike loginUser, sets only AUTO_LOGIN and leaves AUTO_PASSWORD as it was.
        System.setProperty("AUTO_LOGIN", userName);
        this.updateNick(userName);
        this.showPanel(this.alreadyLoginPanel);
    }
    
    public final JFrame getParentFrame() {
        // Same object as getFrame, typed as JFrame.
        return this.frame;
    }
}
