/*
 * Modal dialog that pays one ticket through its own SettleTicketProcessor and registers itself as
 * that processor's listener, so dataChanged refreshes the amounts. Every payment button runs
 * through addButton: it parses the tender, checks that something is due, runs the payment, closes
 * the dialog once nothing is due and always refreshes. Cash and card build a transaction from
 * PaymentType and settle it. Plug-ins, with the member account first and then those from
 * PluginManager, pay on their own, and a gift card plug-in may ask for the card number first. The
 * static doVoidPayment, called from OrderView, voids one transaction in its own Hibernate session.
 */
package com.telvelix.ui.views.payment;

import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.extension.GiftCardPaymentPlugin;
import com.telvelix.model.Gratuity;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.Store;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.VoidTransaction;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.model.util.TicketUtil;
import com.telvelix.payment.AbstractPaymentPlugin;
import com.telvelix.payment.MemberPaymentPlugin;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.dialog.GlobalInputDialog;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.dialog.ValueSelectionDialog;
import com.telvelix.ui.views.order.actions.DataChangeListener;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.DrawerUtil;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import net.xeoh.plugins.base.PluginManager;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Pays a ticket: shows what is due, takes the tender and a gratuity, and pays by cash, card
 * (recorded only; the card terminal is separate), member account or a payment plug-in. It closes
 * when nothing is left due.
 */
