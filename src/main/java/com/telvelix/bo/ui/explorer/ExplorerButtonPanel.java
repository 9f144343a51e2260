package com.telvelix.bo.ui.explorer;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.telvelix.POSConstants;

/**
 * The add, edit and delete buttons of an explorer; the explorer wires their actions.
 */
public class ExplorerButtonPanel extends JPanel {
	private final JButton addButton = new JButton("Add");
	private final JButton editButton = new JButton("Edit");
	private final JButton deleteButton = new JButton(POSConstants.DELETE);

	/**
	 * Only lays out the buttons; they do nothing until the explorer adds listeners through the
	 * getters.
	 */
	public ExplorerButtonPanel() {
		add(addButton);
		add(editButton);
		add(deleteButton);
	}

	public JButton getAddButton() {
		return addButton;
	}

	public JButton getEditButton() {
		return editButton;
	}

	public JButton getDeleteButton() {
		return deleteButton;
	}
}
