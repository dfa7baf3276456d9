/*
 * Turns a click on the change-nick link into edit mode. The panel rebuilds its nick field as
 * editable, its OK button appears, and this link hides itself.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ChangeNickListener extends MouseAdapter {

	private TemporaryNickPanel panel;
	private final Font font;
	private final LinkLabel label;

	ChangeNickListener(TemporaryNickPanel temporaryNickPanel, Font nickFieldFont, LinkLabel changeNickLabel) {
		this.panel = temporaryNickPanel;
		this.font = nickFieldFont;
		this.label = changeNickLabel;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// Passing true builds the editable field seeded with the user's nick, so showUser must
		// already have set the user.
		this.panel.createNickField(this.font, true);
		this.panel.okButton.setVisible(true);
		this.label.setVisible(false);
	}
}
