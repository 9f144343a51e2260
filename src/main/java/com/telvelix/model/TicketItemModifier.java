/*
 * Records one modifier applied to a ticket line. It links back to its parent item and holds the
 * modifier's own quantity, price and tax rate. Nothing here computes a price; getters return
 * stored values, with a default of 1 for the parent quantity when no parent is set.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TICKET_ITEM_MODIFIER")
public class TicketItemModifier extends NamedEntity {
	/**
	 * Loaded eagerly, so the parent item is available as soon as the modifier is loaded.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TICKET_ITEM_ID")
	private ModifiableTicketItem ticketItem;
	private String itemId;
	private int modifierType;
	private double itemQuantity;
	private double unitPrice;
	private double taxRate;

	public ModifiableTicketItem getTicketItem() {
		return ticketItem;
	}

	public void setTicketItem(ModifiableTicketItem ticketItem) {
		this.ticketItem = ticketItem;
	}

	/**
	 * Falls back to a quantity of 1 when the modifier is not yet attached to an item.
	 */
	public double getTicketItemQuantity() {
		return ticketItem == null ? 1 : ticketItem.getQuantity();
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getModifierType() {
		return modifierType;
	}

	public void setModifierType(int modifierType) {
		this.modifierType = modifierType;
	}

	public double getItemQuantity() {
		return itemQuantity;
	}

	public void setItemQuantity(double itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	/**
	 * Returns the single taxRate field. Unlike TicketItem, it does not sum a list.
	 */
	public double getTotalTaxRate() {
		return taxRate;
	}

	public void setTotalTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	/**
	 * Returns the stored unit price unchanged, without taking out any included tax.
	 */
	public double getAdjustedUnitPrice() {
		return unitPrice;
	}
}
