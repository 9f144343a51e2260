package com.telvelix.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TICKET_ITEM_DISCOUNT")
public class TicketItemDiscount extends NamedEntity {
	/**
	 * Any other type value is treated as an amount.
	 */
	public static final int TYPE_AMOUNT = 0;
	public static final int TYPE_PERCENTAGE = 1;
	public static final int TYPE_REPRICE = 2;

	private int type;
	@Column(name = "DISCOUNT_VALUE")
	private double value;
	/**
	 * Set only by calculateAmount, to its last result.
	 */
	private double amount;

	// An amount discount takes its value off the line, a percentage its value in percent of the
	// subtotal, and a re-price sets the unit price to its value.
	public double calculateAmount(double subtotal, double quantity) {
		// Example on a subtotal of 20.00 for 2 units: 10% takes 2.00, and re-pricing to 8.00 takes
		// 20.00 - 16.00 = 4.00. An amount of 3.00 takes 3.00 whatever the quantity.
		if (type == TYPE_PERCENTAGE)
			amount = subtotal * value / 100;
		else if (type == TYPE_REPRICE)
			amount = subtotal - value * quantity;
		else
			amount = value;
		return amount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getAmount() {
		return amount;
	}
}
