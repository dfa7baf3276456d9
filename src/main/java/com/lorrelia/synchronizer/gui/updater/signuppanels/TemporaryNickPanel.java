/*
 * Shows a freshly created temporary profile: the email, the nick in a read-only field, a profile
 * link and a play button. The change-nick link rebuilds the field as editable with its own
 * document and key listener and shows OK in the link's place. validateNick checks a typed nick and
 * either marks it invalid or hides the availability widgets behind a spinner and starts a
 * NickAvailabilityChecker. setAvailable then shows the result and sets OK's enabled state, which
 * OkButton inverts onto Play. OK calls submitNick, which changes the nick and logs in under it.
 * showUser must run before editing, since the editable field copies the user's nick.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;
import com.lorrelia.synchronizer.utils.SynchronizerUser;

import java.awt.Color;
import java.awt.Font;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import unnamed.LoadingSpinner;
import unnamed.SignupContainer;
import unnamed.TaskDialog;
import unnamed.ThemedButton;

public class TemporaryNickPanel extends TitledPanel {

	/**
	 * After a successful submit, this container is told to log in as the new nick.
	 */
	SignupContainer container;

	private JLabel emailLabel;
	/**
	 * createNickField replaces this field object each time, so code that uses it reads this field
	 * again rather than keeping an old instance.
	 */
	JTextField nickField;
	ProfileLinkPanel profileLinkPanel;
	LinkLabel backLink;
	/**
	 * Null until showUser; both submitNick and the editable form of createNickField read it.
	 */
	SynchronizerUser user;
	final ResourceBundle bundle;
	final JLabel availabilityIcon;
	final LoadingSpinner checkingIndicator;
	final JLabel availabilityText;
	final ThemedButton okButton;
	final JButton playButton;
	final Object lock = new Object();
	final HashSet availableNicks = new HashSet();
	final HashSet takenNicks = new HashSet();

	public TemporaryNickPanel(SignupContainer container, int width, int height) {

		this.container = container;
		this.setLayout(null);
		this.setBounds(0, 0, width, height);
		setVisible(false);

		this.bundle = SynchUtil.getResourceBundle();

		JLabel welcomeLabel = new JLabel(this.bundle.getString("welcomeTempPlayer"));
		welcomeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		welcomeLabel.setBounds(36, 32, 500, 35);
		welcomeLabel.setForeground(SynchUtil.textColor);
		welcomeLabel.setFont(new Font(SynchUtil.condensedLightFontName, Font.PLAIN, 29));
		add(welcomeLabel);

		this.emailLabel = new JLabel();
		this.emailLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.emailLabel.setBounds(36, 62, 260, 20);
		this.emailLabel.setForeground(SynchUtil.textColor);
		this.emailLabel.setFont(new Font(SynchUtil.regularFontName, Font.PLAIN, 14));
		add(this.emailLabel);

		Font nickFieldFont = new Font(SynchUtil.regularFontName, Font.PLAIN, 14);

		JLabel tempNickLabel = new JLabel(this.bundle.getString("youGotTempNick"));
		tempNickLabel.setFont(nickFieldFont);
		tempNickLabel.setBounds(36, 101, 300, 20);
		tempNickLabel.setForeground(SynchUtil.textColor);
		add(tempNickLabel);

		// Built read-only here because no user exists yet. The editable form, which needs the
		// user, is made later by ChangeNickListener.
		createNickField(nickFieldFont, false);

		this.availabilityIcon = new JLabel("");
		this.availabilityIcon.setBounds(460, 98, 29, 25);
		add(this.availabilityIcon);

		this.checkingIndicator = new LoadingSpinner();
		// Shares its spot with availabilityIcon. setAvailable and validateNick keep only
		// one of the two visible.
		this.checkingIndicator.setBounds(464, 98, 29, 25);
		this.checkingIndicator.setVisible(false);
		add(this.checkingIndicator);

		this.availabilityText = new JLabel("");
		this.availabilityText.setBounds(500, 96, width, 30);
		this.availabilityText.setFont(new Font(SynchUtil.regularFontName, Font.PLAIN, 11));
		add(this.availabilityText);

		// ProfileLinkPanel adds itself to this panel at y 160. Its width of width - 64 at x 32
		// leaves a 32-pixel margin on both sides.
		this.profileLinkPanel = new ProfileLinkPanel(this, 160, width - 64);

		LinkLabel changeNickLabel = new LinkLabel(
				"<html><u>" + this.bundle.getString("changeNick") + "</u></html>");
		changeNickLabel.setFont(nickFieldFont);
		changeNickLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Shares the row where okButton sits at x 398. ChangeNickListener hides this link as it
		// shows OK, so the two swap places.
		changeNickLabel.setBounds(400, 97, 190, 25);

		changeNickLabel.addMouseListener(new ChangeNickListener(this, nickFieldFont, changeNickLabel));
		add(changeNickLabel);

		// OkButton's setEnabled also sets playButton, so setAvailable must not run before
		// playButton below is assigned.
		this.okButton = new OkButton(this, this.bundle.getString("ok"));

		this.okButton.setBounds(398, 95, 54, 35);
		this.okButton.setVisible(false);
		add(this.okButton);

		this.okButton.addMouseListener(new OkClickListener(this));

		this.backLink = new LinkLabel(
				"<html><u>" + this.bundle.getString("backToTempNick") + "</u></html>");
		this.backLink.setFont(nickFieldFont.deriveFont(12.0F));
		this.backLink.setHorizontalAlignment(SwingConstants.LEFT);
		this.backLink.setBounds(222, 125, 190, 25);
		this.backLink.addMouseListener(new NickClickListener(this));
		add(this.backLink);
		this.backLink.setVisible(false);

		LinkLabel visitMyProfile = new LinkLabel(
				"<html><u>" + this.bundle.getString("visitMyProfile") + "</u></html>");
		visitMyProfile.setFont(nickFieldFont);
		visitMyProfile.setHorizontalAlignment(SwingConstants.LEFT);
		visitMyProfile.setBounds(36, height - 62, 240, 25);
		visitMyProfile.addMouseListener(new ProfileLinkListener(this));
		add(visitMyProfile);

		this.playButton = new ThemedButton(this.bundle.getString("play"));
		int btWidth = (int) playButton.getPreferredSize().getWidth();
		// Right-aligned with a 32-pixel margin and placed 64 pixels above the bottom. For example,
		// a panel width of 700 and a button width of 100 give x = 568.
		this.playButton.setBounds(width - btWidth - 32, height - 32 - 32, btWidth, 32);
		this.playButton.setFocusable(true);
		this.playButton.addActionListener(new ButtonActionListener(this));
		add(this.playButton);

		// The panel adds itself to the container only after all its children exist.
		container.add(this);
	}

	final void createNickField(Font nickFieldFont, boolean editing) {
		// The old field is hidden and removed so that only one nick field sits in the panel.
		if (this.nickField != null) {
			this.nickField.setVisible(false);
			remove(this.nickField);
		}

		this.nickField = new JTextField();
		this.nickField.setFont(nickFieldFont);
		this.nickField.setBounds(222, 95, 170, 32);
		this.nickField.setForeground(SynchUtil.textColor);
		this.nickField.setBorder(BorderFactory.createLineBorder(Color.decode("#d1d1d1"), 1));

		if (!editing) {
			this.nickField.setBackground(Color.WHITE);
			this.nickField.setEditable(false);
		} else {
			Color bgColor = Color.decode("#e2fcff");
			this.nickField.setBackground(bgColor);
			this.nickField.setFocusable(true);
			// The document is set before setText, so the user's nick also passes through
			// LimitedNameDocument.
			this.nickField.setDocument(new LimitedNameDocument(this));
			this.nickField.setText(this.user.getNick());
			this.nickField.addKeyListener(new NickMatchKeyListener(this));
		}
		add(this.nickField);

		this.nickField.requestFocus();
	}

	/**
	 * Fills the email label, the profile link and the nick field from one user. It must run before
	 * the change-nick link is used.
	 */
	public final void showUser(SynchronizerUser user) {
		this.user = user;
		this.emailLabel.setText(user.getEmail());
		this.profileLinkPanel.setProfileName(user.getNick());
		setNickText(user.getNick());
	}

	public final void setNickText(String nickText) {
		this.nickField.setText(nickText);
	}

	@Override
	public String getTitleKey() {
		// Retorna o nome da janela.
		return "profileCreated";
	}

	final boolean submitNick(String nick) {
		// Trimmed first, so a nick typed with surrounding spaces is checked and saved without
		// them.
		nick = nick.trim();

		if (!isValidNick(nick)) {
			JOptionPane.showMessageDialog(getParent(),
					SynchUtil.getResourceBundle().getString("invalidNick"),
					SynchUtil.getResourceBundle().getString("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		boolean res = false;

		// The dialog gets no task. The change runs on the calling thread, and the dialog is
		// disposed on both the success and the failure path.
		TaskDialog dialog = new TaskDialog(SynchUtil
				.getResourceBundle().getString("waitMsg"), null);
		try {
			// Short-circuits: an unchanged nick counts as success without calling changeNick. For
			// example, with a current nick of tmp1 and an input of " tmp1 ", res is true and
			// loginAs still runs.
			res = (this.user.getNick().equals(nick)) || (SynchUtil.changeNick(this.user, nick));
			if (res) {

				// The container switches to the new nick before the user object is updated. A
				// false result leaves both unchanged.
				this.container.loginAs(nick);
				this.user.setNick(nick);
			}

			dialog.dispose();
		} catch (Exception error) {
			dialog.dispose();
			JOptionPane.showMessageDialog(getParent(), error.getMessage(),
					SynchUtil.getResourceBundle().getString("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return res;
	}

	/**
	 * Hides the spinner and shows the icon and text. The text key is built from the boolean, so
	 * the bundle must hold both trueAvailable and falseAvailable.
	 */
	private void setAvailable(boolean available) {
		this.checkingIndicator.setVisible(false);
		this.availabilityIcon.setVisible(true);
		this.availabilityText.setVisible(true);

		String icon = "com/lorrelia/synchronizer/gui/resources/synchronizer/"
				+ (available ? "disponivel" : "utilizado") + ".png";
		this.availabilityIcon.setIcon(new ImageIcon(TemporaryNickPanel.class.getClassLoader().getResource(icon)));
		this.availabilityText.setForeground(Color.decode(available ? "0x8ec142" : "0xc85960"));
		this.availabilityText
				.setText(this.bundle.getString(available + "Available"));

		// Through OkButton this also sets Play the opposite way, so a taken nick leaves Play
		// enabled and OK disabled.
		this.okButton.setEnabled(available);
	}

	/**
	 * Accepts 2 to 12 characters, all of them ASCII letters, digits or underscores, since removing
	 * \W must not shorten the string. For example, ab_1 passes, "a b" fails because the space is
	 * removed, and "a" fails on length.
	 */
	static boolean isValidNick(String nick) {
		return (nick.length() >= 2) && (nick.length() <= 12)
				&& (nick.length() == nick.replaceAll("\\W", "").length());
	}

	/**
	 * Overwrites the falseAvailable text that setAvailable has just set with the invalidNick
	 * message.
	 */
	protected final void showInvalidNick() {
		setAvailable(false);
		this.availabilityText.setText(this.bundle.getString("invalidNick"));
	}

	// Valida o nick e inicia a verificação de disponibilidade em segundo plano.
	static void validateNick(TemporaryNickPanel panel, String nick) {
		// Only the trimmed nick is checked and handed to the checker, which matches the trimmed
		// text that isStillValidHere compares against.
		String trimmed = nick.trim();
		if (!isValidNick(trimmed)) {
			panel.setAvailable(false);
			panel.availabilityText.setText(panel.bundle.getString("invalidNick"));
			return;
		}
		// The spinner takes the place of the icon and text, and OK stays disabled, so Play is
		// enabled, until a result is shown.
		panel.availabilityIcon.setVisible(false);
		panel.availabilityText.setVisible(false);
		panel.checkingIndicator.setVisible(true);
		panel.okButton.setEnabled(false);
		new NickAvailabilityChecker(panel, trimmed).start();
	}

	/**
	 * Updates only the profile link text and leaves the availability widgets as they are.
	 */
	static void refreshNickStatus(TemporaryNickPanel panel, String nick) {
		panel.profileLinkPanel.setProfileName(nick);
	}

	/**
	 * Tells whether nick still equals the trimmed text of the field createNickField made last. A
	 * result for a nick the user has since edited can then be recognised.
	 */
	final boolean isStillValidHere(String nick) {
		return nick.equals(this.nickField.getText().trim());
	}

	/**
	 * Gives code elsewhere in the package access to the private setAvailable.
	 */
	final void showNickOk(boolean available) {
		setAvailable(available);
	}
}
