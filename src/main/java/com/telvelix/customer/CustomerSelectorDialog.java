package com.telvelix.customer;

import com.telvelix.main.Application;
import com.telvelix.model.Customer;
import com.telvelix.model.Ticket;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.views.order.OrderView;
import com.telvelix.ui.views.order.RootView;

/**
 * Modal dialog around a customer selector; the selector closes it, as canceled or not.
 */
public class CustomerSelectorDialog extends POSDialog {
	private final CustomerSelector customerSelector;
	private boolean createNewTicket = true;

	public CustomerSelectorDialog(CustomerSelector customerSelector) {
		super(Application.getPosWindow(), true);
		this.customerSelector = customerSelector;
		// Starts the selector with no customer, so an earlier pick cannot carry into this dialog.
		customerSelector.setCustomer(null);
		add(customerSelector);
	}

	/**
	 * Whether a pick starts a new ticket for the member in the order view.
	 */
	public void setCreateNewTicket(boolean createNewTicket) {
		this.createNewTicket = createNewTicket;
	}

	public void setTicket(Ticket ticket) {
		customerSelector.setTicket(ticket);
	}

	public Customer getSelectedCustomer() {
		return customerSelector.getSelectedCustomer();
	}

	public void openUndecoratedFullScreen() {
		setUndecorated(true);
		openFullScreen();
		// The dialog is modal, so this runs only after the selector has closed it; a canceled
		// dialog or an empty pick leaves the current ticket alone.
		if (createNewTicket && !isCanceled() && getSelectedCustomer() != null) {
			Ticket ticket = new Ticket(true);
			ticket.setOrderType(customerSelector.orderType);
			ticket.setCustomer(getSelectedCustomer());
			OrderView.getInstance().setCurrentTicket(ticket);
			RootView.getInstance().showView(OrderView.VIEW_NAME);
		}
	}
}
