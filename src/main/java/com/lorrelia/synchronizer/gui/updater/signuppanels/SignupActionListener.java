package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import unnamed.TaskDialog;

/**
 * Checks the signup form, then starts registration behind a wait dialog.
 */
final class SignupActionListener implements ActionListener {

	SynchronizerInitialSignupPanel signupPanel;
	private final ResourceBundle bundle;

	SignupActionListener(SynchronizerInitialSignupPanel synchronizerInitialSignupPanel, ResourceBundle bundle) {
		this.signupPanel = synchronizerInitialSignupPanel;
		this.bundle = bundle;
	}

	/**
	 * The checks run in order, and the first failure shows one error dialog and stops. Each check
	 * is skipped when the SYNC_IGNORE_LOGIN system property is set to any value.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		// Se o email for inválido...
		if (!SynchronizerInitialSignupPanel.isMailValid(this.signupPanel.emailField)
				&& System.getProperty("SYNC_IGNORE_LOGIN") == null) {

			// Exibe mensagem de erro e retorna.
			JOptionPane.showMessageDialog(this.signupPanel.getParent(), this.bundle.getString("invalidMail"),
					this.bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Se a senha for inválida...
		if (!SynchronizerInitialSignupPanel.isPassValid(this.signupPanel.passField)
				&& System.getProperty("SYNC_IGNORE_LOGIN") == null) {

			// Exibe mensagem de erro e retorna.
			JOptionPane.showMessageDialog(this.signupPanel.getParent(), this.bundle.getString("invalidPass"),
					this.bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Se as senhas não forem iguais...
		if (!SynchronizerInitialSignupPanel.passwordsMatch(this.signupPanel.passField, this.signupPanel.confirmPassField)
				&& System.getProperty("SYNC_IGNORE_LOGIN") == null) {

			// Exibe mensagem de erro e retorna.
			JOptionPane.showMessageDialog(this.signupPanel.getParent(), this.bundle.getString("passwordsDoNotMatch"),
					this.bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Faz o registro do usuário.
		if (this.signupPanel.checkLock.tryAcquire()) {
			// Only one registration can run at a time. Clicks while checkLock is held do nothing.
			// RegisterUserTask releases the permit after registration either succeeds or throws an
			// Exception.
			this.signupPanel.signupStep = new TaskDialog(SynchUtil
					.getResourceBundle().getString("waitMsg"), new RegisterUserTask(this, bundle));
		}
	}
}
