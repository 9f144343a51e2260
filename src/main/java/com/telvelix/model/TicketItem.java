/*
 * Holds one priced line of a ticket and works out its money from its own fields. Callers set
 * quantity, unit price, service charge rate and flags, and attach discounts and taxes.
 * calculatePrice then writes the subtotal, discount, service charge, tax and total fields, and
 * writes each tax's own amount. The getAdjusted methods and the plain getters only read those
 * stored results, so they are stale until calculatePrice runs again after any input changes. The
 * menu item is looked up on demand and cached in a field that is not persisted.
 */
package com.telvelix.model;

import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.NumberUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "TICKET_ITEM")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "ITEM_TYPE")
@DiscriminatorValue("ITEM")
public class TicketItem extends BaseEntity {
	/**
	 * Property names for the sync flags below, kept as constants.
	 */
	public static final String PROP_CLOUD_SYNCED = "cloudSynced";
	public static final String PROP_HAS_SYNC_ERROR = "hasSyncError";

	/**
	 * Loaded eagerly with the item; calculatePrice reads its tax-exempt flag, and a null ticket
	 * counts as not exempt.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TICKET_ID")
	private Ticket ticket;
	private String menuItemId;
	private String name;
	private String groupId;
	private String groupName;
	private String unitName;
	private String cmsTypeName;
	private String cmsSubTypeName;
	private double quantity;
	private double unitPrice;
	private double unitCost;
	/**
	 * Written by calculatePrice along with the discount, tax, service charge and total. Only
	 * subtotal and total have setters, and the next calculatePrice overwrites both.
	 */
	private double subtotalAmount;
	private double discountAmount;
	private double taxAmount;
	private double serviceCharge;
	private double serviceChargeRate;
	private String serviceChargeName;
	private boolean taxOnServiceCharge;
	private double totalAmount;
	private boolean taxIncluded;
	private boolean openItem;
	private boolean voided;
	private boolean returned;
	private String voidReason;
	/**
	 * Stored as a single text column of up to 4000 characters.
	 */
	@Column(length = 4000)
	private String refundItemIds;
	/**
	 * Defaults to the moment the object is built; loading a row from the database replaces it with
	 * the stored value.
	 */
	private Date createDate = new Date();
	private boolean cloudSynced;
	private boolean hasSyncError;
	private boolean yellowDogSynced;
	/**
	 * Saves and deletes cascade to the discount rows, and orphan removal deletes a discount
	 * dropped from this list. Discounts for several loaded items are fetched by one subselect.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "TICKET_ITEM_ID")
	@Fetch(FetchMode.SUBSELECT)
	private List<TicketItemDiscount> discounts = new ArrayList<>();
	/**
	 * Taxes use the same cascade, orphan removal and subselect fetch as discounts.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "TICKET_ITEM_ID")
	@Fetch(FetchMode.SUBSELECT)
	private List<TicketItemTax> taxes = new ArrayList<>();
	/**
	 * Not stored in the database; getMenuItem fills it as a cache.
	 */
	@Transient
	private MenuItem menuItem;

	// Subtotal less discount is the base; the service charge is its rate in percent of the base,
	// and each tax its rate in percent of the base (plus the service charge when the group taxes
	// it). A tax-included price already holds its taxes, so they are taken out of it instead.
	public void calculatePrice() {
		// Order matters: discounts use the subtotal, the service charge uses the discounted base,
		// and the tax base may include the service charge. Example: price 10 by quantity 2 gives
		// 20; a 10% discount gives 2, so the base is 18. A 10% service rate gives 1.80, and a 5%
		// tax with no included tax gives 0.90, for a total of 20.70.
		subtotalAmount = NumberUtil.roundToTwoDigit(unitPrice * quantity);
		discountAmount = 0;
		for (TicketItemDiscount discount : discounts)
			discountAmount += discount.calculateAmount(subtotalAmount, quantity);
		double base = subtotalAmount - discountAmount;
		serviceCharge = NumberUtil.roundToTwoDigit(base * serviceChargeRate / 100);
		double taxBase = base + (taxOnServiceCharge ? serviceCharge : 0);
		// With included tax the tax is taken back out of the gross. With a 5% rate and a base of
		// 18, the tax is 18×5/105 = 0.857, which rounds to 0.86.
		double divisor = taxIncluded ? 100 + getTotalTaxRate() : 100;
		// A tax-exempt ticket still keeps its tax rows, but each one's amount is set to zero.
		boolean exempt = ticket != null && ticket.isTaxExempt();
		taxAmount = 0;
		for (TicketItemTax tax : taxes) {
			tax.setTaxAmount(exempt ? 0 : NumberUtil.roundToTwoDigit(taxBase * tax.getRate() / divisor));
			taxAmount += tax.getTaxAmount();
		}
		// Included tax already sits in the base, so it is added only when prices exclude tax. In
		// the 5% included example the total is 18+1.80 = 19.80.
		totalAmount = NumberUtil.roundToTwoDigit(base + serviceCharge + (taxIncluded ? 0 : taxAmount));
	}

