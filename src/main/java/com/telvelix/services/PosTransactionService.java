package com.telvelix.services;

import com.telvelix.PosException;
import com.telvelix.model.CreditCardTransaction;
import com.telvelix.model.DebitCardTransaction;
import com.telvelix.model.GiftCard;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.User;
import com.telvelix.model.dao.GiftCardDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.model.util.TicketUtil;
import com.telvelix.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Records refunds of overpaid tickets.
 */
public class PosTransactionService {
	public static final String REFUNDED_AMOUNT = "REFUNDED_AMOUNT"; //$NON-NLS-1$
	/**
	 * One shared instance; it holds no state of its own.
	 */
	private static final PosTransactionService instance = new PosTransactionService();

	public static PosTransactionService getInstance() {
		return instance;
	}

	/**
	 * A refund of the amount on this terminal, for the ticket's returned items, taking the payment
	 * type, card type and gift card of the refunded transaction when one is given. Only when
	 * addToTicket is true does the ticket list it among its transactions (and so save it).
	 */
	public RefundTransaction createRefundTransaction(Ticket ticket, PosTransaction refundedTransaction, double amount, boolean addToTicket) {
		RefundTransaction refund = new RefundTransaction();
		refund.setTicket(ticket);
		if (refundedTransaction != null) {
			refund.setPaymentType(refundedTransaction.getPaymentType());
			refund.setCardType(refundedTransaction.getCardType());
			refund.setGiftCertNumber(refundedTransaction.getGiftCertNumber());
		}
		refund.setAmount(amount);
		refund.setTenderAmount(amount);
		// The terminal is the one this program runs on, not the ticket's.
		refund.setTerminalId(DataProvider.get().getCurrentTerminal().getId());
		refund.setCustomerId(ticket.getCustomerId());
		// Reads the ticket's items, so items should be marked returned before the refund is
		// created.
		refund.setReturnTicketItemIds(getReturnedItemIds(ticket));
		if (addToTicket) {
			ticket.addTotransactions(refund);
		}
		return refund;
	}

	private List<String> getReturnedItemIds(Ticket ticket) {
		List<String> ids = new ArrayList<>();
		for (TicketItem item : ticket.getTicketItems()) {
			// Items without an id have never been saved and are left out.
			if (item.isReturned() && item.getId() != null)
				ids.add(item.getId());
		}
		return ids;
	}

	/**
	 * Adds the refund of the amount and its tax to the ticket and saves the ticket in the caller's
	 * session; returns the amount refunded.
	 */
	public double refundTicket(Ticket ticket, RefundTransaction refundTransaction, double refundAmount, Double refundTaxAmount, User currentUser, Session session) {
		refundTransaction.setAmount(refundAmount);
		refundTransaction.setTenderAmount(refundAmount);
		refundTransaction.setTaxAmount(refundTaxAmount);
		// A user already set on the refund is kept.
		if (refundTransaction.getUser() == null)
			refundTransaction.setUser(currentUser);
		ticket.addTotransactions(refundTransaction);
		// Totals are recomputed with the refund before the ticket is checked for closing.
		ticket.calculatePrice();
		TicketUtil.closeTicketIfApplicable(ticket);
		TicketDAO.getInstance().saveOrUpdate(ticket, session);
		return refundAmount;
	}

	public double refundTicketByCash(Ticket ticket, double refundAmount, Double refundTaxAmount, User currentUser) throws Exception {
		return refundTicket(ticket, refundAmount, refundTaxAmount, currentUser, null, true, null);
	}

	public double refundTicketByGiftCard(Ticket ticket, double refundAmount, Double refundTaxAmount, User currentUser, String giftCardNo) throws Exception {
		return refundTicket(ticket, refundAmount, refundTaxAmount, currentUser, null, false, giftCardNo);
	}

