package com.telvelix.customer;

import javax.swing.JPanel;

import com.telvelix.model.Customer;
import com.telvelix.model.OrderType;
import com.telvelix.model.Ticket;

/**
 * A pane that finds and picks a customer for a ticket of an order type.
 */
public abstract class CustomerSelector extends JPanel {
	protected OrderType orderType;
	protected Ticket ticket;
	/**
	 * Only stored here. getSelectedCustomer is separate and abstract, so the two can differ.
	 */
	private Customer customer;

	public abstract void redererCustomers();

	public abstract Customer getSelectedCustomer();

	public abstract void updateView(boolean update);

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
