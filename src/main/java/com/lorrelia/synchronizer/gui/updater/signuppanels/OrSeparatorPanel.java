/*
 * Paints a vertical divider with a localized "or" inside a circle at its middle. A line runs down
 * the horizontal centre, a white filled circle with an outline covers its middle, and the bundle's
 * "or" text is drawn centred over it.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ResourceBundle;

import javax.swing.JPanel;

final class OrSeparatorPanel extends JPanel {

	private final ResourceBundle bundle;

	OrSeparatorPanel(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public final void paint(Graphics g) {

		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}

		g.setColor(SynchUtil.textColor);
		g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());

		g.setColor(Color.WHITE);
		// The circle is 32 pixels wide and starts at x 0, so its centre is at x 16 and meets the
		// line only when the panel is 32 wide. On a 32 by 100 panel it spans y 34 to 66.
		g.fillArc(0, getHeight() / 2 - 16, 32, 32, 0, 360);
		g.setColor(SynchUtil.textColor);
		g.drawArc(0, getHeight() / 2 - 16, 32, 32, 0, 360);
		g.setFont(new Font(SynchUtil.regularFontName, Font.PLAIN, 14));
		String orString = bundle.getString("or");
		Rectangle bounds = g.getFontMetrics().getStringBounds(orString, g).getBounds();
		// x is the centre minus half the text width. y adds half the text height to the middle and
		// lifts it 5 pixels, because drawString takes a baseline, not a top.
		g.drawString(orString, (int) (getWidth() / 2 - bounds.getWidth() / 2),
				(int) (getHeight() / 2 + bounds.getHeight() / 2 - 5));
	}
}
