/*
 * Stores a tip amount in GRATUITY, linked one-to-one to a ticket through TICKET_ID. It has
 * separate flags for refunded, synced to the cloud and sync error.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "GRATUITY")
public class Gratuity extends BaseEntity {
	/**
	 * The foreign key column is in GRATUITY, so this side owns the link.
	 */
	@OneToOne
	@JoinColumn(name = "TICKET_ID")
	private Ticket ticket;
	private double amount;
	private boolean refunded;
	private boolean cloudSynced;
	/**
	 * Kept apart from cloudSynced; nothing here sets one when the other changes.
	 */
	private boolean hasSyncError;

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public String getTicketId() {
		// Null when no ticket is linked, instead of failing.
		return ticket == null ? null : ticket.getId();
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public boolean isRefunded() {
		return refunded;
	}

	public void setRefunded(boolean refunded) {
		this.refunded = refunded;
	}

	public boolean isCloudSynced() {
		return cloudSynced;
	}

	public void setCloudSynced(boolean cloudSynced) {
		this.cloudSynced = cloudSynced;
	}

	public boolean isHasSyncError() {
		return hasSyncError;
	}

	public void setHasSyncError(boolean hasSyncError) {
		this.hasSyncError = hasSyncError;
	}
}
