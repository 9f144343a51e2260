/*
 * Edits one MenuItem in a two-column form of labels and fields. The constructor fills the group,
 * unit and vendor lists from their DAOs, binds the bean and copies it into the fields with
 * updateView. updateModel checks the name and all three numbers before it writes anything back, so
 * a failed check leaves the bean unchanged. save runs updateModel and persists through
 * saveOrUpdate only when it passes. The New vendor button saves a vendor at once, whether or not
 * the item is saved later.
 */
package com.telvelix.ui.model;

import com.ralvelor.inventory.InvMessages;
import com.telvelix.POSConstants;
import com.telvelix.model.InventoryUnit;
import com.telvelix.model.InventoryVendor;
import com.telvelix.model.MenuGroup;
import com.telvelix.model.MenuItem;
import com.telvelix.model.dao.InventoryUnitDAO;
import com.telvelix.model.dao.InventoryVendorDAO;
import com.telvelix.model.dao.MenuGroupDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.swing.MultiSelectComboBox;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.dialog.GlobalInputDialog;
import com.telvelix.ui.dialog.POSMessageDialog;

import java.awt.Component;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Edits a menu item's name, SKU, prices, stock settings, group and vendors.
 */
public class MenuItemForm extends BeanEditor<MenuItem> {
	private final JTextField tfName = new JTextField(30);
	private final JTextField tfSku = new JTextField(15);
	private final JTextField tfPrice = new JTextField(10);
	private final JTextField tfCost = new JTextField(10);
	private final JTextField tfReplenishLevel = new JTextField(10);
	private final JComboBox<MenuGroup> cbGroup = new JComboBox<>();
	private final JComboBox<InventoryUnit> cbUnit = new JComboBox<>();
	private final MultiSelectComboBox<InventoryVendor> cbVendors = new MultiSelectComboBox<>();
	private final JCheckBox chkInventoryItem = new JCheckBox("Inventory item");
	private final JCheckBox chkActive = new JCheckBox("Active");

	public MenuItemForm(MenuItem menuItem) {
		// The first column takes the width of the labels and the second grows with the form, so
		// fields added with growx stretch.
		setLayout(new MigLayout("", "[][grow]"));
		addRow(POSConstants.NAME, tfName);
		addRow(POSConstants.SKU, tfSku);
		addRow("Price", tfPrice);
		addRow(POSConstants.COST, tfCost);
		addRow("Replenish level", tfReplenishLevel);
		addRow(InvMessages.getString("IVIE.32"), cbGroup);
		addRow(POSConstants.UNIT, cbUnit);
		// The vendor row is built by hand rather than with addRow because "split 2" puts the
		// vendor list and the New vendor button in the same cell, and "wrap" on the button ends
		// the row.
		add(new JLabel(InvMessages.getString("Inventory.IE.10")));
		add(cbVendors, "growx, split 2");
		JButton btnNewVendor = new JButton("New vendor");
		btnNewVendor.addActionListener(e -> doCreateVendor());
		add(btnNewVendor, "wrap");
		// "skip" leaves the label column empty, so both check boxes line up under the fields.
		add(chkInventoryItem, "skip, wrap");
		add(chkActive, "skip");

		// The null entry comes first so that "no group" can be chosen; updateModel then stores a
		// null group. The unit list below does the same.
		cbGroup.addItem(null);
		MenuGroupDAO.getInstance().findAll().forEach(cbGroup::addItem);
		cbUnit.addItem(null);
		InventoryUnitDAO.getInstance().findAll().forEach(cbUnit::addItem);
		cbVendors.setItems(InventoryVendorDAO.getInstance().findAll());

		// setBean must come before updateView, which reads the fields from getBean.
		setBean(menuItem);
		updateView();
	}

	/**
	 * Puts the label in the first column and lets the field fill the second, ending the row.
	 */
	private void addRow(String label, Component field) {
		add(new JLabel(label));
		add(field, "wrap, growx");
	}

