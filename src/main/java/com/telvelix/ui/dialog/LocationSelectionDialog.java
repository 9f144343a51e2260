/*
 * Offers the locations from InventoryDAO.findLocations() in a combo box; OK closes the dialog as
 * not canceled, and getInventoryLocation() reads the choice.
 */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

import com.ralvelor.inventory.dao.InventoryDAO;
import com.telvelix.model.InventoryLocation;

/**
 * Asks for one inventory location.
 */
public class LocationSelectionDialog extends OkCancelOptionDialog {
	/**
	 * The locations are loaded once, when the dialog is built.
	 */
	private final JComboBox<InventoryLocation> cbLocation = new JComboBox<>(InventoryDAO.getInstance().findLocations().toArray(new InventoryLocation[0]));

	public LocationSelectionDialog() {
		getContentPanel().add(cbLocation, BorderLayout.NORTH);
	}

	@Override
	public void doOk() {
		setCanceled(false);
		dispose();
	}

	public InventoryLocation getInventoryLocation() {
		// The box is not editable, so the item is an InventoryLocation, or null when no locations
		// were found.
		return (InventoryLocation) cbLocation.getSelectedItem();
	}
}
