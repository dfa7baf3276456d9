package com.lorrelia.synchronizer.gui.updater.signuppanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.Gui;

import java.awt.Component;
import java.net.ServerSocket;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import unnamed.MainFrame;
import unnamed.ThemedButton;

/**
 * In a JVM of its own, since the site's address is read once: a site whose sign-in has not answered
 * yet, as while the person is still in the browser.
 */
class SocialSignInCancelTest {

	@Test
	void cancelGoesBackToTheFormAndFreesItOnce() throws Exception {
		Gui.start();
		try (ServerSocket site = new ServerSocket(0)) {
			System.setProperty("TEST_ENV", "");
			System.setProperty("SITE", "localhost:" + site.getLocalPort());
			MainFrame frame = new MainFrame(false);
			SynchronizerInitialSignupPanel form = Gui.find(frame.getContentPane(), SynchronizerInitialSignupPanel.class, panel -> true);
			Gui.click(Gui.find(form, JLabel.class, label -> "Sign in with Google+".equals(label.getToolTipText())));
			SocialLoginThread connector = form.socialLoginThread;
			Gui.await(() -> cancel(frame) != null, "the Google+ panel");
			Gui.click(cancel(frame));
			assertTrue(form.isVisible());
			assertNull(form.socialLoginThread);
			// the site goes away, and the sign-in that was left ends
			site.close();
			connector.join(60000);
			assertEquals(1, form.checkLock.availablePermits());
		}
	}

	static Component cancel(MainFrame frame) {
		return Gui.find(frame.getContentPane(), ThemedButton.class, button -> button.isShowing() && "Cancel".equals(button.getText()));
	}
}
