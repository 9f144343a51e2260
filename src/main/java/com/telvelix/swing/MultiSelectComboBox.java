/*
 * Turns JComboBox's single selection into toggling. setSelectedItem, which the popup list calls on
 * a pick, adds the item to or removes it from an ordered set and fires its own item event, and the
 * model's selected item is never set by a toggle. Keeping the popup open depends on two overrides
 * sharing one flag: setSelectedItem records whether the popup was showing, and the next
 * setPopupVisible(false) is ignored once.
 */
package com.telvelix.swing;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Combo box whose popup shows check boxes: picking an item toggles it and keeps the popup open.
 * Each toggle fires an item event; the box shows the checked items.
 */
public class MultiSelectComboBox<E> extends JComboBox<E> {
	/**
	 * Insertion order is kept, so getSelectedItems and the box text list items in the order they
	 * were checked.
	 */
	private final Set<E> selectedItems = new LinkedHashSet<>();
	private boolean keepPopupOpen;

	public MultiSelectComboBox() {
		setRenderer(new CheckBoxRenderer());
	}

	public void setItems(List<E> items) {
		DefaultComboBoxModel<E> model = new DefaultComboBoxModel<>(new Vector<>(items));
		// No current item is set, so nothing shows as picked, and checks made on the old items are
		// dropped.
		model.setSelectedItem(null);
		selectedItems.clear();
		setModel(model);
	}

	public List<E> getSelectedItems() {
		return new ArrayList<>(selectedItems);
	}

	public void unselectAllItems() {
		selectedItems.clear();
		repaint();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setSelectedItem(Object item) {
		if (item == null) {
			super.setSelectedItem(null);
			return;
		}
		E element = (E) item;
		// add returns false for an item that is already checked, which turns the call into an
		// uncheck.
		boolean selected = selectedItems.add(element);
		if (!selected) {
			selectedItems.remove(element);
		}
		// Only toggles made while the popup is open keep it open; a call made while it is closed
		// leaves the flag false.
		keepPopupOpen = isPopupVisible();
		repaint();
		fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, element, selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	@Override
	public void setPopupVisible(boolean visible) {
		// Ignores one close request after a toggle, then clears the flag so the next close goes
		// through.
		if (!visible && keepPopupOpen) {
			keepPopupOpen = false;
			return;
		}
		super.setPopupVisible(visible);
	}

	private class CheckBoxRenderer implements ListCellRenderer<E> {
		private final JCheckBox checkBox = new JCheckBox();
		private final DefaultListCellRenderer label = new DefaultListCellRenderer();

		@Override
		public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
			// Index -1 is the box's own display area, which lists all checked items joined by
			// commas, e.g. "A, B".
			if (index < 0) {
				String text = selectedItems.stream().map(String::valueOf).collect(Collectors.joining(", "));
				// a blank keeps the box a text line high while nothing is checked
				return label.getListCellRendererComponent(list, text.isEmpty() ? " " : text, index, false, false);
			}
			checkBox.setText(String.valueOf(value));
			checkBox.setSelected(selectedItems.contains(value));
			checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			return checkBox;
		}
	}
}
