/*
 * Shows all promotions in a bean-backed table with five columns and reloads the whole list from
 * PromotionDAO after each confirmed edit or delete. Add and Edit both go through edit, which opens
 * the promotion form in a dialog over the back office window; Add passes a new Promotion and Edit
 * passes the selected row.
 */
package com.telvelix.bo.ui.explorer;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.Promotion;
import com.telvelix.model.dao.PromotionDAO;
import com.telvelix.swing.BeanTableModel;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.forms.PromotionForm;
import com.telvelix.util.POSUtil;

/**
 * Lists the promotions that PROMOTION in the payment view pays from; Add and Edit open the
 * promotion form, Delete removes the selected one.
 */
public class PromotionExplorer extends JPanel {
	private final BeanTableModel<Promotion> tableModel = new BeanTableModel<>(Promotion.class, 0);
	private final JTable table = new JTable(tableModel);

	public PromotionExplorer() {
		super(new BorderLayout());
		// Each column pairs a header with the promotion property it shows.
		tableModel.addColumn(POSConstants.NAME, "name"); //$NON-NLS-1$
		tableModel.addColumn("Value", "value"); //$NON-NLS-1$ //$NON-NLS-2$
		tableModel.addColumn("Percentage based", "percentageBased"); //$NON-NLS-1$ //$NON-NLS-2$
		tableModel.addColumn("Active", "active"); //$NON-NLS-1$ //$NON-NLS-2$
		tableModel.addColumn("Order type", "orderType"); //$NON-NLS-1$ //$NON-NLS-2$
		ExplorerButtonPanel buttons = new ExplorerButtonPanel();
		buttons.getAddButton().addActionListener(e -> edit(new Promotion()));
		buttons.getEditButton().addActionListener(e -> edit(getSelectedPromotion()));
		buttons.getDeleteButton().addActionListener(e -> doDelete());
		add(new JScrollPane(table));
		add(buttons, BorderLayout.SOUTH);
		showPromotions();
	}

	private void showPromotions() {
		tableModel.setRows(PromotionDAO.getInstance().findAll());
	}

	private Promotion getSelectedPromotion() {
		int row = table.getSelectedRow();
		// With no selection an error is shown and null returned; edit and doDelete both stop on
		// null.
		if (row < 0) {
			POSMessageDialog.showError(this, Messages.getString("SelectToEdit")); //$NON-NLS-1$
			return null;
		}
		// The view row is converted to the model row so the right promotion is picked if the table
		// is sorted or filtered.
		return tableModel.getRow(table.convertRowIndexToModel(row));
	}

	private void edit(Promotion promotion) {
		if (promotion == null)
			return;
		BeanEditorDialog dialog = new BeanEditorDialog(POSUtil.getBackOfficeWindow(), new PromotionForm(promotion));
		dialog.open();
		if (!dialog.isCanceled())
			showPromotions();
	}

	private void doDelete() {
		Promotion promotion = getSelectedPromotion();
		// Nothing is deleted unless a row is selected and the user answers yes.
		if (promotion == null || POSMessageDialog.showYesNoQuestionDialog(this, POSConstants.CONFIRM_DELETE, POSConstants.DELETE) != JOptionPane.YES_OPTION)
			return;
		PromotionDAO.getInstance().delete(promotion);
		showPromotions();
	}
}
