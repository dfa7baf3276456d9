/*
 * Requests a repaint of an empty text field on every focus change, since the hint it paints is
 * shown only without focus.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PlaceholderTextFocusListener implements FocusListener {

	private PlaceholderTextField field;

	PlaceholderTextFocusListener(PlaceholderTextField placeholderTextField) {
		field = placeholderTextField;
	}

	@Override
	public final void focusLost(FocusEvent e) {
		if (this.field.isEmpty())
			this.field.repaint();
	}

	@Override
	public final void focusGained(FocusEvent e) {
		if (this.field.isEmpty())
			this.field.repaint();
	}
}
