/*
 * Drives MainFrame's update window through its signup states while Gui answers every option pane
 * with Gui.answer. The tests check when isFinished turns true, when loggedin.lock appears beside
 * the install folder, and that cleanUp ends the slideshow thread. PREMIUM_INSTALLDIR is set before
 * each test. Frames stay open from one step to the next, and Gui.answer and the SINGLE property
 * carry over between steps.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.Gui;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainFrameTest {
	@TempDir
	File home;
	File loginLock;

	@BeforeEach
	void install() {
		// Only apps is created: the lock file is expected there, beside the multiplayer folder.
		System.setProperty("PREMIUM_INSTALLDIR", new File(home, "apps/multiplayer").getPath());
		new File(home, "apps").mkdirs();
		loginLock = new File(home, "apps/loggedin.lock");
		// Calling start loads Gui, whose static block starts the 100 ms timer that answers the
		// panes.
		Gui.start();
	}

	@Test
	void finishesWhenTheFilesAreInAndTheUserIsNoLongerSigningUp() throws Exception {
		// Threads alive before the frame is built are excluded, so the SlideshowThread found next
		// is the one this frame started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		MainFrame frame = new MainFrame(false);
		Thread slideshow = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread instanceof SlideshowThread && !before.contains(thread)).findFirst().get();
		assertTrue(frame.isShowing() && MainFrame.signupMode);
		JTextField email = Gui.find(frame.getContentPane(), JTextField.class, field -> true);
		Gui.onEventThread(() -> {
			email.setText("ana@example.com");
			Gui.find(frame.getContentPane(), JPasswordField.class, field -> true).setText("secret1");
		});
		// 0.5 leaves the files not in; only a progress above 1 marks them in.
		frame.setProgress(0.5f);
		assertFalse(frame.isFinished());
		frame.setProgress(1.1f);
		// The files are in now, but a form with text typed into it keeps isFinished false.
		assertFalse(frame.isFinished(), "still signing up");
		assertFalse(loginLock.exists());
		// An empty email leaves the form idle, which isFinished accepts in place of leaving
		// signup. The lock file is checked only after that call.
		Gui.onEventThread(() -> email.setText(""));
		assertTrue(frame.isFinished(), "the form is idle");
		assertTrue(loginLock.exists(), "an idle form counts as an existing user");
		// The tips never showed, so this checks that cleanUp alone releases the waiting slideshow
		// within the 1 s join.
		frame.cleanUp();
		slideshow.join(1000);
		assertFalse(slideshow.isAlive(), "the slideshow ends though the tips never showed");

		// With tryAutoLogin there is no SignupContainer, so isFinished depends on the files alone:
		// false before progress passes 1, true after.
		MainFrame autoLogin = new MainFrame(true);
		assertNull(Gui.find(autoLogin.getContentPane(), SignupContainer.class, panel -> true));
		assertFalse(autoLogin.isFinished());
		autoLogin.setProgress(1.1f);
		assertTrue(autoLogin.isFinished());
	}

	@Test
	void thePlayWithBotsAndHaveALoginLinksLeaveSignup() throws Exception {
		MainFrame frame = new MainFrame(false);
		Gui.onEventThread(() -> Gui.find(frame.getContentPane(), JTextField.class, field -> true).setText("ana@example.com"));
		Gui.click(Gui.find(frame.getContentPane(), JLabel.class, label -> String.valueOf(label.getText()).contains("Play with bots")));
		assertEquals("", System.getProperty("SINGLE"));
		assertFalse(Gui.find(frame.getContentPane(), SignupContainer.class, panel -> true).isVisible(), "the tips show");
		frame.setProgress(1.1f);
		assertTrue(frame.isFinished());
		assertFalse(loginLock.exists());

		MainFrame other = new MainFrame(false);
		Gui.click(Gui.find(other.getContentPane(), JLabel.class, label -> String.valueOf(label.getText()).contains("I have a login")));
		assertNull(System.getProperty("SINGLE"));
		assertTrue(loginLock.exists());
		other.setProgress(1.1f);
		assertTrue(other.isFinished());
	}

	@Test
	void closingTheIdleFormAsksWhetherToAbandonSignup() throws Exception {
		MainFrame frame = new MainFrame(false);
		SignupContainer signup = Gui.find(frame.getContentPane(), SignupContainer.class, panel -> true);
		// NO_OPTION makes the answering timer decline, so the window and the form stay.
		Gui.answer = JOptionPane.NO_OPTION;
		Gui.onEventThread(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		Gui.awaitDialog("Leave without creating your profile?");
		assertTrue(frame.isShowing() && signup.isVisible());
		assertFalse(loginLock.exists());

		Gui.answer = JOptionPane.YES_OPTION;
		// The closing event shows a modal dialog, so onEventThread returns only after the timer
		// has answered, and the checks below need no wait. Yes leaves signup as an existing user:
		// the form hides, the lock appears, and the files being in finish the frame.
		Gui.onEventThread(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertFalse(signup.isVisible());
		assertTrue(loginLock.exists());
		frame.setProgress(1.1f);
		assertTrue(frame.isFinished());

		MainFrame typing = new MainFrame(false);
		Gui.onEventThread(() -> {
			Gui.find(typing.getContentPane(), JTextField.class, field -> true).setText("ana@example.com");
			Gui.find(typing.getContentPane(), JPasswordField.class, field -> true).setText("secret1");
		});
		// MESSAGES is cleared so that any pane this close raised would appear in it. The 300 ms
		// sleep covers three ticks of the answering timer.
		Gui.MESSAGES.clear();
		Gui.onEventThread(() -> typing.dispatchEvent(new WindowEvent(typing, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(300);
		assertTrue(Gui.MESSAGES.isEmpty() && typing.isShowing(), "no question while the user types");
	}
}
