package com.telvelix.config.ui;

import javax.swing.JPanel;

/**
 * A tab of the back office's Configuration: initialized once before it is first shown, saved
 * when the user saves the configuration; getName is the tab title.
 */
public abstract class ConfigurationView extends JPanel {
	/**
	 * Views set this at the end of initialize; BackOfficeWindow calls initialize only while it is
	 * false.
	 */
	private boolean initialized;

	public abstract void initialize() throws Exception;

	public abstract boolean save() throws Exception;

	@Override
	public abstract String getName();

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
