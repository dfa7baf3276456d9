/*
 * A themed button whose enabled state is mirrored inversely onto the nick panel's play button.
 * Enabling OK disables Play, and disabling OK enables it.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import unnamed.ThemedButton;

final class OkButton extends ThemedButton{

	private TemporaryNickPanel panel;

	OkButton(TemporaryNickPanel temporaryNickPanel, String text) {
		super(text);
		
		panel = temporaryNickPanel;
	}
	
	@Override public final void setEnabled(boolean pEnable){
		super.setEnabled(pEnable);
		this.panel.playButton.setEnabled(!pEnable);
	}
}
