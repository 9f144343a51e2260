/*
 * Shows a dialog for refunding money on a ticket whose due amount has gone negative. It offers one
 * button per refund method, plus one button for each credit or debit card transaction still open
 * for refund. Each button's action gathers the ticket's transactions and records the ids of refund
 * transactions already present. It then hands the refund to PosTransactionService or a payment
 * plugin and compares the ticket's refund transactions against those ids to find the new one for
 * receipt printing. The refundable amount is re-read from the ticket's due amount to refresh the
 * caption, and the dialog closes itself once the due amount reaches zero.
 */
package com.telvelix.ui.dialog;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.actions.PosAction;
import com.telvelix.main.Application;
import com.telvelix.model.CreditCardTransaction;
import com.telvelix.model.DebitCardTransaction;
import com.telvelix.model.GiftCard;
import com.telvelix.model.GiftCertificateTransaction;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.VoidTransaction;
import com.telvelix.model.dao.GiftCardDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.payment.CreditBookPaymentPlugin;
import com.telvelix.payment.MemberPaymentPlugin;
import com.telvelix.report.ReceiptPrintService;
import com.telvelix.services.PosTransactionService;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.views.GiftCardManagementView;
import com.telvelix.ui.views.payment.SettleTicketProcessor;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.DrawerUtil;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;

import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * The OK button only closes the dialog; refunds are carried out immediately by the method and
 * transaction buttons, never by OK.
 */
public class RefundDialog extends OkCancelOptionDialog {
	private Ticket ticket;
	private PosButton btnCashRefund;
	private PosButton btnGiftCardRefund;
	private PosButton btnMemberAccntRefund;
	private PosButton btnCreditBookRefund;
	private JPanel buttonsPanel;
	/**
	 * Sum of tax over the ticket's transactions that are neither refunds nor voided. It is
	 * computed once in the constructor, and doRefund prorates it for each refund.
	 */
	private double totalTransactionTaxAmount = 0.0;
	/**
	 * Null when the two-argument constructor is used, so the listener notification after a refund
	 * is skipped.
	 */
	private SettleTicketProcessor settleTicketProcessor;

	/**
	 * Order matters: initComponents creates buttonsPanel and the buttons that rendererTransactions
	 * fills, and calculateTaxAmount must run before any refund reads the tax total.
	 */
	public RefundDialog(Window parent, Ticket ticket) {
		super(parent, "");
		this.ticket = ticket;
		initComponents();
		rendererTransactions();
		calculateTaxAmount();
	}

	public RefundDialog(Window parent, Ticket ticket, SettleTicketProcessor settleTicketProcessor) {
		super(parent, "");
		this.ticket = ticket;
		this.settleTicketProcessor = settleTicketProcessor;
		initComponents();
		rendererTransactions();
		calculateTaxAmount();
	}

	private void initComponents() {
		// The caption carries the refundable amount taken from the ticket's due amount, e.g. a due
		// amount of -12.5 shows the symbol followed by 12.5.
		setCaption(Messages.getString("REFUND") + " " + CurrencyUtil.getCurrencySymbol() + getRefundableAmount()); //$NON-NLS-1$ //$NON-NLS-2$
		setOkButtonText(POSConstants.SAVE_BUTTON_TEXT);

		// The window's close control is ignored, so the dialog is left only through its OK/Cancel
		// buttons or through doOk after a full refund.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new MigLayout("inset 0,fill,hidemode 3", "[grow]", ""));

		Font labelFont = new Font("Tahoma", Font.BOLD, PosUIManager.getFontSize(16));
		JPanel inputPanel = new JPanel(new MigLayout("fill,ins 0 5 2 5,hidemode 3", "[grow]", "[grow]"));

		// Three buttons per row; "sg" puts every column in one size group so all buttons get the
		// same width.
		buttonsPanel = new JPanel(new MigLayout("wrap 3,center", "sg,fill", ""));

		btnCashRefund = new PosButton("<html><center><h2> " + POSConstants.CASH + " </h2></center></html>");
		btnCashRefund.setAction(new CashRefundAction());
		btnCashRefund.setMinimumSize(PosUIManager.getSize(120, 110));

		btnGiftCardRefund = new PosButton("<html><center><h2>" + Messages.getString("GIFT_CARD") + " </h2></center></html>");
		btnGiftCardRefund.setAction(new GiftCardRefundAction());
		btnGiftCardRefund.setMinimumSize(PosUIManager.getSize(120, 110));

		btnMemberAccntRefund = new PosButton("<html><center><h2> " + Messages.getString("MEMBER_ACCOUNT") + " </h2></center></html>");
		btnMemberAccntRefund.setAction(new MemberAccntRefundAction());
		btnMemberAccntRefund.setMinimumSize(PosUIManager.getSize(120, 110));

		btnCreditBookRefund = new PosButton("<html><center><h2> " + Messages.getString("CREDIT_BOOK") + " </h2></center></html>");
		btnCreditBookRefund.setAction(new CreditBookRefundAction());
		btnCreditBookRefund.setMinimumSize(PosUIManager.getSize(120, 110));

		JLabel lblTransaction = new JLabel(Messages.getString("RefundDialog.3")); //$NON-NLS-1$
		lblTransaction.setFont(labelFont);

		PosScrollPane scrollPane = new PosScrollPane(buttonsPanel);
		scrollPane.setBorder(BorderFactory.createTitledBorder(null, Messages.getString("RefundDialog.4"), TitledBorder.CENTER, TitledBorder.TOP)); //$NON-NLS-1$
		inputPanel.add(scrollPane, "grow,aligny bottom,span"); //$NON-NLS-1$

		contentPanel.add(inputPanel, "grow"); //$NON-NLS-1$

		getContentPanel().add(contentPanel);
	}

