package com.telvelix.ui.views;

import java.awt.Component;

import com.telvelix.ui.views.order.actions.DataChangeListener;

/**
 * A view the POS shows by its name.
 */
public interface IView {

	/**
	 * The name the POS shows this view by.
	 */
	public String getViewName();

	public Component getViewComponent();

	public void refresh();

	public DataChangeListener getDataChangeListener();
}
