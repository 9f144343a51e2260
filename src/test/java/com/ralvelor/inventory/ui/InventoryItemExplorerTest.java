/*
 * Builds 54 menu items, all named from "Ivx", and drives the inventory item explorer through the
 * Swing controls it creates, found by type and by their text. Each change runs on the event thread
 * through invokeAndWait, and the tree table's top-level rows are read back after it. Of the 54,
 * one is not an inventory item and one is a child, which leaves 52 top-level rows over two pages
 * of 50.
 */
package com.ralvelor.inventory.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;
import org.junit.jupiter.api.Test;

import com.telvelix.TestSupport;
import com.telvelix.model.InventoryVendor;
import com.telvelix.model.MenuGroup;
import com.telvelix.model.MenuItem;
import com.telvelix.model.dao.InventoryVendorDAO;
import com.telvelix.model.dao.MenuGroupDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.swing.MultiSelectComboBox;
import com.telvelix.swing.OverflowCombobox;

class InventoryItemExplorerTest {

	/**
	 * Saves each item at once, so all of them exist in the database before the explorer is built;
	 * group and parent may be null.
	 */
	private static MenuItem item(String name, boolean inventory, MenuGroup group, MenuItem parent) {
		MenuItem item = new MenuItem();
		item.setName(name);
		item.setInventoryItem(inventory);
		item.setMenuGroup(group);
		item.setParentMenuItem(parent);
		MenuItemDAO.getInstance().saveOrUpdate(item);
		return item;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && test.test((T) child))
				return (T) child;
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Lists only the root's direct children, so an item nested under its parent is not counted as
	 * a row.
	 */
	private static List<String> rows(JXTreeTable table) {
		List<String> names = new ArrayList<>();
		TreeTableNode root = (TreeTableNode) table.getTreeTableModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
			names.add(((MenuItem) root.getChildAt(i).getUserObject()).getName());
		return names;
	}

	@Test
	void filtersAndPagesInventoryItems() throws Exception {
		TestSupport.start();
		MenuGroup group = new MenuGroup();
		group.setName("Ivx Drinks");
		MenuGroupDAO.getInstance().saveOrUpdate(group);
		InventoryVendor vendor = new InventoryVendor();
		vendor.setName("Ivx Vendor");
		InventoryVendorDAO.getInstance().saveOrUpdate(vendor);

		MenuItem parent = item("Ivx 00 Shirt", true, null, null);
		item("Ivx Shirt Red", true, null, parent);
		item("Ivx Plain", false, null, null);
		for (int i = 1; i <= 51; i++) {
			// Only items 01 and 02 join the group; item 03 alone gets the vendor and is made
			// invisible, and later it shows under Inactive and is left out under Active.
			MenuItem item = item(String.format("Ivx %02d", i), true, i <= 2 ? group : null, null);
			if (i == 3) {
				item.getVendors().add(vendor);
				item.setVisible(false);
				MenuItemDAO.getInstance().saveOrUpdate(item);
			}
		}

		InventoryItemExplorer[] holder = new InventoryItemExplorer[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new InventoryItemExplorer());
		InventoryItemExplorer explorer = holder[0];
		JXTreeTable table = find(explorer, JXTreeTable.class, t -> true);
		JTextField name = find(explorer, JTextField.class, t -> true);
		JComboBox<Object> groups = find(explorer, OverflowCombobox.class, c -> true);
		JComboBox<Object> vendors = find(explorer, MultiSelectComboBox.class, c -> true);
		// The status combo is told apart from the other combos by its first entry, "All".
		JComboBox<Object> status = find(explorer, JComboBox.class, c -> "All".equals(c.getItemAt(0)));
		AbstractButton next = find(explorer, AbstractButton.class, b -> "Next >>".equals(b.getText()));
		JLabel count = find(explorer, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Showing"));

		SwingUtilities.invokeAndWait(() -> {
			name.setText("IVX");
			// postActionEvent fires the field's action listeners as pressing Enter would; the
			// upper-case text still matches the mixed-case names.
			name.postActionEvent();
		});
		List<String> page = rows(table);
		assertEquals(50, page.size());
		// "Ivx 00 Shirt" sorts before "Ivx 01", so the parent opens the first page and carries the
		// child as its first node.
		assertEquals("Ivx 00 Shirt", page.get(0));
		TreeTableNode shirt = ((TreeTableNode) table.getTreeTableModel().getRoot()).getChildAt(0);
		assertEquals("Ivx Shirt Red", ((MenuItem) shirt.getChildAt(0).getUserObject()).getName());
		assertEquals("Showing 1 - 50 of 52", count.getText());
		assertTrue(next.isEnabled());

		SwingUtilities.invokeAndWait(next::doClick);
		// The second page holds rows 51 and 52, Ivx 50 and Ivx 51, and Next is turned off on the
		// last page.
		assertEquals(List.of("Ivx 50", "Ivx 51"), rows(table));
		assertEquals("Showing 51 - 52 of 52", count.getText());
		assertFalse(next.isEnabled());

		SwingUtilities.invokeAndWait(() -> groups.setSelectedItem(group));
		assertEquals(List.of("Ivx 01", "Ivx 02"), rows(table));
		SwingUtilities.invokeAndWait(() -> {
			// The group is cleared before the vendor is picked, so only the vendor narrows the
			// rows.
			groups.setSelectedItem(null);
			vendors.setSelectedItem(vendor);
		});
		assertEquals(List.of("Ivx 03"), rows(table));
		SwingUtilities.invokeAndWait(() -> {
			vendors.setSelectedItem(vendor);
			status.setSelectedItem("Inactive");
		});
		assertEquals(List.of("Ivx 03"), rows(table));
		SwingUtilities.invokeAndWait(() -> status.setSelectedItem("Active"));
		// With Active chosen the page is full at 50 rows again, without the invisible Ivx 03.
		assertEquals(50, rows(table).size());
		assertFalse(rows(table).contains("Ivx 03"));
	}
}
