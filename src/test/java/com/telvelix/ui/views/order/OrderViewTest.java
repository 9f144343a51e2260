/*
 * Drives the VOID ITEM button of OrderView on a ticket that is paid in full, checking the prompts,
 * the rule on reasons and the saved result.
 */
package com.telvelix.ui.views.order;

import static com.telvelix.ui.views.payment.PaymentViewTest.answerWith;
import static com.telvelix.ui.views.payment.PaymentViewTest.click;
import static com.telvelix.ui.views.payment.PaymentViewTest.onEdt;
import static com.telvelix.ui.views.payment.PaymentViewTest.ticket;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.TestSupport;
import com.telvelix.model.PaymentType;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.ui.dialog.GlobalInputDialog;
import com.telvelix.ui.views.payment.SettleTicketProcessor;

class OrderViewTest {

	@BeforeAll
	static void start() {
		TestSupport.start();
	}

	@Test
	void voidItemAsksAReasonAndLeavesAPaidTicketOverpaid() throws Exception {
		Ticket ticket = ticket(50, null);
		new SettleTicketProcessor(ticket).settleTicket(PaymentType.CASH.createTransaction(ticket, 50), null);
		OrderView view = OrderView.getInstance();
		onEdt(() -> view.setCurrentTicket(ticket));
		// With no row selected, the button only shows a message.
		assertEquals("Select an item first", TestSupport.runAndAnswer(click(view, "VOID ITEM"), JOptionPane.OK_OPTION));

		// Assumes the view's second child is the scroll pane that holds the item table.
		JTable items = (JTable) ((JScrollPane) view.getComponent(1)).getViewport().getView();
		onEdt(() -> items.setRowSelectionInterval(0, 0));
		// Posted later because the click opens a modal input dialog that answerWith has to fill.
		SwingUtilities.invokeLater(click(view, "VOID ITEM"));
		// A blank reason is refused and the item stays unvoided.
		assertEquals("Please enter a reason.", TestSupport.runAndAnswer(answerWith(GlobalInputDialog.class, " "), JOptionPane.OK_OPTION));
		assertFalse(ticket.getTicketItems().get(0).isVoided());

		SwingUtilities.invokeLater(click(view, "VOID ITEM"));
		onEdt(answerWith(GlobalInputDialog.class, "Spilled"));
		TicketItem item = TicketDAO.getInstance().get(ticket.getId()).getTicketItems().get(0);
		assertTrue(item.isVoided() && item.isReturned());
		assertEquals("Spilled", item.getVoidReason());
		// With 50 paid and nothing left to charge, the due becomes -50, and column 5 of the table
		// shows the returned state.
		assertEquals(-50, TicketDAO.getInstance().get(ticket.getId()).getDueAmount(), 0.001);
		assertEquals("RETURNED", items.getValueAt(0, 5));
	}
}
