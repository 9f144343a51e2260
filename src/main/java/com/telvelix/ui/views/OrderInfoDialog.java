/*
 * Shows a given OrderInfoView above a footer with one close button, which disposes the dialog.
 */
package com.telvelix.ui.views;

import com.telvelix.POSConstants;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.dialog.POSDialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Modal dialog around an OrderInfoView.
 */
public class OrderInfoDialog extends POSDialog {

	public OrderInfoDialog(OrderInfoView view) {
		setTitle("Order Info");
		setLayout(new BorderLayout(5, 5));
		add(view);
		PosButton btnClose = new PosButton(POSConstants.CLOSE.toUpperCase());
		btnClose.addActionListener(e -> dispose());
		JPanel footerPanel = new JPanel();
		footerPanel.add(btnClose);
		add(footerPanel, BorderLayout.SOUTH);
	}
}
