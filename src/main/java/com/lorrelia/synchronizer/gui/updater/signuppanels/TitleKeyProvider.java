package com.lorrelia.synchronizer.gui.updater.signuppanels;

/**
 * Provides the title key of a panel.
 */
public interface TitleKeyProvider {
	/**
	 * @return The key for this panel.
	 */
	public String getTitleKey();
}
