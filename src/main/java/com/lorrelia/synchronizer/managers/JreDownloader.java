/*
 * Download manager that SynchronizerManager builds for the pending JRE tasks. It reports stopped
 * only once every synchronizer task and every JRE task has finished.
 */
package com.lorrelia.synchronizer.managers;

import java.io.File;
import java.util.LinkedList;

import unnamed.DownloadManager;

final class JreDownloader extends DownloadManager {
	private SynchronizerManager manager;
	
	JreDownloader(final SynchronizerManager manager, final LinkedList files, final String source, final File target) {
		super(files, source, target);
		this.manager = manager;
	}
	
	@Override
	public final boolean isStopped() {
		return this.manager.isDownloadFinished();
	}
}
