/*
 * Builds a sales report as a JasperPrint from ticket items sold between two dates, filtered by
 * terminals, menu groups, order types and menu categories. The constructor only stores the filters
 * and flags. createJasperPrint first calls createModels, which loads sold items through
 * TicketItemDAO, merges them into one row per item key and price, and gathers their modifiers into
 * a second set of rows. The two SalesReportModel tables become data sources for subreports that
 * are passed as parameters to a master report, which is filled with an empty data source.
 */
package com.telvelix.report.service;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.ComboTicketItem;
import com.telvelix.model.MenuCategory;
import com.telvelix.model.MenuGroup;
import com.telvelix.model.ModifiableTicketItem;
import com.telvelix.model.OrderType;
import com.telvelix.model.Terminal;
import com.telvelix.model.TicketItem;
import com.telvelix.model.TicketItemModifier;
import com.telvelix.model.dao.TicketItemDAO;
import com.telvelix.model.ext.PaperSize;
import com.telvelix.report.ReportItem;
import com.telvelix.report.ReportUtil;
import com.telvelix.report.SalesReportModel;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.POSUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

public class SalesReportService {

	/**
	 * Both models stay null until createModels runs, and createJasperPrint reads them right after
	 * calling it.
	 */
	private SalesReportModel itemReportModel;
	private SalesReportModel modifierReportModel;

	private Date startDate;
	private Date toDate;
	private List<Terminal> terminals;
	private List<MenuGroup> groups;
	List<OrderType> orderTypes;
	List<MenuCategory> menuCategories;
	/**
	 * Picks the subreport template and report title, and is also passed to the DAO query.
	 */
	private boolean isInventory;
	/**
	 * When set, item rows are sorted by group name, and the report gets isShowGroup so it can show
	 * group sections.
	 */
	private boolean showInGroups;
	private boolean isConsolidate;
	/**
	 * When false, items and modifiers whose unit price is exactly zero are left out of the report.
	 */
	private boolean includeFreeItems;

	public SalesReportService(Date startDate, Date toDate, List<Terminal> terminals, List<MenuGroup> groups, List<OrderType> orderTypes,
			List<MenuCategory> menuCategories, boolean isInventory, boolean showInGroups, boolean consolidate, boolean includeFreeItems) {
		this.startDate = startDate;
		this.toDate = toDate;
		this.terminals = terminals;
		this.groups = groups;
		this.orderTypes = orderTypes;
		this.menuCategories = menuCategories;
		this.isInventory = isInventory;
		this.showInGroups = showInGroups;
		this.isConsolidate = consolidate;
		this.includeFreeItems = includeFreeItems;
	}

