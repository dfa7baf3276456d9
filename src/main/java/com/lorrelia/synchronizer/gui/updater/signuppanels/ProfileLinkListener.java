/*
 * On a mouse click, builds an http URL from the site, the bundle's profileLink string and the nick
 * field's current text, then passes it to the pinger's ping method.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.FacebookConnectPinger;
import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ProfileLinkListener extends MouseAdapter{
	private TemporaryNickPanel panel;
	ProfileLinkListener(TemporaryNickPanel panel){
		this.panel = panel;
	}
	
	@Override
	public final void mouseClicked(MouseEvent e){
		FacebookConnectPinger.ping("http://"+SynchUtil.getSite()+this.panel.bundle.getString("profileLink")+"/"+this.panel.nickField.getText());
	}
}
