/*
 * Download manager that SynchronizerManager builds for the pending synchronizer tasks. isStopped
 * turns true only when every task in both of that manager's lists has finished.
 */
package com.lorrelia.synchronizer.managers;

import java.io.File;
import java.util.LinkedList;

import unnamed.DownloadManager;

final class SynchronizerDownloader extends DownloadManager {
	private SynchronizerManager manager;
	
	SynchronizerDownloader(final SynchronizerManager manager, final LinkedList files, final String source, final File target) {
		super(files, source, target);
		this.manager = manager;
	}
	
	@Override
	public final boolean isStopped() {
		return this.manager.isDownloadFinished();
	}
}
