/*
 * On each click, submits whatever text the panel's current nick field holds. Trimming, validation
 * and error dialogs all happen inside submitNick.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class OkClickListener extends MouseAdapter {
	private TemporaryNickPanel panel;

	OkClickListener(TemporaryNickPanel temporaryNickPanel) {
		this.panel = temporaryNickPanel;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// The field is read anew on each click because createNickField replaces it.
		this.panel.submitNick(this.panel.nickField.getText());
	}
}