	/**
	 * Asks a vendor's name and checks that vendor, made new when no vendor has that name.
	 */
	private void doCreateVendor() {
		GlobalInputDialog dialog = new GlobalInputDialog(SwingUtilities.getWindowAncestor(this));
		dialog.setCaption("Vendor name");
		dialog.open();
		String name = dialog.getInput().trim();
		if (dialog.isCanceled() || name.isEmpty())
			return;
		InventoryVendor vendor = null;
		// Compares names without regard to case, so typing "acme" reuses an existing "ACME" and
		// saves nothing. The loop does not break, so if several vendors match, the last one wins.
		for (int i = 0; i < cbVendors.getItemCount(); i++) {
			if (cbVendors.getItemAt(i).getName().equalsIgnoreCase(name))
				vendor = cbVendors.getItemAt(i);
		}
		// A vendor is persisted and added to the list only when no existing name matched.
		if (vendor == null) {
			vendor = new InventoryVendor();
			vendor.setName(name);
			InventoryVendorDAO.getInstance().save(vendor);
			cbVendors.addItem(vendor);
		}
		// The selection call is skipped when the vendor is already among the checked items.
		if (!cbVendors.getSelectedItems().contains(vendor))
			cbVendors.setSelectedItem(vendor);
	}

	@Override
	public void updateView() {
		MenuItem item = getBean();
		tfName.setText(item.getName());
		tfSku.setText(item.getSku());
		tfPrice.setText(String.valueOf(item.getPrice()));
		tfCost.setText(String.valueOf(item.getCost()));
		tfReplenishLevel.setText(String.valueOf(item.getReplenishLevel()));
		cbGroup.setSelectedItem(item.getMenuGroup());
		cbUnit.setSelectedItem(item.getUnit());
		for (InventoryVendor vendor : item.getVendors()) {
			cbVendors.setSelectedItem(vendor);
		}
		chkInventoryItem.setSelected(item.isInventoryItem());
		// The Active box maps to the visible flag; OrderView's item picker lists only visible menu
		// items.
		chkActive.setSelected(item.isVisible());
	}

	@Override
	public boolean updateModel() {
		// A name that is empty or only whitespace is rejected before any number is parsed.
		if (StringUtils.isBlank(tfName.getText())) {
			POSMessageDialog.showError(this, "Please enter a name.");
			return false;
		}
		double price, cost, replenishLevel;
		// All three values are parsed before any setter runs, so input such as "1,5" or an empty
		// field stops here and the bean keeps its old values.
		try {
			price = Double.parseDouble(tfPrice.getText().trim());
			cost = Double.parseDouble(tfCost.getText().trim());
			replenishLevel = Double.parseDouble(tfReplenishLevel.getText().trim());
		} catch (NumberFormatException e) {
			POSMessageDialog.showError(this, InvMessages.getString("IVIE.11"));
			return false;
		}
		MenuItem item = getBean();
		item.setName(tfName.getText().trim());
		item.setSku(tfSku.getText().trim());
		item.setPrice(price);
		item.setCost(cost);
		item.setReplenishLevel(replenishLevel);
		item.setMenuGroup((MenuGroup) cbGroup.getSelectedItem());
		item.setUnit((InventoryUnit) cbUnit.getSelectedItem());
		// The item's own vendor collection is emptied and refilled, so afterwards it holds exactly
		// the checked vendors.
		item.getVendors().clear();
		item.getVendors().addAll(cbVendors.getSelectedItems());
		item.setInventoryItem(chkInventoryItem.isSelected());
		item.setVisible(chkActive.isSelected());
		// The update date is stamped on every successful updateModel, even when no field changed.
		item.setLastUpdateDate(new Date());
		return true;
	}

	@Override
	public boolean save() {
		if (!updateModel())
			return false;
		// Persisting happens only after updateModel has accepted and applied the input.
		MenuItemDAO.getInstance().saveOrUpdate(getBean());
		return true;
	}

	@Override
	public String getDisplayText() {
		return "Menu item";
	}
}
