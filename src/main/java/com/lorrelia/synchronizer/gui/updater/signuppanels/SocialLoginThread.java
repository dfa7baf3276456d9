package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;
import com.lorrelia.synchronizer.utils.SynchronizerUser;

/**
 * Runs a Facebook or Google+ login while holding checkLock. It then logs the user in or returns to
 * the initial panel.
 */
final class SocialLoginThread extends Thread {

	private boolean facebook;
	private SynchronizerInitialSignupPanel panel;

	public SocialLoginThread(SynchronizerInitialSignupPanel panel, boolean facebook) {
		this.panel = panel;
		this.facebook = facebook;
	}

	/**
	 * Frees the permit before interrupting, so a new attempt is not blocked while this thread is
	 * still running.
	 */
	public final void abort() {
		panel.checkLock.release();
		interrupt();
	}

	@Override
	public final void run() {

		try {
			panel.checkLock.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		panel.container.showSocialPanel(facebook);

		String keyID = SynchUtil.getKeyID();

		SynchronizerUser user = null;
		try {
			if (facebook)
				user = SynchUtil.facebookLogin(keyID, panel.container.getParentFrame());
			else
				user = SynchUtil.googlePlusLogin(keyID, panel.container.getParentFrame());

		} catch (Exception e) {
			e.printStackTrace();
			panel.container.showInitialPanel();
		}

		// If this thread is no longer panel.facebookConnector, its result is discarded and only
		// the permit is freed.
		if (panel.facebookConnector != this) {
			System.out.println("Facebook connect aborted!");
			panel.checkLock.release();
			return;
		}

		// user stays null when the login threw, so that case also ends on the initial panel.
		if (user != null)
			panel.container.loginUser(user, true);
		else
			panel.container.showInitialPanel();

		SynchronizerInitialSignupPanel.clearFacebookConnector(panel);
		panel.checkLock.release();
	}
}
