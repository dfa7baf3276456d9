/*
 * A text field that shows its hint as a tooltip and, while empty and unfocused, as text painted in
 * a brighter foreground colour. Its painting matches the password field.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.Graphics;

import javax.swing.JTextField;

final class PlaceholderTextField extends JTextField {
	private final String hint;

	public PlaceholderTextField(final String hint) {
		this.hint = hint;
		this.setToolTipText(hint);
		this.addFocusListener(new PlaceholderTextFocusListener(this));
	}

	@Override
	protected final void paintComponent(final Graphics pG) {
		Graphics copy = pG.create();
		super.paintComponent(copy);
		copy.dispose();

		if (isEmpty() && !hasFocus()) {
			Graphics g = pG.create();
			g.setFont(getFont());
			g.setColor(getForeground().brighter());

			int h = getHeight();

			int fontHeight = g.getFontMetrics().getHeight();
			int topInset = (h - fontHeight) / 2;
			// For example, a height of 40 and a font height of 18 give a topInset of 11 and a
			// baseline of 11 + 18 - 4 = 25.
			int top = topInset + fontHeight - 4;
			int left = getMargin().left;

			g.drawString(this.hint, left, top);
			g.dispose();
		}
	}

	final boolean isEmpty() {
		if (getText().length() == 0)
			return true;

		return false;
	}
}
