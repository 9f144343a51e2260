/*
 * Modal dialog for choosing which of a member's credit books takes a refund. Each book gets one
 * button showing its name and the member's balance in the current currency symbol. Pressing a
 * button records that book, marks the dialog as not canceled and closes it. The caller reads
 * getSelectedCreditBooktype once the dialog has closed. The cancel button only disposes, so the
 * selection stays null and setCanceled(false) is never called.
 */
package com.telvelix.ui.views.payment.creditbook;

import com.telvelix.POSConstants;
import com.telvelix.model.CreditBookType;
import com.telvelix.model.Customer;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * One button per credit book of the member; pressing one picks that book.
 */
public class CBTBtnwiseSelectionDialog extends POSDialog {
	private CreditBookType selectedCreditBookType;

	public CBTBtnwiseSelectionDialog(Customer member, List<CreditBookType> creditBookTypes) {
		super(POSUtil.getFocusedWindow(), "Credit book", true); //$NON-NLS-1$
		TitlePanel titlePanel = new TitlePanel();
		titlePanel.setTitle("Refund to a credit book of " + member.getName()); //$NON-NLS-1$
		add(titlePanel, BorderLayout.NORTH);

		// Three buttons to a row, centered; sg puts every column in one size group, so all buttons
		// share the widest one's width.
		JPanel buttonsPanel = new JPanel(new MigLayout("wrap 3,center", "sg,fill", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (CreditBookType type : creditBookTypes) {
			PosButton button = new PosButton("<html><center>" + type.getName() + "<br><h2>" + CurrencyUtil.getCurrencySymbol() //$NON-NLS-1$ //$NON-NLS-2$
					+ NumberUtil.formatAmount(type.getMemberBalance()) + "</h2></center></html>"); //$NON-NLS-1$
			button.setMinimumSize(PosUIManager.getSize(150, 100));
			button.addActionListener(e -> {
				selectedCreditBookType = type;
				setCanceled(false);
				dispose();
			});
			buttonsPanel.add(button);
		}
		add(new PosScrollPane(buttonsPanel));

		PosButton btnCancel = new PosButton(POSConstants.CANCEL.toUpperCase());
		btnCancel.addActionListener(e -> dispose());
		JPanel footer = new JPanel();
		footer.add(btnCancel);
		add(footer, BorderLayout.SOUTH);
	}

	public CreditBookType getSelectedCreditBooktype() {
		return selectedCreditBookType;
	}
}
