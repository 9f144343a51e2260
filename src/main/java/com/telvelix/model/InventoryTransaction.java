/*
 * Stores one stock movement of one menu item in INVENTORY_TRANSACTION. It holds the type, the
 * source and target locations, the date, reason, unit, quantity, unit cost and total. The type
 * decides which locations matter, as the class comment says. The item and both locations are
 * loaded eagerly with the row.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

// IN puts the quantity into the "to" location, OUT takes it from the "from" location, and
// UNCHANGED moves it from one to the other.
@Entity
@Table(name = "INVENTORY_TRANSACTION")
public class InventoryTransaction extends BaseEntity {
	/**
	 * Stored by constant name, so reordering the enum is harmless but renaming a constant leaves
	 * old rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private InventoryTransactionType transactionType;
	/**
	 * All three links load with the transaction, and any of them may be null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "MENU_ITEM_ID")
	private MenuItem menuItem;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "FROM_LOCATION_ID")
	private InventoryLocation fromInventoryLocation;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TO_LOCATION_ID")
	private InventoryLocation toInventoryLocation;
	/**
	 * Starts as the time the object was built, and it can be changed.
	 */
	private Date transactionDate = new Date();
	private String reason;
	/**
	 * Unit is free text, not a link to an InventoryUnit.
	 */
	private String unit;
	/**
	 * Quantity and unit cost start at 0.0, but as Doubles they can be set to null.
	 */
	private Double quantity = 0.0;
	private Double unitCost = 0.0;
	/**
	 * Total is stored apart from quantity and cost: with quantity 3 and unit cost 2, total stays 0
	 * until setTotal(6) is called.
	 */
	private double total;

	public InventoryTransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(InventoryTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

	public InventoryLocation getFromInventoryLocation() {
		return fromInventoryLocation;
	}

	public void setFromInventoryLocation(InventoryLocation fromInventoryLocation) {
		this.fromInventoryLocation = fromInventoryLocation;
	}

	public InventoryLocation getToInventoryLocation() {
		return toInventoryLocation;
	}

	public void setToInventoryLocation(InventoryLocation toInventoryLocation) {
		this.toInventoryLocation = toInventoryLocation;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getUnitCost() {
		return unitCost;
	}

	public void setUnitCost(Double unitCost) {
		this.unitCost = unitCost;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
