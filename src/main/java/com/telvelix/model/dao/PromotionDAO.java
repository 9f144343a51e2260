/*
 * Data access for Promotion rows through GenericDAO, adding one query for the promotions that
 * apply to an order type.
 */
package com.telvelix.model.dao;

import com.telvelix.model.OrderType;
import com.telvelix.model.Promotion;

import java.util.List;

import org.hibernate.Session;

public class PromotionDAO extends GenericDAO<Promotion> {
	private static final PromotionDAO instance = new PromotionDAO();

	public PromotionDAO() {
		super(Promotion.class);
	}

	public static PromotionDAO getInstance() {
		return instance;
	}

	/**
	 * The active promotions of the order type and those of every order type.
	 */
	public List<Promotion> findPromotions(OrderType orderType) {
		// Each call opens a session of its own and closes it once the list is read. With a null
		// order type, the comparison with the parameter matches no row under SQL null rules, so
		// only promotions without an order type come back.
		try (Session session = createNewSession()) {
			return session.createQuery("from Promotion where active = true and (orderType is null or orderType = :orderType) order by name", Promotion.class) //$NON-NLS-1$
					.setParameter("orderType", orderType).list(); //$NON-NLS-1$
		}
	}
}
