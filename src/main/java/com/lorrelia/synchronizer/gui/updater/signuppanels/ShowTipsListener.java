/*
 * On each click, this listener asks the welcome panel's container for its frame and calls showTips
 * on it; WelcomeFinalPanel attaches it to its tips button.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowTipsListener implements ActionListener {
	private WelcomeFinalPanel panel;

	ShowTipsListener(WelcomeFinalPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		this.panel.container.getFrame().showTips();
	}
}
