package com.telvelix.model.dao;

import com.telvelix.model.MenuItem;

import org.hibernate.Hibernate;
import org.hibernate.Session;

public class MenuItemDAO extends GenericDAO<MenuItem> {
	private static final MenuItemDAO instance = new MenuItemDAO();

	public MenuItemDAO() {
		super(MenuItem.class);
	}

	public static MenuItemDAO getInstance() {
		return instance;
	}

	public MenuItem findByName(String name) {
		return findFirst("name", name); //$NON-NLS-1$
	}

	/**
	 * Loads the item's variants, vendors, discounts and stock status.
	 */
	public void initialize(MenuItem menuItem) {
		Hibernate.initialize(menuItem.getVariants());
		Hibernate.initialize(menuItem.getVendors());
		Hibernate.initialize(menuItem.getDiscounts());
		// This call is made only to load the stock status. Its result is not needed.
		menuItem.getStockStatus();
	}

	public MenuItem getInitialized(String id) {
		MenuItem menuItem = get(id);
		if (menuItem != null)
			initialize(menuItem);
		return menuItem;
	}

	/**
	 * Deletes the item with its stock row and inventory transactions.
	 */
	@Override
	public void delete(MenuItem menuItem) {
		// The private delete(Session, MenuItem) does the work, using the session that
		// inTransaction supplies.
		inTransaction(this::delete, menuItem);
	}

	/**
	 * Deletes the item after taking it off its discounts and making its variants items of their
	 * own.
	 */
	public void releaseParentAndDelete(MenuItem menuItem) {
		inTransaction((session, item) -> {
			// Discounts are taken off and variants unlinked and saved before the delete. This lets
			// the variants stay on as items of their own.
			item.getDiscounts().clear();
			for (MenuItem variant : item.getVariants()) {
				variant.setParentMenuItem(null);
				session.update(variant);
			}
			item.getVariants().clear();
			delete(session, item);
		}, menuItem);
	}

	private void delete(Session session, MenuItem menuItem) {
		// The rows that refer to the item are deleted first. The stock row shares the item's own
		// id.
		session.createQuery("delete from InventoryTransaction where menuItem.id = :id").setParameter("id", menuItem.getId()).executeUpdate(); //$NON-NLS-1$ //$NON-NLS-2$
		session.createQuery("delete from MenuItemInventoryStatus where id = :id").setParameter("id", menuItem.getId()).executeUpdate(); //$NON-NLS-1$ //$NON-NLS-2$
		session.delete(menuItem);
	}
}
