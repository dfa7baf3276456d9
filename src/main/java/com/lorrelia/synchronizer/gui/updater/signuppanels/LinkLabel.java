/*
 * A plain JLabel with a fixed teal foreground and centred vertical alignment, plus a
 * LinkHoverListener that is handed this label.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * A label styled as a clickable link.
 */
public final class LinkLabel extends JLabel
{
	public LinkLabel(String text)
	{
		super(text);
		this.setAlignmentY(0.5f);
		this.setForeground(Color.decode("0x009EB3"));
		this.addMouseListener(new LinkHoverListener(this));
	}
}
