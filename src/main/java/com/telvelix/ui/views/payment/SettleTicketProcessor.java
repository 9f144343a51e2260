package com.telvelix.ui.views.payment;

import com.telvelix.model.PosTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.TicketUtil;
import com.telvelix.services.PostPaymentProcessor;
import com.telvelix.ui.views.order.actions.DataChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Settles payments on one ticket and tells its listeners (given the ticket) when a payment
 * changed it.
 */
public class SettleTicketProcessor {
	private final List<DataChangeListener> listeners = new ArrayList<>();
	private final Ticket ticket;

	public SettleTicketProcessor(Ticket ticket) {
		this.ticket = ticket;
	}

	public void addListener(DataChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Adds the transaction to the ticket and saves both in one session, in which the post payment
	 * processor (when given) does its part; the ticket closes when nothing is left due. On failure
	 * nothing is saved and the transaction is taken off the ticket again.
	 */
	public void settleTicket(PosTransaction transaction, PostPaymentProcessor postPaymentProcessor) throws Exception {
		// Kept so a failed save can put the ticket back the way it was.
		boolean closed = ticket.isClosed();
		ticket.addTotransactions(transaction);
		ticket.calculatePrice();
		// A settled sale takes its inventory items out of stock.
		ticket.setShouldUpdateStock(true);
		Session session = TicketDAO.getInstance().createNewSession();
		Transaction tx = session.beginTransaction();
		try {
			// The ticket is saved before the post payment processor runs, so both land in the same
			// database transaction.
			TicketDAO.getInstance().saveOrUpdate(ticket, session);
			if (postPaymentProcessor != null)
				postPaymentProcessor.paymentDone(transaction, session);
			// Closing happens after the processor's part and before the commit, so a failed commit
			// never leaves the ticket closed.
			TicketUtil.closeTicketIfApplicable(ticket);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			// Undoes the in-memory changes so the ticket matches what is stored. The price is then
			// recomputed without the transaction.
			ticket.getTransactions().remove(transaction);
			ticket.setClosed(closed);
			ticket.calculatePrice();
			// Rethrown so the caller, for example the gift card pay method, sees the failure;
			// listeners are not told.
			throw e;
		} finally {
			session.close();
		}
		// Listeners hear only about committed payments, and only after the session is closed.
		doInformListenerPaymentUpdate();
	}

	/**
	 * Each listener gets this processor's ticket. It is public so callers can also refresh
	 * listeners without settling.
	 */
	public void doInformListenerPaymentUpdate() {
		for (DataChangeListener listener : listeners) {
			listener.dataChanged(ticket);
		}
	}
}