	public JasperPrint createJasperPrint() throws JRException {
		createModels();

		JasperReport itemReport;
		JasperReport modifierReport;

		// Both subreports load the same template, chosen only by the inventory flag.
		if (isInventory) {
			itemReport = ReportUtil.getReport(PaperSize.getReportNameAccording2Size("sales_sub_report"));
			modifierReport = ReportUtil.getReport(PaperSize.getReportNameAccording2Size("sales_sub_report"));
		} else {
			itemReport = ReportUtil.getReport(PaperSize.getReportNameAccording2Size("non_inv_sales_sub_report"));
			modifierReport = ReportUtil.getReport(PaperSize.getReportNameAccording2Size("non_inv_sales_sub_report"));
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		ReportUtil.populateRestaurantProperties(map);

		ReportUtil.populateReportHeaderWithTerminals(map, terminals, startDate, toDate, null);
		map.put("orderTypeName", ReportUtil.reportLabelWithBoldTag(POSConstants.ORDER_TYPE) + ": " + createOrderTypeNameString());
		map.put("menuCategoryName", ReportUtil.reportLabelWithBoldTag(POSConstants.MENU_CATEGORY) + ": " + createMenuCategoryNameString());
		String reportTitle = isInventory ? Messages.getString("SalesReport.3") : Messages.getString("SalesReport.9");
		map.put("reportTitle", reportTitle);
		map.put("itemDataSource", new JRTableModelDataSource(itemReportModel));
		map.put("modifierDataSource", new JRTableModelDataSource(modifierReportModel));
		map.put("currencySymbol", CurrencyUtil.getCurrencySymbolWithBracket());
		map.put("itemReport", itemReport);
		map.put("isShowGroup", showInGroups);
		map.put("isConsolidate", isConsolidate);
		map.put("modifierReport", modifierReport);
		// The modifier subreport is always switched off here; modifierSection below only sets a
		// heading when modifier rows exist.
		map.put("modifierReportEnable", Boolean.FALSE);

		map.put("colId", ReportUtil.reportLabelWithBoldTag(POSConstants.ID));
		map.put("colName", ReportUtil.reportLabelWithBoldTag(POSConstants.NAME));
		map.put("colQty", ReportUtil.reportLabelWithBoldTag(POSConstants.QTY));
		map.put("colUnit", ReportUtil.reportLabelWithBoldTag(POSConstants.UNIT));
		map.put("colSales", ReportUtil.reportLabelWithBoldTag(POSConstants.SALES));
		map.put("colDiscount", ReportUtil.reportLabelWithBoldTag(POSConstants.DISCOUNT));
		map.put("colCost", ReportUtil.reportLabelWithBoldTag(POSConstants.COST));
		map.put("colCostPer", ReportUtil.reportLabelWithBoldTag(POSConstants.COST_PERCENTAGE));
		map.put("colNetTotal", ReportUtil.reportLabelWithBoldTag(POSConstants.NET_TOTAL));
		map.put("colTax", ReportUtil.reportLabelWithBoldTag(POSConstants.TAX));
		map.put("colSC", ReportUtil.reportLabelWithBoldTag(POSConstants.S_C));
		map.put("colGrossT", ReportUtil.reportLabelWithBoldTag(POSConstants.GROSS_TOTAL));
		map.put("groupTotal", ReportUtil.reportLabelWithBoldTag(POSConstants.GROUP_TOTAL));
		map.put("lblGrandTotal", ReportUtil.reportLabelWithBoldTag(POSConstants.GRAND_TOTAL));

		if (modifierReportModel.getItems().size() > 0) {
			map.put("modifierSection", Messages.getString("SalesReportService.5"));
		}

		JasperReport masterReport = ReportUtil.getReport(PaperSize.getReportNameAccording2Size("sales_report"));
		// The master report gets an empty data source, so all of its content comes from the
		// parameter map and the subreport data sources in it.
		return JasperFillManager.fillReport(masterReport, map, new JREmptyDataSource());
	}

	private void createModels() {
		// LinkedHashMap keeps rows in first-seen order, and that is the order shown when rows are
		// not sorted by group.
		HashMap<String, ReportItem> itemMap = new LinkedHashMap<>();
		HashMap<String, ReportItem> modifierMap = new LinkedHashMap<>();

		List<Integer> terminalIdList = POSUtil.getIntegerIds(terminals, Terminal.class);
		List<String> groupIdList = POSUtil.getStringIds(groups, MenuGroup.class);
		List<String> orderTypeIdList = POSUtil.getStringIds(orderTypes, OrderType.class);
		List<String> menuCategoryIdList = POSUtil.getStringIds(menuCategories, MenuCategory.class);

		TicketItemDAO dao = TicketItemDAO.getInstance();
		List<TicketItem> ticketItems = dao.findSoldItems(startDate, toDate, terminalIdList, groupIdList, orderTypeIdList, menuCategoryIdList, isInventory,
				showInGroups);
		List<TicketItemModifier> ticketModifierItems = new ArrayList<>();

		for (TicketItem ticketItem : ticketItems) {
			// The comparison is exact, so only a unit price of exactly 0.0 counts as free.
			if (ticketItem.getUnitPrice() == 0.0 && !includeFreeItems)
				continue;
			populateReportTicketItemToMap(ticketItem, ticketItem.getUnitPrice(), itemMap);
			populateModifiers(ticketItem, ticketModifierItems);

			// Each combo child's unit price is set to zero and its price recalculated. The child
			// is then keyed by the parent's unit price, so a child sold under different combo
			// prices gets separate rows. For example, a parent with menu item id M1 at 12.5 makes
			// key M1-12.5, and its child C7 gets key C7-12.5.
			if (ticketItem.isComboItem()) {
				List<TicketItem> comboItems = ((ComboTicketItem) ticketItem).getComboItems();
				if (comboItems != null && comboItems.size() > 0) {
					for (TicketItem comboChildTicketItem : comboItems) {
						comboChildTicketItem.setUnitPrice(0.0);
						comboChildTicketItem.calculatePrice();
						populateReportTicketItemToMap(comboChildTicketItem, ticketItem.getUnitPrice(), itemMap);
						populateModifiers(comboChildTicketItem, ticketModifierItems);
					}

				}
			}
		}

		itemReportModel = new SalesReportModel();
		ArrayList<ReportItem> reportItems = new ArrayList<>(itemMap.values());
		if (showInGroups) {
			// Rows with a null group name go after named groups, and named groups sort by String
			// order. Collections.sort is stable, so rows in the same group keep their map
			// insertion order.
			Collections.sort(reportItems, new Comparator<ReportItem>() {

				@Override
				public int compare(ReportItem o1, ReportItem o2) {
					if (o1.getGroupName() == o2.getGroupName()) {
						return 0;
					}
					if (o1.getGroupName() == null) {
						return 1;
					}
					if (o2.getGroupName() == null) {
						return -1;
					}
					return o1.getGroupName().compareTo(o2.getGroupName());
				}
			});
		}
		itemReportModel.setItems(reportItems);

		for (TicketItemModifier modifier : ticketModifierItems) {
			if (modifier.getUnitPrice() == 0 && !includeFreeItems) {
				continue;
			}

			String itemId = modifier.getItemId();

			// Modifiers are merged by item id (or name when there is no id), modifier type and
			// unit price. The same modifier at two prices gives two rows.
			String key = (itemId == null ? modifier.getName() : itemId) + "-" + modifier.getModifierType() + "-" + modifier.getUnitPrice();
			ReportItem modifierReportItem = modifierMap.get(key);
			if (modifierReportItem == null) {
				modifierReportItem = new ReportItem();
				modifierReportItem.setId(itemId);
				modifierReportItem.setName(modifier.getName());
				modifierReportItem.setTaxRate(modifier.getTotalTaxRate());
				modifierReportItem.setAdjustedPrice(modifier.getAdjustedUnitPrice());

				modifierMap.put(key, modifierReportItem);
			}
			// The modifier's own quantity is multiplied by its ticket item's quantity. For
			// example, 2 of a modifier on a ticket item of quantity 3 adds 6.
			modifierReportItem.setQuantity(modifierReportItem.getQuantity() + (modifier.getItemQuantity() * modifier.getTicketItemQuantity()));
		}

		modifierReportModel = new SalesReportModel();
		ArrayList<ReportItem> modifiers = new ArrayList<>(modifierMap.values());
		modifierReportModel.setItems(modifiers);
	}

	/**
	 * Only ModifiableTicketItem instances carry modifiers; any other item adds nothing to the
	 * list.
	 */
	private void populateModifiers(TicketItem ticketItem, List<TicketItemModifier> modifiableItems) {
		if (ticketItem instanceof ModifiableTicketItem) {
			List<TicketItemModifier> ticketItemModifiers = ((ModifiableTicketItem) ticketItem).getTicketItemModifiers();
			modifiableItems.addAll(ticketItemModifiers);
		}
	}

	/**
	 * Removes through the iterator, so entries with a quantity of exactly zero are dropped from
	 * the backing collection itself.
	 */
	private void removeZeroQuantityItems(Collection<ReportItem> values) {
		for (Iterator<ReportItem> iterator = values.iterator(); iterator.hasNext();) {
			ReportItem reportItem = iterator.next();
			if (reportItem.getQuantity() == 0) {
				iterator.remove();
			}
		}
	}

	/**
	 * Adds one ticket item into the row for its key, creating the row the first time with cost,
	 * name, unit, tax rate, group and adjusted price taken from that first item. The row id is the
	 * full key, and the barcode is the raw menu item id.
	 */
	private void populateReportTicketItemToMap(TicketItem ticketItem, Double price, HashMap<String, ReportItem> itemMap) {

		String menuItemId = ticketItem.getMenuItemId();

		// items sold at the same price are consolidated into one report row
		String key = (menuItemId == null ? ticketItem.getName() : menuItemId) + "-" + price;

		// Open items also get their name appended, so open items with different names at the same
		// price stay in separate rows.
		if (ticketItem.isOpenItem()) {
			key += "_" + ticketItem.getName();
		}

		ReportItem reportItem = itemMap.get(key);
		if (reportItem == null) {
			reportItem = new ReportItem();
			reportItem.setId(key);
			reportItem.setCost(ticketItem.getUnitCost());
			reportItem.setName(ticketItem.getName());
			reportItem.setUnit(ticketItem.getUnitName());
			reportItem.setTaxRate(ticketItem.getTotalTaxRate());
			reportItem.setGroupId(ticketItem.getGroupId());
			reportItem.setGroupName(ticketItem.getGroupName());
			reportItem.setBarcode(menuItemId);
			reportItem.setAdjustedPrice(ticketItem.getAdjustedUnitPrice());

			itemMap.put(key, reportItem);
		}

		// Price, quantity, discount, tax and service charge are running sums over every item
		// merged into this row.
		reportItem.setPrice(reportItem.getPrice() + ticketItem.getSubtotalAmount());
		reportItem.setQuantity(reportItem.getQuantity() + ticketItem.getQuantity());
		reportItem.setDiscount(reportItem.getDiscount() + ticketItem.getAdjustedDiscount());
		reportItem.setGrossTotal(reportItem.getGrossTotal() + ticketItem.getAdjustedSubtotal());
		reportItem.setTaxTotal(reportItem.getTaxTotal() + ticketItem.getAdjustedTax());
		reportItem.setServiceCharge(reportItem.getServiceCharge() + ticketItem.getServiceCharge());

		double netTotal = reportItem.getPrice() - reportItem.getDiscount();
		reportItem.setNetTotal(netTotal);

		double grossTotal = netTotal + reportItem.getServiceCharge() + reportItem.getTaxTotal();
		reportItem.setGrossTotal(grossTotal);
	}

	/**
	 * A null or empty filter means every order type, so the ALL label is returned. Otherwise the
	 * names are joined in list order with commas, for example "A, B".
	 */
	private String createOrderTypeNameString() {
		if (orderTypes == null || orderTypes.isEmpty()) {
			return POSConstants.ALL;
		}

		String orderTypeNames = "";
		for (Iterator<OrderType> iterator = orderTypes.iterator(); iterator.hasNext();) {
			OrderType orderType = iterator.next();
			orderTypeNames += orderType.getName();
			if (iterator.hasNext()) {
				orderTypeNames += ", ";
			}
		}
		return orderTypeNames;
	}

	/**
	 * Follows the same rules as the order type string: ALL when there is no filter, otherwise the
	 * category names joined with commas.
	 */
	private String createMenuCategoryNameString() {
		if (menuCategories == null || menuCategories.isEmpty()) {
			return POSConstants.ALL;
		}

		String menuCategoryNames = "";
		for (Iterator<MenuCategory> iterator = menuCategories.iterator(); iterator.hasNext();) {
			MenuCategory menuCategory = iterator.next();
			menuCategoryNames += menuCategory.getName();
			if (iterator.hasNext()) {
				menuCategoryNames += ", ";
			}
		}
		return menuCategoryNames;
	}

}
