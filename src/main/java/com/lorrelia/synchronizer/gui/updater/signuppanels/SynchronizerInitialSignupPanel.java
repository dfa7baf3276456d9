/*
 * Builds the first signup step on an absolutely positioned panel: Facebook and Google+ icons on
 * the left, an "or" separator, then email, password and confirmation fields with a create button
 * and a disclaimer on the right. Static checks validate the mail and password text for the
 * listeners in this package. A social login runs in one SocialLoginThread kept in a field. While
 * that field is non-null, further start requests are dropped, and abortSocialLogin or
 * clearSocialLoginThread frees it.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import unnamed.SignupContainer;
import unnamed.TaskDialog;
import unnamed.ThemedButton;

/**
 * Step 1 : fill the form with required data.
 */
public class SynchronizerInitialSignupPanel extends TitledPanel
{

	public SynchronizerInitialSignupPanel(SignupContainer container, int width, int height)
	{
		this.container = container;
		// With a null layout every child must get explicit bounds. The panel's own size must also
		// be set here first, because the create button is placed from getWidth and getHeight.
		this.setLayout(null);
		this.setBounds(0, 0, width, height);

		ResourceBundle rb = SynchUtil.getResourceBundle();

		JLabel title = new JLabel(rb.getString("createYourProfileHere"));
		title.setHorizontalTextPosition(SwingConstants.LEFT);
		title.setBounds(32, 32, 220, 20);
		title.setForeground(SynchUtil.textColor);
		title.setFont(new Font(SynchUtil.condensedLightFontName, Font.PLAIN, 26));
		this.add(title);

		// connect with social networks pick one or the other
		JLabel socialInfo = new JLabel(rb.getString("useFacebookOrGoogle"));
		socialInfo.setHorizontalTextPosition(SwingConstants.LEFT);
		socialInfo.setBounds(32, 62, 260, 20);
		socialInfo.setForeground(SynchUtil.textColor);
		socialInfo.setFont(new Font(SynchUtil.regularFontName, Font.PLAIN, 14));
		this.add(socialInfo);

		// facebook link
		JPanel darkZoneFB = new JPanel();
		// A five-percent white tint at the icon's exact bounds; it starts hidden and is handed to
		// the icon's mouse listener.
		darkZoneFB.setBackground(new Color(1f, 1f, 1f, 0.05f));
		darkZoneFB.setVisible(false);
		BufferedImage facebookImage = null;
		try
		{
			// The image's width and height size both the link and the tint panel below, so the
			// resource must be found on the system class path.
			facebookImage = ImageIO.read(ClassLoader.getSystemResource(
					"com/lorrelia/synchronizer/gui/resources/synchronizer/bt-rounded-facebook.png"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		JLabel facebookLink = new JLabel(new ImageIcon(facebookImage));
		facebookLink.setOpaque(false);
		facebookLink.setToolTipText(rb.getString("facebookConnectTooltip"));

		facebookLink.addMouseListener(new FacebookLoginMouseListener(this, facebookLink, darkZoneFB));
		facebookLink.setBounds(92, 112, facebookImage.getWidth(), facebookImage.getHeight());

		darkZoneFB.setBounds(92, 112, facebookImage.getWidth(), facebookImage.getHeight());
		this.add(darkZoneFB);
		// Swing paints earlier-added children on top, so the tint panel added just before covers
		// this icon.
		this.add(facebookLink); // overlay

		// google+ link
		JPanel darkZoneGPlus = new JPanel();
		darkZoneGPlus.setBackground(new Color(1f, 1f, 1f, 0.05f));
		darkZoneGPlus.setVisible(false);
		BufferedImage gplusImage = null;
		try
		{
			gplusImage = ImageIO.read(ClassLoader.getSystemResource(
					"com/lorrelia/synchronizer/gui/resources/synchronizer/bt-rounded-gplus.png"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		JLabel gplusLink = new JLabel(new ImageIcon(gplusImage));
		gplusLink.setToolTipText(rb.getString("googleConnectTooltip"));
		gplusLink.setOpaque(false);
		gplusLink.addMouseListener(new GooglePlusLoginMouseListener(this, gplusLink, darkZoneGPlus));
		// Same layout as the Facebook pair, 68 pixels further right.
		gplusLink.setBounds(160, 112, gplusImage.getWidth(), gplusImage.getHeight());

		darkZoneGPlus.setBounds(160, 112, gplusImage.getWidth(), gplusImage.getHeight());
		this.add(darkZoneGPlus);
		this.add(gplusLink); // overlay

		// fixed line
		OrSeparatorPanel orSeparator = new OrSeparatorPanel(rb);
		// Sits in the gap between the social icons and the form column that starts at x 337.
		orSeparator.setBounds(292, 66, 34, 150);
		this.add(orSeparator);

		// fill the form
		JLabel fillForm = new JLabel(rb.getString("fillTheForm"));
		fillForm.setHorizontalTextPosition(SwingConstants.LEFT);
		fillForm.setBounds(337, 62, 250, 20);
		fillForm.setForeground(SynchUtil.textColor);
		fillForm.setFont(new Font(SynchUtil.regularFontName, Font.PLAIN, 14));
		this.add(fillForm);

		Color bkColor = Color.decode("#e2fcff");

		emailField = new PlaceholderTextField(rb.getString("insertEmailHere"));
		emailField.setBounds(337, 92, 240, 32);
		emailField.setMargin(new Insets(8, 8, 8, 8));
		emailField.setBackground(bkColor);
		emailField.setForeground(SynchUtil.textColor);
		emailField.setBorder(BorderFactory.createLineBorder(Color.decode("#d1d1d1")));
		this.add(emailField);

		passField = new PlaceholderPasswordField(rb.getString("insertPassHere"));
		passField.setBounds(337, 132, 240, 32);
		passField.setBackground(bkColor);
		passField.setForeground(SynchUtil.textColor);
		passField.setBorder(BorderFactory.createLineBorder(Color.decode("#d1d1d1")));
		passField.setMargin(new Insets(8, 8, 8, 8));
		this.add(passField);

		confirmPassField = new PlaceholderPasswordField(rb.getString("confirmPassHere"));
		confirmPassField.setBounds(337, 172, 240, 32);
		confirmPassField.setBackground(bkColor);
		confirmPassField.setForeground(SynchUtil.textColor);
		confirmPassField.setBorder(BorderFactory.createLineBorder(Color.decode("#d1d1d1")));
		confirmPassField.setMargin(new Insets(8, 8, 8, 8));
		this.add(confirmPassField);

		// create button
		JButton signupButton = new ThemedButton(rb.getString("create"));
		// Anchored to the bottom-right corner, 30 pixels from the right edge and 56 from the
		// bottom, so a 600 by 300 panel puts it at x 482, y 244.
		signupButton.setBounds(getWidth() - 30 - 88, getHeight() - 56, 88, 35);
		signupButton.setFocusable(true);
		signupButton.addActionListener(new SignupActionListener(this, rb));
		this.add(signupButton);

		// disclaimer
		JTextArea disclaimer = new JTextArea(rb.getString("disclaimer"));
		disclaimer.setEditable(false);
		disclaimer.setFocusable(false);
		disclaimer.setForeground(Color.decode("#666666"));
		disclaimer.setLineWrap(true);
		disclaimer.setWrapStyleWord(true);
		disclaimer.setFont(new Font(SynchUtil.regularFontName, Font.PLAIN, 10));
		disclaimer.setBounds(337, 210, 240, 50);
		disclaimer.setOpaque(false);
		this.add(disclaimer);

		// links
		SignupContainer.addLinks(this, container, rb);

		this.setVisible(true);
		// The panel joins its container only after every child is in place.
		container.add(this);
	}

	public boolean isSigningUp()
	{
		// True only when an email is present and the user is in a password field or has typed into
		// one; focus in the email field also counts. With an email typed, both passwords empty and
		// focus elsewhere, it returns false.
		if (!this.emailField.isEmpty() &&
				(
						this.emailField.hasFocus() ||
								this.passField.hasFocus() ||
								!this.passField.isEmpty() ||
								this.confirmPassField.hasFocus() ||
								!this.confirmPassField.isEmpty()))
		{
			return true;
		}
		return false;
	}

	/**
	 * First run, this is the first registration panel to be shown to the user.
	 * The user either uses Facebook or inserts his name/pass and email
	 * manually.
	 */
	SignupContainer container;

	PlaceholderTextField emailField;

	PlaceholderPasswordField passField;

	PlaceholderPasswordField confirmPassField;

	TaskDialog signupStep;

	/**
	 * One permit, so at most one caller holds it at a time.
	 */
	Semaphore checkLock = new Semaphore(1);
	/**
	 * Null means no social login is running; startSocialLogin checks this so it starts at most
	 * one.
	 */
	SocialLoginThread socialLoginThread;

	/**
	 * Only one social login thread at a time; further calls are ignored until abortSocialLogin or
	 * clearSocialLoginThread resets the field.
	 */
	protected final void startSocialLogin(boolean facebook)
	{
		if (this.socialLoginThread != null)
		{
			return;
		}
		this.socialLoginThread = new SocialLoginThread(this, facebook);
		this.socialLoginThread.start();
	}

	public static boolean validateMail(String mail)
	{
		if (mail.indexOf('@') == -1)
		{
			return false;
		}
		// A word character, then word characters, dots and dashes in any order; one loop, so a long
		// name with a wrong ending fails at once.
		return mail.matches("^\\w[\\w.-]*@(?:[\\w-]+\\.)*[\\w-]+\\.\\w{2,4}$");
	}

	public static boolean validatePass(char[] pass)
	{
		// Every character must be a letter or digit, and Unicode letters such as é count; the
		// length check then needs 6 to 15 characters inclusive. For example, abcdef passes, abc12
		// fails on length and abc-def fails on the dash.
		for (char c : pass)
		{
			if (!Character.isLetter(c) && !Character.isDigit(c))
			{
				return false;
			}
		}
		if (pass.length < 6 || pass.length > 15)
		{
			return false;
		}
		return true;
	}

	/**
	 * What is the title of this window?
	 * 
	 * @return the title
	 */
	@Override
	public String getTitleKey()
	{
		// A resource-bundle key, not the displayed text.
		return "createProfilePlayWithPeople";
	}

	/**
	 * Must only be called while a social login thread exists; afterwards startSocialLogin can start a new one.
	 */
	public void abortSocialLogin()
	{
		// With no thread this throws NullPointerException. Clearing the field afterwards lets
		// startSocialLogin start a new one.
		this.socialLoginThread.abort();
		this.socialLoginThread = null;
	}

	/**
	 * Lets other classes in this package reset the thread, so startSocialLogin can run again.
	 */
	static void clearSocialLoginThread(SynchronizerInitialSignupPanel panel)
	{
		panel.socialLoginThread = null;
	}

	static boolean isMailValid(JTextField field)
	{
		// Empty text has no '@' and so fails.
		return validateMail(field.getText());
	}

	static boolean isPassValid(JPasswordField field)
	{
		return validatePass(field.getPassword());
	}

	static boolean passwordsMatch(JPasswordField field, JPasswordField other)
	{
		// Compares the two arrays element by element; two empty fields also match, so this alone
		// says nothing about validity.
		return Arrays.equals(field.getPassword(), other.getPassword());
	}
}
