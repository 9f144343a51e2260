/*
 * Queries for ticket items, gratuities and transactions whose cloudSynced flag is false, through
 * one generic helper. There is also a narrower query for chosen items of one ticket. Each query
 * opens its own session and closes it before returning the list.
 */
package com.telvelix.model.dao;

import com.telvelix.model.Gratuity;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.TicketItem;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * Finds what has not been uploaded to Salesforce yet.
 */
public class SFSyncDAO extends GenericDAO<TicketItem> {
	private static final SFSyncDAO instance = new SFSyncDAO();

	public SFSyncDAO() {
		super(TicketItem.class);
	}

	public static SFSyncDAO getInstance() {
		return instance;
	}

	public List<TicketItem> findUnsyncedItems() {
		return findUnsynced(TicketItem.class);
	}

	public List<Gratuity> findUnsyncedGratuities() {
		return findUnsynced(Gratuity.class);
	}

	public List<PosTransaction> findUnsyncedTransactions() {
		return findUnsynced(PosTransaction.class);
	}

	/**
	 * The HQL is built from the given class's name, so the entity must map both cloudSynced and
	 * ticket. Rows with no ticket are left out even when unsynced.
	 */
	private <E> List<E> findUnsynced(Class<E> clazz) {
		try (Session session = createNewSession()) {
			return session.createQuery("from " + clazz.getName() + " where cloudSynced = false and ticket is not null", clazz).list(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The unsynced items of the ticket among the given item ids.
	 */
	public List<TicketItem> findUnsyncedItems(String ticketId, List<String> itemIds) {
		// An empty id list returns a new empty list at once, without opening a session, so no
		// query is built with an empty in clause.
		if (itemIds.isEmpty())
			return new ArrayList<>();
		try (Session session = createNewSession()) {
			return session.createQuery("from TicketItem where ticket.id = :ticketId and id in (:ids) and cloudSynced = false", TicketItem.class) //$NON-NLS-1$
					.setParameter("ticketId", ticketId).setParameterList("ids", itemIds).list(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
