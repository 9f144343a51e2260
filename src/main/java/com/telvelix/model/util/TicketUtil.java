/*
 * Static ticket helpers. One attaches a customer and re-derives each item's taxes from the
 * customer's member type, then recalculates the ticket. Another closes a fully paid ticket when
 * its order type allows. A third computes a credit card surcharge refund and can book it on the
 * ticket as a negative-quantity line.
 */
package com.telvelix.model.util;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.model.Customer;
import com.telvelix.model.MenuItem;
import com.telvelix.model.OrderType;
import com.telvelix.model.Store;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.util.IxbedexCacheManager;
import com.telvelix.util.NumberUtil;

import java.util.List;

public class TicketUtil {

	public static void setCustomer(Ticket ticket, Customer customer) {

		// A null customer only detaches the current customer, with no tax recalculation.
		if (customer == null) {
			ticket.removeCustomer();
			return;
		}

		// The previous customer is removed before the new customer's id and properties are
		// written.
		ticket.removeCustomer();
		ticket.setCustomerId(customer.getId());
		ticket.addProperty("CUSTOMER_ID", String.valueOf(customer.getId()));
		ticket.addProperty("CUSTOMER_NAME", customer.getFirstName());
		ticket.addProperty("CUSTOMER_LAST_NAME", customer.getLastName());
		ticket.addProperty("CUSTOMER_MOBILE", customer.getMobileNo());
		ticket.addProperty("CUSTOMER_ZIP_CODE", customer.getZipCode());
		// Tax exemption is stored both as a string property and on the ticket itself.
		ticket.addProperty("customer.taxExempt", customer.isTaxExempt().toString());
		ticket.setTaxExempt(customer.isTaxExempt());

		// recalculate ticket taxes
		List<TicketItem> ticketItems = ticket.getTicketItems();
		// With no item list, the method returns before taxes or the price are recalculated.
		if (ticketItems == null)
			return;

		for (TicketItem ticketItem : ticketItems) {

			MenuItem menuItem = ticketItem.getMenuItem();
			// Items without a menu item keep their current taxes.
			if (menuItem == null) {
				continue;
			}

			// Requires the active provider to be a IxbedexCacheManager; any other provider throws
			// ClassCastException.
			IxbedexCacheManager cacheManager = (IxbedexCacheManager) DataProvider.get();
			// The tax group is null when neither the member key nor the plain key matches, and it
			// is passed on unchanged.
			TaxGroup taxGroup = cacheManager.findTaxGroup(menuItem, customer);
			MenuItem.setItemTaxes(ticketItem, taxGroup, ticket.getOrderType());

		}

		// Totals are recomputed once, after every item's taxes are set.
		ticket.calculatePrice();
	}

	public static void closeTicketIfApplicable(Ticket ticket) {

		// The due amount is rounded before the exact comparison with zero.
		double dueAmt = NumberUtil.round(ticket.getDueAmount());
		if (dueAmt == 0) {
			OrderType ticketType = ticket.getOrderType();
			// Only close-on-paid or bar-tab order types close, and the closing date comes from the
			// server timestamp.
			if (ticketType != null && (ticketType.isCloseOnPaid() || ticketType.isBarTab())) {
				ticket.setClosed(true);
				ticket.setClosingDate(StoreDAO.getServerTimestamp());
			}

		}
	}

	public static double calculateSurchargeReturnAmount(double tenderAmount, String ticketItemIds, Ticket ticket) {
		// Defaults to booking the refund on the ticket.
		return calculateSurchargeReturnAmount(tenderAmount, ticketItemIds, ticket, true);
	}

	public static double calculateSurchargeReturnAmount(double tenderAmount, String ticketItemIds, Ticket ticket, Boolean shouldAddtoTicket) {
		if (ticket == null)
			return 0;

		Store store = DataProvider.get().getStore();
		// Both the order type and the store must allow the surcharge, otherwise the result is 0.
		if (ticket.getOrderType().isApplyCreditCardSurcharge() && store.isEnableCreditCardSurcharge()) {
			Double percentagesAmountByCardType = store.getPercentagesAmountByCardType(ticket.getCreditCardType());

			// Example: a tender of 50 at a 3 percent card rate gives 1.5. If the ticket's total
			// surcharge is 1.2, the refund is capped at 1.2.
			double surchargeAmount = NumberUtil.round(tenderAmount * (percentagesAmountByCardType.doubleValue() / 100));

			if (surchargeAmount > ticket.getTotalSurchargeAmount()) {
				surchargeAmount = ticket.getTotalSurchargeAmount();
			}
			// Only when asked to, the surcharge refund is taken off the ticket and added as its own
			// negative-quantity line, then the ticket totals are recalculated.
			if (shouldAddtoTicket) {
				ticket.setTotalSurchargeAmount(ticket.getTotalSurchargeAmount() - surchargeAmount);
				ticket.addToticketItems(createTicketItem(surchargeAmount, ticketItemIds, ticket));
				ticket.calculatePrice();
			}

			return surchargeAmount;
		}
		else {
			return 0;
		}
	}

	/**
	 * Builds a refund line with quantity -1 and the surcharge as a positive unit price, tagged
	 * with the refunded item ids. A menu item named "CC Surcharge" must exist, or a PosException
	 * is thrown.
	 */
	public static TicketItem createTicketItem(double surchargeAmount, String ticketItemIds, Ticket ticket) {
		TicketItem ticketItem = new TicketItem();
		ticketItem.setTaxIncluded(false);
		ticketItem.setQuantity(-1.0);
		MenuItem menuItem = MenuItemDAO.getInstance().findByName("CC Surcharge");
		if (menuItem == null)
			throw new PosException(Messages.getString("NO_ITEM_FOUND_WITH_NAME") + "CC Surcharge");
		ticketItem.setMenuItemId(menuItem.getId());
		ticketItem.setName(menuItem.getName());
		ticketItem.setUnitPrice(surchargeAmount);
		ticketItem.setSubtotalAmount(surchargeAmount);
		ticketItem.setTotalAmount(surchargeAmount);
		ticketItem.setRefundItemIds(ticketItemIds);
		ticketItem.setTicket(ticket);

		return ticketItem;

	}

}
