/*
 * Makes a label and an overlay panel behave as a pressable Facebook login button on the signup
 * panel. A press shifts the label one pixel down and right, and a release shifts it back. Hovering
 * shows the overlay and a hand cursor. A click calls startSocialLogin with true.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class FacebookLoginMouseListener implements MouseListener {

	private SynchronizerInitialSignupPanel signupPanel;
	private final JLabel label;
	private final JPanel panel;

	FacebookLoginMouseListener(SynchronizerInitialSignupPanel signupPanel,
			JLabel fbLabel, JPanel fbPanel) {
		this.signupPanel = signupPanel;
		this.label = fbLabel;
		this.panel = fbPanel;

	}

	@Override
	public final void mousePressed(MouseEvent e) {
		label.setLocation(label.getX() + 1, label.getY() + 1);
		// The overlay is moved to the label's new position so it stays aligned. Each press has to
		// be matched by a release, or the label stays one pixel off.
		panel.setLocation(label.getX(), label.getY());
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		label.setLocation(label.getX() - 1, label.getY() - 1);
		panel.setLocation(label.getX(), label.getY());
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// true is the flag this listener passes; the Google+ listener passes false for the same
		// call.
		this.signupPanel.startSocialLogin(true);
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		this.signupPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.panel.setVisible(true);
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		this.signupPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.panel.setVisible(false);
	}
}
