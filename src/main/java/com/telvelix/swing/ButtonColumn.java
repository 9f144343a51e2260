/*
 * Acts as both renderer and editor for one table column. Rendering paints a shared button for each
 * cell. A click starts editing, which shows a second button; its listener turns the editing view
 * row into a model row, ends the edit and passes the row to the action. The constructor installs
 * the object on the column, so creating it is enough.
 */
package com.telvelix.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows a table column as buttons. A click fires the action with the clicked model row index as
 * the action command. The table model must report the column's cells as editable.
 */
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {
	private final JTable table;
	private final Action action;
	/**
	 * The renderer and the editor use separate buttons, because the renderer's text and colours
	 * are reset for every painted cell while the editor's button must keep its state during a
	 * click.
	 */
	private final JButton renderButton = new JButton();
	private final JButton editButton = new JButton();
	private Border unselectedBorder;
	private Border focusBorder;
	private Object editorValue;

	public ButtonColumn(JTable table, Action action, int column) {
		this.table = table;
		this.action = action;
		// The edit button's own default border becomes the border of unfocused cells.
		unselectedBorder = editButton.getBorder();
		focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
		editButton.setFocusPainted(false);
		editButton.addActionListener(this);

		TableColumn tableColumn = table.getColumnModel().getColumn(column);
		tableColumn.setCellRenderer(this);
		tableColumn.setCellEditor(this);
	}

	public void setUnselectedBorder(Border unselectedBorder) {
		this.unselectedBorder = unselectedBorder;
		editButton.setBorder(unselectedBorder);
	}

	public void setFocusBorder(Border focusBorder) {
		this.focusBorder = focusBorder;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		renderButton.setText(value == null ? "" : value.toString());
		if (isSelected) {
			renderButton.setForeground(table.getSelectionForeground());
			renderButton.setBackground(table.getSelectionBackground());
		}
		else {
			renderButton.setForeground(table.getForeground());
			renderButton.setBackground(UIManager.getColor("Button.background"));
		}
		// The focused cell gets the table's focus highlight border.
		renderButton.setBorder(hasFocus ? focusBorder : unselectedBorder);
		return renderButton;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Kept so that getCellEditorValue returns the unchanged cell value when editing stops.
		editorValue = value;
		editButton.setText(value == null ? "" : value.toString());
		return editButton;
	}

	@Override
	public Object getCellEditorValue() {
		return editorValue;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The row is read before fireEditingStopped, because stopping the edit resets the table's
		// editing row to -1. Converting to the model index keeps it right under sorting or
		// filtering.
		int row = table.convertRowIndexToModel(table.getEditingRow());
		fireEditingStopped();
		// The action receives the model row as its command string, e.g. "3", with the table as its
		// source.
		action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, String.valueOf(row)));
	}
}
