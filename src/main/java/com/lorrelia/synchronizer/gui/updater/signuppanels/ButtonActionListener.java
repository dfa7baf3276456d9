package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//lets the panel's container proceed when the button is pressed
final class ButtonActionListener implements ActionListener{
	private TemporaryNickPanel panel;
	ButtonActionListener(TemporaryNickPanel panel){
		this.panel = panel;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
			// No check happens here; the press is only forwarded to the container.
			panel.container.showAlreadyLoginPanel();
	}
}
