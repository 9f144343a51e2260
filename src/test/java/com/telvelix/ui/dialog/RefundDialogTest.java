/*
 * Refunds overpaid tickets through RefundDialog using the PaymentViewTest helpers. Each test pays
 * a saved ticket, voids its only item so the whole payment becomes overpaid, opens the dialog and
 * refunds through a payment button. It then checks the due amount, the stored transactions, the
 * paying card's balance and when the dialog closes.
 */
package com.telvelix.ui.dialog;

import static com.telvelix.ui.views.payment.PaymentViewTest.answerWith;
import static com.telvelix.ui.views.payment.PaymentViewTest.click;
import static com.telvelix.ui.views.payment.PaymentViewTest.onEdt;
import static com.telvelix.ui.views.payment.PaymentViewTest.openRefund;
import static com.telvelix.ui.views.payment.PaymentViewTest.refund;
import static com.telvelix.ui.views.payment.PaymentViewTest.ticket;
import static com.telvelix.ui.views.payment.PaymentViewTest.voidItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.Messages;
import com.telvelix.TestSupport;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.GiftCardDAO;
import com.telvelix.model.dao.PosTransactionDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.ui.views.payment.PaymentViewTest;
import com.telvelix.ui.views.payment.PosGiftCardProcessor;
import com.telvelix.ui.views.payment.SettleTicketProcessor;
import com.telvelix.util.CurrencyUtil;

class RefundDialogTest {

	@BeforeAll
	static void start() {
		TestSupport.start();
	}

	@Test
	void cashRefundClosesTheDialogOnceNothingIsOverpaid() throws Exception {
		Ticket ticket = ticket(50, null);
		new SettleTicketProcessor(ticket).settleTicket(PaymentType.CASH.createTransaction(ticket, 50), null);
		voidItem(ticket);
		RefundDialog dialog = openRefund(ticket);

		// A partial refund reports its amount; refunding 20 of the 50 overpaid leaves the due at
		// -30 and the dialog open.
		assertEquals(Messages.getString("RefundDialog.0") + CurrencyUtil.getCurrencySymbol() + 20.0, refund(dialog, "CASH", "20"));
		assertTrue(dialog.isShowing());
		assertEquals(-30, ticket.getDueAmount(), 0.001);
		// The remaining 30 brings the due to 0, which closes the dialog.
		refund(dialog, "CASH", "30");
		assertFalse(dialog.isShowing());
		assertEquals(0, ticket.getDueAmount(), 0.001);

		double refunded = 0;
		// Reloads the ticket so that only the refunds that were saved are summed.
		for (PosTransaction t : TicketDAO.getInstance().get(ticket.getId()).getTransactions()) {
			if (t instanceof RefundTransaction) {
				assertEquals(PaymentType.CASH, t.getPaymentType());
				refunded += t.getAmount();
			}
		}
		assertEquals(50, refunded, 0.001);
	}

	@Test
	void cardRefundIsRecordedOnTheCardPaymentAndNotRepeated() throws Exception {
		Ticket ticket = ticket(50, null);
		SettleTicketProcessor processor = new SettleTicketProcessor(ticket);
		PosTransaction card = PaymentType.CREDIT_CARD.createTransaction(ticket, 30);
		processor.settleTicket(card, null);
		// Paid 30 by card and 20 in cash, so after the void all 50 is overpaid.
		processor.settleTicket(PaymentType.CASH.createTransaction(ticket, 20), null);
		voidItem(ticket);
		RefundDialog dialog = openRefund(ticket);

		refund(dialog, "CREDIT CARD", "30");
		PosTransaction saved = PosTransactionDAO.getInstance().get(card.getId());
		// The refund is stored on the card transaction itself as REFUNDED_AMOUNT, while the 20
		// paid in cash stays overpaid.
		assertEquals(30, Double.parseDouble(saved.getProperty("REFUNDED_AMOUNT")), 0.001);
		assertTrue(saved.isRefunded());
		assertEquals(-20, ticket.getDueAmount(), 0.001);

		// A second card refund is refused with a message, and cancelling the dialog leaves the due
		// at -20.
		assertEquals("Transaction already refunded.", TestSupport.runAndAnswer(click(dialog, "CREDIT CARD"), JOptionPane.OK_OPTION));
		onEdt(dialog::doCancel);
		assertEquals(-20, ticket.getDueAmount(), 0.001);
	}

	@Test
	void giftCardRefundGoesBackOntoThePayingCard() throws Exception {
		PaymentViewTest.giftCard("GC-R1", 50, null);
		Ticket ticket = ticket(40, null);
		// Paying 40 from the card that holds 50 leaves 10 on it.
		new PosGiftCardProcessor().pay(ticket, "GC-R1", 40, new SettleTicketProcessor(ticket));
		voidItem(ticket);
		RefundDialog dialog = openRefund(ticket);

		// Posted with invokeLater because the click opens modal dialogs. The first is a yes/no
		// question answered with YES, and then the amount dialog gets 40.
		SwingUtilities.invokeLater(click(dialog, Messages.getString("GIFT_CARD")));
		assertEquals(Messages.getString("RefundDialog.7"), TestSupport.runAndAnswer(() -> {
		}, JOptionPane.YES_OPTION));
		TestSupport.runAndAnswer(answerWith(NumberSelectionDialog2.class, "40"), "OK");
		// Waits for the events queued after OK before the balance is read.
		onEdt(() -> {
		});
		// The 10 left plus the 40 refunded gives 50.
		assertEquals(50, GiftCardDAO.getInstance().get("GC-R1").getBalance(), 0.001);
		assertFalse(dialog.isShowing());
	}
}
