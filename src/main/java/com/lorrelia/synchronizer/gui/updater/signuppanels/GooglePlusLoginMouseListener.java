/*
 * Mirrors the Facebook listener for a Google+ button. A press nudges the label one pixel down and
 * right, a release nudges it back, and the overlay follows. Entering shows the overlay and a hand
 * cursor. A click calls startSocialLogin with false.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class GooglePlusLoginMouseListener implements MouseListener {

	private SynchronizerInitialSignupPanel signupPanel;
	private final JLabel label;
	private final JPanel panel;

	GooglePlusLoginMouseListener(SynchronizerInitialSignupPanel signupPanel, JLabel plusLabel,
			JPanel plusPanel) {
		this.signupPanel = signupPanel;
		this.label = plusLabel;
		this.panel = plusPanel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		label.setLocation(label.getX() + 1, label.getY() + 1);
		// The panel follows the label's new position, so both move as one. The offset undoes
		// itself only when mouseReleased arrives.
		panel.setLocation(label.getX(), label.getY());
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		label.setLocation(label.getX() - 1, label.getY() - 1);
		panel.setLocation(label.getX(), label.getY());
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// false is the only difference from the Facebook listener's click.
		this.signupPanel.startSocialLogin(false);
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
