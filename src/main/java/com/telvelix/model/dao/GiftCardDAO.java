/*
 * Serves as the singleton DAO for GiftCard, adding a lookup by card number.
 */
package com.telvelix.model.dao;

import com.telvelix.model.GiftCard;

public class GiftCardDAO extends GenericDAO<GiftCard> {
	private static final GiftCardDAO instance = new GiftCardDAO();

	public GiftCardDAO() {
		super(GiftCard.class);
	}

	public static GiftCardDAO getInstance() {
		return instance;
	}

	/**
	 * A gift card's id is its card number.
	 */
	public GiftCard findByCardNumber(String cardNumber) {
		// Uses a primary key lookup, so a null number returns null without any query.
		return get(cardNumber);
	}
}
