package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

// Stock of one menu item; its id is the menu item's id.
@Entity
@Table(name = "MENU_ITEM_INVENTORY_STATUS")
public class MenuItemInventoryStatus extends BaseEntity {
	/**
	 * Both counts are doubles, so stock can be held in fractional units.
	 */
	private double availableUnit;
	private double unitOnHand;

	public double getAvailableUnit() {
		return availableUnit;
	}

	public void setAvailableUnit(double availableUnit) {
		this.availableUnit = availableUnit;
	}

	public double getUnitOnHand() {
		return unitOnHand;
	}

	public void setUnitOnHand(double unitOnHand) {
		this.unitOnHand = unitOnHand;
	}
}
