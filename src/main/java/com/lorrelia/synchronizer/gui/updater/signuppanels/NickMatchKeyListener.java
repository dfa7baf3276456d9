/*
 * On each key release, shows the panel's back link while the nick field differs from the user's
 * stored nick and hides it when they match; typed and pressed keys do nothing.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class NickMatchKeyListener implements KeyListener{


	private TemporaryNickPanel panel;
	NickMatchKeyListener(TemporaryNickPanel panel){
		this.panel = panel;
	}
	@Override
	public final void keyTyped(KeyEvent e) {
		
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		if(!this.panel.nickField.getText().equals(panel.user.getNick()))
			panel.backLink.setVisible(true);
		else
			panel.backLink.setVisible(false);
	}

}
