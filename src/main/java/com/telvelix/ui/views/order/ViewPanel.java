package com.telvelix.ui.views.order;

import javax.swing.JPanel;

/**
 * A view that RootView shows by its name.
 */
public abstract class ViewPanel extends JPanel {

	/**
	 * The key RootView registers and shows this view by.
	 */
	public abstract String getViewName();
}