	/**
	 * Rebuilds the panel from scratch: first the four fixed method buttons in the order member,
	 * cash, gift card, credit book, then one button per open card transaction.
	 */
	private void rendererTransactions() {
		buttonsPanel.removeAll();

		buttonsPanel.add(btnMemberAccntRefund, "aligny top");
		buttonsPanel.add(btnCashRefund, "aligny top");
		buttonsPanel.add(btnGiftCardRefund, "aligny top");
		buttonsPanel.add(btnCreditBookRefund, "aligny top");
		// The fixed method buttons are disabled once the ticket's refund amount equals its paid
		// amount, meaning the whole payment has already been returned.
		boolean enableButton = (ticket.getPaidAmount() != ticket.getRefundAmount());
		btnCashRefund.setEnabled(enableButton);
		btnCashRefund.setText("<html><center><b> " + POSConstants.CASH + " </b></center></html>");
		
		btnGiftCardRefund.setEnabled(enableButton);
		updateGiftCardRefundButtonText();

		btnMemberAccntRefund.setEnabled(enableButton);
		btnMemberAccntRefund.setText("<html><center><b> " + Messages.getString("MEMBER_ACCOUNT") + " </b></center></html>");
		btnCreditBookRefund.setEnabled(enableButton);
		btnCreditBookRefund.setText("<html><center><b> "+ Messages.getString("CREDIT_BOOK") +" </b></center></html>");

		if (ticket != null) {
			for (PosTransaction t : ticket.getTransactions()) {
				// Only credit and debit card transactions that are neither voided nor flagged
				// refunded get a button. The transaction is stored under the client property
				// "transaction" so RefundAction can read it back from the event source.
				if (!t.isVoided() && !t.isRefunded() && (t instanceof CreditCardTransaction || t instanceof DebitCardTransaction)) {
					PosButton btnRefund = new PosButton();
					btnRefund.putClientProperty("transaction", t);
					btnRefund.setAction(new RefundAction());
					btnRefund.setMinimumSize(PosUIManager.getSize(120, 110));
					updateButtonText(t, btnRefund);
					buttonsPanel.add(btnRefund, "aligny top");
				}
			}
		}
		buttonsPanel.revalidate();
		buttonsPanel.repaint();
	}

	/**
	 * Reads the REFUNDED_AMOUNT property as text; an empty or unparsable value counts as 0. The
	 * result is passed through NumberUtil.roundToTwoDigit.
	 */
	private double getRefundedAmount(PosTransaction posTransaction) {
		double refundedAmountForTransaction = 0;
		
		String refundedAmountText = posTransaction.getProperty(PosTransactionService.REFUNDED_AMOUNT);
		if(StringUtils.isNotEmpty(refundedAmountText)) {
			try {
				refundedAmountForTransaction = Double.parseDouble(refundedAmountText);
			} catch (Exception e) {
			}
		}
		return NumberUtil.roundToTwoDigit(refundedAmountForTransaction);
	}
	
	/**
	 * Refunds the single card transaction attached to the clicked button.
	 */
	private class RefundAction extends PosAction {
		public RefundAction() {
		}

