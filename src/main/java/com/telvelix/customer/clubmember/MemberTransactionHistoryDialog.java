/*
 * Shows a club member's transactions, fetched as JSON records through SFUtil, in a table and lets
 * the user act on the matching local tickets. The customer-id constructor loads the full list once
 * into the transactions field. The Open and All toggles then rebuild the table rows from that list
 * without fetching again. Edit, Settle and Info read the selected row or rows, take the
 * POS_Order_Id__c value and load the full ticket through TicketDAO. They then hand it to the order
 * view, the payment view or an info dialog, and Edit closes this dialog after switching views.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.PosException;
import com.telvelix.customer.TransactionListTableModel;
import com.telvelix.main.Application;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.swing.POSToggleButton;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.PosTableRenderer;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.views.OrderInfoDialog;
import com.telvelix.ui.views.OrderInfoView;
import com.telvelix.ui.views.order.OrderView;
import com.telvelix.ui.views.order.RootView;
import com.telvelix.ui.views.payment.PaymentView;
import com.ixbedex.salesforce.sync.SFConnectionException;
import com.ixbedex.salesforce.sync.SFException;
import com.ixbedex.salesforce.sync.SFUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;
import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTransactionHistoryDialog extends POSDialog {
	private JXTable table;
	private TransactionListTableModel tableModel;

	/**
	 * Full fetched list, kept apart from the table rows so the Open filter can be undone by All;
	 * setTickets replaces it.
	 */
	private List<JSONObject> transactions = new ArrayList<>();

	public MemberTransactionHistoryDialog() {
		super(Application.getPosWindow(), true);
		setTitle("Member Transaction History");
		initUI();
	}

	/**
	 * The id is wrapped in single quotes before the lookup, so SFUtil.getMemberTransaction
	 * receives 42 as '42'. The memberSelectionView argument is not used here, and the dialog is
	 * sized to the screen's usable bounds.
	 */
	public MemberTransactionHistoryDialog(String customerId, ClubMemberSelectionView memberSelectionView) {
		setTitle("Member Transaction History");
		initUI();
		customerId = "'" + customerId + "'";
		setTickets(customerId);
		setSize(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize());
	}

	@Override
	protected void initUI() {
		// Row 1 takes the table panel and row 2 the footer, matching the cell constraints given
		// further down.
		getContentPane().setLayout(new MigLayout("ins 0 30 0 30", "[549px,grow]", "[300px,grow][][shrink 0,fill][grow][grow]"));

		JPanel contentPanel = new JPanel(new BorderLayout());

		tableModel = new TransactionListTableModel();

		table = new JXTable();
		table.setModel(tableModel);
		table.setFocusable(false);
		table.setRowHeight(60);
		table.setDefaultRenderer(Object.class, new PosTableRenderer());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(60, 60));
		scrollPane.setFocusable(false);
		scrollPane.setViewportView(table);

		JPanel headerPanel = new JPanel(new MigLayout("ins 10 0 10 0", "sg,fill", ""));

		POSToggleButton btnOpen = new POSToggleButton("Open");
		POSToggleButton btnAll = new POSToggleButton("All");

		// All starts selected because the table is first filled with every transaction.
		btnAll.setSelected(true);

		btnAll.setPreferredSize(new Dimension(100, 0));
		ButtonGroup group = new ButtonGroup();
		group.add(btnOpen);
		group.add(btnAll);
		headerPanel.add(btnOpen, "grow");
		headerPanel.add(btnAll, "grow");

		btnOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Keeps every transaction whose Status__c text is anything other than Paid, so a
				// record with any other status stays. Each click filters the full list again.
				List<JSONObject> openTransactions = new ArrayList<JSONObject>();
				for (JSONObject transaction : transactions) {
					Object status = transaction.get("Status__c");
					if (status.toString().equals("Paid")) {
						continue;
					}
					openTransactions.add(transaction);
				}
				tableModel.setRows(openTransactions);
			}
		});

		btnAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new list is passed, so the model never holds the transactions field itself.
				List<JSONObject> allTransactions = new ArrayList<JSONObject>();
				allTransactions.addAll(transactions);
				tableModel.setRows(allTransactions);

			}
		});

		contentPanel.add(headerPanel, BorderLayout.NORTH);
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		getContentPane().add(contentPanel, "cell 0 1,grow, gapright 2px");

		JPanel footerPanel = new JPanel(new MigLayout("al center center,insets 0", "sg,fill", ""));
		PosButton btnEdit = new PosButton("Edit");
		PosButton btnSettle = new PosButton("Settle");
		PosButton btnInfo = new PosButton("Info");
		PosButton btnClose = new PosButton("CLOSE");
		btnEdit.setPreferredSize(new Dimension(100, 0));
		footerPanel.add(btnEdit, "grow");
		footerPanel.add(btnSettle, "grow");
		footerPanel.add(btnInfo, "grow");
		footerPanel.add(btnClose, "grow");

		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				doEditTicket();
			}
		});

		btnSettle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				JSONObject selectedTransaction = getSelectedTransaction();
				if (selectedTransaction == null) {
					return;
				}

				Object ticketId = selectedTransaction.get("POS_Order_Id__c");

				// In org.json, JSONObject.NULL equals null, so this check catches a JSON null
				// order id.
				if (ticketId.equals(null)) {
					POSMessageDialog.showMessage("Ticket Number is empty");
				}
				else {
					Ticket ticket = TicketDAO.getInstance().loadFullTicket(ticketId.toString());
					doSetteleTicket(ticket);
				}
			}
		});

		btnInfo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Ticket> ticketList = new ArrayList<>();
				// Info uses every selected row, while Edit and Settle use only the lead selection.
				List<JSONObject> selectedTransactions = getSelectedTicketObjects();
				if (selectedTransactions.isEmpty()) {
					POSMessageDialog.showMessage("Select a ticket first");
					return;
				}

				for (JSONObject jsonObject : selectedTransactions) {
					Object ticketId = jsonObject.get("POS_Order_Id__c");
					// Rows with a JSON null id and tickets not found locally are skipped; the user
					// is told only when none remain.
					if (!ticketId.equals(null)) {
						Ticket ticket = TicketDAO.getInstance().loadFullTicket(ticketId.toString());
						if (ticket != null) {
							ticketList.add(ticket);
						}
					}
				}
				if (ticketList.isEmpty()) {
					POSMessageDialog.showMessage("Ticket not found");
					return;
				}

				try {
					OrderInfoView view = new OrderInfoView(ticketList);
					OrderInfoDialog dialog = new OrderInfoDialog(view);
					dialog.setSize(400, 600);
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setLocationRelativeTo(Application.getPosWindow());
					dialog.setVisible(true);
				} catch (Exception ex) {
					POSMessageDialog.showError(ex.getMessage());
				}
			}
		});

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setCanceled(true);
				dispose();
			}
		});
		getContentPane().add(footerPanel, "cell 0 2,grow, gapright 2px");
	}

	/**
	 * A null ticket means TicketDAO found nothing for the order id, so the payment view is not
	 * opened.
	 */
	private void doSetteleTicket(Ticket ticket) {
		if (ticket == null) {
			POSMessageDialog.showMessage("Ticket not found");
			return;
		}
		new PaymentView(this, ticket).open();
		// the order view showing this ticket shows it as it now stands
		Ticket current = OrderView.getInstance().getCurrentTicket();
		if (current != null && ticket.getId().equals(current.getId()))
			OrderView.getInstance().setCurrentTicket(ticket);
	}

	private void doEditTicket() {
		try {

			Ticket ticket = null;

			JSONObject selectedTransaction = getSelectedTransaction();
			if (selectedTransaction == null) {
				return;
			}

			Object ticketId = selectedTransaction.get("POS_Order_Id__c");

			if (ticketId.equals(null)) {
				POSMessageDialog.showMessage("Ticket Number is empty");
			}
			else {
				ticket = TicketDAO.getInstance().loadFullTicket(ticketId.toString());
				editTicket(ticket);
			}

		} catch (PosException e) {
			POSMessageDialog.showError(this, e.getMessage());
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	/**
	 * Converts the view index to a model index because the table may be sorted. When nothing is
	 * selected it shows a prompt and returns null, so callers only need a null check.
	 */
	private JSONObject getSelectedTransaction() {
		int selectedRow = table.getSelectedRow();

		if (selectedRow == -1) {
			POSMessageDialog.showMessage("Select a ticket first");
			return null;
		}
		return tableModel.getRowData(table.convertRowIndexToModel(selectedRow));
	}

	/**
	 * Only an unpaid ticket can be edited. It becomes the order view's current ticket, the root
	 * view switches to the order view, and this dialog closes as canceled.
	 */
	private void editTicket(Ticket ticket) {
		if (ticket == null) {
			POSMessageDialog.showMessage("Ticket not found");
			return;
		}
		if (ticket.isPaid()) {
			POSMessageDialog.showMessage(this, "Paid ticket cannot be edited");
			return;
		}
		OrderView.getInstance().setCurrentTicket(ticket);
		RootView.getInstance().showView(OrderView.VIEW_NAME);
		closeAll();
	}

	public void closeAll() {
		setCanceled(true);
		dispose();
	}

	/**
	 * Returns the selected rows in selection order, each mapped from view to model index; the list
	 * is empty when nothing is selected.
	 */
	public List<JSONObject> getSelectedTicketObjects() {
		int[] selectedRows = table.getSelectedRows();
		ArrayList<JSONObject> ticketObjs = new ArrayList<JSONObject>(selectedRows.length);
		for (int i = 0; i < selectedRows.length; i++) {
			JSONObject ticketObj = tableModel.getRowData(table.convertRowIndexToModel(selectedRows[i]));
			ticketObjs.add(ticketObj);
		}
		return ticketObjs;
	}

	/**
	 * On a fetch error the returned list is empty, so the table is cleared rather than left
	 * showing old rows.
	 */
	private void setTickets(String customerId) {
		transactions.clear();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		transactions = getAllTransaction("",customerId);
		rows.addAll(transactions);
		tableModel.setRows(rows);
	}

	/**
	 * Adds each non-null array entry as a JSONObject. On SFConnectionException or SFException it
	 * shows the error and returns whatever was collected before the failure, so callers never get
	 * null.
	 */
	private List<JSONObject> getAllTransaction(String name, String customerId) {
		List<JSONObject> transactionList = new ArrayList<JSONObject>();
		try {
			JSONArray transactionArray = SFUtil.getMemberTransaction(name, customerId);

			for (int i = 0; i < transactionArray.length(); i++) {
				Object entry = transactionArray.get(i);
				if (entry != null) {
					transactionList.add((JSONObject) entry);
				}
			}
		} catch (SFConnectionException | SFException e) {
			POSMessageDialog.showError(this, e.getMessage());
		}
		return transactionList;
	}

}
