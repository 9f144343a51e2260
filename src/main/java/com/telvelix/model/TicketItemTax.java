/*
 * Stores one tax applied to a ticket item: its rate in percent and an amount that
 * TicketItem.calculatePrice writes.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TICKET_ITEM_TAX")
public class TicketItemTax extends NamedEntity {
	private String sfName;
	private double rate;
	/**
	 * Overwritten on each calculatePrice call of the owning item, and set to 0 for a tax-exempt
	 * ticket.
	 */
	private double taxAmount;

	public String getSfName() {
		return sfName;
	}

	public void setSfName(String sfName) {
		this.sfName = sfName;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}
}
