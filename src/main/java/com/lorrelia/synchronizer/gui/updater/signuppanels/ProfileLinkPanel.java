/*
 * A strip showing a localized caption above a bold line that holds the user's profile address. The
 * constructor sizes it, adds it to the given parent and builds both labels. setProfileName fills
 * in the address afterwards.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class ProfileLinkPanel extends JPanel {

	private final JLabel urlLabel;

	private final ResourceBundle bundle;

	public ProfileLinkPanel(JPanel parent, int y, int width) {

		setLayout(null);
		setBackground(Color.decode("#eff1e8"));
		// x is fixed at 32 and the height at 64. y and width come from the caller, and both labels
		// span that same width.
		setBounds(32, y, width, 64);
		parent.add(this);

		Font labelFont = new Font(SynchUtil.regularFontName, Font.PLAIN, 14);
		JLabel profileLabel;

		this.bundle = SynchUtil.getResourceBundle();
		profileLabel = new JLabel(this.bundle.getString("linkToYourProfile"), SwingConstants.CENTER);
		profileLabel.setBounds(0, 8, width, 25);
		profileLabel.setFont(labelFont);
		profileLabel.setForeground(SynchUtil.textColor);
		add(profileLabel);

		// This label stays empty until setProfileName is first called.
		this.urlLabel = new JLabel("", SwingConstants.CENTER);
		this.urlLabel.setBounds(0, 30, width, 25);
		this.urlLabel.setFont(labelFont.deriveFont(Font.BOLD));
		this.urlLabel.setForeground(Color.decode("0x00BDD6"));
		add(this.urlLabel);
	}

	public final void setProfileName(String name) {
		// The address is the site, then the bundle's profileLink text, a slash and the name as
		// given. For example, the name ana yields site + profileLink + "/ana".
		this.urlLabel.setText(SynchUtil.getSite() + this.bundle.getString("profileLink") + '/' + name);
	}
}
