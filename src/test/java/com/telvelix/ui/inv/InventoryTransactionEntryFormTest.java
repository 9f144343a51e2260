/*
 * Saves stock-in, stock-out and transfer transactions through the inventory entry forms, then
 * checks the on-hand report by location and date and the item's stored units on hand. A transfer
 * is an UNCHANGED transaction with the reason TRANSFER, and a transfer within a single location is
 * refused.
 */
package com.telvelix.ui.inv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.ralvelor.inventory.report.InventoryStockData;
import com.ralvelor.inventory.report.dao.ReportDAO;
import com.telvelix.TestSupport;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.InventoryTransaction;
import com.telvelix.model.InventoryTransactionType;
import com.telvelix.model.InventoryUnit;
import com.telvelix.model.MenuItem;
import com.telvelix.model.dao.InventoryLocationDAO;
import com.telvelix.model.dao.InventoryUnitDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.MenuItemInventoryStatusDAO;

class InventoryTransactionEntryFormTest {

	private static InventoryLocation location(String name) {
		InventoryLocation location = new InventoryLocation();
		location.setName(name);
		InventoryLocationDAO.getInstance().save(location);
		return location;
	}

	/**
	 * Builds the form for one transaction at a unit cost of 2.5; IN uses InventoryStockInForm and
	 * every other type uses the plain entry form.
	 */
	private static InventoryTransactionEntryForm form(InventoryTransactionType type, MenuItem item, InventoryLocation from, InventoryLocation to,
			double quantity) {
		InventoryTransaction transaction = new InventoryTransaction();
		transaction.setTransactionType(type);
		transaction.setMenuItem(item);
		transaction.setFromInventoryLocation(from);
		transaction.setToInventoryLocation(to);
		transaction.setQuantity(quantity);
		transaction.setUnitCost(2.5);
		if (type == InventoryTransactionType.UNCHANGED)
			transaction.setReason("TRANSFER");
		return type == InventoryTransactionType.IN ? new InventoryStockInForm(transaction) : new InventoryTransactionEntryForm(transaction);
	}

	/**
	 * Lists the on-hand rows for items matched by "stockx" up to toDate, optionally limited to one
	 * location, as location=quantity entries sorted and joined by commas.
	 */
	private static String onHand(InventoryLocation location, Date toDate) {
		List<InventoryStockData> rows = new ReportDAO().getInventoryOnHandReportData("stockx", location, null, toDate, false);
		return rows.stream().map(r -> r.getLocationName() + "=" + r.getQuantityInHand()).sorted().collect(Collectors.joining(","));
	}

	@Test
	void stockInOutAndTransferMoveOnHand() throws Exception {
		TestSupport.start();
		InventoryUnit unit = new InventoryUnit();
		unit.setName("Piece");
		unit.setCode("PC");
		InventoryUnitDAO.getInstance().save(unit);
		MenuItem item = new MenuItem();
		item.setName("Stockx Soap");
		item.setInventoryItem(true);
		item.setUnit(unit);
		item.setCost(2.0);
		MenuItemDAO.getInstance().saveOrUpdate(item);
		InventoryLocation shop = location("Stockx Shop");
		InventoryLocation store = location("Stockx Store");

		assertEquals(true, form(InventoryTransactionType.IN, item, null, shop, 10).save());
		// The pauses put afterIn strictly between the stock-in and the stock-out, so a report up
		// to that time sees only the first 10.
		Thread.sleep(20);
		Date afterIn = new Date();
		Thread.sleep(20);
		assertEquals(true, form(InventoryTransactionType.OUT, item, shop, null, 3).save());
		assertEquals(true, form(InventoryTransactionType.UNCHANGED, item, shop, store, 4).save());
		// A one-slot array lets the lambda record what save returned.
		boolean[] saved = { true };
		String message = TestSupport.runAndAnswer(() -> saved[0] = form(InventoryTransactionType.UNCHANGED, item, shop, shop, 1).save(), 0);
		// Flushes the event queue before checking the result of the refused save.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("Choose two different locations.", message);
		assertFalse(saved[0]);

		// One second ahead, so every saved transaction is counted.
		Date now = new Date(System.currentTimeMillis() + 1000);
		// Shop received 10, had 3 taken out and 4 moved away, leaving 3; Store received the 4.
		assertEquals("Stockx Shop=3.0,Stockx Store=4.0", onHand(null, now));
		assertEquals("Stockx Shop=10.0", onHand(null, afterIn));
		assertEquals("Stockx Store=4.0", onHand(store, now));
		// The average cost comes from the 2.5 transaction cost, not the item's cost of 2.0.
		assertEquals(2.5, new ReportDAO().getInventoryOnHandReportData("stockx", shop, null, now, false).get(0).getAvgCost(), 0.001);
		// 3 + 4 across both locations gives 7.
		assertEquals(7, MenuItemInventoryStatusDAO.getInstance().get(item.getId()).getUnitOnHand(), 0.001);
	}
}