public class PaymentView extends POSDialog implements DataChangeListener {
	/**
	 * The cashier picks one of these labels; it is passed to the store's surcharge lookup and
	 * stored on both the ticket and the transaction.
	 */
	private static final List<String> CARD_TYPES = Arrays.asList("VISA", "MASTER CARD", "AMEX", "DISCOVER"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final Ticket ticket;
	private final SettleTicketProcessor settleTicketProcessor;
	private final JLabel lblAmounts = new JLabel();
	private final POSTextField tfTender = new POSTextField(10);
	private final POSTextField tfGratuity = new POSTextField(10);

	/**
	 * The action for one payment button; it receives a tender that is already checked and leaves
	 * error reporting to addButton.
	 */
	private interface Payment {
		void pay(double tenderAmount) throws Exception;
	}

	public PaymentView(Window parent, Ticket ticket) {
		super(parent, "Pay", true); //$NON-NLS-1$
		this.ticket = ticket;
		settleTicketProcessor = new SettleTicketProcessor(ticket);
		settleTicketProcessor.addListener(this);
		setLayout(new MigLayout("wrap 2", "[][grow,fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		lblAmounts.setFont(lblAmounts.getFont().deriveFont((float) PosUIManager.getFontSize(16)));
		add(lblAmounts, "span"); //$NON-NLS-1$
		add(new JLabel("Tender")); //$NON-NLS-1$
		add(tfTender);
		add(new JLabel("Gratuity (tip)")); //$NON-NLS-1$
		add(tfGratuity, "split 2"); //$NON-NLS-1$
		PosButton btnGratuity = new PosButton("SET TIP"); //$NON-NLS-1$
		btnGratuity.addActionListener(e -> doSetGratuity());
		add(btnGratuity);

		JPanel buttons = new JPanel(new MigLayout("wrap 3", "sg,fill")); //$NON-NLS-1$ //$NON-NLS-2$
		addButton(buttons, POSConstants.CASH, this::doPayByCash);
		addButton(buttons, PaymentType.CREDIT_CARD.getDisplayString(), this::doPayByCard);
		List<AbstractPaymentPlugin> plugins = new ArrayList<>();
		plugins.add(new MemberPaymentPlugin());
		// The member account plug-in is added first, so its button always comes right after cash
		// and card.
		plugins.addAll(PluginManager.getInstance().getPlugins(AbstractPaymentPlugin.class));
		for (AbstractPaymentPlugin plugin : plugins) {
			addButton(buttons, plugin.getName(), tender -> {
				// A gift card plug-in that wants a card number pays through its processor with the
				// typed number; cancel or a blank number does nothing.
				if (plugin instanceof GiftCardPaymentPlugin && ((GiftCardPaymentPlugin) plugin).shouldShowCardInputProcessor()) {
					GlobalInputDialog dialog = new GlobalInputDialog(this);
					dialog.setCaption("Gift card number"); //$NON-NLS-1$
					dialog.open();
					if (!dialog.isCanceled() && !dialog.getInput().trim().isEmpty())
						((GiftCardPaymentPlugin) plugin).getProcessor().pay(ticket, dialog.getInput().trim(), tender, settleTicketProcessor);
				}
				else {
					plugin.pay(ticket, tender, settleTicketProcessor);
				}
			});
		}
		PosButton btnClose = new PosButton(POSConstants.CLOSE.toUpperCase());
		btnClose.addActionListener(e -> dispose());
		buttons.add(btnClose);
		add(buttons, "span"); //$NON-NLS-1$
		// Fills the amounts and the prefilled tender before the dialog is shown.
		dataChanged(ticket);
	}

	private void addButton(JPanel panel, String text, Payment payment) {
		PosButton button = new PosButton(text);
		button.setPreferredSize(PosUIManager.getSize(180, 70));
		button.addActionListener(e -> {
			try {
				// The tender is rounded to two digits before the checks; empty text or "abc" lands
				// in the NumberFormatException handler.
				double tender = NumberUtil.roundToTwoDigit(Double.parseDouble(tfTender.getText().trim()));
				// "Nothing due" is checked before the tender, so a settled ticket gets that
				// message whatever was typed.
				if (ticket.getDueAmount() <= 0)
					throw new PosException("Nothing is due on this ticket."); //$NON-NLS-1$
				if (tender <= 0)
					throw new PosException("Enter the amount tendered."); //$NON-NLS-1$
				payment.pay(tender);
				// The dialog closes only when nothing is due; after a partial payment it stays
				// open showing the new due.
				if (ticket.getDueAmount() <= 0)
					dispose();
			} catch (NumberFormatException ex) {
				POSMessageDialog.showError(this, "Enter the amount tendered."); //$NON-NLS-1$
			} catch (PosException ex) {
				POSMessageDialog.showError(this, ex.getMessage());
			} catch (Exception ex) {
				POSMessageDialog.showError(this, ex.getMessage(), ex);
			}
			// Runs after both success and error, so the tender field always shows the current due.
			dataChanged(ticket);
		});
		panel.add(button);
	}

	private void doPayByCash(double tender) throws Exception {
		PosTransaction transaction = PaymentType.CASH.createTransaction(ticket, tender);
		settleTicketProcessor.settleTicket(transaction, null);
		DrawerUtil.kickDrawer();
		// Change is the tender minus the settled amount; for example, a tender of 20 against a
		// transaction of 17.50 shows 2.50.
		if (tender > transaction.getAmount())
			POSMessageDialog.showMessage(this, "Change: " + CurrencyUtil.getCurrencySymbol() + NumberUtil.formatAmount(tender - transaction.getAmount())); //$NON-NLS-1$
	}

	/**
	 * Records the card payment with the card type the cashier picks. Where the store charges a
	 * card surcharge for the ticket's order type, a surcharge line is added and charged with it.
	 */
	private void doPayByCard(double tender) throws Exception {
		ValueSelectionDialog dialog = new ValueSelectionDialog(VersionInfo.getAppName(), "Card type", CARD_TYPES); //$NON-NLS-1$
		dialog.setSize(PosUIManager.getSize(400, 400));
		dialog.open();
		if (dialog.isCanceled())
			return;
		String cardType = dialog.getSelectedValue();
		Store store = DataProvider.get().getStore();
		// The surcharge total from before this payment is kept so a failed settle can restore it.
		double surchargeAmount = ticket.getTotalSurchargeAmount();
		TicketItem surchargeItem = null;
		if (ticket.getOrderType() != null && ticket.getOrderType().isApplyCreditCardSurcharge() && store.isEnableCreditCardSurcharge()) {
			// The percentage applies only to the part of the tender that pays the due. For
			// example, a tender of 50 on a due of 40 at 3% gives 1.20, and the tender becomes
			// 51.20 so the card also covers the surcharge.
			double surcharge = NumberUtil.round(Math.min(tender, ticket.getDueAmount()) * store.getPercentagesAmountByCardType(cardType) / 100);
			if (surcharge > 0) {
				// The surcharge goes in as a one-unit ticket line, and the ticket is repriced
				// before the transaction is built from it.
				surchargeItem = TicketUtil.createTicketItem(surcharge, null, ticket);
				surchargeItem.setQuantity(1.0);
				ticket.addToticketItems(surchargeItem);
				ticket.setTotalSurchargeAmount(surchargeAmount + surcharge);
				ticket.calculatePrice();
				tender = NumberUtil.round(tender + surcharge);
			}
		}
		ticket.setCreditCardType(cardType);
		PosTransaction transaction = PaymentType.CREDIT_CARD.createTransaction(ticket, tender);
		transaction.setCardType(cardType);
		try {
			settleTicketProcessor.settleTicket(transaction, null);
		} catch (Exception e) {
			// If settling fails, the surcharge line and total are removed and the ticket repriced
			// before rethrowing, so addButton reports the error.
			if (surchargeItem != null) {
				ticket.getTicketItems().remove(surchargeItem);
				ticket.setTotalSurchargeAmount(surchargeAmount);
				ticket.calculatePrice();
			}
			throw e;
		}
	}

	private void doSetGratuity() {
		try {
			double amount = NumberUtil.roundToTwoDigit(Double.parseDouble(tfGratuity.getText().trim()));
			// A negative amount is sent down the parse-error path to get the same message.
			if (amount < 0)
				throw new NumberFormatException();
			// An existing gratuity is reused and only its amount changes.
			Gratuity gratuity = ticket.getGratuity() == null ? new Gratuity() : ticket.getGratuity();
			gratuity.setAmount(amount);
			ticket.setGratuity(gratuity);
			ticket.calculatePrice();
			// The gratuity is saved at once, even if no payment follows.
			TicketDAO.getInstance().saveOrUpdate(ticket);
		} catch (NumberFormatException e) {
			POSMessageDialog.showError(this, "Enter the gratuity amount."); //$NON-NLS-1$
		}
		dataChanged(ticket);
	}

	@Override
	public void dataChanged(Object object) {
		String symbol = CurrencyUtil.getCurrencySymbol();
		lblAmounts.setText("<html>Total: " + symbol + NumberUtil.formatAmount(ticket.getTotalAmount()) + "<br>Paid: " + symbol //$NON-NLS-1$ //$NON-NLS-2$
				+ NumberUtil.formatAmount(ticket.getPaidAmount()) + "<br><b>Due: " + symbol + NumberUtil.formatAmount(ticket.getDueAmount()) + "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		// The tender is prefilled with the due amount but never below 0, so an overpaid ticket
		// shows 0.
		tfTender.setText(String.valueOf(Math.max(0, ticket.getDueAmount())));
		tfGratuity.setText(String.valueOf(ticket.getGratuityAmount()));
	}

	/**
	 * Lets the cashier pick one of the ticket's payments or refunds and voids it: the payment
	 * type's plug-in undoes its part in the session that marks the transaction voided.
	 */
	public static void doVoidPayment(Ticket ticket) {
		List<PosTransaction> transactions = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (PosTransaction t : ticket.getTransactions()) {
			// Payments that are already voided, and the void records themselves, are not offered.
			if (!t.isVoided() && !(t instanceof VoidTransaction)) {
				transactions.add(t);
				// The 1-based number keeps labels distinct, so indexOf below finds the right
				// payment. The class name loses "Transaction", so a RefundTransaction reads
				// "Refund".
				names.add(transactions.size() + ". " + t.getClass().getSimpleName().replace("Transaction", "") + " " + t.getPaymentType() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						+ CurrencyUtil.getCurrencySymbol() + NumberUtil.formatAmount(t.getAmount()));
			}
		}
		if (transactions.isEmpty()) {
			POSMessageDialog.showMessage("No payment to void."); //$NON-NLS-1$
			return;
		}
		ValueSelectionDialog dialog = new ValueSelectionDialog(VersionInfo.getAppName(), "Void which payment?", names); //$NON-NLS-1$
		dialog.setSize(PosUIManager.getSize(500, 450));
		dialog.open();
		if (dialog.isCanceled())
			return;
		PosTransaction transaction = transactions.get(names.indexOf(dialog.getSelectedValue()));
		// For payments with no matching plug-in, only the voided flag is set.
		AbstractPaymentPlugin plugin = findPlugin(transaction.getPaymentType());
		Session session = TicketDAO.getInstance().createNewSession();
		Transaction tx = session.beginTransaction();
		try {
			if (plugin != null)
				plugin.voidPayment(transaction, session);
			transaction.setVoided(true);
			ticket.calculatePrice();
			// The ticket stays closed only if nothing is due after voiding; voiding a payment that
			// leaves money due reopens it.
			ticket.setClosed(ticket.isClosed() && ticket.getDueAmount() <= 0);
			TicketDAO.getInstance().saveOrUpdate(ticket, session);
			tx.commit();
		} catch (Exception e) {
			// After rolling back, the in-memory flag and totals are restored so the ticket matches
			// what is stored.
			tx.rollback();
			transaction.setVoided(false);
			ticket.calculatePrice();
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		} finally {
			// The session is closed on success and on failure.
			session.close();
		}
	}

	private static AbstractPaymentPlugin findPlugin(PaymentType paymentType) {
		// A member account payment always gets a new MemberPaymentPlugin, a gift certificate
		// matches the first GiftCardPaymentPlugin, and any other type matches a plug-in whose name
		// equals the type's display string.
		if (paymentType == PaymentType.MEMBER_ACCOUNT)
			return new MemberPaymentPlugin();
		for (AbstractPaymentPlugin plugin : PluginManager.getInstance().getPlugins(AbstractPaymentPlugin.class)) {
			if (paymentType == PaymentType.GIFT_CERTIFICATE ? plugin instanceof GiftCardPaymentPlugin : plugin.getName().equals(paymentType.getDisplayString()))
				return plugin;
		}
		return null;
	}
}
