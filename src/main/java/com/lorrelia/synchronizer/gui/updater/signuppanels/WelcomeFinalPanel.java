package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import unnamed.MainFrame;
import unnamed.SignupContainer;
import unnamed.ThemedButton;

/**
 * A welcome panel, display it when the user's profile has been created, with
 * the user's name and a button to show tips.
 */
public final class WelcomeFinalPanel extends TitledPanel {
	private JLabel nameLabel;
	SignupContainer container;

	/**
	 * Panel showing the name of the newly created profile.
	 * 
	 * @param parent
	 *            the parent SignupContainer.
	 * @param width
	 *            the width of the panel.
	 * @param height
	 *            the height of the panel.
	 */
	public WelcomeFinalPanel(SignupContainer parent, int width, int height)
	{
		// Null layout: positions are absolute, and width drives the info label and the centred
		// tips button.
		this.container = parent;
		// set layout and bounds
		this.setLayout(null);
		this.setBounds(0, 0, width, height);
		ResourceBundle rb = SynchUtil.getResourceBundle();
		JLabel title = new JLabel(rb.getString("welcomeFinalPlayer"));
		title.setHorizontalTextPosition(SwingConstants.LEFT);
		title.setBounds(36, 32, 500, 35);
		title.setForeground(SynchUtil.textColor);
		title.setFont(new Font(SynchUtil.condensedLightFontName, Font.PLAIN, 29));
		this.add(title);

		// user details
		Font font = new Font(SynchUtil.condensedLightFontName, Font.BOLD, 24);

		nameLabel = new JLabel();
		nameLabel.setFont(font);
		nameLabel.setBounds(36, 62, 300, 20);
		nameLabel.setForeground(MainFrame.highlightColor);
		this.add(nameLabel);

		// profile link
		profileLinkPanel = new ProfileLinkPanel(this, 120, width - 32 * 2);

		JLabel info = new JLabel(rb.getString("whileWaitingForDownload"));
		info.setBounds(15, 227, width - 15 * 2, 20);
		info.setHorizontalAlignment(SwingConstants.CENTER);
		info.setFont(new Font("SansSerif", Font.PLAIN, 12));
		info.setForeground(Color.BLACK);
		this.add(info);
		JButton show = new ThemedButton(rb.getString("showTips"));
		int tipsWidth = show.getPreferredSize().width;
		// Centred at its preferred width: a width of 620 and a preferred width of 100 give x =
		// 260.
		show.setBounds((width - tipsWidth) / 2, 250, tipsWidth, 25);
		show.setFocusable(true);
		show.addActionListener(new ShowTipsListener(this));
		this.add(show);

		// The panel adds itself to the container only after all of its children are in place.
		this.container.add(this);
	}

	private ProfileLinkPanel profileLinkPanel;

	/**
	 * What is the title of this window?
	 * 
	 * @return the title
	 */
	@Override
	public final String getTitleKey() {
		return "profileCreated";
	}

	/**
	 * Show the user's name in the dialog.
	 * 
	 * @param name
	 *            the name of the user (shown upper-cased).
	 */
	public final void showUserName(String name) {
		// The label shows the name uppercased, while the link panel receives it unchanged.
		nameLabel.setText(name.toUpperCase());
		profileLinkPanel.setProfileName(name);
	}
}
