package com.telvelix.ui.views.payment;

import com.telvelix.model.Ticket;

/**
 * Pays a ticket from the gift card with the given number.
 */
public interface GiftCardProcessor {

	/**
	 * tenderAmount is the amount to take from the card; failures are thrown to the caller.
	 */
	public void pay(Ticket ticket, String cardNumber, double tenderAmount, SettleTicketProcessor settleTicketProcessor) throws Exception;
}