	/**
	 * Sum of all tax rates in percent. It is 0 with no taxes, so the included-tax divisor falls
	 * back to 100 and nothing is stripped.
	 */
	public double getTotalTaxRate() {
		double rate = 0;
		for (TicketItemTax tax : taxes)
			rate += tax.getRate();
		return rate;
	}

	/**
	 * Unit price without its included taxes. For example, 10.50 with a 5% total rate gives
	 * 10.50×100/105 = 10.00.
	 */
	public double getAdjustedUnitPrice() {
		return taxIncluded ? unitPrice * 100 / (100 + getTotalTaxRate()) : unitPrice;
	}

	/**
	 * Relies on the taxAmount from the last calculatePrice call.
	 */
	public double getAdjustedSubtotal() {
		return taxIncluded ? subtotalAmount - taxAmount : subtotalAmount;
	}

	public double getAdjustedDiscount() {
		return discountAmount;
	}

	public double getAdjustedTax() {
		return taxAmount;
	}

	/**
	 * Always false here.
	 */
	public boolean isComboItem() {
		return false;
	}

	/**
	 * Returns null when there is no id. It reloads through MenuItemDAO when nothing is cached or
	 * the id has changed since the cached item was loaded.
	 */
	public MenuItem getMenuItem() {
		if (menuItemId == null)
			return null;
		if (menuItem == null || !menuItemId.equals(menuItem.getId()))
			menuItem = MenuItemDAO.getInstance().get(menuItemId);
		return menuItem;
	}

	/**
	 * Read from the current terminal's properties each time, not stored on the item.
	 */
	public String getYellowDogStoreId() {
		return DataProvider.get().getCurrentTerminal().getProperty("yellowdog.store.id");
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public String getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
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

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public double getUnitCost() {
		return unitCost;
	}

	public void setUnitCost(double unitCost) {
		this.unitCost = unitCost;
	}

	public double getSubtotalAmount() {
		return subtotalAmount;
	}

	public void setSubtotalAmount(double subtotalAmount) {
		this.subtotalAmount = subtotalAmount;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public double getServiceCharge() {
		return serviceCharge;
	}

	public double getServiceChargeRate() {
		return serviceChargeRate;
	}

	public void setServiceChargeRate(double serviceChargeRate) {
		this.serviceChargeRate = serviceChargeRate;
	}

	public String getServiceChargeName() {
		return serviceChargeName;
	}

	public void setServiceChargeName(String serviceChargeName) {
		this.serviceChargeName = serviceChargeName;
	}

	public boolean isTaxOnServiceCharge() {
		return taxOnServiceCharge;
	}

	public void setTaxOnServiceCharge(boolean taxOnServiceCharge) {
		this.taxOnServiceCharge = taxOnServiceCharge;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public boolean isTaxIncluded() {
		return taxIncluded;
	}

	public void setTaxIncluded(boolean taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

	public boolean isOpenItem() {
		return openItem;
	}

	public void setOpenItem(boolean openItem) {
		this.openItem = openItem;
	}

	public boolean isVoided() {
		return voided;
	}

	public void setVoided(boolean voided) {
		this.voided = voided;
	}

	public boolean isReturned() {
		return returned;
	}

	public void setReturned(boolean returned) {
		this.returned = returned;
	}

	public String getVoidReason() {
		return voidReason;
	}

	public void setVoidReason(String voidReason) {
		this.voidReason = voidReason;
	}

	public String getRefundItemIds() {
		return refundItemIds;
	}

	public void setRefundItemIds(String refundItemIds) {
		this.refundItemIds = refundItemIds;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean isCloudSynced() {
		return cloudSynced;
	}

	public void setCloudSynced(boolean cloudSynced) {
		this.cloudSynced = cloudSynced;
	}

	public boolean isHasSyncError() {
		return hasSyncError;
	}

	public void setHasSyncError(boolean hasSyncError) {
		this.hasSyncError = hasSyncError;
	}

	public boolean isYellowDogSynced() {
		return yellowDogSynced;
	}

	public void setYellowDogSynced(boolean yellowDogSynced) {
		this.yellowDogSynced = yellowDogSynced;
	}

	public List<TicketItemDiscount> getDiscounts() {
		return discounts;
	}

	public List<TicketItemTax> getTaxes() {
		return taxes;
	}
}
