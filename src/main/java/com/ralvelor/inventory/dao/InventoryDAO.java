package com.ralvelor.inventory.dao;

import com.telvelix.model.InventoryLocation;
import com.telvelix.model.InventoryTransaction;
import com.telvelix.model.InventoryTransactionType;
import com.telvelix.model.InventoryVendor;
import com.telvelix.model.MenuGroup;
import com.telvelix.model.MenuItem;
import com.telvelix.model.MenuItemInventoryStatus;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.swing.PaginationSupport;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * Reads inventory items and locations, and records stock movements.
 */
public class InventoryDAO extends GenericDAO<InventoryTransaction> {
	private static final InventoryDAO instance = new InventoryDAO();

	public InventoryDAO() {
		super(InventoryTransaction.class);
	}

	public static InventoryDAO getInstance() {
		return instance;
	}

	/**
	 * The model's current page of inventory items (variants are not listed: they hang under their
	 * item) whose name contains the text, of the group, with any of the vendors, and active or
	 * inactive when a status is given; sets the model's row count to all the matching items.
	 */
	public List<MenuItem> loadInventoryItems(PaginationSupport model, MenuGroup group, String name, List<InventoryVendor> vendors, Boolean status) {
		// A null or empty list means no vendor filter; an empty list must not reach the IN clause.
		boolean byVendor = vendors != null && !vendors.isEmpty();
		// One where clause feeds both the count and the page, so the row count matches the rows
		// that can be listed.
		String where = " from MenuItem m where m.inventoryItem = true and m.parentMenuItem is null";
		if (group != null)
			where += " and m.menuGroup = :group";
		if (StringUtils.isNotEmpty(name))
			where += " and lower(m.name) like :name";
		if (byVendor)
			where += " and m.id in (select i.id from MenuItem i join i.vendors v where v in (:vendors))";
		if (status != null)
			where += " and m.visible = :status";
		try (Session session = createNewSession()) {
			Query<Long> count = session.createQuery("select count(m)" + where, Long.class);
			Query<MenuItem> query = session.createQuery("select m" + where + " order by m.name", MenuItem.class);
			// Each parameter is bound only when its condition was added to the where clause above;
			// the two must stay in step.
			for (Query<?> q : List.of(count, query)) {
				if (group != null)
					q.setParameter("group", group);
				if (StringUtils.isNotEmpty(name))
					q.setParameter("name", "%" + name.toLowerCase() + "%");
				if (byVendor)
					q.setParameterList("vendors", vendors);
				if (status != null)
					q.setParameter("status", status);
			}
			model.setNumRows(count.uniqueResult().intValue());
			query.setFirstResult(model.getCurrentRowIndex());
			query.setMaxResults(model.getPageSize());
			return query.list();
		}
	}

	/**
	 * Inventory items that hold stock themselves: those without variants, and the variants.
	 */
	public List<MenuItem> findStockItems() {
		try (Session session = createNewSession()) {
			// A variant has no variants of its own, so it is listed, while the parent of variants
			// is not.
			return session.createQuery("from MenuItem m where m.inventoryItem = true and m.variants is empty order by m.name", MenuItem.class).list();
		}
	}

	public List<InventoryLocation> findLocations() {
		try (Session session = createNewSession()) {
			return session.createQuery("from InventoryLocation where deleted = false order by name", InventoryLocation.class).list();
		}
	}

	/**
	 * Saves the transaction and moves the item's stock with it: IN adds the quantity, OUT takes it
	 * away, a transfer (UNCHANGED) leaves the item's total as it is.
	 */
	public void saveTransaction(InventoryTransaction transaction) {
		// Callers that already hold a session use the overload below, so the writes share it.
		inTransaction((session, t) -> saveTransaction(t, session), transaction);
	}

	public void saveTransaction(InventoryTransaction transaction, Session session) {
		// Saved before the type check, so transfers are recorded too, even though they move no
		// stock.
		session.save(transaction);
		double quantity = transaction.getQuantity();
		if (transaction.getTransactionType() == InventoryTransactionType.UNCHANGED)
			return;
		if (transaction.getTransactionType() == InventoryTransactionType.OUT)
			quantity = -quantity;
		String itemId = transaction.getMenuItem().getId();
		MenuItemInventoryStatus status = session.get(MenuItemInventoryStatus.class, itemId);
		// An item without a status row gets one on its first IN or OUT.
		if (status == null) {
			status = new MenuItemInventoryStatus();
			status.setId(itemId);
		}
		// Available and on-hand units always move by the same amount.
		status.setAvailableUnit(status.getAvailableUnit() + quantity);
		status.setUnitOnHand(status.getUnitOnHand() + quantity);
		session.saveOrUpdate(status);
	}
}
