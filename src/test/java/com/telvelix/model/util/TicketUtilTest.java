/*
 * Exercises TicketUtil on unsaved tickets built from a saved menu item: retaxing when the customer
 * changes, closing once nothing is due, and returning a card surcharge on refund. Tax groups reach
 * the item through the Food and Light Lunch type names that both helpers set.
 */
package com.telvelix.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.PosException;
import com.telvelix.TestSupport;
import com.telvelix.model.CashTransaction;
import com.telvelix.model.Customer;
import com.telvelix.model.MenuItem;
import com.telvelix.model.OrderType;
import com.telvelix.model.Store;
import com.telvelix.model.Tax;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.TaxDAO;
import com.telvelix.model.dao.TaxGroupDAO;

class TicketUtilTest {

	@BeforeAll
	static void start() {
		TestSupport.start();
	}

	/**
	 * Saves an enabled tax at the given rate in a group for Food / Light Lunch; a group with a
	 * null billingRecordType is the one the first test expects to apply when no member type
	 * matches.
	 */
	private static void saveTaxGroup(String billingRecordType, double rate) {
		Tax tax = new Tax();
		tax.setName("Tax " + rate);
		tax.setRate(rate);
		tax.setEnable(true);
		TaxDAO.getInstance().saveOrUpdate(tax);
		TaxGroup taxGroup = new TaxGroup();
		taxGroup.setType("Food");
		taxGroup.setSubType("Light Lunch");
		taxGroup.setBillingRecordType(billingRecordType);
		taxGroup.addTotaxes(tax);
		TaxGroupDAO.getInstance().saveOrUpdate(taxGroup);
	}

	/**
	 * The menu item is saved so the ticket item can refer to it by id; the ticket itself is not
	 * saved. Its order type closes tickets once paid and allows a card surcharge.
	 */
	private static Ticket ticketWith(double price) {
		MenuItem menuItem = new MenuItem();
		menuItem.setName("Soup");
		menuItem.setCmsTypeName("Food");
		menuItem.setCmsSubTypeName("Light Lunch");
		MenuItemDAO.getInstance().saveOrUpdate(menuItem);
		TicketItem item = new TicketItem();
		item.setMenuItemId(menuItem.getId());
		item.setUnitPrice(price);
		item.setQuantity(1.0);
		Ticket ticket = new Ticket(true);
		OrderType orderType = new OrderType();
		orderType.setCloseOnPaid(true);
		orderType.setApplyCreditCardSurcharge(true);
		ticket.setOrderType(orderType);
		ticket.addToticketItems(item);
		return ticket;
	}

	private static Customer customer(String memberTypeName, boolean taxExempt) {
		Customer customer = new Customer();
		customer.setMemberTypeName(memberTypeName);
		customer.setTaxExempt(taxExempt);
		return customer;
	}

	@Test
	void setCustomerRetaxesByMemberTypeWithFallback() {
		saveTaxGroup("Guest", 10);
		saveTaxGroup(null, 5);
		DataProvider.get().refreshStore();
		Ticket ticket = ticketWith(100);

		// Guest matches the 10% group: 10 tax on 100, so 110 in total.
		TicketUtil.setCustomer(ticket, customer("Guest", false));
		assertEquals(10, ticket.getTaxAmount(), 0.001);
		assertEquals(110, ticket.getTotalAmount(), 0.001);

		// No group has the Employee type, so the null-type 5% group applies.
		TicketUtil.setCustomer(ticket, customer("Employee", false));
		assertEquals(5, ticket.getTaxAmount(), 0.001);

		// Tax exemption wins over the member type, so only the 100 price is due.
		TicketUtil.setCustomer(ticket, customer("Guest", true));
		assertEquals(0, ticket.getTaxAmount(), 0.001);
		assertEquals(100, ticket.getDueAmount(), 0.001);
	}

	@Test
	void paidTicketClosesAndOverpaidTicketHasNegativeDue() {
		Ticket ticket = ticketWith(20);
		CashTransaction part = new CashTransaction();
		part.setAmount(15);
		ticket.addTotransactions(part);
		// The payment counts only after calculatePrice: 20 less 15 leaves 5 due, so the ticket
		// stays open.
		ticket.calculatePrice();
		assertEquals(5, ticket.getDueAmount(), 0.001);
		TicketUtil.closeTicketIfApplicable(ticket);
		assertFalse(ticket.isClosed());

		CashTransaction rest = new CashTransaction();
		rest.setAmount(5);
		ticket.addTotransactions(rest);
		ticket.calculatePrice();
		TicketUtil.closeTicketIfApplicable(ticket);
		assertTrue(ticket.isClosed());
		assertNotNull(ticket.getClosingDate());

		// Voiding the only item drops the total to 0 while 20 stays paid, so the due is -20.
		ticket.getTicketItems().get(0).setVoided(true);
		ticket.calculatePrice();
		assertEquals(-20, ticket.getDueAmount(), 0.001);
	}

	@Test
	void cardRefundReturnsSurchargeOnlyWithSurchargeItem() {
		Store store = DataProvider.get().getStore();
		store.addProperty("creditcard.surcharge.enabled", "true");
		store.addProperty("creditcard.surcharge.percentage", "3");
		try {
			Ticket ticket = ticketWith(50);
			ticket.setTotalSurchargeAmount(1);
			// No CC Surcharge menu item is stored yet, so computing the return is expected to
			// throw.
			assertThrows(PosException.class, () -> TicketUtil.calculateSurchargeReturnAmount(50, "x", ticket));

			MenuItem surcharge = new MenuItem();
			surcharge.setName("CC Surcharge");
			MenuItemDAO.getInstance().saveOrUpdate(surcharge);
			ticket.setTotalSurchargeAmount(1);
			// With false the call returns the surcharge of 1 but leaves the ticket's surcharge and
			// item list as they were, as the next two asserts check.
			assertEquals(1, TicketUtil.calculateSurchargeReturnAmount(50, "x", ticket, false), 0.001);
			assertEquals(1, ticket.getTotalSurchargeAmount(), 0.001);
			assertEquals(1, ticket.getTicketItems().size());
			// The three-argument call applies the return: the surcharge drops to 0 and a line of
			// quantity -1 is added, so 50 less 1 gives 49.
			assertEquals(1, TicketUtil.calculateSurchargeReturnAmount(50, "x", ticket), 0.001);
			assertEquals(0, ticket.getTotalSurchargeAmount(), 0.001);
			TicketItem line = ticket.getTicketItems().get(ticket.getTicketItems().size() - 1);
			assertEquals(-1, line.getQuantity(), 0.001);
			assertEquals(49, ticket.getTotalAmount(), 0.001);

			store.addProperty("creditcard.surcharge.enabled", "false");
			// With surcharges disabled nothing is returned.
			assertEquals(0, TicketUtil.calculateSurchargeReturnAmount(50, "x", ticket), 0.001);
		} finally {
			// Only the enabled flag is reset; the percentage stays at 3 on the store.
			store.addProperty("creditcard.surcharge.enabled", "false");
		}
	}
}
