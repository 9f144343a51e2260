/*
 * Edits one InventoryTransaction, with fields chosen by its transaction type: IN gets a
 * destination and a unit-cost field, OUT only a source, any other type both a source and a
 * destination. Fields not created stay null, and updateView(), getLocation() and updateModel()
 * test for null to skip them. updateModel() validates the input and copies it into the bean;
 * save() passes the bean to InventoryDAO.saveTransaction() only when that succeeds.
 */
package com.telvelix.ui.inv;

import com.ralvelor.inventory.InvMessages;
import com.ralvelor.inventory.dao.InventoryDAO;
import com.telvelix.POSConstants;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.InventoryTransaction;
import com.telvelix.model.InventoryTransactionType;
import com.telvelix.model.MenuItem;
import com.telvelix.model.dao.InventoryLocationDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.dialog.POSMessageDialog;

import java.awt.Component;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Records a stock movement of one item: IN into a location, OUT from a location, UNCHANGED from
 * one location to another. Saving writes the transaction and moves the item's stock.
 */
public class InventoryTransactionEntryForm extends BeanEditor<InventoryTransaction> {
	/**
	 * Created only when the transaction has no item; null means the item is fixed and shown as a
	 * label.
	 */
	private JComboBox<MenuItem> cbItem;
	/**
	 * null for IN; otherwise holds InventoryLocation entries or, since the box is editable, a
	 * typed String.
	 */
	private JComboBox<Object> cbFrom;
	/**
	 * null for OUT.
	 */
	private JComboBox<Object> cbTo;
	private final JTextField tfQuantity = new JTextField(10);
	/**
	 * Exists only for IN; other types take the item's cost in updateModel().
	 */
	private JTextField tfUnitCost;
	/**
	 * Always created, but shown only when the transaction has no reason; updateView() loads any
	 * existing reason into it, so updateModel() keeps that reason, trimmed.
	 */
	private final JTextField tfReason = new JTextField(20);

	public InventoryTransactionEntryForm(InventoryTransaction transaction) {
		setBean(transaction);
		setLayout(new MigLayout("", "[][grow]"));
		InventoryTransactionType type = transaction.getTransactionType();
		MenuItem item = transaction.getMenuItem();
		if (item == null) {
			// no item given: the user picks one, which fills in its replenish level and cost
			cbItem = new JComboBox<>(InventoryDAO.getInstance().findStockItems().toArray(new MenuItem[0]));
			// Cleared before the listener is added, so no item is preselected and the quantity
			// from updateView() stays until the user picks one.
			cbItem.setSelectedItem(null);
			cbItem.addActionListener(e -> {
				MenuItem selected = (MenuItem) cbItem.getSelectedItem();
				if (selected != null) {
					tfQuantity.setText(String.valueOf(selected.getReplenishLevel()));
					tfUnitCost.setText(String.valueOf(selected.getCost()));
				}
			});
		}
		addRow("Item", item == null ? cbItem : new JLabel(item.getName()));
		// Every type except IN, UNCHANGED included, gets a source box; every type except OUT gets
		// a destination box.
		if (type != InventoryTransactionType.IN)
			addRow("From location", cbFrom = createLocationBox());
		if (type != InventoryTransactionType.OUT)
			addRow("To location", cbTo = createLocationBox());
		addRow(POSConstants.QTY, tfQuantity);
		if (type == InventoryTransactionType.IN)
			addRow("Unit cost", tfUnitCost = new JTextField(10));
		if (transaction.getReason() == null)
			addRow("Reason", tfReason);
		// Runs after every field for this type exists, so it can fill them all.
		updateView();
	}

	/**
	 * The locations in use; a name typed in that is none of them makes a new location on save.
	 */
	private JComboBox<Object> createLocationBox() {
		// Editable so a new location name can be typed; the listed entries are InventoryLocation
		// objects.
		JComboBox<Object> comboBox = new JComboBox<>(InventoryDAO.getInstance().findLocations().toArray());
		comboBox.setEditable(true);
		return comboBox;
	}

