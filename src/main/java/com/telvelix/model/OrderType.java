/*
 * Persisted order type with a name and three flags that settle how its tickets are closed and
 * charged.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ORDER_TYPE")
public class OrderType extends NamedEntity {
	/**
	 * New order types close on payment and apply the card surcharge unless these are turned off;
	 * bar tab starts off.
	 */
	private boolean closeOnPaid = true;
	private boolean barTab;
	private boolean applyCreditCardSurcharge = true;

	public boolean isCloseOnPaid() {
		return closeOnPaid;
	}

	public void setCloseOnPaid(boolean closeOnPaid) {
		this.closeOnPaid = closeOnPaid;
	}

	public boolean isBarTab() {
		return barTab;
	}

	public void setBarTab(boolean barTab) {
		this.barTab = barTab;
	}

	public boolean isApplyCreditCardSurcharge() {
		return applyCreditCardSurcharge;
	}

	public void setApplyCreditCardSurcharge(boolean applyCreditCardSurcharge) {
		this.applyCreditCardSurcharge = applyCreditCardSurcharge;
	}
}
