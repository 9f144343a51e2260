/*
 * Holds the static session factory that every DAO uses, plus generic reads and writes bound to
 * each DAO's entity class. initialize must run before any other call, or opening a session fails
 * because the factory is still null. Methods that take a Session work inside the caller's session
 * and transaction. Methods without one open their own short session, and the writes among them go
 * through inTransaction, which commits on success and rolls back on a runtime exception.
 */
package com.telvelix.model.dao;

import com.telvelix.model.ActionHistory;
import com.telvelix.model.CashTransaction;
import com.telvelix.model.ComboTicketItem;
import com.telvelix.model.Course;
import com.telvelix.model.CreditBookType;
import com.telvelix.model.CreditCardTransaction;
import com.telvelix.model.Currency;
import com.telvelix.model.CustomPaymentTransaction;
import com.telvelix.model.Customer;
import com.telvelix.model.CustomerAccountTransaction;
import com.telvelix.model.CustomerGroup;
import com.telvelix.model.DayPart;
import com.telvelix.model.DebitCardTransaction;
import com.telvelix.model.Department;
import com.telvelix.model.GiftCard;
import com.telvelix.model.GiftCertificateTransaction;
import com.telvelix.model.Gratuity;
import com.telvelix.model.ImageResource;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.InventoryTransaction;
import com.telvelix.model.InventoryUnit;
import com.telvelix.model.InventoryVendor;
import com.telvelix.model.MenuCategory;
import com.telvelix.model.MenuGroup;
import com.telvelix.model.MenuItem;
import com.telvelix.model.MenuItemInventoryStatus;
import com.telvelix.model.MenuShift;
import com.telvelix.model.ModifiableTicketItem;
import com.telvelix.model.Multiplier;
import com.telvelix.model.OrderType;
import com.telvelix.model.Outlet;
import com.telvelix.model.PosPrinters;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.PriceShift;
import com.telvelix.model.PrinterGroup;
import com.telvelix.model.Promotion;
import com.telvelix.model.Recepie;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.ReportGroup;
import com.telvelix.model.SFSyncErrorLog;
import com.telvelix.model.SalesArea;
import com.telvelix.model.Shift;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.Store;
import com.telvelix.model.StoreSession;
import com.telvelix.model.Tax;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.Terminal;
import com.telvelix.model.TerminalType;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketDiscount;
import com.telvelix.model.TicketItem;
import com.telvelix.model.TicketItemDiscount;
import com.telvelix.model.TicketItemModifier;
import com.telvelix.model.TicketItemTax;
import com.telvelix.model.User;
import com.telvelix.model.UserType;
import com.telvelix.model.VoidTransaction;
import com.telvelix.model.YellowDogStore;

import java.io.Serializable;
import java.util.List;
import java.util.function.BiConsumer;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Holds the one session factory of the program and the reads and writes every DAO shares. A
 * method without a session argument runs in a session (and transaction) of its own.
 */
public class GenericDAO<T> {
	/**
	 * Only the classes listed here are mapped. An entity left out gets no table or schema update,
	 * and queries against it fail.
	 */
	private static final Class<?>[] ENTITIES = { ActionHistory.class, CashTransaction.class, ComboTicketItem.class, Course.class, CreditBookType.class, CreditCardTransaction.class,
			Currency.class, CustomPaymentTransaction.class, Customer.class, CustomerAccountTransaction.class, CustomerGroup.class,
			DayPart.class, DebitCardTransaction.class, Department.class, GiftCard.class, GiftCertificateTransaction.class,
			Gratuity.class, ImageResource.class, InventoryLocation.class, InventoryTransaction.class, InventoryUnit.class,
			InventoryVendor.class, MenuCategory.class, MenuGroup.class, MenuItem.class, MenuItemInventoryStatus.class,
			MenuShift.class, ModifiableTicketItem.class, Multiplier.class, OrderType.class, Outlet.class, PosPrinters.class,
			PosTransaction.class, PriceShift.class, PrinterGroup.class, Promotion.class, Recepie.class, RefundTransaction.class,
			ReportGroup.class, SFSyncErrorLog.class, SalesArea.class, Shift.class, ShopFloor.class, Store.class, StoreSession.class,
			Tax.class, TaxGroup.class, Terminal.class, TerminalType.class, Ticket.class, TicketDiscount.class, TicketItem.class,
			TicketItemDiscount.class, TicketItemModifier.class, TicketItemTax.class, User.class, UserType.class,
			VoidTransaction.class, YellowDogStore.class };

	/**
	 * Shared by every DAO instance and subclass; it stays null until initialize is called.
	 */
	private static SessionFactory sessionFactory;

	/**
	 * Used by get, findAll and findFirst to pick the entity and HQL name. The no-argument
	 * constructor leaves it null.
	 */
	protected Class<T> type;

