package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import com.telvelix.swing.PosButton;
import com.telvelix.util.POSUtil;

/**
 * Asks for a date and time. With the clear button shown, the user may also choose no date: the
 * dialog then closes as not canceled and getSelectedDate() returns null.
 */
public class DateSelectionDialog extends OkCancelOptionDialog {
	private final SpinnerDateModel dateModel = new SpinnerDateModel();
	private final PosButton btnClear = new PosButton("CLEAR DATE");
	private Date selectedDate;

	public DateSelectionDialog(Date date) {
		super(POSUtil.getFocusedWindow(), "");
		// A null date keeps the model's starting value, the moment the model was built.
		if (date != null) {
			dateModel.setValue(date);
		}
		JSpinner spinner = new JSpinner(dateModel);
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm:ss"));
		getContentPanel().add(spinner, BorderLayout.NORTH);

		// Hidden until setClearDateVisible(true), so by default the only way out without a date is
		// to cancel.
		btnClear.setVisible(false);
		btnClear.addActionListener(e -> {
			selectedDate = null;
			setCanceled(false);
			dispose();
		});
		getContentPanel().add(btnClear, BorderLayout.SOUTH);
	}

	public void setClearDateVisible(boolean visible) {
		btnClear.setVisible(visible);
	}

	@Override
	public void doOk() {
		// The date is read only on OK, so after a cancel getSelectedDate() still returns null.
		selectedDate = dateModel.getDate();
		setCanceled(false);
		dispose();
	}

	public Date getSelectedDate() {
		return selectedDate;
	}
}
