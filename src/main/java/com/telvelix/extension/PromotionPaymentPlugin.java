/*
 * Pays part or all of a ticket with a promotion chosen from those active for the ticket's order
 * type. The amount is worked out against the due amount less gratuity. It is then turned into a
 * PROMOTION custom payment transaction tagged with the promotion's name and id and handed to the
 * settle processor. The void and post-payment hooks do nothing.
 */
package com.telvelix.extension;

import com.telvelix.PosException;
import com.telvelix.main.Application;
import com.telvelix.model.CustomPaymentTransaction;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.Promotion;
import com.telvelix.model.Ticket;
import com.telvelix.model.User;
import com.telvelix.model.dao.PromotionDAO;
import com.telvelix.payment.AbstractPaymentPlugin;
import com.telvelix.services.PostPaymentProcessor;
import com.telvelix.ui.dialog.PromotionSelectionDialog;
import com.telvelix.ui.views.payment.SettleTicketProcessor;

import java.util.List;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.hibernate.Session;

@PluginImplementation
public class PromotionPaymentPlugin extends AbstractPaymentPlugin implements PostPaymentProcessor {

	@Override
	public String getName() {
		return "PROMOTION";
	}

	@Override
	public void pay(Ticket ticket, double tenderAmount, SettleTicketProcessor settleTicketProcessor) throws Exception {
		// A logged-in user is required before any promotion is offered.
		User currentUser = Application.getCurrentUser();
		if (currentUser == null) {
			throw new PosException("User not found!");
		}

		List<Promotion> promotions;

		promotions = PromotionDAO.getInstance().findPromotions(ticket.getOrderType());
		if (promotions == null || promotions.isEmpty()) {
			throw new PosException("No active promotion found!");
		}
		// Gratuity is left out so a promotion never pays tips: a due of 50 with 5 in tips gives
		// 45.
		double dueAmountWithoutTips = ticket.getDueAmount() - ticket.getGratuityAmount();
		PromotionSelectionDialog dialog = new PromotionSelectionDialog(promotions, dueAmountWithoutTips);
		dialog.open();

		// Canceling, choosing no promotion, or a NaN value ends without a payment and without an
		// error.
		if (dialog.isCanceled()) {
			return;
		}

		Promotion promotion = dialog.getPromotion();
		if (promotion == null) {
			return;
		}

		Double promotionBalance = promotion.getValue();

		if (Double.isNaN(promotionBalance)) {
			return;
		}

		if (promotionBalance == null || promotionBalance <= 0) {
			throw new PosException("Promotion amount is not valid.");
		}

		// A percentage value is applied to the due amount less tips, so 20 percent of 45 gives 9;
		// values above 100 are refused.
		if (promotion.isPercentageBased()) {
			if (promotionBalance > 100) {
				throw new PosException("Percentage should not be more than 100!");
			}
			promotionBalance = (dueAmountWithoutTips * promotionBalance) / 100;
		}

		// never more than the due less tips, as the dialog's PAYS column shows
		promotionBalance = Math.min(promotionBalance, dueAmountWithoutTips);
		CustomPaymentTransaction transaction = (CustomPaymentTransaction) PaymentType.PROMOTION.createTransaction(ticket, promotionBalance);
		// The custom payment fields record the promotion's name and id so the payment can be
		// traced back to it.
		transaction.setCustomPaymentName(promotion.getName());
		transaction.setCustomPaymentFieldName(promotion.getName());
		transaction.setCustomPaymentRef(promotion.getId());
		
		// a promotion smaller than the due amount only pays its own value
		if(promotionBalance < dueAmountWithoutTips){
		transaction.setTenderAmount(promotionBalance);
		transaction.setAmount(promotionBalance);
		}

		try {

			// This plugin is passed as the payment source, and any exception from settling reaches
			// the caller unchanged.
			settleTicketProcessor.settleTicket(transaction, this);

		} catch (Exception e) {
			throw e;
		}
	}

	public String getProductName() {
		return getName();
	}

	@Override
	public void voidPayment(PosTransaction transaction, Session session) {

	}

	@Override
	public void paymentDone(PosTransaction transaction, Session session) {

	}
}
