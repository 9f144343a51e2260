/*
 * Answers the program's data lookups. initialize empties the lookup map, reloads the store, which
 * also reloads tax groups, then reloads the current terminal, and only after that calls
 * fireCacheRefreshed. Named entity lists are read once per class on first use and kept in one map;
 * lookups by id or by name scan that list in order. The store and current terminal are loaded on
 * demand while still null. Store session and cloud terminal are only held as they were set.
 */
package com.telvelix.model.dao.util;

import com.telvelix.config.AppConfig;
import com.telvelix.model.Course;
import com.telvelix.model.Currency;
import com.telvelix.model.Customer;
import com.telvelix.model.CustomerGroup;
import com.telvelix.model.DayPart;
import com.telvelix.model.Department;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.InventoryUnit;
import com.telvelix.model.MenuItem;
import com.telvelix.model.MenuItemInventoryStatus;
import com.telvelix.model.MenuShift;
import com.telvelix.model.Multiplier;
import com.telvelix.model.NamedEntity;
import com.telvelix.model.OrderType;
import com.telvelix.model.Outlet;
import com.telvelix.model.PosPrinters;
import com.telvelix.model.PriceShift;
import com.telvelix.model.PrinterGroup;
import com.telvelix.model.Recepie;
import com.telvelix.model.ReportGroup;
import com.telvelix.model.SalesArea;
import com.telvelix.model.Shift;
import com.telvelix.model.Store;
import com.telvelix.model.StoreSession;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.Terminal;
import com.telvelix.model.TerminalType;
import com.telvelix.model.User;
import com.telvelix.model.UserType;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.InventoryLocationDAO;
import com.telvelix.model.dao.InventoryUnitDAO;
import com.telvelix.model.dao.SalesAreaDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TaxGroupDAO;
import com.telvelix.model.util.DataProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data provider that reads through the DAOs. It keeps the store, the current terminal, the
 * tax groups and the lookup lists until initialize() runs again; rows that syncs or the back
 * office add (users, customers, sales areas, units, locations) are read from the database each
 * time.
 */
public class PosCacheManager extends DataProvider {
	private Store store;
	private Terminal currentTerminal;
	private Terminal cloudTerminal;
	private StoreSession storeSession;
	/**
	 * Tax groups keyed by id, emptied and refilled by loadTaxGroups each time refreshStore runs;
	 * protected, so subclasses see it too.
	 */
	protected Map<String, TaxGroup> taxGroupMap = new HashMap<>();
	/**
	 * All rows of each named entity class asked for since the last initialize, keyed by class;
	 * only list adds entries and only initialize removes them.
	 */
	private final Map<Class<?>, List<?>> lookups = new HashMap<>();

	@Override
	public void initialize() {
		// Clearing first makes the next lookup of each class read the database again.
		lookups.clear();
		refreshStore();
		refreshCurrentTerminal();
		fireCacheRefreshed();
	}

	protected void loadTaxGroups() {
		// The map is emptied before the reload, so a tax group removed from the database also
		// leaves the map. Going through clear lets a subclass change how the map is emptied.
		clear(taxGroupMap);
		for (TaxGroup taxGroup : TaxGroupDAO.getInstance().findAll())
			taxGroupMap.put(taxGroup.getId(), taxGroup);
	}

	protected void clear(Map<?, ?> map) {
		map.clear();
	}

	@SuppressWarnings("unchecked")
	private <T extends NamedEntity> List<T> list(Class<T> type) {
		// findAll runs only when the class has no entry yet, so later calls reuse the same list
		// until initialize. The cast is unchecked because the map holds lists of any type, but
		// each key's list was read for that same class.
		return (List<T>) lookups.computeIfAbsent(type, t -> new GenericDAO<>(type).findAll());
	}

	/**
	 * Linear scan of the cached list. The first match wins, and a null id finds nothing, since
	 * equals(null) is false.
	 */
	private <T extends NamedEntity> T byId(Class<T> type, String id) {
		for (T t : list(type))
			if (t.getId().equals(id))
				return t;
		return null;
	}

	/**
	 * Names are compared exactly and case-sensitively, and rows with no name are skipped. With
	 * duplicate names the first row in list order wins.
	 */
	private <T extends NamedEntity> T byName(Class<T> type, String name) {
		for (T t : list(type))
			if (t.getName() != null && t.getName().equals(name))
				return t;
		return null;
	}

	private <T extends NamedEntity> T first(Class<T> type) {
		List<T> list = list(type);
		// Gives the first row in findAll order, or null when the class has no rows.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Store getStore() {
		// With an empty store table, store stays null, so every call queries again and returns
		// null.
		if (store == null)
			refreshStore();
		return store;
	}

	/**
	 * Syncs call this after they saved; the tax groups they may have brought are reloaded too.
	 */
	@Override
	public void refreshStore() {
		List<Store> stores = StoreDAO.getInstance().findAll();
		// Only the first store row is used.
		store = stores.isEmpty() ? null : stores.get(0);
		// Tax groups reload here, so every store refresh, initialize's included, also renews what
		// getTaxGroupById answers.
		loadTaxGroups();
	}

	@Override
	public Terminal getCurrentTerminal() {
		if (currentTerminal == null)
			refreshCurrentTerminal();
		return currentTerminal;
	}

	@Override
	public void refreshCurrentTerminal() {
		// The id comes from the terminal.id setting through StoreDAO. If no row is found,
		// currentTerminal stays null and getCurrentTerminal tries again on its next call.
		currentTerminal = getTerminalById(StoreDAO.getTerminalId());
	}

