/*
 * Table dialog for picking one of a member's credit books, with one row per book showing its name
 * and the member's formatted balance. OK is refused with a message until a row is selected; after
 * that the dialog is marked not canceled and closed. The caller then reads
 * getSelectedCreditBookType, which maps the selected table row back to its CreditBookType.
 */
package com.telvelix.ui.views.payment.creditbook;

import com.telvelix.model.CreditBookType;
import com.telvelix.model.Customer;
import com.telvelix.swing.ListTableModel;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.dialog.OkCancelOptionDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Lets the cashier pick which of the member's credit books pays, showing each one's balance.
 */
public class CreditBookTypesSelectionDialog extends OkCancelOptionDialog {
	private final JTable table;
	private final ListTableModel<CreditBookType> model;

	public CreditBookTypesSelectionDialog(Customer member, List<CreditBookType> creditBookTypes) {
		super(POSUtil.getFocusedWindow(), "Credit book"); //$NON-NLS-1$
		setCaption("Credit books of " + member.getName()); //$NON-NLS-1$
		model = new ListTableModel<CreditBookType>(new String[] { "CREDIT BOOK", "BALANCE" }, creditBookTypes) { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public Object getValueAt(int row, int column) {
				CreditBookType type = getRowData(row);
				// Every column other than 0 is the balance, formatted to two decimals with
				// thousands separators, so 1234.5 shows as 1,234.50.
				return column == 0 ? type.getName() : NumberUtil.formatAmount(type.getMemberBalance());
			}
		};
		table = new JTable(model);
		table.setRowHeight(PosUIManager.getSize(40));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPanel().add(new PosScrollPane(table));
	}

	@Override
	public void doOk() {
		if (getSelectedCreditBookType() == null) {
			POSMessageDialog.showMessage(this, "Please select a credit book."); //$NON-NLS-1$
			return;
		}
		setCanceled(false);
		dispose();
	}

	public CreditBookType getSelectedCreditBookType() {
		int row = table.getSelectedRow();
		// A row of -1 means nothing is selected, and doOk relies on the resulting null to refuse.
		return row < 0 ? null : model.getRowData(row);
	}
}
