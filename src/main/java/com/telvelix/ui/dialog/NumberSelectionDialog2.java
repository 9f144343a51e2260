/*
 * Asks for a number through a text field and a 4×3 on-screen key pad. Pad keys edit the field; OK
 * or Enter parses the text into value and closes the dialog; a text that does not parse shows an
 * error and keeps it open. takeDoubleInput() opens the dialog, which is modal, and reads value
 * once it returns.
 */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.util.POSUtil;

/**
 * Asks for a number with an on-screen number pad.
 */
public class NumberSelectionDialog2 extends OkCancelOptionDialog {
	private final JTextField tfNumber = new JTextField();
	/**
	 * The constructor's value parameter shadows this field and is not stored here, so it stays 0.0
	 * until doOk() parses the field.
	 */
	private double value;

	public NumberSelectionDialog2(String title, double value) {
		super(POSUtil.getFocusedWindow(), title);
		setCaption(title);
		tfNumber.setText(String.valueOf(value));
		tfNumber.setHorizontalAlignment(JTextField.RIGHT);
		tfNumber.setFont(tfNumber.getFont().deriveFont(Font.BOLD, PosUIManager.getFontSize(24)));
		tfNumber.selectAll();
		tfNumber.addActionListener(e -> doOk());

		// The keys type into the field's selection, so the first key replaces the given value.
		JPanel keyPanel = new JPanel(new GridLayout(4, 3, 5, 5));
		for (String key : new String[] { "7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "CLEAR" }) {
			PosButton button = new PosButton(key);
			// Not focusable, so a click on a key leaves focus and the selection in the text field
			// that replaceSelection() edits.
			button.setFocusable(false);
			button.setPreferredSize(PosUIManager.getSize(85, 55));
			button.addActionListener(e -> {
				if (key.equals("CLEAR")) {
					tfNumber.setText("");
				}
				else {
					tfNumber.replaceSelection(key);
				}
			});
			keyPanel.add(button);
		}
		getContentPanel().add(tfNumber, BorderLayout.NORTH);
		getContentPanel().add(keyPanel);
	}

	@Override
	public void doOk() {
		try {
			// An empty field, as left by CLEAR, throws NumberFormatException and shows the error
			// instead of closing.
			value = Double.parseDouble(tfNumber.getText().trim());
		} catch (NumberFormatException e) {
			POSMessageDialog.showError(this, "Please enter a valid number.");
			return;
		}
		setCanceled(false);
		dispose();
	}

	/**
	 * Returns the number entered, or -1 when the user cancels.
	 */
	public static double takeDoubleInput(String title, double initialValue) {
		NumberSelectionDialog2 dialog = new NumberSelectionDialog2(title, initialValue);
		dialog.open();
		// An entered -1 returns the same result as a cancel.
		return dialog.isCanceled() ? -1 : dialog.value;
	}
}
