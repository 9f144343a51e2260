/*
 * Plain holder for one sales report row. Setters fill it and getters read back the name, unit,
 * group name, cost, price, quantity, discount and totals. Id, group id, barcode, tax rate and
 * adjusted price have setters only. No total is computed here; each amount is kept exactly as set.
 */
package com.telvelix.report;

/**
 * One row of the sales report: an item (or modifier) sold at one price, with its amounts summed.
 */
public class ReportItem {
	private String id;
	private String name;
	private String unit;
	private String groupId;
	private String groupName;
	private String barcode;
	private double cost;
	private double taxRate;
	private double adjustedPrice;
	private double price;
	/**
	 * A double, so fractional quantities such as 0.5 are kept.
	 */
	private double quantity;
	private double discount;
	/**
	 * Stored as given; nothing here checks that the totals agree with price, quantity, discount or
	 * tax.
	 */
	private double grossTotal;
	private double taxTotal;
	private double serviceCharge;
	private double netTotal;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	public void setAdjustedPrice(double adjustedPrice) {
		this.adjustedPrice = adjustedPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getGrossTotal() {
		return grossTotal;
	}

	public void setGrossTotal(double grossTotal) {
		this.grossTotal = grossTotal;
	}

	public double getTaxTotal() {
		return taxTotal;
	}

	public void setTaxTotal(double taxTotal) {
		this.taxTotal = taxTotal;
	}

	public double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public double getNetTotal() {
		return netTotal;
	}

	public void setNetTotal(double netTotal) {
		this.netTotal = netTotal;
	}
}
