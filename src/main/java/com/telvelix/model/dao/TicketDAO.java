package com.telvelix.model.dao;

import com.telvelix.model.InventoryTransaction;
import com.telvelix.model.InventoryTransactionType;
import com.telvelix.model.MenuItem;
import com.telvelix.model.MenuItemInventoryStatus;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.util.DataProvider;

import java.util.UUID;

import org.apache.commons.lang.math.NumberUtils;
import org.hibernate.Session;

public class TicketDAO extends GenericDAO<Ticket> {
	/**
	 * Ticket property prefix (followed by the item id) holding how much of an item is out of
	 * stock.
	 */
	private static final String STOCK_OUT = "stock.out."; //$NON-NLS-1$

	private static final TicketDAO instance = new TicketDAO();

	public TicketDAO() {
		super(Ticket.class);
	}

	public static TicketDAO getInstance() {
		return instance;
	}

	/**
	 * The ticket with its items, discounts, transactions and gratuity.
	 */
	public Ticket loadFullTicket(String ticketId) {
		return get(ticketId);
	}

	@Override
	public void saveOrUpdate(Ticket ticket, Session session) {
		// Stock is adjusted before the save so the stock.out properties it writes are saved with
		// the ticket.
		if (ticket.isShouldUpdateStock())
			updateStock(ticket, session);
		super.saveOrUpdate(ticket, session);
	}

	/**
	 * Brings the stock of each inventory item of the ticket to what the ticket now sells: a
	 * voided (returned) item sells nothing, so what it took goes back into stock.
	 */
	private void updateStock(Ticket ticket, Session session) {
		for (TicketItem ticketItem : ticket.getTicketItems()) {
			MenuItem menuItem = ticketItem.getMenuItem();
			if (menuItem == null || !menuItem.isInventoryItem())
				continue;
			// The id forms the property key, so a new item gets one before its first save.
			if (ticketItem.getId() == null)
				ticketItem.setId(UUID.randomUUID().toString());
			String key = STOCK_OUT + ticketItem.getId();
			double sold = ticketItem.isVoided() ? 0 : ticketItem.getQuantity();
			// The property holds what was already taken from stock, so only the difference moves.
			// For example, 3 taken and now 5 gives 2 out. Voiding those 5 later gives -5, all back
			// in.
			double change = sold - NumberUtils.toDouble(ticket.getProperty(key), 0);
			if (change == 0)
				continue;

			InventoryTransaction transaction = new InventoryTransaction();
			transaction.setMenuItem(menuItem);
			if (change > 0) {
				transaction.setTransactionType(InventoryTransactionType.OUT);
				transaction.setFromInventoryLocation(DataProvider.get().getDefaultOutLocation());
			}
			else {
				transaction.setTransactionType(InventoryTransactionType.IN);
				transaction.setToInventoryLocation(DataProvider.get().getDefaultInLocation());
			}
			transaction.setReason(change > 0 ? "SALE" : "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			transaction.setQuantity(Math.abs(change));
			transaction.setUnit(menuItem.getUnit() == null ? null : menuItem.getUnit().getUniqueCode());
			// An item without a cost is booked at 0 per unit.
			double cost = menuItem.getCost() == null ? 0 : menuItem.getCost();
			transaction.setUnitCost(cost);
			transaction.setTotal(Math.abs(change) * cost);
			session.save(transaction);

			MenuItemInventoryStatus status = menuItem.getStockStatus();
			// A negative change raises both counts.
			status.setAvailableUnit(status.getAvailableUnit() - change);
			status.setUnitOnHand(status.getUnitOnHand() - change);
			session.saveOrUpdate(status);
			// Records what is now taken, so the next save moves only a further difference.
			ticket.addProperty(key, String.valueOf(sold));
		}
	}
}
