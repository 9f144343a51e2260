/*
 * Lists the given promotions in a three-column table; the due amount serves only the caption and
 * the PAYS column. OK requires a selected row, and getPromotion() maps that row back to its
 * Promotion.
 */
package com.telvelix.ui.dialog;

import com.telvelix.model.Promotion;
import com.telvelix.swing.ListTableModel;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Lets the cashier pick a promotion, showing what each would pay of the amount due.
 */
public class PromotionSelectionDialog extends OkCancelOptionDialog {
	private final JTable table;
	private final ListTableModel<Promotion> model;

	public PromotionSelectionDialog(List<Promotion> promotions, double dueAmount) {
		// This title goes to the window; the caption set next shows the due amount with the
		// currency symbol.
		super(POSUtil.getFocusedWindow(), "Promotion"); //$NON-NLS-1$
		setCaption("Due " + CurrencyUtil.getCurrencySymbol() + NumberUtil.formatAmount(dueAmount)); //$NON-NLS-1$
		model = new ListTableModel<Promotion>(new String[] { "PROMOTION", "VALUE", "PAYS" }, promotions) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			@Override
			public Object getValueAt(int row, int column) {
				Promotion promotion = getRowData(row);
				// A null value counts as 0, so such a promotion shows a value of 0 and pays 0.
				double value = promotion.getValue() == null ? 0 : promotion.getValue();
				if (column == 0)
					return promotion.getName();
				if (column == 1)
					return promotion.isPercentageBased() ? NumberUtil.formatAmount(value) + "%" : NumberUtil.formatAmount(value); //$NON-NLS-1$
				// PAYS is capped at the due: with a due of 40, a 25% promotion pays 40 × 25 / 100
				// = 10, and a fixed 50 pays min(40, 50) = 40.
				return NumberUtil.formatAmount(Math.min(dueAmount, promotion.isPercentageBased() ? dueAmount * value / 100 : value));
			}
		};
		table = new JTable(model);
		table.setRowHeight(PosUIManager.getSize(40));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPanel().add(new PosScrollPane(table));
	}

	@Override
	public void doOk() {
		if (getPromotion() == null) {
			POSMessageDialog.showMessage(this, "Please select a promotion."); //$NON-NLS-1$
			return;
		}
		setCanceled(false);
		dispose();
	}

	public Promotion getPromotion() {
		int row = table.getSelectedRow();
		// No row sorter is set on the table, so the selected view row is also the model row.
		return row < 0 ? null : model.getRowData(row);
	}
}
