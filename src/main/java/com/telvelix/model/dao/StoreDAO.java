package com.telvelix.model.dao;

import com.telvelix.config.AppConfig;
import com.telvelix.model.OrderType;
import com.telvelix.model.Store;
import com.telvelix.model.Terminal;
import com.telvelix.model.User;
import com.telvelix.model.UserPermission;
import com.telvelix.model.UserType;

import java.util.Arrays;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class StoreDAO extends GenericDAO<Store> {
	public static final String ADMINISTRATOR = "Administrator"; //$NON-NLS-1$

	private static final StoreDAO instance = new StoreDAO();

	public StoreDAO() {
		super(Store.class);
	}

	public static StoreDAO getInstance() {
		return instance;
	}

	/**
	 * The id of this program's terminal: the setting "terminal.id", 1 by default.
	 */
	public static Integer getTerminalId() {
		// Throws NumberFormatException if the setting is not a whole number.
		return Integer.valueOf(AppConfig.getConfig().getProperty("terminal.id", "1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The database's clock.
	 */
	public static Date getServerTimestamp() {
		try (Session session = instance.createNewSession()) {
			// localtimestamp is the database's time without a zone, so it can differ from this
			// machine's clock.
			return (Date) session.createNativeQuery("select localtimestamp").uniqueResult(); //$NON-NLS-1$
		}
	}

	/**
	 * Creates what the program needs when missing: a store, this terminal, an order type, the
	 * Administrator user type holding every permission and a user of that type, who is returned.
	 */
	public User createDefaultRows() {
		try (Session session = createNewSession()) {
			// All the rows go in one transaction, and commit is reached only if every step before
			// it succeeded.
			Transaction tx = session.beginTransaction();
			if (first(session, Store.class) == null) {
				Store store = new Store();
				store.setName("AcmePOS"); //$NON-NLS-1$
				session.save(store);
			}
			if (session.get(Terminal.class, getTerminalId()) == null) {
				Terminal terminal = new Terminal();
				terminal.setId(getTerminalId());
				terminal.setName("Terminal " + getTerminalId()); //$NON-NLS-1$
				session.save(terminal);
			}
			if (first(session, OrderType.class) == null) {
				OrderType orderType = new OrderType();
				orderType.setName("DINE IN"); //$NON-NLS-1$
				session.save(orderType);
			}
			UserType userType = session.createQuery("from UserType where name = :name", UserType.class).setParameter("name", ADMINISTRATOR) //$NON-NLS-1$ //$NON-NLS-2$
					.setMaxResults(1).uniqueResult();
			if (userType == null) {
				userType = new UserType();
				userType.setName(ADMINISTRATOR);
			}
			// This runs on every call, so an existing Administrator type gains any permission
			// added to UserPermission since.
			userType.getPermissions().addAll(Arrays.asList(UserPermission.values()));
			session.saveOrUpdate(userType);
			// Any user of the type is accepted, not one by name. The first one found is returned.
			User user = session.createQuery("from User where userType = :userType", User.class).setParameter("userType", userType) //$NON-NLS-1$ //$NON-NLS-2$
					.setMaxResults(1).uniqueResult();
			if (user == null) {
				user = new User();
				user.setFirstName(ADMINISTRATOR);
				user.setUserType(userType);
				session.save(user);
			}
			tx.commit();
			return user;
		}
	}

	/**
	 * Checks only that at least one row exists. Which row comes back is not fixed.
	 */
	private static <E> E first(Session session, Class<E> type) {
		return session.createQuery("from " + type.getName(), type).setMaxResults(1).uniqueResult(); //$NON-NLS-1$
	}
}
