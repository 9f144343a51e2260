/*
 * Persisted grouping keyed by three strings, with a service charge, its name and two
 * service-charge flags, next to a list of Tax rows. The taxes are linked through the TAX_GROUP_TAX
 * join table with no cascade, so a Tax can sit in several groups and is neither saved nor deleted
 * with a group.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

// Taxes and service charge (in percent) for one item type, subtype and billing record (member)
// type.
@Entity
@Table(name = "TAX_GROUP")
public class TaxGroup extends NamedEntity {
	private String type;
	private String subType;
	private String billingRecordType;
	private double serviceCharge;
	private String serviceChargeName;
	private boolean serviceChargeApplicable;
	private boolean taxOnServiceCharge;
	/**
	 * Loaded eagerly with a subselect, so loading several groups fetches all their taxes in one
	 * extra query rather than one per group.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "TAX_GROUP_TAX")
	@Fetch(FetchMode.SUBSELECT)
	private List<Tax> taxes = new ArrayList<>();

	/**
	 * Adds without checking for duplicates, so the same tax added twice gets two join rows.
	 */
	public void addTotaxes(Tax tax) {
		taxes.add(tax);
	}

	/**
	 * Returns the live list, so additions and removals made through it are persisted with the
	 * group.
	 */
	public List<Tax> getTaxes() {
		return taxes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getBillingRecordType() {
		return billingRecordType;
	}

	public void setBillingRecordType(String billingRecordType) {
		this.billingRecordType = billingRecordType;
	}

	public double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public String getServiceChargeName() {
		return serviceChargeName;
	}

	public void setServiceChargeName(String serviceChargeName) {
		this.serviceChargeName = serviceChargeName;
	}

	public boolean isServiceChargeApplicable() {
		return serviceChargeApplicable;
	}

	public void setServiceChargeApplicable(boolean serviceChargeApplicable) {
		this.serviceChargeApplicable = serviceChargeApplicable;
	}

	public boolean isTaxOnServiceCharge() {
		return taxOnServiceCharge;
	}

	public void setTaxOnServiceCharge(boolean taxOnServiceCharge) {
		this.taxOnServiceCharge = taxOnServiceCharge;
	}
}
