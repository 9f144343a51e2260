/*
 * Stores a gift card in GIFT_CARD with a balance and an optional expiry date.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

// A gift card's id is its card number.
@Entity
@Table(name = "GIFT_CARD")
public class GiftCard extends BaseEntity {
	private double balance;
	private Date expiryDate;

	public String getCardNumber() {
		return id;
	}

	public void setCardNumber(String cardNumber) {
		// This replaces the id, so it must be set before persist or a random UUID is used instead.
		this.id = cardNumber;
	}

	public boolean isExpried() {
		// A card with no expiry date never expires; a card is expired only once its expiry is
		// strictly before now.
		return expiryDate != null && expiryDate.before(new Date());
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
}
