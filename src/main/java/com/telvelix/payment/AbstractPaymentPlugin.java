package com.telvelix.payment;

import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.ui.views.payment.SettleTicketProcessor;
import com.telvelix.util.NumberUtil;

import net.xeoh.plugins.base.Plugin;

import org.hibernate.Session;

/**
 * A way of paying that the payment view offers as a button of its own.
 */
public abstract class AbstractPaymentPlugin implements Plugin {

	/**
	 * The name shown for this way of paying.
	 */
	public abstract String getName();

	public abstract void pay(Ticket ticket, double tenderAmount, SettleTicketProcessor settleTicketProcessor) throws Exception;

	/**
	 * Undoes what the payment (or refund) did outside the ticket, in the session that marks it
	 * voided.
	 */
	public abstract void voidPayment(PosTransaction transaction, Session session);

	/**
	 * The overpaid part of the ticket: a due of -12.50 gives 12.50.
	 */
	protected double getRefundableAmount(Ticket ticket) {
		// A due of 0 or more has nothing to refund. Otherwise it is negated and rounded to two
		// digits.
		return ticket.getDueAmount() >= 0 ? 0 : NumberUtil.roundToTwoDigit(-ticket.getDueAmount());
	}

	/**
	 * The tax of the ticket's payments, refunds and voided ones left out.
	 */
	protected double calculateTaxAmount(Ticket ticket) {
		double taxAmount = 0;
		for (PosTransaction t : ticket.getTransactions()) {
			// Refunds are left out, so the result is the tax taken in, not the tax net of refunds.
			if (!(t instanceof RefundTransaction) && !t.isVoided())
				taxAmount += t.getTaxAmount();
		}
		return taxAmount;
	}
}