	private InventoryLocation getLocation(JComboBox<Object> comboBox) {
		// A null box, for a side this type lacks, yields null.
		Object selected = comboBox == null ? null : comboBox.getSelectedItem();
		// A picked entry is already an InventoryLocation or null; only typed text arrives as a
		// String.
		if (!(selected instanceof String))
			return (InventoryLocation) selected;
		String name = ((String) selected).trim();
		if (name.isEmpty())
			return null;
		// Typed text that matches a listed entry ignoring case reuses it, e.g. typing "store"
		// finds an entry whose toString() is "Store", and no new location is made.
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			if (comboBox.getItemAt(i).toString().equalsIgnoreCase(name))
				return (InventoryLocation) comboBox.getItemAt(i);
		}
		InventoryLocation location = new InventoryLocation();
		location.setName(name);
		// Saved at once during updateModel(), before the transaction; adding it to the box lets a
		// later call find it in the loop above.
		InventoryLocationDAO.getInstance().save(location);
		comboBox.addItem(location);
		comboBox.setSelectedItem(location);
		return location;
	}

	private void addRow(String label, Component field) {
		add(new JLabel(label));
		add(field, "wrap, growx");
	}

	@Override
	public void updateView() {
		InventoryTransaction transaction = getBean();
		tfQuantity.setText(String.valueOf(transaction.getQuantity()));
		if (tfUnitCost != null)
			tfUnitCost.setText(String.valueOf(transaction.getUnitCost()));
		if (cbFrom != null)
			cbFrom.setSelectedItem(transaction.getFromInventoryLocation() != null ? transaction.getFromInventoryLocation()
					: DataProvider.get().getDefaultOutLocation());
		if (cbTo != null)
			cbTo.setSelectedItem(transaction.getToInventoryLocation() != null ? transaction.getToInventoryLocation()
					: DataProvider.get().getDefaultInLocation());
		tfReason.setText(transaction.getReason());
	}

	@Override
	public boolean updateModel() {
		InventoryTransaction transaction = getBean();
		// Without an item box, the transaction's own item is used.
		MenuItem item = cbItem == null ? transaction.getMenuItem() : (MenuItem) cbItem.getSelectedItem();
		if (item == null)
			return error(InvMessages.getString("InventoryItemExplorer.1"));
		// The unit's unique code is copied into the transaction below, so an item without a unit
		// is refused first.
		if (item.getUnit() == null)
			return error(InvMessages.getString("IVIE.38"));
		double quantity, unitCost;
		try {
			quantity = Double.parseDouble(tfQuantity.getText().trim());
			// Without a unit-cost field, as for OUT and UNCHANGED, the item's own cost is used.
			unitCost = tfUnitCost == null ? item.getCost() : Double.parseDouble(tfUnitCost.getText().trim());
		} catch (NumberFormatException e) {
			return error(InvMessages.getString("IVIE.11"));
		}
		// A zero quantity is refused while a cost of zero is allowed.
		if (quantity <= 0 || unitCost < 0)
			return error("Quantity must be above zero and cost not negative.");
		InventoryLocation from = getLocation(cbFrom);
		InventoryLocation to = getLocation(cbTo);
		// Each side this type shows must resolve to a location; an empty typed name gives null and
		// is refused.
		if ((cbFrom != null && from == null) || (cbTo != null && to == null))
			return error("Please select or type a location.");
		// Only when a source exists can the two be equal; for IN the source is null and this check
		// is skipped.
		if (from != null && from.equals(to))
			return error("Choose two different locations.");
		transaction.setMenuItem(item);
		transaction.setUnit(item.getUnit().getUniqueCode());
		transaction.setFromInventoryLocation(from);
		transaction.setToInventoryLocation(to);
		transaction.setQuantity(quantity);
		transaction.setUnitCost(unitCost);
		// E.g. 4 units at 1.25 give a total of 5.0.
		transaction.setTotal(quantity * unitCost);
		// Set to the current time on every updateModel(), replacing any earlier date on the bean.
		transaction.setTransactionDate(new Date());
		transaction.setReason(StringUtils.trimToNull(tfReason.getText()));
		return true;
	}

	private boolean error(String message) {
		POSMessageDialog.showError(this, message);
		return false;
	}

	@Override
	public boolean save() {
		if (!updateModel())
			return false;
		InventoryDAO.getInstance().saveTransaction(getBean());
		return true;
	}

	@Override
	public String getDisplayText() {
		// Every type other than IN and OUT, UNCHANGED included, takes the third title.
		switch (getBean().getTransactionType()) {
		case IN:
			return InvMessages.getString("IVIE.35");
		case OUT:
			return InvMessages.getString("IVIE.36");
		default:
			return InvMessages.getString("IVIE.37");
		}
	}
}
