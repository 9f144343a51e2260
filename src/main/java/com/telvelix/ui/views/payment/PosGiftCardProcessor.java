/*
 * Pays a ticket from a gift card. pay looks the card up by its number and refuses it when it is
 * missing, expired or holds less than the transaction's amount. It then hands the transaction to
 * SettleTicketProcessor with itself as the post payment processor. Settling calls paymentDone in
 * its own session, so the lower balance is saved in the same database transaction as the ticket
 * and is rolled back with it.
 */
package com.telvelix.ui.views.payment;

import com.telvelix.PosException;
import com.telvelix.model.GiftCard;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.GiftCardDAO;
import com.telvelix.services.PostPaymentProcessor;
import com.telvelix.util.NumberUtil;

import org.hibernate.Session;

/**
 * Pays from a gift card kept in this program's database.
 */
public class PosGiftCardProcessor implements GiftCardProcessor, PostPaymentProcessor {

	@Override
	public void pay(Ticket ticket, String cardNumber, double tenderAmount, SettleTicketProcessor settleTicketProcessor) throws Exception {
		GiftCard giftCard = GiftCardDAO.getInstance().findByCardNumber(cardNumber);
		if (giftCard == null)
			throw new PosException("Gift card " + cardNumber + " not found."); //$NON-NLS-1$ //$NON-NLS-2$
		if (giftCard.isExpried())
			throw new PosException("Gift card " + cardNumber + " is expired."); //$NON-NLS-1$ //$NON-NLS-2$
		PosTransaction transaction = PaymentType.GIFT_CERTIFICATE.createTransaction(ticket, tenderAmount);
		if (giftCard.getBalance() < transaction.getAmount())
			throw new PosException("The gift card holds only " + NumberUtil.formatAmount(giftCard.getBalance())); //$NON-NLS-1$
		// paymentDone finds the card again by this number, so it must be set before settleTicket
		// runs.
		transaction.setGiftCertNumber(giftCard.getCardNumber());
		settleTicketProcessor.settleTicket(transaction, this);
	}

	/**
	 * Takes the payment off the card's balance.
	 */
	@Override
	public void paymentDone(PosTransaction transaction, Session session) {
		GiftCard giftCard = GiftCardDAO.getInstance().get(transaction.getGiftCertNumber(), session);
		giftCard.setBalance(giftCard.getBalance() - transaction.getAmount());
	}
}
