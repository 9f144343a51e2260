package com.telvelix.ui.views.order.actions;

/**
 * Told when the data a view shows has changed.
 */
public interface DataChangeListener {

	/**
	 * object is the changed data; PaymentView passes its ticket.
	 */
	public void dataChanged(Object object);
}