	public GenericDAO() {
	}

	public GenericDAO(Class<T> type) {
		this.type = type;
	}

	/**
	 * Builds the session factory for the given H2 URL (tests pass "jdbc:h2:mem:name;DB_CLOSE_DELAY=-1"),
	 * closing an earlier one. The schema is created or updated to match the entities.
	 */
	public static synchronized void initialize(String jdbcUrl) {
		// A second initialize call closes the old factory before building the new one.
		if (sessionFactory != null)
			sessionFactory.close();
		Configuration configuration = new Configuration();
		configuration.setProperty("hibernate.connection.driver_class", "org.h2.Driver"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setProperty("hibernate.connection.url", jdbcUrl); //$NON-NLS-1$
		configuration.setProperty("hibernate.connection.username", "sa"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect"); //$NON-NLS-1$ //$NON-NLS-2$
		// Update mode creates missing tables and columns to match the mapped entities.
		configuration.setProperty("hibernate.hbm2ddl.auto", "update"); //$NON-NLS-1$ //$NON-NLS-2$
		// Swing code reads associations of objects whose session is closed.
		configuration.setProperty("hibernate.enable_lazy_load_no_trans", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// Registers every class in ENTITIES with the configuration before the factory is built.
		for (Class<?> entity : ENTITIES)
			configuration.addAnnotatedClass(entity);
		sessionFactory = configuration.buildSessionFactory();
	}

	/**
	 * Each call opens a new session that the caller must close.
	 */
	public Session createNewSession() {
		return sessionFactory.openSession();
	}

	/**
	 * A null id returns null without opening a session. The result is detached once the session
	 * closes, so its lazy associations rely on the no-transaction lazy loading set up in
	 * initialize.
	 */
	public T get(Serializable id) {
		if (id == null)
			return null;
		try (Session session = createNewSession()) {
			return get(id, session);
		}
	}

	/**
	 * Uses the caller's session and returns null when no row has that id.
	 */
	public T get(Serializable id, Session session) {
		return session.get(type, id);
	}

	public T findById(Serializable id) {
		return get(id);
	}

	/**
	 * Returns every row of the entity type, queried by its class name.
	 */
	@SuppressWarnings("unchecked")
	public List<T> findAll() {
		try (Session session = createNewSession()) {
			return session.createQuery("from " + type.getName()).list(); //$NON-NLS-1$
		}
	}

	/**
	 * The first row whose property equals the value, or null.
	 */
	protected T findFirst(String property, Object value) {
		// The property name is joined into the HQL text, while the value is bound as a parameter.
		// Limiting to one row keeps uniqueResult from throwing on duplicates, but with no
		// ordering, which duplicate comes back is up to the database.
		try (Session session = createNewSession()) {
			return session.createQuery("from " + type.getName() + " where " + property + " = :value", type).setParameter("value", value) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.setMaxResults(1).uniqueResult();
		}
	}

	/**
	 * Commits on its own. The overload that takes a session leaves committing to its caller.
	 */
	public void save(T obj) {
		inTransaction((session, o) -> save(o, session), obj);
	}

	public void save(T obj, Session session) {
		session.save(obj);
	}

	public void update(T obj) {
		inTransaction((session, o) -> update(o, session), obj);
	}

	public void update(T obj, Session session) {
		session.update(obj);
	}

	public void saveOrUpdate(T obj) {
		inTransaction((session, o) -> saveOrUpdate(o, session), obj);
	}

	public void saveOrUpdate(T obj, Session session) {
		session.saveOrUpdate(obj);
	}

	/**
	 * All items share one transaction, so one failure rolls back the whole list.
	 */
	public void saveAll(List<T> list) {
		inTransaction((session, l) -> l.forEach(o -> saveOrUpdate(o, session)), list);
	}

	public void delete(T obj) {
		// Session::delete fits the BiConsumer shape directly.
		inTransaction(Session::delete, obj);
	}

	/**
	 * Reloads the object's state from the database in a short session of its own.
	 */
	public void refresh(T obj) {
		try (Session session = createNewSession()) {
			session.refresh(obj);
		}
	}

	/**
	 * Runs the work in a new session and transaction, rolled back when the work fails.
	 */
	protected <O> void inTransaction(BiConsumer<Session, O> work, O obj) {
		// Try-with-resources closes the session after either commit or rollback.
		try (Session session = createNewSession()) {
			Transaction tx = session.beginTransaction();
			try {
				work.accept(session, obj);
				tx.commit();
			} catch (RuntimeException e) {
				// Only runtime exceptions reach here, since a BiConsumer cannot throw checked
				// ones. The exception is rethrown after rollback, so callers still see the
				// failure.
				tx.rollback();
				throw e;
			}
		}
	}
}
