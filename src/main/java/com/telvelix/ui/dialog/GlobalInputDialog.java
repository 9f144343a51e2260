/*
 * Asks for one line of text: Enter in the field or OK closes the dialog as not canceled, and the
 * caller reads getInput() afterwards.
 */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JTextField;

/**
 * Asks for one line of text.
 */
public class GlobalInputDialog extends OkCancelOptionDialog {
	private final JTextField tfInput = new JTextField(25);

	public GlobalInputDialog(Window parent) {
		super(parent, "");
		tfInput.addActionListener(e -> doOk());
		getContentPanel().add(tfInput, BorderLayout.NORTH);
	}

	@Override
	public void doOk() {
		setCanceled(false);
		dispose();
	}

	public String getInput() {
		// The field keeps its text after dispose(), so callers check isCanceled() before using it.
		return tfInput.getText();
	}
}