	@Override
	public Terminal getTerminalById(Integer terminalId) {
		// Not cached: each call makes a new DAO and reads the row.
		return new GenericDAO<>(Terminal.class).get(terminalId);
	}

	@Override
	public void setCloudTerminal(Terminal cloudTerminal) {
		this.cloudTerminal = cloudTerminal;
	}

	@Override
	public Outlet getOutlet() {
		return first(Outlet.class);
	}

	@Override
	public StoreSession getStoreSession() {
		// Held only as set; initialize leaves it untouched.
		return storeSession;
	}

	@Override
	public void setStoreSession(StoreSession storeSession) {
		this.storeSession = storeSession;
	}

	@Override
	public InventoryUnit getInventoryUnitById(String unitId) {
		// Read from the database on each call, unlike the cached lists.
		return InventoryUnitDAO.getInstance().get(unitId);
	}

	@Override
	public TaxGroup getTaxGroupById(String taxgroupId) {
		// Answered from the map refreshStore filled, so an unknown id gives null without a query.
		return taxGroupMap.get(taxgroupId);
	}

	@Override
	public ReportGroup getReportGroupById(String reportGroupId) {
		return byId(ReportGroup.class, reportGroupId);
	}

	@Override
	public PrinterGroup getPrinterGroupById(String printGroupId) {
		return byId(PrinterGroup.class, printGroupId);
	}

	@Override
	public Department getDepartmentById(String departmentId) {
		return byId(Department.class, departmentId);
	}

	@Override
	public OrderType getOrderTypeById(String orderTypeId) {
		return byId(OrderType.class, orderTypeId);
	}

	@Override
	public InventoryLocation getInventoryLocationById(String inventoryLocationId) {
		return InventoryLocationDAO.getInstance().get(inventoryLocationId);
	}

	@Override
	public User getUserById(String userId) {
		return new GenericDAO<>(User.class).get(userId);
	}

	@Override
	public Shift getShiftById(String shiftId) {
		return byId(Shift.class, shiftId);
	}

	@Override
	public OrderType getOrderType(String orderType) {
		// Looks the order type up by name in the cached list, not by id.
		return byName(OrderType.class, orderType);
	}

	@Override
	public List<OrderType> getOrderTypes() {
		return list(OrderType.class);
	}

	@Override
	public UserType getUserType(String userType) {
		return byName(UserType.class, userType);
	}

	@Override
	public Currency getCurrency(String currency) {
		return byName(Currency.class, currency);
	}

	@Override
	public Course getCourse(String course) {
		return byName(Course.class, course);
	}

	@Override
	public TerminalType getTerminalType(String terminalType) {
		return byName(TerminalType.class, terminalType);
	}

	@Override
	public Multiplier getMultiplierById(String multiplierId) {
		return byId(Multiplier.class, multiplierId);
	}

	@Override
	public List<Multiplier> getMultiplierList() {
		return list(Multiplier.class);
	}

	/**
	 * Stock comes into the first location in use.
	 */
	@Override
	public InventoryLocation getDefaultInLocation() {
		// Reads every location on each call and skips those marked deleted. Gives null when there
		// are no locations or all are deleted.
		for (InventoryLocation location : InventoryLocationDAO.getInstance().findAll())
			if (!location.isDeleted())
				return location;
		return null;
	}

	@Override
	public InventoryLocation getDefaultOutLocation() {
		// Stock leaves from the same location it comes into, so sale and return transactions share
		// one location.
		return getDefaultInLocation();
	}

	@Override
	public List<Course> getCourses() {
		return list(Course.class);
	}

	@Override
	public String getDefaultCourseId() {
		// The default course is the first cached Course, so its id is null only when there are no
		// courses.
		Course course = first(Course.class);
		return course == null ? null : course.getId();
	}

	@Override
	public SalesArea getSalesArea(String salesAreaId) {
		return SalesAreaDAO.getInstance().get(salesAreaId);
	}

	/**
	 * A recipe is named after its menu item.
	 */
	@Override
	public String getRecipeMenuItemName(Recepie recepie) {
		// A null recipe gives null instead of throwing.
		return recepie == null ? null : recepie.getName();
	}

	@Override
	public PosPrinters getPrinters() {
		return first(PosPrinters.class);
	}

	@Override
	public MenuItemInventoryStatus getMenuItemStockStatus(MenuItem menuItem) {
		// Delegates to the menu item and keeps no cache of its own.
		return menuItem.getStockStatus();
	}

	@Override
	public Customer getCustomer(String customerId) {
		return CustomerDAO.getInstance().get(customerId);
	}

	/**
	 * There are no price rules: the item's own price.
	 */
	@Override
	public double getPriceFromPriceRule(MenuItem menuItem, OrderType orderType, Department department, SalesArea salesArea, CustomerGroup customerGroup) {
		// The order type, department, sales area and customer group are ignored.
		return menuItem.getPrice();
	}

	@Override
	public List<DayPart> getDaryPartShifts() {
		// Served from the lookup cache like the other lists, so new rows show only after
		// initialize.
		return list(DayPart.class);
	}

	@Override
	public List<PriceShift> getPriceShifts() {
		return list(PriceShift.class);
	}

	@Override
	public List<MenuShift> getMenuShifts() {
		return list(MenuShift.class);
	}

	@Override
	public File getAppConfigFileLocation() {
		// The settings file acmepos.properties, in the program's data folder.
		return new File(AppConfig.getDataFolder(), "acmepos.properties"); //$NON-NLS-1$
	}

	@Override
	public Currency getMainCurrency() {
		// The main currency is simply the first cached Currency row.
		return first(Currency.class);
	}

	@Override
	public List<Currency> getCurrencies() {
		return list(Currency.class);
	}
}
