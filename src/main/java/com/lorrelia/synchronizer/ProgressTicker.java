/*
 * Pushes the manager's current progress into the window once; the launcher queues a fresh one onto
 * the Swing event thread every 50 ms during an update.
 */
package com.lorrelia.synchronizer;

import com.lorrelia.synchronizer.managers.PremiumFilesManager;

import unnamed.MainFrame;

final class ProgressTicker implements Runnable {
	private final MainFrame window;
	private final PremiumFilesManager manager;

	ProgressTicker(MainFrame window, PremiumFilesManager manager) {
		this.window = window;
		this.manager = manager;
	}

	@Override
	public final void run() {
		window.setProgress(manager.getProgress(false));
	}
}
