/*
 * Shows a table of pending objects, which are ticket items, gratuities and payments, with a count,
 * and uploads them through PaymentSyncable inside a SyncDialog. The caller's items list is passed
 * to both the table model and the syncable, and updateView() refreshes the table and count from
 * it. After a sync that was not canceled and reported errors, the refused objects are added back
 * to the list and an error box opens; the view is refreshed after every upload attempt.
 */
package com.telvelix.ui.dialog;

import com.ixbedex.salesforce.sync.PaymentSyncable;
import com.ixbedex.salesforce.sync.SyncDialog;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.Gratuity;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.TicketItem;
import com.telvelix.model.User;
import com.telvelix.model.util.DateUtil;
import com.telvelix.swing.ListTableModel;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.ui.PosTableRenderer;
import com.telvelix.ui.TitlePanel;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

/**
 * Lists the ticket items, gratuities and payments not yet in Salesforce and uploads them through
 * PaymentSyncable. After an upload the list keeps only what Salesforce refused.
 */
public class UploadSfTicketsDialog extends POSDialog {
	/**
	 * The caller's list; doUpload() adds refused objects back into this same list.
	 */
	private final List<Object> items;
	private final ItemTableModel tableModel;
	/**
	 * Shows the number of objects in items and is rewritten by each updateView().
	 */
	private final JLabel lblCount = new JLabel();

	public UploadSfTicketsDialog(User user, List<Object> items) {
		super(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.36"), true); //$NON-NLS-1$
		this.items = items;
		setLayout(new BorderLayout());
		TitlePanel titlePanel = new TitlePanel();
		titlePanel.setTitle(Messages.getString("CloudSyncConfigurationView.36")); //$NON-NLS-1$

		tableModel = new ItemTableModel();
		JTable table = new JTable(tableModel);
		table.setDefaultRenderer(Object.class, new PosTableRenderer());
		// Fixed 30-pixel rows, not scaled through PosUIManager.
		table.setRowHeight(30);

		PosButton btnUpload = new PosButton(Messages.getString("CloudSyncConfigurationView.37")); //$NON-NLS-1$
		btnUpload.addActionListener(e -> doUpload());
		PosButton btnClose = new PosButton(POSConstants.CLOSE);
		btnClose.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
		buttonPanel.add(lblCount, "growx"); //$NON-NLS-1$
		buttonPanel.add(btnUpload);
		buttonPanel.add(btnClose);

		add(titlePanel, BorderLayout.NORTH);
		add(new PosScrollPane(table));
		add(buttonPanel, BorderLayout.SOUTH);
		// Called here so the count is filled before the dialog first shows.
		updateView();
	}

	/**
	 * The date form of the dates sent to Salesforce, e.g. 01/05/2024.
	 */
	public static SimpleDateFormat getDateFormat() {
		// A new instance on every call, since SimpleDateFormat is not thread-safe; the month comes
		// before the day.
		return new SimpleDateFormat("MM/dd/yyyy"); //$NON-NLS-1$
	}

	private void doUpload() {
		// Each upload builds a new PaymentSyncable from the current list, so objects added back
		// after an earlier failed upload are sent again.
		PaymentSyncable paymentSyncable = new PaymentSyncable(items);
		SyncDialog syncDialog = new SyncDialog(paymentSyncable);
		// The syncable is linked to the sync dialog before open(); the canceled flag and
		// hasSyncError are read only after open() returns.
		paymentSyncable.setSyncView(syncDialog);
		syncDialog.pack();
		syncDialog.open();
		// A finished upload empties the list; the refused objects come back into it.
		if (!syncDialog.isCanceled() && paymentSyncable.hasSyncError) {
			items.addAll(paymentSyncable.getErrorItems());
			POSMessageDialog.showError(this, Messages.getString("CloudSyncConfigurationView.67")); //$NON-NLS-1$
		}
		// Runs whether the upload succeeded, failed or was canceled, so the table and count match
		// the list.
		updateView();
	}

	private void updateView() {
		tableModel.fireTableDataChanged();
		lblCount.setText(Messages.getString("PaymentSyncable.3") + items.size()); //$NON-NLS-1$
	}

	/**
	 * An inner class, so its constructor can hand the outer items list to ListTableModel.
	 */
	private class ItemTableModel extends ListTableModel<Object> {
		ItemTableModel() {
			super(new String[] { POSConstants.TICKET_LIST_COLUMN_ID, POSConstants.NAME.toUpperCase(), POSConstants.TICKET_LIST_COLUMN_TOTAL,
					POSConstants.TICKET_LIST_COLUMN_CREATE_DATE }, items);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object row = getRowData(rowIndex);
			// Rows are told apart by type; anything neither a TicketItem nor a Gratuity is cast to
			// PosTransaction, and any other type in items throws ClassCastException.
			if (row instanceof TicketItem) {
				TicketItem item = (TicketItem) row;
				return value(columnIndex, item.getTicket().getId(), item.getName(), item.getTotalAmount(), item.getCreateDate());
			}
			if (row instanceof Gratuity) {
				Gratuity gratuity = (Gratuity) row;
				// A gratuity has no name or date of its own, so the name column shows the fixed
				// word Gratuity and the date comes from its ticket.
				return value(columnIndex, gratuity.getTicketId(), "Gratuity", gratuity.getAmount(), gratuity.getTicket().getCreateDate()); //$NON-NLS-1$
			}
			PosTransaction transaction = (PosTransaction) row;
			return value(columnIndex, transaction.getTicketId(), transaction.getPaymentType().getDisplayString(), transaction.getAmount(),
					transaction.getTransactionTime());
		}

		/**
		 * Maps the columns in header order: ticket id, name, total, then create date; any index
		 * from 3 up gets the formatted date, or null when there is none.
		 */
		private Object value(int columnIndex, String ticketId, String name, double amount, Date date) {
			switch (columnIndex) {
				case 0:
					return ticketId;
				case 1:
					return name;
				case 2:
					// Returned as a boxed Double, unformatted, unlike the date.
					return amount;
				default:
					return date == null ? null : DateUtil.formatFullDateAndTimeAsString(date);
			}
		}
	}
}
