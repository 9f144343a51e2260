/*
 * Stores a menu item in MENU_ITEM. It holds description, codes, prices, cost, stock settings and a
 * kitchen flag, with eager links to its unit, group, parent item, variants, vendors and discounts.
 * A variant points to its parent through PARENT_MENU_ITEM_ID, and the parent's variants list is
 * the read side of that same link. Stock figures are not columns: they come from a
 * MenuItemInventoryStatus looked up by the item's id on first use and cached in a transient field.
 * The static setItemTaxes copies a tax group's enabled taxes and its service charge onto a ticket
 * item.
 */
package com.telvelix.model;

import com.telvelix.model.dao.MenuItemInventoryStatusDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "MENU_ITEM")
public class MenuItem extends NamedEntity {
	private String description;
	private String barcode;
	private String sku;
	private String cmsItemCode;
	private String cmsTypeName;
	private String cmsSubTypeName;
	/**
	 * Price and retail price are two separate values; nothing here derives one from the other.
	 */
	private double price;
	private double retailPrice;
	/**
	 * Cost and replenish level start at 0.0 but, as Doubles, can be set to null.
	 */
	private Double cost = 0.0;
	private Double replenishLevel = 0.0;
	private boolean inventoryItem;
	private boolean visible = true;
	private boolean shouldPrintToKitchen;
	/**
	 * Not updated by this class; only the setter changes it.
	 */
	private Date lastUpdateDate;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "UNIT_ID")
	private InventoryUnit unit;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "MENU_GROUP_ID")
	private MenuGroup menuGroup;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "PARENT_MENU_ITEM_ID")
	private MenuItem parentMenuItem;
	/**
	 * mappedBy makes this the inverse side: a variant is saved only through its own
	 * parentMenuItem, and adding to this list alone is not stored.
	 */
	@OneToMany(mappedBy = "parentMenuItem", fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	private List<MenuItem> variants = new ArrayList<>();
	/**
	 * SUBSELECT loads the vendor or discount collections for all items of one query with a single
	 * extra query.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "MENU_ITEM_VENDOR")
	@Fetch(FetchMode.SUBSELECT)
	private Set<InventoryVendor> vendors = new HashSet<>();
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "MENU_ITEM_DISCOUNT")
	@Fetch(FetchMode.SUBSELECT)
	private List<Promotion> discounts = new ArrayList<>();
	/**
	 * Not stored; once looked up it stays cached for the life of this object, so later stock
	 * changes in the database are not seen through it.
	 */
	@Transient
	private MenuItemInventoryStatus stockStatus;

	// Replaces the ticket item's taxes and service charge with those of the tax group; without a
	// group the item carries none.
	public static void setItemTaxes(TicketItem ticketItem, TaxGroup taxGroup, OrderType orderType) {
		// Everything is reset first so no taxes or charge from an earlier group remain; with a
		// null group the item ends with no taxes and no service charge.
		ticketItem.getTaxes().clear();
		ticketItem.setServiceChargeRate(0);
		ticketItem.setServiceChargeName(null);
		ticketItem.setTaxOnServiceCharge(false);
		if (taxGroup == null)
			return;
		for (Tax tax : taxGroup.getTaxes()) {
			// Disabled taxes are skipped, so only enabled ones are copied.
			if (!tax.isEnable())
				continue;
			TicketItemTax itemTax = new TicketItemTax();
			itemTax.setName(tax.getName());
			itemTax.setSfName(tax.getSfName());
			itemTax.setRate(tax.getRate());
			ticketItem.getTaxes().add(itemTax);
		}
		// Only the rate depends on the applicable flag; the name and tax-on-charge flag are always
		// copied, e.g. a group with charge 10 that isn't applicable leaves the rate 0 but still
		// sets the name.
		if (taxGroup.isServiceChargeApplicable())
			ticketItem.setServiceChargeRate(taxGroup.getServiceCharge());
		ticketItem.setServiceChargeName(taxGroup.getServiceChargeName());
		ticketItem.setTaxOnServiceCharge(taxGroup.isTaxOnServiceCharge());
	}

	// The item's stock row (id = item id), created in memory when there is none yet.
	public MenuItemInventoryStatus getStockStatus() {
		// The lookup runs only while nothing is cached and the item has an id; an item with no id
		// gets null.
		if (stockStatus == null && id != null) {
			stockStatus = MenuItemInventoryStatusDAO.getInstance().get(id);
			// With no stored row, a new status carrying the item's id is created in memory but not
			// saved here.
			if (stockStatus == null) {
				stockStatus = new MenuItemInventoryStatus();
				stockStatus.setId(id);
			}
		}
		return stockStatus;
	}

	public double getAvailableUnit() {
		// Both unit values are read through the cached status from getStockStatus.
		return getStockStatus().getAvailableUnit();
	}

	public void setAvailableUnit(double availableUnit) {
		getStockStatus().setAvailableUnit(availableUnit);
	}

	public double getUnitOnHand() {
		return getStockStatus().getUnitOnHand();
	}

	public String getVendorNames() {
		StringBuilder names = new StringBuilder();
		for (InventoryVendor vendor : vendors)
			names.append(names.length() == 0 ? "" : ", ").append(vendor.getName());
		return names.toString();
	}

	public boolean isVariant() {
		// An item is a variant exactly when it has a parent.
		return parentMenuItem != null;
	}

	public boolean isHasVariant() {
		// True when at least one variant points to this item.
		return !variants.isEmpty();
	}

	public String getParentMenuItemId() {
		return parentMenuItem == null ? null : parentMenuItem.getId();
	}

	public MenuItem getParentMenuItem() {
		return parentMenuItem;
	}

	public void setParentMenuItem(MenuItem parentMenuItem) {
		this.parentMenuItem = parentMenuItem;
	}

	public List<MenuItem> getVariants() {
		return variants;
	}

	public Set<InventoryVendor> getVendors() {
		return vendors;
	}

	public List<Promotion> getDiscounts() {
		return discounts;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getCmsItemCode() {
		return cmsItemCode;
	}

	public void setCmsItemCode(String cmsItemCode) {
		this.cmsItemCode = cmsItemCode;
	}

	public String getCmsTypeName() {
		return cmsTypeName;
	}

	public void setCmsTypeName(String cmsTypeName) {
		this.cmsTypeName = cmsTypeName;
	}

	public String getCmsSubTypeName() {
		return cmsSubTypeName;
	}

	public void setCmsSubTypeName(String cmsSubTypeName) {
		this.cmsSubTypeName = cmsSubTypeName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(double retailPrice) {
		this.retailPrice = retailPrice;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public Double getReplenishLevel() {
		return replenishLevel;
	}

	public void setReplenishLevel(Double replenishLevel) {
		this.replenishLevel = replenishLevel;
	}

	public boolean isInventoryItem() {
		return inventoryItem;
	}

	public void setInventoryItem(boolean inventoryItem) {
		this.inventoryItem = inventoryItem;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isShouldPrintToKitchen() {
		return shouldPrintToKitchen;
	}

	public void setShouldPrintToKitchen(boolean shouldPrintToKitchen) {
		this.shouldPrintToKitchen = shouldPrintToKitchen;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public InventoryUnit getUnit() {
		return unit;
	}

	public void setUnit(InventoryUnit unit) {
		this.unit = unit;
	}

	public MenuGroup getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(MenuGroup menuGroup) {
		this.menuGroup = menuGroup;
	}
}
