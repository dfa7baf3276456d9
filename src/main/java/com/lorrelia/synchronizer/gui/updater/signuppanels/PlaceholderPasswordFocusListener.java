/*
 * Repaints an empty password field whenever it gains or loses focus, because the hint is painted
 * only while it is unfocused. A non-empty field shows no hint either way, so it is not repainted.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PlaceholderPasswordFocusListener implements FocusListener {
	private PlaceholderPasswordField field;

	PlaceholderPasswordFocusListener(PlaceholderPasswordField placeholderPasswordField) {
		field = placeholderPasswordField;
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
