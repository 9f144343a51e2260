/*
 * Singleton panel, shown under ORDER_VIEW, that holds the one current ticket every button acts on.
 * Actions change the ticket through OrderController or dialogs and then call updateView, which
 * reloads the item table and rebuilds the header and totals. OrderController.saveOrder also calls
 * updateView when the saved ticket is the current one, so saves made elsewhere show here. The
 * buttons stack in one column at the right, and the public addButton lets other code add more.
 */
package com.telvelix.ui.views.order;

import com.telvelix.customer.clubmember.ClubMemberSelectionDialog;
import com.telvelix.customer.clubmember.MemberHistoryDialog;
import com.telvelix.customer.clubmember.MemberTransactionHistoryDialog;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.model.util.TicketUtil;
import com.telvelix.swing.ListTableModel;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.ui.dialog.GlobalInputDialog;
import com.telvelix.ui.dialog.NumberSelectionDialog2;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.dialog.RefundDialog;
import com.telvelix.ui.dialog.ValueSelectionDialog;
import com.telvelix.ui.views.payment.PaymentView;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.jdesktop.swingx.JXTable;

/**
 * The current ticket's items and totals, with the actions on it.
 */
public class OrderView extends ViewPanel {
	public static final String VIEW_NAME = "ORDER_VIEW";
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static OrderView instance;

	/**
	 * Null means no ticket; updateView and each action check for it or create a ticket first.
	 */
	private Ticket currentTicket;
	private final JLabel lblTicket = new JLabel();
	private final JLabel lblTotals = new JLabel();
	/**
	 * "wrap 1" gives one button per row, and "[fill,grow]" makes every button the full column
	 * width.
	 */
	private final JPanel buttonPanel = new JPanel(new MigLayout("wrap 1, ins 0", "[fill,grow]"));
	private final ListTableModel<TicketItem> itemModel = new ListTableModel<TicketItem>(new String[] { "ITEM", "QTY", "PRICE", "TAX", "TOTAL", "" }) {
		@Override
		public Object getValueAt(int row, int column) {
			TicketItem item = getRowData(row);
			switch (column) {
				case 0:
					return item.getName();
				case 1:
					return NumberUtil.formatAmount(item.getQuantity());
				case 2:
					return NumberUtil.formatAmount(item.getUnitPrice());
				case 3:
					return NumberUtil.formatAmount(item.getTaxAmount());
				case 4:
					return NumberUtil.formatAmount(item.getTotalAmount());
				default:
					// The status column shows RETURNED before VOID, because doVoidItem marks a
					// returned item as voided as well.
					return item.isReturned() ? "RETURNED" : item.isVoided() ? "VOID" : "";
			}
		}
	};
	/**
	 * The table can be sorted, so doVoidItem converts the selected row back to a model row.
	 */
	private final JXTable itemTable = new JXTable(itemModel);

	private OrderView() {
		setLayout(new BorderLayout(5, 5));
		setBorder(new EmptyBorder(10, 10, 10, 10));
		lblTicket.setFont(lblTicket.getFont().deriveFont(Font.BOLD, 16f));
		add(lblTicket, BorderLayout.NORTH);
		itemTable.setRowHeight(40);
		itemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new PosScrollPane(itemTable));

