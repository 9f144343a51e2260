package com.telvelix.ui.views.order;

import com.telvelix.model.MenuItem;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.dao.util.IxbedexCacheManager;
import com.telvelix.model.util.DataProvider;

public class OrderController {

	/**
	 * Prices and saves the ticket; the order view shows it again when it is its current ticket.
	 */
	public static void saveOrder(Ticket ticket) {
		// Prices are recalculated before saving so the stored totals match the items.
		ticket.calculatePrice();
		TicketDAO.getInstance().saveOrUpdate(ticket);
		// Identity check: only the very ticket object shown refreshes the view.
		if (ticket == OrderView.getInstance().getCurrentTicket()) {
			OrderView.getInstance().updateView();
		}
	}

	/**
	 * Adds the menu item at its price, taxed for the ticket's member and order type.
	 */
	public static void addMenuItem(Ticket ticket, MenuItem menuItem, double quantity) {
		TicketItem item = new TicketItem();
		item.setMenuItemId(menuItem.getId());
		item.setName(menuItem.getName());
		if (menuItem.getMenuGroup() != null) {
			item.setGroupId(menuItem.getMenuGroup().getId());
			item.setGroupName(menuItem.getMenuGroup().getName());
		}
		item.setUnitName(menuItem.getUnit() == null ? null : menuItem.getUnit().getName());
		item.setCmsTypeName(menuItem.getCmsTypeName());
		item.setCmsSubTypeName(menuItem.getCmsSubTypeName());
		item.setQuantity(quantity);
		item.setUnitPrice(menuItem.getPrice());
		// A missing cost counts as zero.
		item.setUnitCost(menuItem.getCost() == null ? 0 : menuItem.getCost());
		// DataProvider.get() must be an IxbedexCacheManager here; the tax group depends on the
		// item and the ticket's customer.
		MenuItem.setItemTaxes(item, ((IxbedexCacheManager) DataProvider.get()).findTaxGroup(menuItem, ticket.getCustomer()), ticket.getOrderType());
		ticket.addToticketItems(item);
		// Totals are recalculated but not saved; callers save through saveOrder.
		ticket.calculatePrice();
	}
}
