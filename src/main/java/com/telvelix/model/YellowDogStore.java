/*
 * Stores a store record: a code, a no-on-hand flag, a revenue center, notes and a creation value.
 * It is persisted through the plain getters and setters with no logic of its own.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "YELLOW_DOG_STORE")
public class YellowDogStore extends NamedEntity {
	private String code;
	private boolean noOnHand;
	private String revenueCenter;
	private String notes;
	/**
	 * Kept as free text, not as a date.
	 */
	private String created;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isNoOnHand() {
		return noOnHand;
	}

	public void setNoOnHand(boolean noOnHand) {
		this.noOnHand = noOnHand;
	}

	public String getRevenueCenter() {
		return revenueCenter;
	}

	public void setRevenueCenter(String revenueCenter) {
		this.revenueCenter = revenueCenter;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
