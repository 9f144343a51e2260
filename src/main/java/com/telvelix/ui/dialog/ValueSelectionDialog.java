/*
 * Shows the given strings in a single-selection list; OK or a double click accepts only when a
 * value is selected, and getSelectedValue() reads it afterwards.
 */
package com.telvelix.ui.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.util.POSUtil;

/**
 * Lets the user pick one of the given values; a double click picks at once.
 */
public class ValueSelectionDialog extends OkCancelOptionDialog {
	private final JList<String> valueList;

	public ValueSelectionDialog(String title, String caption, List<String> values) {
		super(POSUtil.getFocusedWindow(), title);
		setCaption(caption);
		// toArray copies the values, so later changes to the caller's list do not reach the
		// dialog.
		valueList = new JList<>(values.toArray(new String[0]));
		valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		valueList.setFixedCellHeight(PosUIManager.getSize(40));
		valueList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// The first click of the pair has already selected the row under the pointer,
					// so doOk() normally finds a selection.
					doOk();
				}
			}
		});
		getContentPanel().add(new PosScrollPane(valueList));
	}

	@Override
	public void doOk() {
		if (getSelectedValue() == null) {
			POSMessageDialog.showMessage(this, "Please select a value.");
			return;
		}
		setCanceled(false);
		dispose();
	}

	public String getSelectedValue() {
		return valueList.getSelectedValue();
	}
}
