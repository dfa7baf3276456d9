package unnamed;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The update window shown while the core files download: a 128 px header with the current title
 * and the download progress, and below it the signup panels or the tips slideshow.
 */
public final class MainFrame extends JFrame
{
    private static final int SLIDE_COUNT = 10;
    public static boolean signupMode;
    public static Color highlightColor = Color.decode("0x00BDD6");
    /**
     * The open window, for the static title and layout calls of the signup panels.
     */
    private static MainFrame window;
    volatile boolean ready;
    volatile boolean stopped;
    final ArrayList<SlideView> slides = new ArrayList<SlideView>();
    private final JLabel titleLabel;
    private final ProgressBar progressBar;
    private SignupContainer signup;
    private volatile boolean filesIn;
    private volatile boolean leftSignup;

    /**
     * With tryAutoLogin there is no signup: the tips run at once and the window finishes as soon
     * as the files are in.
     */
    public MainFrame(final boolean tryAutoLogin) {
        super(SynchUtil.getResourceBundle().getString("brand"));
        MainFrame.window = this;
        this.setLayout(null);
        this.setResizable(false);
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowCloseListener(this));
        // The signup container takes the area below the header: 592x364 at (4,128).
        this.setSize(600, 500);
        this.getContentPane().setBackground(Color.WHITE);
        this.titleLabel = new JLabel(this.getTitle());
        this.titleLabel.setFont(new Font(SynchUtil.condensedLightFontName, Font.PLAIN, 26));
        this.titleLabel.setForeground(SynchUtil.textColor);
        this.titleLabel.setBounds(20, 16, 560, 40);
        this.add(this.titleLabel);
        this.progressBar = new ProgressBar();
        this.progressBar.setBounds(20, 72, 560, 30);
        this.add(this.progressBar);
        for (int i = 0; i < SLIDE_COUNT; ++i) {
            final SlideView slide = new SlideView(this.getWidth(), this.getHeight(), i);
            this.slides.add(slide);
            this.add(slide);
        }
        new SlideshowThread(this).start();
        if (tryAutoLogin) {
            this.leftSignup = true;
            this.ready = true;
        }
        else {
            MainFrame.signupMode = true;
            this.signup = new SignupContainer(this);
        }
        this.setAlwaysOnTop(true);
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    public static void setWindowTitle(final String title) {
        MainFrame.window.titleLabel.setText(title);
    }

    public static void refreshLayout() {
        MainFrame.window.validate();
        MainFrame.window.repaint();
    }

    /**
     * Above 1 means that all the core files are in.
     */
    public void setProgress(final float progress) {
        if (progress > 1.0f) {
            this.filesIn = true;
        }
        this.progressBar.setProgress(progress);
    }

    /**
     * The files are in and the user is no longer signing up.
     */
    public boolean isFinished() {
        return this.filesIn && (this.leftSignup || this.signup.canGoBack());
    }

    public void showTips() {
        if (this.signup != null) {
            this.signup.setVisible(false);
        }
        this.ready = true;
    }

    public void showMainMenu() {
        MainFrame.signupMode = false;
        this.leftSignup = true;
        this.showTips();
    }

    /**
     * Ends the slideshow, also one that still waits for the tips to show: stopped is set before
     * ready, so the thread leaves its wait and skips its loop.
     */
    public void cleanUp() {
        this.stopped = true;
        this.ready = true;
    }

    /**
     * The close button only offers to abandon signup.
     */
    void checkAbandon() {
        if (this.signup != null) {
            this.signup.checkAbandon();
        }
    }
}
