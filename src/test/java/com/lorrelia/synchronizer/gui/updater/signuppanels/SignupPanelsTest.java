/*
 * Drives MainFrame's signup panels inside the test JVM against the portal server: each test builds
 * new MainFrame(false), finds panels in its content pane, sets fields and clicks on the event
 * thread through Gui, then waits for a dialog message or a panel to show. Gui's timer answers
 * every option pane with YES and records its message. Each account gets a new e-mail from a shared
 * counter, so no two tests in a JVM share an address.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.Gui;
import com.lorrelia.synchronizer.TestPortal;
import com.lorrelia.synchronizer.utils.SynchUtil;
import com.lorrelia.synchronizer.utils.SynchronizerUser;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.MainFrame;
import unnamed.SignupContainer;

class SignupPanelsTest {
	static final AtomicInteger people = new AtomicInteger();

	@BeforeAll
	static void portal() {
		TestPortal.start();
		Gui.start();
	}

	static String newEmail() {
		return "person" + people.incrementAndGet() + "@example.com";
	}

	static <T> T find(MainFrame frame, Class<T> type) {
		return Gui.find(frame.getContentPane(), type, component -> true);
	}

	static void fill(SynchronizerInitialSignupPanel form, String email, String pass, String confirmation) throws Exception {
		Gui.onEventThread(() -> {
			form.emailField.setText(email);
			form.passField.setText(pass);
			form.confirmPassField.setText(confirmation);
		});
	}

	static void create(SynchronizerInitialSignupPanel form) throws Exception {
		// The button is found by its label; doClick fires its action on the event thread.
		Gui.onEventThread(Gui.find(form, JButton.class, button -> "Create".equals(button.getText()))::doClick);
	}

	@Test
	void checksTheFormBeforeRegistering() throws Exception {
		SynchronizerInitialSignupPanel form = find(new MainFrame(false), SynchronizerInitialSignupPanel.class);
		// Each wrong field leads to its own dialog: the e-mail without @, then a three-letter
		// password, then a confirmation that differs.
		fill(form, "ana.example.com", "secret1", "secret1");
		create(form);
		// MESSAGES keeps every message seen in this JVM, so an await passes once that text has
		// shown at any time.
		Gui.awaitDialog("Please enter a valid e-mail address.");
		fill(form, "ana@example.com", "sec", "sec");
		create(form);
		Gui.awaitDialog("The password must have 6 to 15 letters or digits.");
		fill(form, "ana@example.com", "secret1", "secret2");
		create(form);
		Gui.awaitDialog("The passwords do not match.");
		assertTrue(form.isVisible());
	}

	@Test
	void registersAndShowsTheTemporaryNick() throws Exception {
		MainFrame frame = new MainFrame(false);
		SynchronizerInitialSignupPanel form = find(frame, SynchronizerInitialSignupPanel.class);
		String email = newEmail();
		fill(form, email, "secret1", "secret1");
		create(form);
		// find returns the panel even while it is hidden, so its showing is awaited rather than
		// checked once.
		TemporaryNickPanel nickPanel = find(frame, TemporaryNickPanel.class);
		Gui.await(nickPanel::isVisible, "the temporary nick panel");
		assertEquals(email, nickPanel.user.getEmail());
		assertEquals(nickPanel.user.getNick(), nickPanel.nickField.getText());
		assertEquals(nickPanel.user.getNick(), System.getProperty("AUTO_LOGIN"));
		assertFalse(form.isVisible());
	}

	@Test
	void showsTheServerErrors() throws Exception {
		String email = newEmail();
		// Registering the address first makes the form's own attempt fail on the server.
		SynchUtil.registerUser(email, "secret1");
		SynchronizerInitialSignupPanel form = find(new MainFrame(false), SynchronizerInitialSignupPanel.class);
		fill(form, email, "secret1", "secret1");
		create(form);
		Gui.awaitDialog("This e-mail is already registered.");
		// One free permit means the form released its check lock after the failure.
		Gui.await(() -> form.checkLock.availablePermits() == 1, "the form to be free again");
		assertTrue(form.isVisible());
		// registerUser throws with the same texts the form shows in its dialogs.
		assertEquals("Please enter a valid e-mail address.", assertThrows(Exception.class, () -> SynchUtil.registerUser("ana@", "secret1")).getMessage());
		assertEquals("The password must have 6 to 15 letters or digits.", assertThrows(Exception.class, () -> SynchUtil.registerUser(newEmail(), "sec")).getMessage());
	}

	@Test
	void changesTheNickAfterALiveAvailabilityCheck() throws Exception {
		MainFrame frame = new MainFrame(false);
		SynchronizerUser user = SynchUtil.registerUser(newEmail(), "secret1");
		SynchronizerUser other = SynchUtil.registerUser(newEmail(), "secret1");
		// login shows the nick panel for the user without going through the form.
		Gui.onEventThread(() -> find(frame, SignupContainer.class).login(user));
		TemporaryNickPanel panel = find(frame, TemporaryNickPanel.class);
		Gui.click(Gui.find(panel, LinkLabel.class, label -> label.getText().contains("change nick")));
		assertTrue(panel.nickField.isEditable() && panel.okButton.isVisible());

		String free = "Ana" + user.getUserId();
		Gui.onEventThread(() -> panel.nickField.setText(free));
		// The availability result is awaited; a free nick enables OK and disables play.
		Gui.await(() -> "Available".equals(panel.availabilityText.getText()) && panel.okButton.isEnabled() && !panel.playButton.isEnabled(),
				"a free nick that OK can take");
		assertTrue(panel.availabilityText.isVisible() && !panel.checkingIndicator.isVisible());
		assertTrue(Gui.find(panel.profileLinkPanel, JLabel.class, label -> label.getText().endsWith("profile/" + free)) != null);
		Gui.onEventThread(() -> panel.nickField.setText(other.getNick()));
		Gui.await(() -> "Not available".equals(panel.availabilityText.getText()) && !panel.okButton.isEnabled(), "a taken nick");
		Gui.onEventThread(() -> panel.nickField.setText("a!"));
		// Checked at once, right after setText returns: an invalid nick is flagged without waiting
		// for the server.
		assertEquals("Invalid nick", panel.availabilityText.getText());
		Gui.click(panel.backLink);
		assertEquals(user.getNick(), panel.nickField.getText());

		Gui.onEventThread(() -> panel.nickField.setText(free));
		Gui.await(() -> panel.okButton.isEnabled(), "the free nick to be checked");
		Gui.click(panel.okButton);
		WelcomeFinalPanel welcome = find(frame, WelcomeFinalPanel.class);
		Gui.await(welcome::isVisible, "the welcome panel");
		assertEquals(free, user.getNick());
		assertTrue(Gui.find(welcome, JLabel.class, label -> free.toUpperCase().equals(label.getText())) != null);
		assertEquals(free, System.getProperty("AUTO_LOGIN"));
	}

	@Test
	void playGoesOnToTheWelcomePanel() throws Exception {
		MainFrame frame = new MainFrame(false);
		SynchronizerUser user = SynchUtil.registerUser(newEmail(), "secret1");
		Gui.onEventThread(() -> find(frame, SignupContainer.class).login(user));
		TemporaryNickPanel panel = find(frame, TemporaryNickPanel.class);
		// Play keeps the temporary nick and goes straight to the welcome panel.
		Gui.onEventThread(panel.playButton::doClick);
		assertTrue(find(frame, WelcomeFinalPanel.class).isVisible() && !panel.isVisible());
		// 1.1 is above 1, so the files count as in; isFinished also needs leftSignup or
		// signup.canGoBack(), which the test expects to hold once the welcome panel shows.
		frame.setProgress(1.1f);
		assertTrue(frame.isFinished());
	}

	@Test
	void signsInWithFacebookThroughTheBrowser() throws Exception {
		MainFrame frame = new MainFrame(false);
		SynchronizerInitialSignupPanel form = find(frame, SynchronizerInitialSignupPanel.class);
		// A label has no doClick, so Gui.click dispatches a mouse click to it, found by its
		// tooltip.
		Gui.click(Gui.find(form, JLabel.class, label -> "Sign in with Facebook".equals(label.getToolTipText())));
		WelcomeFinalPanel welcome = find(frame, WelcomeFinalPanel.class);
		Gui.await(welcome::isVisible, "the welcome panel after the browser signed in");
		assertTrue(System.getProperty("AUTO_LOGIN").startsWith("Player"));
		// After the sign-in, the social login thread field is cleared and the check lock is free
		// again.
		assertNull(form.socialLoginThread);
		assertEquals(1, form.checkLock.availablePermits());
	}
}
