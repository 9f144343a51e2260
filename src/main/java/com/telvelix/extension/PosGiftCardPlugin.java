/*
 * Registers a gift card payment plugin with a local configuration view and processor, and reports
 * licensing as not required and always valid. Voiding a gift card transaction reverses its effect
 * on the card balance inside the caller's Hibernate session.
 */
package com.telvelix.extension;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.config.ui.ConfigurationView;
import com.telvelix.config.ui.DefaultPosGiftCardConfigurationView;
import com.telvelix.model.GiftCard;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.GiftCardDAO;
import com.telvelix.ui.views.payment.GiftCardProcessor;
import com.telvelix.ui.views.payment.PosGiftCardProcessor;
import com.telvelix.ui.views.payment.SettleTicketProcessor;

import java.awt.Component;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

@PluginImplementation
public class PosGiftCardPlugin extends GiftCardPaymentPlugin {

	/**
	 * The id is the decimal text of the product name's String hash code, so it stays the same for
	 * that name across runs.
	 */
	public final static String ID = String.valueOf("OroGiftCard".hashCode());
	
	protected DefaultPosGiftCardConfigurationView giftCardView;
	
	public boolean requireLicense() {
		return false;
	}
	
	public boolean isActivated() {
		return true;
	}

	@Override
	public String getName() {
		return getProductName();
	}
	
	/**
	 * Builds the configuration view on the first call only, with default merchant values, and
	 * returns that same instance on later calls.
	 */
	@Override
	public ConfigurationView getConfigurationPane() throws Exception {
		if(giftCardView == null) {
			giftCardView = new DefaultPosGiftCardConfigurationView();
			giftCardView.setMerchantDefaultValue("admin", "123456");
			giftCardView.initialize();
		}
		return giftCardView;
	}

	@Override
	public String getProductName() {
		return "OroGiftCard";
	}
	
	@Override
	public String toString() {
		return getProductName();
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public GiftCardProcessor getProcessor() {
		return new PosGiftCardProcessor();
	}

	public Component getParent() {
		return null;
	}

	@Override
	public void pay(Ticket ticket, double tenderAmount, SettleTicketProcessor settleTicketProcessor) throws Exception {
	}

	public boolean shouldShowCardInputProcessor() {
		return true;
	}

	public boolean hasValidLicense() {
		return true;
	}

	public String getProductVersion() {
		return "1.0";
	}

	/**
	 * Reverses the card balance by the transaction amount. Voiding a 20.00 payment on a card at
	 * 50.00 brings it back to 70.00, while voiding a 20.00 refund takes it down to 30.00. A
	 * transaction with no gift card number throws PosException. The card is saved in the given
	 * session, so committing is left to the caller.
	 */
	@Override
	public void voidPayment(PosTransaction transaction, Session session) {
		String giftCardNo = transaction.getGiftCertNumber();
		if(StringUtils.isEmpty(giftCardNo)) {
			throw new PosException(Messages.getString("PosGiftCardPlugin.1"));
		}

		GiftCard giftCard = GiftCardDAO.getInstance().get(giftCardNo);

		if (transaction instanceof RefundTransaction) {
			giftCard.setBalance(giftCard.getBalance() - transaction.getAmount());
		}
		else {
			giftCard.setBalance(giftCard.getBalance() + transaction.getAmount());
		}

		GiftCardDAO.getInstance().saveOrUpdate(giftCard, session);
	}
}
