/*
 * Abstract source of store, terminal and lookup data, reached through one process-wide instance
 * returned by get(). get() creates that instance lazily by reflection from a system property,
 * defaulting to PosCacheManager, and set() replaces it. Subclasses implement the lookups. The base
 * class provides image lookups through ImageResourceDAO, one-off entity fetches, cache-refresh
 * listener notification and a slot holding a ticket awaiting creation.
 */
package com.telvelix.model.util;

import com.telvelix.PosLog;
import com.telvelix.model.Course;
import com.telvelix.model.Currency;
import com.telvelix.model.Customer;
import com.telvelix.model.CustomerGroup;
import com.telvelix.model.DayPart;
import com.telvelix.model.Department;
import com.telvelix.model.IUnit;
import com.telvelix.model.ImageResource;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.InventoryUnit;
import com.telvelix.model.MenuItem;
import com.telvelix.model.MenuItemInventoryStatus;
import com.telvelix.model.MenuShift;
import com.telvelix.model.Multiplier;
import com.telvelix.model.OrderType;
import com.telvelix.model.Outlet;
import com.telvelix.model.PosPrinters;
import com.telvelix.model.PriceShift;
import com.telvelix.model.PrinterGroup;
import com.telvelix.model.Recepie;
import com.telvelix.model.ReportGroup;
import com.telvelix.model.SalesArea;
import com.telvelix.model.Shift;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.Store;
import com.telvelix.model.StoreSession;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.Terminal;
import com.telvelix.model.TerminalType;
import com.telvelix.model.Ticket;
import com.telvelix.model.User;
import com.telvelix.model.UserType;
import com.telvelix.model.dao.ImageResourceDAO;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.StoreDAO;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public abstract class DataProvider {
	/**
	 * System property naming the concrete subclass that get() instantiates.
	 */
	public static final String DATA_PROVIDER_CLASS_NAME = "data.provider.class";

	/**
	 * If construction fails this stays null, so get() tries again on its next call.
	 */
	private static DataProvider instance;

	/**
	 * Listeners are kept in insertion order and duplicates are allowed; remove drops only the
	 * first matching entry.
	 */
	private List<CacheRefreshListener> refreshListeners = new ArrayList<CacheRefreshListener>(5);

	private Ticket ticketToBeCreated;

	public DataProvider() {
	}

	public abstract void initialize();

	public abstract Store getStore();

	public abstract Outlet getOutlet();

	public abstract StoreSession getStoreSession();

	public abstract void setStoreSession(StoreSession storeSession);

	public abstract InventoryUnit getInventoryUnitById(String unitId);

	/**
	 * Returns null here unless a subclass overrides it.
	 */
	public IUnit getUnitByCode(String unitCode) {
		return null;
	}

	public abstract TaxGroup getTaxGroupById(String taxgroupId);

	public abstract ReportGroup getReportGroupById(String reportGroupId);

	public abstract PrinterGroup getPrinterGroupById(String printGroupId);

	public abstract Department getDepartmentById(String departmentId);

	public abstract OrderType getOrderTypeById(String orderTypeId);

	public abstract InventoryLocation getInventoryLocationById(String inventoryLocationId);

	public abstract User getUserById(String userId);

	public abstract Terminal getTerminalById(Integer terminalId);

	public abstract Shift getShiftById(String shiftId);

	public abstract Terminal getCurrentTerminal();

	public abstract void setCloudTerminal(Terminal cloudTerminal);

	public abstract OrderType getOrderType(String orderType);

	public abstract List<OrderType> getOrderTypes();

	public abstract UserType getUserType(String userType);

	public abstract Currency getCurrency(String currency);

	public abstract Course getCourse(String course);

	public abstract TerminalType getTerminalType(String terminalType);

	public abstract Multiplier getMultiplierById(String multiplierId);

	public abstract List<Multiplier> getMultiplierList();

	public abstract InventoryLocation getDefaultInLocation();

	public abstract InventoryLocation getDefaultOutLocation();

	public abstract List<Course> getCourses();

	public abstract String getDefaultCourseId();

	public abstract void refreshStore();

	public abstract void refreshCurrentTerminal();

	public abstract SalesArea getSalesArea(String salesAreaId);

	public abstract String getRecipeMenuItemName(Recepie recepie);

	public abstract PosPrinters getPrinters();

	public abstract MenuItemInventoryStatus getMenuItemStockStatus(MenuItem menuItem);

	public abstract Customer getCustomer(String customerId);

	public abstract double getPriceFromPriceRule(MenuItem menuItem, OrderType orderType, Department department, SalesArea salesArea, CustomerGroup customerGroup);

	public abstract List<DayPart> getDaryPartShifts();

	public abstract List<PriceShift> getPriceShifts();

	public abstract List<MenuShift> getMenuShifts();

	public abstract File getAppConfigFileLocation();

	public abstract Currency getMainCurrency();

	public abstract List<Currency> getCurrencies();

	/**
	 * Reads straight from the DAO on each call rather than from a cache.
	 */
	public List<ShopFloor> getShopFloors() {
		return ShopFloorDAO.getInstance().findAll();
	}

	public static DataProvider get() {
		String className = null;
		if (instance == null) {
			try {
				className = System.getProperty(DATA_PROVIDER_CLASS_NAME);
				if (StringUtils.isEmpty(className))
					className = "com.telvelix.model.dao.util.PosCacheManager";
				// The class needs a public no-argument constructor. Any failure is logged and
				// get() returns null.
				instance = (DataProvider) Class.forName(className).newInstance();
			} catch (Exception e) {
				LogFactory.getLog(DataProvider.class).error("Could not initialize data provider", e);
			}
		}
		return instance;
	}

	public static void set(DataProvider dataProvider) {
		instance = dataProvider;
	}

	public Object getObjectOf(Class clazz, Serializable id) {
		// Opens a new session per call and closes it on return, so the returned entity is detached
		// from any session.
		try (Session session = StoreDAO.getInstance().createNewSession()) {
			return session.get(clazz, id);
		}
	}

	/**
	 * Only null is rejected before the DAO call, so an empty id still reaches findById. The sized
	 * overload and getImageResource reject empty ids as well. Any exception is logged and yields
	 * null.
	 */
	public ImageIcon getIconFromImageResource(String imageResourceId) {
		try {
			if (imageResourceId == null)
				return null;

			ImageResource imageResource = ImageResourceDAO.getInstance().findById(imageResourceId);
			if (imageResource == null)
				return null;

			return imageResource.getImageIcon();
		} catch (Exception e) {
			PosLog.error(DataProvider.class, e);
			return null;
		}
	}

	/**
	 * Returns the resource scaled to the requested size. A missing resource or a failure yields
	 * null.
	 */
	public ImageIcon getIconFromImageResource(String imageResourceId, int width, int height) {
		try {
			if (StringUtils.isEmpty(imageResourceId))
				return null;

			ImageResource imageResource = ImageResourceDAO.getInstance().get(imageResourceId);
			if (imageResource == null)
				return null;

			return imageResource.getScaledImage(width, height);
		} catch (Exception e) {
			PosLog.error(DataProvider.class, e);
			return null;
		}
	}

	public ImageResource getImageResource(String imageResourceId) {
		try {
			if (StringUtils.isEmpty(imageResourceId))
				return null;

			ImageResource imageResource = ImageResourceDAO.getInstance().findById(imageResourceId);
			if (imageResource == null)
				return null;

			return imageResource;
		} catch (Exception e) {
			PosLog.error(DataProvider.class, e);
			return null;
		}
	}

	/**
	 * No-op hook that subclasses may override.
	 */
	public void initilizeItem(MenuItem menuItem) {
	}

	public void addCacheRefreshListener(CacheRefreshListener listener) {
		refreshListeners.add(listener);
	}

	public void removeCacheRefreshListener(CacheRefreshListener listener) {
		refreshListeners.remove(listener);
	}

	/**
	 * Listeners run one after another on the caller's thread, so one that throws stops the rest.
	 */
	public void fireCacheRefreshed() {
		for (CacheRefreshListener cacheRefreshsListener : refreshListeners) {
			cacheRefreshsListener.cacheRefreshed();
		}
	}

	/**
	 * Nothing in this class clears the held ticket; callers manage it through the setter.
	 */
	public Ticket getTicketToBeCreated() {
		return ticketToBeCreated;
	}

	public void setTicketToBeCreated(Ticket ticketToBeCreated) {
		this.ticketToBeCreated = ticketToBeCreated;
	}
	
	/**
	 * No default printer group unless a subclass overrides this.
	 */
	public PrinterGroup getDefaultPrinterGroup() {
		return null;
	}
}