	/**
	 * Refunds in cash, onto the gift card when a number is given (its balance rises), or else back
	 * to the one card transaction selected: that refund is added to the card transaction's
	 * REFUNDED_AMOUNT together with the card surcharge returned for it. All in one database
	 * transaction; returns the amount refunded.
	 */
	public double refundTicket(Ticket ticket, double refundAmount, Double refundTaxAmount, User currentUser, List<PosTransaction> selectedTransactions, boolean forceCashRefund,
			String giftCardNo) throws Exception {
		PosTransaction cardTransaction = null;
		// A card refund needs exactly one credit or debit payment selected. This is checked before
		// any session opens.
		if (!forceCashRefund && giftCardNo == null) {
			if (selectedTransactions == null || selectedTransactions.size() != 1
					|| !(selectedTransactions.get(0) instanceof CreditCardTransaction || selectedTransactions.get(0) instanceof DebitCardTransaction))
				throw new PosException("Select one card payment to refund."); //$NON-NLS-1$
			cardTransaction = selectedTransactions.get(0);
		}
		// The item count and surcharge are snapshotted so the catch can undo changes to the
		// in-memory ticket.
		int itemCount = ticket.getTicketItems().size();
		double surchargeAmount = ticket.getTotalSurchargeAmount();
		// Not added to the ticket yet; refundTicket adds it inside the database transaction.
		RefundTransaction refund = createRefundTransaction(ticket, cardTransaction, refundAmount, false);
		Session session = TicketDAO.getInstance().createNewSession();
		Transaction tx = session.beginTransaction();
		try {
			if (forceCashRefund) {
				refund.setPaymentType(PaymentType.CASH);
			}
			else if (giftCardNo != null) {
				GiftCard giftCard = GiftCardDAO.getInstance().get(giftCardNo, session);
				if (giftCard == null)
					throw new PosException("Gift card " + giftCardNo + " not found."); //$NON-NLS-1$ //$NON-NLS-2$
				giftCard.setBalance(giftCard.getBalance() + refundAmount);
				refund.setPaymentType(PaymentType.GIFT_CERTIFICATE);
				refund.setGiftCertNumber(giftCardNo);
			}
			else {
				// A missing or unparsable property reads as 0. For a payment of 50 with 20
				// refunded, at most 30 passes the check.
				double refunded = NumberUtils.toDouble(cardTransaction.getProperty(REFUNDED_AMOUNT));
				if (refundAmount > NumberUtil.roundToTwoDigit(cardTransaction.getAmount() - refunded))
					throw new PosException("The card payment holds only " + NumberUtil.formatAmount(cardTransaction.getAmount() - refunded)); //$NON-NLS-1$
				if (ticket.getCreditCardType() == null)
					ticket.setCreditCardType(cardTransaction.getCardType());
				// The returned surcharge is added after the limit check, and the recorded and
				// returned amounts include it.
				refundAmount += TicketUtil.calculateSurchargeReturnAmount(refundAmount, StringUtils.join(refund.getReturnTicketItemIds(), ","), ticket); //$NON-NLS-1$
				refunded = NumberUtil.roundToTwoDigit(refunded + refundAmount);
				cardTransaction.addProperty(REFUNDED_AMOUNT, String.valueOf(refunded));
				// Marked refunded once the running total reaches the payment amount.
				cardTransaction.setRefunded(refunded >= cardTransaction.getAmount());
			}
			refundAmount = refundTicket(ticket, refund, refundAmount, refundTaxAmount, currentUser, session);
			tx.commit();
			return refundAmount;
		} catch (Exception e) {
			tx.rollback();
			// Undoes the in-memory changes: drops the refund, drops items appended since the
			// snapshot, restores the surcharge and recomputes before rethrowing.
			ticket.getTransactions().remove(refund);
			ticket.getTicketItems().subList(itemCount, ticket.getTicketItems().size()).clear();
			ticket.setTotalSurchargeAmount(surchargeAmount);
			ticket.calculatePrice();
			throw e;
		} finally {
			// Closed on both success and failure.
			session.close();
		}
	}
}
