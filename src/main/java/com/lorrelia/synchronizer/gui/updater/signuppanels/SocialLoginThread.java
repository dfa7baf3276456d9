package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;
import com.lorrelia.synchronizer.utils.SynchronizerUser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a Facebook or Google+ login while holding checkLock. It then logs the user in or returns to
 * the initial panel.
 */
final class SocialLoginThread extends Thread {

	private boolean facebook;
	private SynchronizerInitialSignupPanel panel;
	/** Whether this thread holds checkLock's permit; the permit is freed once, by abort or here. */
	private final AtomicBoolean holdsPermit = new AtomicBoolean();

	public SocialLoginThread(SynchronizerInitialSignupPanel panel, boolean facebook) {
		this.panel = panel;
		this.facebook = facebook;
	}

	/**
	 * Frees the permit before interrupting, so a new attempt is not blocked while this thread is
	 * still running; the thread then does not free it again.
	 */
	public final void abort() {
		releasePermit();
		interrupt();
	}

	/** Frees checkLock's permit if this thread still holds it. */
	private void releasePermit() {
		if (holdsPermit.getAndSet(false))
			panel.checkLock.release();
	}

	@Override
	public final void run() {

		try {
			panel.checkLock.acquire();
			holdsPermit.set(true);
		} catch (InterruptedException e1) {
			// aborted while waiting: no permit was taken, and there is nothing to do
			e1.printStackTrace();
			return;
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

		// If this thread is no longer panel.socialLoginThread, its result is discarded and only
		// the permit is freed.
		if (panel.socialLoginThread != this) {
			System.out.println("Facebook connect aborted!");
			releasePermit();
			return;
		}

		// user stays null when the login threw, so that case also ends on the initial panel.
		if (user != null)
			panel.container.loginUser(user, true);
		else
			panel.container.showInitialPanel();

		SynchronizerInitialSignupPanel.clearSocialLoginThread(panel);
		releasePermit();
	}
}
