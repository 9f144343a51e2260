package com.telvelix.model.dao;

import com.telvelix.model.TicketItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;

public class TicketItemDAO extends GenericDAO<TicketItem> {
	/**
	 * This subquery text is pasted into both queries, not bound as a parameter.
	 */
	private static final String INVENTORY_ITEM_IDS = "(select m.id from MenuItem m where m.inventoryItem = true)"; //$NON-NLS-1$

	private static final TicketItemDAO instance = new TicketItemDAO();

	public TicketItemDAO() {
		super(TicketItem.class);
	}

	public static TicketItemDAO getInstance() {
		return instance;
	}

	/**
	 * Items, not voided, of the tickets closed that were created in the date range. Each id list
	 * that is not empty limits the items to those terminals, menu groups, order types and menu
	 * categories; with inventory, only items of inventory menu items are given.
	 */
	public List<TicketItem> findSoldItems(Date from, Date to, List<Integer> terminalIds, List<String> groupIds, List<String> orderTypeIds,
			List<String> categoryIds, boolean inventory, boolean orderByGroup) {
		// "between" includes both ends, so a ticket created exactly at "to" is counted.
		String hql = "from TicketItem ti where ti.ticket.closed = true and ti.voided = false and ti.ticket.createDate between :from and :to"; //$NON-NLS-1$
		// Each condition added here is bound below under the same isSet test. The two must stay in
		// step, or a parameter is left unbound or unknown.
		if (isSet(terminalIds))
			hql += " and ti.ticket.terminal.id in (:terminalIds)"; //$NON-NLS-1$
		if (isSet(groupIds))
			hql += " and ti.groupId in (:groupIds)"; //$NON-NLS-1$
		if (isSet(orderTypeIds))
			hql += " and ti.ticket.orderType.id in (:orderTypeIds)"; //$NON-NLS-1$
		// With groups and categories both set, an item must be in a listed group that also belongs
		// to a listed category.
		if (isSet(categoryIds))
			hql += " and ti.groupId in (select g.id from MenuGroup g where g.menuCategory.id in (:categoryIds))"; //$NON-NLS-1$
		if (inventory)
			hql += " and ti.menuItemId in " + INVENTORY_ITEM_IDS; //$NON-NLS-1$
		hql += orderByGroup ? " order by ti.groupName, ti.createDate" : " order by ti.createDate"; //$NON-NLS-1$ //$NON-NLS-2$

		try (Session session = createNewSession()) {
			Query<TicketItem> query = session.createQuery(hql, TicketItem.class).setParameter("from", from).setParameter("to", to); //$NON-NLS-1$ //$NON-NLS-2$
			if (isSet(terminalIds))
				query.setParameterList("terminalIds", terminalIds); //$NON-NLS-1$
			if (isSet(groupIds))
				query.setParameterList("groupIds", groupIds); //$NON-NLS-1$
			if (isSet(orderTypeIds))
				query.setParameterList("orderTypeIds", orderTypeIds); //$NON-NLS-1$
			if (isSet(categoryIds))
				query.setParameterList("categoryIds", categoryIds); //$NON-NLS-1$
			return query.list();
		}
	}

	/**
	 * Null and empty both mean no filter.
	 */
	private static boolean isSet(List<?> ids) {
		return ids != null && !ids.isEmpty();
	}

	/**
	 * Items of closed tickets, not voided and not yet posted to YellowDog, whose menu item is an
	 * inventory item.
	 */
	public List<TicketItem> findYellowDogActiveTicketItems() {
		try (Session session = createNewSession()) {
			return session.createQuery("from TicketItem ti where ti.ticket.closed = true and ti.voided = false and ti.yellowDogSynced = false and ti.menuItemId in " //$NON-NLS-1$
					+ INVENTORY_ITEM_IDS, TicketItem.class).list();
		}
	}

	public void updateYellowDogSyncItem(List<TicketItem> ticketItems, Boolean synced) {
		// Returns before building an "in ()" with no ids.
		if (ticketItems.isEmpty())
			return;
		List<String> ids = new ArrayList<>();
		for (TicketItem ticketItem : ticketItems) {
			// The objects in memory get the flag as well as the rows, so callers need not reload
			// them.
			ticketItem.setYellowDogSynced(synced);
			ids.add(ticketItem.getId());
		}
		inTransaction((session, list) -> session.createQuery("update TicketItem set yellowDogSynced = :synced where id in (:ids)") //$NON-NLS-1$
				.setParameter("synced", synced).setParameterList("ids", list).executeUpdate(), ids); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
