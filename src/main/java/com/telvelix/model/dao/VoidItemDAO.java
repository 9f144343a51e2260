package com.telvelix.model.dao;

import com.telvelix.model.TicketItem;

import org.hibernate.Session;

public class VoidItemDAO extends GenericDAO<TicketItem> {
	private static final VoidItemDAO instance = new VoidItemDAO();

	public VoidItemDAO() {
		super(TicketItem.class);
	}

	public static VoidItemDAO getInstance() {
		return instance;
	}

	/**
	 * The reason given when an item of the ticket was voided, or null.
	 */
	public String getVoidReason(String ticketId) {
		try (Session session = createNewSession()) {
			// Null and empty reasons are skipped. With several voided items there is no order by,
			// so which reason comes back is not fixed.
			return session.createQuery("select voidReason from TicketItem where ticket.id = :ticketId and voided = true and voidReason <> ''", String.class) //$NON-NLS-1$
					.setParameter("ticketId", ticketId).setMaxResults(1).uniqueResult(); //$NON-NLS-1$
		}
	}
}
