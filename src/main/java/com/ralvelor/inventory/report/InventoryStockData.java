/*
 * Holds one inventory report row for a menu item at a location. The item and location are fixed at
 * construction and read through delegating getters; the quantity and average cost are filled in
 * afterwards through the setters.
 */
package com.ralvelor.inventory.report;

import com.telvelix.model.InventoryLocation;
import com.telvelix.model.MenuItem;

/**
 * Quantity on hand and average cost of one menu item at one location.
 */
public class InventoryStockData {
	private MenuItem menuItem;
	private InventoryLocation location;
	private double quantityInHand;
	/**
	 * Boxed, unlike the quantity, so a null item cost can be stored here when it is used as the
	 * fallback average; null until set.
	 */
	private Double avgCost;

	public InventoryStockData(MenuItem menuItem, InventoryLocation location) {
		this.menuItem = menuItem;
		this.location = location;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public String getMenuItemId() {
		return menuItem.getId();
	}

	public String getMenuItemName() {
		return menuItem.getName();
	}

	public Double getMenuItemCost() {
		return menuItem.getCost();
	}

	public boolean getVariant() {
		return menuItem.isVariant();
	}

	public String getParentMenuItemId() {
		return menuItem.getParentMenuItemId();
	}

	public String getLocationId() {
		// A row may have no location; both location getters then return null instead of failing.
		return location == null ? null : location.getId();
	}

	public String getLocationName() {
		return location == null ? null : location.getName();
	}

	public double getQuantityInHand() {
		return quantityInHand;
	}

	public void setQuantityInHand(double quantityInHand) {
		this.quantityInHand = quantityInHand;
	}

	public Double getAvgCost() {
		return avgCost;
	}

	public void setAvgCost(Double avgCost) {
		this.avgCost = avgCost;
	}
}
