/*
 * Lists one member's tickets in a single-selection table, newest first. The tickets are loaded
 * once in the constructor, where they are the tickets whose customerId equals the given id. Each
 * column is computed from the Ticket each time a cell is drawn. REORDER copies the selected
 * ticket's live items onto a ticket, saves it, shows it in the order view and disposes the
 * enclosing window. It sets ticketReordered so that a caller can tell, once the window has closed,
 * whether a reorder happened.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.POSConstants;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.ListTableModel;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.views.order.OrderController;
import com.telvelix.ui.views.order.OrderView;
import com.telvelix.ui.views.order.RootView;
import com.telvelix.util.NumberUtil;

import java.awt.BorderLayout;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.hibernate.Session;
import org.jdesktop.swingx.JXTable;

/**
 * A member's tickets, newest first. REORDER puts a new ticket with the same items into the order
 * view and closes the window this view is in.
 */
public class MemberHistoryView extends JPanel {
	/**
	 * Starts false and becomes true only after a reorder has been saved and shown; it is never
	 * reset.
	 */
	private boolean ticketReordered;
	/**
	 * Columns 0 to 5 are handled by the switch; any other index, here only STATUS, falls to the
	 * default branch.
	 */
	private final ListTableModel<Ticket> tableModel = new ListTableModel<Ticket>(new String[] { "ID", "CREATED", "ITEMS", "TOTAL", "PAID", "DUE", "STATUS" }) {
		@Override
		public Object getValueAt(int row, int column) {
			Ticket ticket = getRowData(row);
			switch (column) {
				case 0:
					return ticket.getId();
				case 1:
					// Year-month-day followed by hours:minutes; %< reuses the same date argument
					// for the second part.
					return String.format("%tF %<tR", ticket.getCreateDate());
				case 2:
					// Item names joined with ", "; a ticket with no items shows an empty cell.
					return ticket.getTicketItems().stream().map(TicketItem::getName).collect(Collectors.joining(", "));
				case 3:
					return NumberUtil.formatAmount(ticket.getTotalAmount());
				case 4:
					return NumberUtil.formatAmount(ticket.getPaidAmount());
				case 5:
					return NumberUtil.formatAmount(ticket.getDueAmount());
				default:
					return ticket.isClosed() ? "CLOSED" : "OPEN";
			}
		}
	};
	private final JXTable table = new JXTable(tableModel);

	public MemberHistoryView(String memberId) {
		setLayout(new BorderLayout(5, 5));
		table.setRowHeight(40);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new PosScrollPane(table));
		// The session is closed when the block ends, after list() has fetched the rows; the table
		// is not refreshed afterwards.
		try (Session session = TicketDAO.getInstance().createNewSession()) {
			tableModel.setRows(session.createQuery("from Ticket where customerId = :customerId order by createDate desc", Ticket.class)
					.setParameter("customerId", memberId).list());
		}

		PosButton btnReorder = new PosButton("REORDER");
		btnReorder.addActionListener(e -> doReorder());
		PosButton btnClose = new PosButton(POSConstants.CLOSE.toUpperCase());
		// Disposes the whole window that holds this panel, not just the panel.
		btnClose.addActionListener(e -> SwingUtilities.getWindowAncestor(this).dispose());
		JPanel footerPanel = new JPanel();
		footerPanel.add(btnReorder);
		footerPanel.add(btnClose);
		add(footerPanel, BorderLayout.SOUTH);
	}

	/**
	 * The new ticket is the one waiting to be created when there is one, otherwise a new ticket for
	 * the same member; it gets the old ticket's items that are not voided, at today's prices.
	 */
	private void doReorder() {
		// getSelectedRow returns -1 when no row is selected.
		int row = table.getSelectedRow();
		if (row == -1) {
			POSMessageDialog.showMessage("Select a ticket first");
			return;
		}
		try {
			// The view row is converted to a model row because the JXTable can sort the view, so
			// the two indexes may differ.
			Ticket oldTicket = tableModel.getRowData(table.convertRowIndexToModel(row));
			// A ticket that is still waiting to be created is used when there is one; only a new
			// ticket gets the old ticket's customer here.
			Ticket ticket = DataProvider.get().getTicketToBeCreated();
			if (ticket == null) {
				ticket = new Ticket(true);
				ticket.setCustomer(oldTicket.getCustomer());
			}
			// The old order type is copied only when the ticket has none, so a ticket that is
			// still waiting keeps its own type.
			if (ticket.getOrderType() == null) {
				ticket.setOrderType(oldTicket.getOrderType());
			}
			for (TicketItem item : oldTicket.getTicketItems()) {
				MenuItem menuItem = item.getMenuItem();
				// Voided items and items with no menu item are skipped, and each remaining item is
				// added with its old quantity.
				if (!item.isVoided() && menuItem != null) {
					OrderController.addMenuItem(ticket, menuItem, item.getQuantity());
				}
			}
			// The ticket is saved before the order view shows it.
			OrderController.saveOrder(ticket);
			OrderView.getInstance().setCurrentTicket(ticket);
			RootView.getInstance().showView(OrderView.VIEW_NAME);
			// Set before dispose, so code that waits on the window sees true once it closes.
			ticketReordered = true;
			SwingUtilities.getWindowAncestor(this).dispose();
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	public boolean isTicketReordered() {
		return ticketReordered;
	}
}
