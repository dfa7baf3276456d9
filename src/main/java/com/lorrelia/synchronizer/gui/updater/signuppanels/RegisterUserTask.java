/*
 * Registers a user from the signup panel's email and password fields, then logs that user in
 * through the panel's container. On any exception it hides the wait dialog and shows the exception
 * message in an error dialog. Either way it then releases the panel's checkLock.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;
import com.lorrelia.synchronizer.utils.SynchronizerUser;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

final class RegisterUserTask implements Runnable {
	private SignupActionListener signupListener;
	private final ResourceBundle bundle;

	RegisterUserTask(SignupActionListener signupListener, ResourceBundle bundle) {
		this.signupListener = signupListener;
		this.bundle = bundle;
	}

	@Override
	public final void run() {
		try {
			// Cadastra o usuário
			SynchronizerUser user = SynchUtil
					.registerUser(this.signupListener.signupPanel.emailField.getText(),
							new String(this.signupListener.signupPanel.passField.getPassword()));

			// These steps run only after registerUser has returned. A failed registration skips
			// them and the login.
			SynchUtil.removeNeverLoggedIn();
			// Remove a propriedade Single
			System.clearProperty("SINGLE");
			// Faz o login com o usuário.
			this.signupListener.signupPanel.container.login(user);

		} catch (Exception exp) {
			signupListener.signupPanel.signupStep.setVisible(false);
			// Em caso de falha da aplicação, informa o erro.
			JOptionPane.showMessageDialog(this.signupListener.signupPanel.getParent(), exp.getMessage(),
					this.bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
		}
		// This frees the permit that SignupActionListener took with tryAcquire before creating
		// this task. Without the release, its later tryAcquire calls fail and no new registration
		// starts.
		signupListener.signupPanel.checkLock.release();
	}
}
