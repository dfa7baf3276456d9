package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Base class for white-background panels that provide a title key through
 * {@link TitleKeyProvider#getTitleKey()}.
 */
public abstract class TitledPanel extends JPanel implements TitleKeyProvider {

	/** Creates a new white-background TitledPanel. */
	public TitledPanel() {
		// Every subclass gets a white background. The title key comes from getTitleKey.
		this.setBackground(Color.WHITE);
	}
}