		@Override
		public void execute() {
			// The event source is the per-transaction button built in rendererTransactions, which
			// carries the transaction.
			PosButton button = (PosButton) event.getSource();
			PosTransaction transaction = (PosTransaction) button.getClientProperty("transaction");
			
			String refundedAmountText = transaction.getProperty(PosTransactionService.REFUNDED_AMOUNT);
			double refundedAmount = 0d;
			if(StringUtils.isNotEmpty(refundedAmountText)) {
				try {
					refundedAmount = Double.parseDouble(refundedAmountText);
				} catch (Exception ignore) {}
				
				// Blocks the refund when the recorded refunded amount already reaches the
				// transaction amount, e.g. amount 20 with property "20" stops here, while "5"
				// proceeds. Unparsable text leaves 0, so the guard passes.
				if(refundedAmount >= transaction.getAmount()) {
					POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), "Transaction already refunded.");
					button.setSelected(false);
					return;
				}
			}
			List<PosTransaction> selectedTransactions = new ArrayList<PosTransaction>();
			selectedTransactions.add(transaction);
			// With forceCashRefund false and no gift card, doRefund reaches the refundTicket
			// branch with this one transaction.
			doRefund(selectedTransactions, false);
		}
	}

	/**
	 * For a partly refunded transaction, the label shows its amount and a "Refunded" line, and the
	 * button is disabled only when the refunded amount equals the amount. Example: amount 30 with
	 * 10 refunded stays enabled and selected. Transactions with nothing refunded are always
	 * selected.
	 */
	private void updateButtonText(PosTransaction t, PosButton btnRefund) {
		double refundedAmountForTransaction = getRefundedAmount(t);
		
		if(refundedAmountForTransaction > 0) {
			btnRefund.setText("<html><center>" + t.getPaymentType() + "<br><h2>" + CurrencyUtil.getCurrencySymbol() + t.getAmount() + "</h2><h5>Refunded -" + CurrencyUtil.getCurrencySymbol() + refundedAmountForTransaction + "</h5></html>");
			btnRefund.setEnabled(t.getAmount() != refundedAmountForTransaction);
			
			if(t.getAmount() != refundedAmountForTransaction) {
				btnRefund.setSelected(true);
			}
		}
		else {
			btnRefund.setSelected(true);
			btnRefund.setText("<html><center>" + t.getPaymentType() + "<br><h2>" + CurrencyUtil.getCurrencySymbol() + t.getAmount() + "<h2></center></html>");
		}
	}

	/**
	 * Totals every GiftCertificateTransaction on the ticket; a zero total shows only the caption,
	 * otherwise the formatted total is added under it.
	 */
	private void updateGiftCardRefundButtonText() {
		double giftCardAmount = 0;
		if (ticket != null) {
			for (PosTransaction transaction : ticket.getTransactions()) {
				if (transaction instanceof GiftCertificateTransaction) {
					giftCardAmount += transaction.getAmount();
				}
			}
		}
		if (NumberUtil.isZero(giftCardAmount)) {
			btnGiftCardRefund.setText("<html><center><b>" + Messages.getString("GIFT_CARD") + "</b></center></html>");
		}
		else {
			btnGiftCardRefund.setText("<html><center><b>" + Messages.getString("GIFT_CARD") + "<br><h2>" + CurrencyUtil.getCurrencySymbol() + NumberUtil.formatAmount(giftCardAmount) + "<h2></center></html>");
		}
	}

	/**
	 * Refund transactions and voided transactions are skipped, so the total covers only tax on
	 * payments still standing.
	 */
	private void calculateTaxAmount() {
		totalTransactionTaxAmount = 0.0;
		for (PosTransaction t : ticket.getTransactions()) {
			if ((t instanceof RefundTransaction) || t.isVoided()) 
				continue;
			
			totalTransactionTaxAmount += t.getTaxAmount();
		}
	}

	@Override
	public void doOk() {
		setCanceled(false);
		dispose();
	}

	/**
	 * Overload for refunds that do not use a gift card.
	 */
	private void doRefund(List<PosTransaction> selectedTransactions, boolean forceCashRefund) {
		doRefund(selectedTransactions, forceCashRefund, false);
	}

	/**
	 * Flow: mark the ticket for stock update, pick a gift card if needed, ask for the amount, call
	 * the service, then print and refresh. The finally block clears the stock flag on every exit,
	 * including the early returns.
	 */
	private void doRefund(List<PosTransaction> selectedTransactions, boolean forceCashRefund, boolean refundUsingGiftCard) {
		try {
			
			ticket.setShouldUpdateStock(true);
			
			double refundableAmount = getRefundableAmount();

			String giftCardNo = null;
			// Card numbers come from the selected transactions' gift certificate numbers. With
			// none, the card picker opens. Otherwise the user is asked whether to reuse one: a
			// single number is used directly, and several open a selection dialog.
			if (refundUsingGiftCard) {
				List<String> giftCardNumbers = new ArrayList<String>();
				for (PosTransaction posTransaction : selectedTransactions) {
					giftCardNo = posTransaction.getGiftCertNumber();
					if (POSUtil.isBlankOrNull(giftCardNo) == false) {
						giftCardNumbers.add(giftCardNo);
					}
				}

				if (giftCardNumbers.size() == 0) {
					giftCardNo = doGetValidGiftCardNo();
				}
				else {
					int option = POSMessageDialog.showYesNoQuestionDialog(Messages.getString("RefundDialog.7"), POSConstants.CONFIRM);
					if (option == JOptionPane.YES_OPTION) {
						if (giftCardNumbers.size() == 1) {
							giftCardNo = giftCardNumbers.get(0);
						}
						else {
							ValueSelectionDialog dialog = new ValueSelectionDialog(VersionInfo.getAppName(), Messages.getString("RefundDialog.10"), giftCardNumbers);
							dialog.setSize(PosUIManager.getSize(600, 550));
							dialog.open();
							if (dialog.isCanceled()) {
								return;
							}

							giftCardNo = dialog.getSelectedValue();
						}

						if (StringUtils.isEmpty(giftCardNo)) {
							return;
						}

						// A reused card must exist. If it has expired, the user may choose another
						// through the picker; declining sets the number to null, which ends the
						// refund at the blank check below.
						GiftCard giftCard = GiftCardDAO.getInstance().findByCardNumber(giftCardNo);
						if (giftCard == null) {
							POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("RefundDialog.12")); //$NON-NLS-1$
							return;
						}
						if (giftCard.isExpried()) {
							int option2 = POSMessageDialog.showYesNoQuestionDialog(Messages.getString("RefundDialog.15"), POSConstants.CONFIRM);
							if (option2 == JOptionPane.YES_OPTION) {
								giftCardNo = doGetValidGiftCardNo();
							}
							else {
								giftCardNo = null;
							}
						}
					}
					else {
						giftCardNo = doGetValidGiftCardNo();
					}
				}

				// Any path that leaves no card number ends without refunding.
				if (POSUtil.isBlankOrNull(giftCardNo)) {
					return;
				}
			}

			// The input is prefilled with the refundable amount. A negative result is treated as
			// cancel and returns silently, zero gets a message, and anything above the refundable
			// amount is rejected with a message naming the limit.
			double refundAmount = NumberSelectionDialog2.takeDoubleInput(Messages.getString("RefundDialog.17"), refundableAmount); //$NON-NLS-1$
			if (refundAmount < 0) {
				return;
			}

			if (refundAmount == 0) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("RefundDialog.18")); //$NON-NLS-1$
				return;
			}

			if (refundAmount > refundableAmount) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("RefundDialog.19") + refundableAmount); //$NON-NLS-1$
				return;
			}

			/*
			 * Before state.
			 */
			List<String> oldRefundTransIds = getOldRefundTransactionIds();

			double refundedAmount = 0;

			// Tax is prorated by the share of the paid amount being refunded, e.g. tax total 3.00,
			// paid 60.00, refund 20.00 gives 3 × 20 / 60 = 1.00.
			Double refundTaxAmount = NumberUtil.roundToTwoDigit(totalTransactionTaxAmount * refundAmount / ticket.getPaidAmount());
			// In the final else branch both flags are false, so forceCashRefund is passed as false
			// and giftCardNo is still null.
			if (forceCashRefund) {
				refundedAmount = PosTransactionService.getInstance().refundTicketByCash(ticket, refundAmount, refundTaxAmount, Application.getCurrentUser());
			}
			else if (refundUsingGiftCard) {
				refundedAmount = PosTransactionService.getInstance().refundTicketByGiftCard(ticket, refundAmount, refundTaxAmount, Application.getCurrentUser(), giftCardNo);
			}
			else
				refundedAmount = PosTransactionService.getInstance().refundTicket(ticket, refundAmount, refundTaxAmount, Application.getCurrentUser(), selectedTransactions, forceCashRefund, giftCardNo);

			// Called after every branch, not only the cash one.
			DrawerUtil.kickDrawer();

			/*
			After state.
			*/
			doAfterRefundTask(refundedAmount, oldRefundTransIds);

			// Recalculating makes getDueAmount reflect the refund; a zero due amount closes the
			// dialog, and the caption is refreshed either way.
			ticket.calculatePrice();
			if (NumberUtil.isZero(ticket.getDueAmount())) {
				doOk();
			}

			if (settleTicketProcessor != null) {
				settleTicketProcessor.doInformListenerPaymentUpdate();
			}
			setCaption(Messages.getString("REFUND") + " " + CurrencyUtil.getCurrencySymbol() + getRefundableAmount()); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
			return;
		}
		finally {
			ticket.setShouldUpdateStock(false);
		}
	}

	/**
	 * Returns null when the picker is canceled, when nothing is selected, or when an expired card
	 * is chosen and the user declines to pick again. Accepting re-opens the picker recursively
	 * until a valid card is chosen or the user stops.
	 */
	private String doGetValidGiftCardNo() {
		GiftCardManagementView dialog = new GiftCardManagementView(Application.getPosWindow(), Boolean.FALSE);
		dialog.setTitle(Messages.getString("GiftCard")); //$NON-NLS-1$
		dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.open();
		if (dialog.isCanceled()) {
			return null;
		}

		GiftCard giftCard = dialog.getSelectedGiftCard();
		String giftCardNo = null;
		if (giftCard != null && giftCard.isExpried()) {
			int option = POSMessageDialog.showYesNoQuestionDialog(Messages.getString("RefundDialog.15"), POSConstants.CONFIRM);
			if (option == JOptionPane.YES_OPTION) {
				giftCardNo = doGetValidGiftCardNo();
			}
		}
		else if (giftCard != null) {
			giftCardNo = giftCard.getCardNumber();
		}
		return giftCardNo;
	}

	/**
	 * Snapshot of existing refund transaction ids taken before a refund;
	 * getCurrentRefundTransaction compares against it afterwards to find the newly created one.
	 */
	private List<String> getOldRefundTransactionIds() {
		List<String> oldRefundTransIds = new ArrayList<String>();
		if (ticket.getTransactions() != null && ticket.getTransactions().size() > 0) {
			for (PosTransaction transaction : ticket.getTransactions()) {
				if (transaction instanceof RefundTransaction) {
					oldRefundTransIds.add(transaction.getId());
				}
			}
		}
		return oldRefundTransIds;
	}

	/**
	 * Only a negative due amount is refundable, e.g. -15.25 gives 15.25; zero or a positive due
	 * amount gives 0.
	 */
	private double getRefundableAmount() {
		double refundableAmount = 0.0;

		if (ticket.getDueAmount() >= 0) {
			return 0.0;
		}
		refundableAmount = Math.abs(ticket.getDueAmount());
		return NumberUtil.roundToTwoDigit(refundableAmount);
	}

	/**
	 * Passes every non-refund, non-void transaction with forceCashRefund true; the cash branch of
	 * doRefund does not use that list.
	 */
	private class CashRefundAction extends PosAction {
		public CashRefundAction() {
		}

		@Override
		public void execute() {
			List<PosTransaction> selectedTransactions = new ArrayList<PosTransaction>();
			for (PosTransaction t : ticket.getTransactions()) {
				if (t instanceof RefundTransaction || t instanceof VoidTransaction) {
					continue;
				}

				selectedTransactions.add(t);
			}
			doRefund(selectedTransactions, true);
		}
	}

	/**
	 * The collected transactions serve only as the source of existing gift certificate numbers
	 * offered for reuse.
	 */
	private class GiftCardRefundAction extends PosAction {
		public GiftCardRefundAction() {
		}

		@Override
		public void execute() {
			List<PosTransaction> selectedTransactions = new ArrayList<PosTransaction>();
			for (PosTransaction t : ticket.getTransactions()) {
				if (t instanceof RefundTransaction || t instanceof VoidTransaction) {
					continue;
				}

				selectedTransactions.add(t);
			}
			doRefund(selectedTransactions, false, true);
		}
	}

	/**
	 * Does not go through doRefund: the plugin decides the amount, so there is no amount prompt,
	 * no tax proration and no stock flag.
	 */
	private class MemberAccntRefundAction extends PosAction {
		@Override
		public void execute() {
			try {
				List<PosTransaction> selectedTransactions = new ArrayList<PosTransaction>();
				for (PosTransaction t : ticket.getTransactions()) {
					if (t instanceof RefundTransaction || t instanceof VoidTransaction) {
						continue;
					}

					selectedTransactions.add(t);
				}

				/*
				 * Before Refund
				 */
				List<String> oldRefundTransIds = getOldRefundTransactionIds();

				MemberPaymentPlugin plugin = new MemberPaymentPlugin();

				// The plugin's returned amount is what the after-refund message reports.
				double refundAmount = plugin.doRefund(ticket, selectedTransactions);

				/*
				 * After refund
				 */
				doAfterRefundTask(refundAmount, oldRefundTransIds); // display message

				if (settleTicketProcessor != null) {
					settleTicketProcessor.doInformListenerPaymentUpdate();
				}
				if (NumberUtil.isZero(ticket.getDueAmount())) {
					doOk();
				}
			} catch (PosException e) {
				// A PosException shows only its message, while any other exception is also passed
				// to the error dialog.
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
			} catch (Exception e) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
			}
		}
	}

	/**
	 * When the terminal auto-prints, the new refund receipt prints first. The user is then shown
	 * the amount with a print prompt, and accepting prints again unless no refund transaction was
	 * found or no receipt printer is configured.
	 */
	private void doAfterRefundTask(double refundAmount, List<String> oldRefundTransIds) {
		
		RefundTransaction currentRefundTransaction = getCurrentRefundTransaction(oldRefundTransIds);
		if (currentRefundTransaction != null && DataProvider.get().getCurrentTerminal().isAutoPrintReceipt()) {
			ReceiptPrintService.printRefundTicket(ticket, currentRefundTransaction);
		}
		if (POSMessageDialog.showMessageAndPromtToPrint(POSUtil.getFocusedWindow(), Messages.getString("RefundDialog.0") + CurrencyUtil.getCurrencySymbol() + refundAmount)) {
			if (currentRefundTransaction == null) {
				return;
			}
			if (ReceiptPrintService.hasNoReceiptPrinters()) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("NoPrinterIsConfigured")); //$NON-NLS-1$
				return;
			}
			
			ReceiptPrintService.printRefundTicket(ticket, currentRefundTransaction);
		}
	}

	/**
	 * Returns the first refund transaction whose id is not in the snapshot, or null if the refund
	 * produced none.
	 */
	private RefundTransaction getCurrentRefundTransaction(List<String> oldRefundTransIds) {
		if (ticket.getTransactions() != null && ticket.getTransactions().size() > 0) {
			for (PosTransaction transaction : ticket.getTransactions()) {
				if (transaction instanceof RefundTransaction && !oldRefundTransIds.contains(transaction.getId())) {
					return (RefundTransaction) transaction;
				}
			}
		}
		return null;
	}

	/**
	 * Refunds through the credit book plugin, which determines the amount and records the refund.
	 */
	private class CreditBookRefundAction extends PosAction {

		@Override
		public void execute() {
			try {
				List<PosTransaction> selectedTransactions = new ArrayList<PosTransaction>();
				for (PosTransaction t : ticket.getTransactions()) {
					if (t instanceof RefundTransaction || t instanceof VoidTransaction) {
						continue;
					}
					selectedTransactions.add(t);
				}

				/*
				 * Pre- Refund.
				 */
				List<String> oldRefundTransIds = getOldRefundTransactionIds();
				CreditBookPaymentPlugin creditBookPayment = new CreditBookPaymentPlugin();
				Double refundedAmount = creditBookPayment.doRefund(ticket, selectedTransactions);
				// A null or zero result means nothing was refunded, so the action returns with no
				// message, no notification and no close.
				if (refundedAmount == null || refundedAmount == 0.0)
					return;
				
				/*
				 * Post- Refund.
				 */
				doAfterRefundTask(refundedAmount, oldRefundTransIds);

				if (settleTicketProcessor != null) {
					settleTicketProcessor.doInformListenerPaymentUpdate();
				}
				// Closes the dialog once the credit book refund brings the due amount to zero.
				if (NumberUtil.isZero(ticket.getDueAmount())) {
					doOk();
				}
			} catch (PosException e) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
			} catch (Exception e) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
			}
		}
	}
}
