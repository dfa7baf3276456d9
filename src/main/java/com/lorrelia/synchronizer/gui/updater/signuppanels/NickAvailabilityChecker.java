package com.lorrelia.synchronizer.gui.updater.signuppanels;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.net.URLEncoder;

/**
 * Checks one nick in the background. Available nicks are cached in availableNicks and taken ones in
 * takenNicks; the result is shown only if the panel still holds this nick.
 */
final class NickAvailabilityChecker extends Thread {
	private TemporaryNickPanel window = null;
	private final String nick;

	NickAvailabilityChecker(TemporaryNickPanel window, String nick) {
		super();
		this.window = window;
		this.nick = nick;
	}

	@Override
	public final void run() {
		try {
			// If the panel has moved to another nick within this second, the check below exits
			// without any work.
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		/* is this still the data we want to process? */
		if (!this.window.isStillValidHere(this.nick)) {
			return;
		}
		/* only letters and digits are allowed */
		for (char c : this.nick.toCharArray()) {
			if (!Character.isLetter(c) && !Character.isDigit(c)) {
				synchronized (this.window.lock) {
					if (this.window.isStillValidHere(this.nick)) {
						this.window.showInvalidNick();
					}
				}
				return;
			}
		}
		/* no need to go to server if it's a dupe */
		if (!this.window.availableNicks.contains(this.nick) && this.nick.length() >= 2
				&& this.nick.length() <= 12) {
			// A nick already known to be taken is answered from the cache without a request.
			if (this.window.takenNicks.contains(this.nick)) {
				recordNickResult(this.nick, false);
				return;
			}
			// Up to 5 failed attempts, one second apart; any response ends the loop, whether or
			// not the nick is free.
			int connectionFailed = 0;
			boolean retry = true;
			do {
				try {
					String url = SynchUtil.getSiteUrl() + "ajax/check_nick.jsp?nick="
							+ URLEncoder.encode(this.nick, "UTF-8");
					String data = SynchUtil.getStringData(url);
					retry = false;
					// Any response containing "<ok>" counts as available.
					boolean isOk = data.contains("<ok>");
					recordNickResult(this.nick, isOk);
				} catch (Exception e) {
					e.printStackTrace();
					connectionFailed++;
				}

				/* is this still the data we want to process? */
				if (!this.window.isStillValidHere(this.nick)) {
					return;
				}
				/* always wait 1 second here before retrying */
				if (retry) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			} while (retry && connectionFailed < 5);
		} else {
			// Reached for nicks already known to be available and for nicks outside 2 to 12
			// characters; both are reported OK.
			recordNickResult(this.nick, true);
		}
	}

	private void recordNickResult(final String candidate, final boolean isOk) {
		synchronized (this.window.lock) {
			if (isOk) {
				this.window.availableNicks.add(candidate);
			} else {
				this.window.takenNicks.add(candidate);
			}
			if (this.window.isStillValidHere(candidate)) {
				this.window.showNickOk(isOk || this.window.user.getNick().equals(candidate));
			}
		}
	}
}