		lblTotals.setFont(lblTotals.getFont().deriveFont(14f));
		JPanel eastPanel = new JPanel(new BorderLayout(5, 10));
		eastPanel.add(lblTotals, BorderLayout.NORTH);
		eastPanel.add(buttonPanel);
		add(eastPanel, BorderLayout.EAST);
		addButton("NEW TICKET", e -> doNewTicket());
		addButton("ADD ITEM", e -> doAddItem());
		addButton("CUSTOMER", e -> doSetCustomer());
		// PaymentView is built as a modal dialog, so updateView here shows the ticket after
		// payment.
		addButton("PAY", e -> {
			if (currentTicket != null)
				new PaymentView(POSUtil.getFocusedWindow(), currentTicket).open();
			updateView();
		});
		addButton("VOID ITEM", e -> doVoidItem());
		addButton("REFUND", e -> {
			// Refunds are offered only when the amount due is negative, meaning the ticket is
			// overpaid; for example, total 8 and paid 10 gives a due of -2.
			if (currentTicket == null || currentTicket.getDueAmount() >= 0)
				POSMessageDialog.showMessage("The ticket is not overpaid.");
			else
				new RefundDialog(POSUtil.getFocusedWindow(), currentTicket).open();
			updateView();
		});
		addButton("VOID PAYMENT", e -> {
			if (currentTicket != null)
				PaymentView.doVoidPayment(currentTicket);
			updateView();
		});
		addButton("MEMBER HISTORY", e -> {
			// checkMember rules out a missing ticket or member before the customer id is read.
			if (checkMember())
				new MemberHistoryDialog(currentTicket.getCustomerId()).open();
		});
		addButton("MEMBER TRANSACTIONS", e -> {
			if (checkMember())
				new MemberTransactionHistoryDialog(currentTicket.getCustomerId(), null).open();
		});
		updateView();
	}

	public static OrderView getInstance() {
		if (instance == null) {
			instance = new OrderView();
		}
		return instance;
	}

	@Override
	public String getViewName() {
		return VIEW_NAME;
	}

	public Ticket getCurrentTicket() {
		return currentTicket;
	}

	public void setCurrentTicket(Ticket ticket) {
		currentTicket = ticket;
		updateView();
	}

	public void addButton(JButton button) {
		buttonPanel.add(button, "h 50!");
	}

	private void addButton(String text, ActionListener listener) {
		PosButton button = new PosButton(text);
		button.addActionListener(listener);
		addButton(button);
	}

	public void updateView() {
		Ticket ticket = currentTicket;
		// With no ticket the table gets an empty list, so items from an earlier ticket are
		// cleared.
		itemModel.setRows(ticket == null ? new ArrayList<>() : ticket.getTicketItems());
		if (ticket == null) {
			lblTicket.setText("No ticket");
			lblTotals.setText("");
			return;
		}
		String member = ticket.getCustomerId() == null ? "" : "   Member: " + StringUtils.defaultString(ticket.getProperty("CUSTOMER_NAME")) + " " + StringUtils.defaultString(ticket.getProperty("CUSTOMER_LAST_NAME"));
		// The header shows "(new)" until the ticket has an id, then the member name, with CLOSED
		// taking precedence over PAID.
		lblTicket.setText("Ticket " + StringUtils.defaultString(ticket.getId(), "(new)") + member + (ticket.isClosed() ? "   CLOSED" : ticket.isPaid() ? "   PAID" : ""));
		// The names and amounts are parallel arrays and must keep the same order and length.
		String[] names = { "Subtotal", "Discount", "Tax", "Service Charge", "Gratuity", "Total", "Paid", "Refund", "Due" };
		double[] amounts = { ticket.getSubtotalAmount(), ticket.getDiscountAmount(), ticket.getTaxAmount(), ticket.getServiceCharge(), ticket.getGratuityAmount(),
				ticket.getTotalAmount(), ticket.getPaidAmount(), ticket.getRefundAmount(), ticket.getDueAmount() };
		// HTML lets the single JLabel show the totals as a two-column table.
		StringBuilder totals = new StringBuilder("<html><table>");
		for (int i = 0; i < names.length; i++) {
			totals.append("<tr><td>").append(names[i]).append("</td><td align=right>").append(NumberUtil.formatAmount(amounts[i])).append("</td></tr>");
		}
		lblTotals.setText(totals.append("</table></html>").toString());
	}

	private void doNewTicket() {
		Ticket ticket = new Ticket(true);
		// A new ticket takes the first configured order type, so at least one must exist.
		ticket.setOrderType(DataProvider.get().getOrderTypes().get(0));
		setCurrentTicket(ticket);
	}

	private void doAddItem() {
		try {
			if (currentTicket == null) {
				doNewTicket();
			}
			if (currentTicket.isClosed()) {
				POSMessageDialog.showMessage("The ticket is closed. Start a new ticket.");
				return;
			}
			List<MenuItem> menuItems;
			// Try-with-resources closes the session even when the query fails.
			try (Session session = MenuItemDAO.getInstance().createNewSession()) {
				// Only visible items are offered; this is the Active box in MenuItemForm.
				menuItems = session.createQuery("from MenuItem where visible = true order by name", MenuItem.class).list();
			}
			List<String> names = new ArrayList<>();
			for (MenuItem menuItem : menuItems) {
				// The labels are built in the same order as menuItems, so indexOf below maps the
				// chosen label back to its item. Equal labels map to the first of them.
				names.add(menuItem.getName() + "   " + NumberUtil.formatAmount(menuItem.getPrice()));
			}
			ValueSelectionDialog dialog = new ValueSelectionDialog("Add Item", "Select an item", names);
			dialog.setSize(500, 600);
			dialog.open();
			if (dialog.isCanceled())
				return;
			// The quantity defaults to 1; zero or a negative value ends without adding anything.
			double quantity = NumberSelectionDialog2.takeDoubleInput("Quantity", 1);
			if (quantity <= 0)
				return;
			OrderController.addMenuItem(currentTicket, menuItems.get(names.indexOf(dialog.getSelectedValue())), quantity);
			OrderController.saveOrder(currentTicket);
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	private void doSetCustomer() {
		if (currentTicket == null) {
			doNewTicket();
		}
		ClubMemberSelectionDialog dialog = ClubMemberSelectionDialog.getInstance();
		// The member dialog is a shared instance, so canceled is reset to true first; otherwise a
		// pick left over from an earlier use would count as a choice.
		dialog.setCanceled(true);
		dialog.openFullScreen();
		if (dialog.isCanceled())
			return;
		TicketUtil.setCustomer(currentTicket, dialog.getSelectedMember());
		OrderController.saveOrder(currentTicket);
	}

	/**
	 * Voids the selected item for a reason; an item already paid for is also returned, which
	 * leaves the ticket overpaid and puts the item back into stock.
	 */
	private void doVoidItem() {
		int row = itemTable.getSelectedRow();
		if (row == -1) {
			POSMessageDialog.showMessage("Select an item first");
			return;
		}
		// The row is converted because JXTable sorting can reorder the view.
		TicketItem item = itemModel.getRowData(itemTable.convertRowIndexToModel(row));
		if (item.isVoided()) {
			POSMessageDialog.showMessage("The item is already voided.");
			return;
		}
		GlobalInputDialog dialog = new GlobalInputDialog(POSUtil.getFocusedWindow());
		dialog.setCaption("Void reason");
		dialog.open();
		if (dialog.isCanceled())
			return;
		if (StringUtils.isBlank(dialog.getInput())) {
			POSMessageDialog.showError("Please enter a reason.");
			return;
		}
		item.setVoided(true);
		item.setVoidReason(dialog.getInput().trim());
		// An item counts as returned only when the ticket has some payment; with nothing paid, it
		// is only voided.
		item.setReturned(currentTicket.getPaidAmount() > 0);
		try {
			// Stock updating is switched on just for this save and switched off in finally, so
			// later saves leave stock alone even if this one throws.
			currentTicket.setShouldUpdateStock(true);
			OrderController.saveOrder(currentTicket);
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		} finally {
			currentTicket.setShouldUpdateStock(false);
		}
	}

	private boolean checkMember() {
		if (currentTicket == null || currentTicket.getCustomerId() == null) {
			POSMessageDialog.showMessage("The ticket has no member.");
			return false;
		}
		return true;
	}
}
