/*
 * On a mouse click, resets the panel's nick field to the user's stored nick.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class NickClickListener extends MouseAdapter{

	private TemporaryNickPanel panel;
	NickClickListener(TemporaryNickPanel panel){
		this.panel = panel;
	}
	@Override
	public final void mouseClicked(MouseEvent e){
		this.panel.nickField.setText(this.panel.user.getNick());
	}
}
