/*
 * Gives a LinkLabel hover feedback. Entering sets a hand cursor and one fixed colour, and exiting
 * restores the default cursor and a second fixed colour.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LinkHoverListener extends MouseAdapter {

	private LinkLabel label;

	LinkHoverListener(LinkLabel label) {
		this.label = label;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);

		this.label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.label.setForeground(Color.decode("0x00BDD6"));
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		super.mouseExited(e);
		this.label.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// The exit colour is a constant rather than the colour the label had before entering. A
		// label that starts in another colour therefore changes after its first hover.
		this.label.setForeground(Color.decode("0x009EB3"));
	}
}
