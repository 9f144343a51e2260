/*
 * Builds one read-only text report for a list of tickets. Each ticket gets a header with its id
 * and creation time, the member's name when a customer is set, a line per item, nine total lines,
 * a line per transaction and a dashed separator. Every amount line goes through line(), whose
 * fixed widths only keep the columns aligned because the text area uses a monospaced font. An
 * empty list gives an empty text area.
 */
package com.telvelix.ui.views;

import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.util.NumberUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shows, for each ticket, its items, totals and payments.
 */
public class OrderInfoView extends JPanel {

	public OrderInfoView(List<Ticket> tickets) {
		setLayout(new BorderLayout());
		StringBuilder text = new StringBuilder();
		for (Ticket ticket : tickets) {
			// %tF prints the date as year-month-day, and %<tR reuses the same argument for the
			// 24-hour hour and minute.
			text.append(String.format("Ticket %s%n%tF %<tR%n", ticket.getId(), ticket.getCreateDate()));
			if (ticket.getCustomerId() != null) {
				text.append(String.format("Member: %s %s%n", ticket.getProperty("CUSTOMER_NAME"), ticket.getProperty("CUSTOMER_LAST_NAME")));
			}
			text.append("\n");
			for (TicketItem item : ticket.getTicketItems()) {
				// Voided items stay in the list with their total, marked "(VOID)".
				line(text, NumberUtil.formatAmount(item.getQuantity()) + " x " + item.getName() + (item.isVoided() ? " (VOID)" : ""), item.getTotalAmount());
			}
			text.append("\n");
			line(text, "Subtotal", ticket.getSubtotalAmount());
			line(text, "Discount", ticket.getDiscountAmount());
			line(text, "Tax", ticket.getTaxAmount());
			line(text, "Service Charge", ticket.getServiceCharge());
			line(text, "Gratuity", ticket.getGratuityAmount());
			line(text, "Total", ticket.getTotalAmount());
			line(text, "Paid", ticket.getPaidAmount());
			line(text, "Refund", ticket.getRefundAmount());
			line(text, "Due", ticket.getDueAmount());
			text.append("\nPayments\n");
			for (PosTransaction transaction : ticket.getTransactions()) {
				// Refunds are prefixed with "REFUND"; a transaction with no payment type gets an
				// empty name.
				String name = (transaction instanceof RefundTransaction ? "REFUND " : "")
						+ (transaction.getPaymentType() == null ? "" : transaction.getPaymentType().getDisplayString());
				line(text, name + (transaction.isVoided() ? " (VOID)" : ""), transaction.getAmount());
			}
			text.append("----------------------------------------\n");
		}
		JTextArea textArea = new JTextArea(text.toString());
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		// Moving the caret to 0 makes the scroll pane open at the top of the report instead of the
		// end.
		textArea.setCaretPosition(0);
		add(new PosScrollPane(textArea));
	}

	private static void line(StringBuilder text, String name, double amount) {
		// Pads the name to 30 characters and right-aligns the amount in 10. For example, "Tax" is
		// followed by 27 spaces. Longer names are not cut; they push the amount to the right.
		text.append(String.format("%-30s%10s%n", name, NumberUtil.formatAmount(amount)));
	}
}
