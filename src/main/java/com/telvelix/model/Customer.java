/*
 * Stores a customer or club member in CUSTOMER. It holds the member number and type names, contact
 * details and a picture id. It also has flags for tax exemption, activity, POS restriction and
 * cash-or-credit, plus a balance and credit spent. The PROP_ constants hold the names of several
 * fields as strings. getName builds the display name from the two name parts, and toString returns
 * that name.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.telvelix.model.util.ColorPref;

@Entity
@Table(name = "CUSTOMER")
public class Customer extends PropertyEntity {
	/**
	 * Each constant's text equals the name of the field it stands for.
	 */
	public static final String PROP_MEMBER_ID = "memberId";
	public static final String PROP_MEMBER_TYPE_NAME = "memberTypeName";
	public static final String PROP_FIRST_NAME = "firstName";
	public static final String PROP_LAST_NAME = "lastName";
	public static final String PROP_EMAIL = "email";
	public static final String PROP_TAX_EXEMPT = "taxExempt";
	public static final String PROP_ACTIVE = "active";
	public static final String PROP_RESTRICTED_FROM_P_O_S = "restrictedFromPOS";

	/**
	 * Member number, kept apart from the id inherited from BaseEntity.
	 */
	private String memberId;
	private String memberTypeName;
	/**
	 * Stored apart from memberTypeName; nothing here keeps the two in step.
	 */
	private String memberShipTypeName;
	private String firstName;
	private String lastName;
	private String email;
	private String mobileNo;
	private String zipCode;
	/**
	 * Id of a stored image; MemberDetailView shows a generic picture when this is null.
	 */
	private String imageId;
	/**
	 * A Boolean set to FALSE for new objects, but setTaxExempt(null) stores null, and both getters
	 * return it unchanged.
	 */
	private Boolean taxExempt = Boolean.FALSE;
	/**
	 * New customers start active.
	 */
	private boolean active = true;
	private boolean restrictedFromPOS;
	private boolean requireCashOrCredit;
	/**
	 * Both money values are plain doubles starting at 0, and nothing in this class changes one
	 * when the other changes.
	 */
	private double balance;
	private double creditSpent;
	// The member's colour flags, shown as dots in the member list.
	private ColorPref colorPrefs = new ColorPref();

	public String getName() {
		// A missing part is left out: "first" and "last" give "first last", a null last name gives
		// "first", a null first name gives " last" with a leading space, and both null give "".
		return (firstName == null ? "" : firstName) + (lastName == null ? "" : " " + lastName);
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberTypeName() {
		return memberTypeName;
	}

	public void setMemberTypeName(String memberTypeName) {
		this.memberTypeName = memberTypeName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public Boolean isTaxExempt() {
		return taxExempt;
	}

	public Boolean getTaxExempt() {
		return taxExempt;
	}

	public void setTaxExempt(Boolean taxExempt) {
		this.taxExempt = taxExempt;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isRestrictedFromPOS() {
		return restrictedFromPOS;
	}

	public void setRestrictedFromPOS(boolean restrictedFromPOS) {
		this.restrictedFromPOS = restrictedFromPOS;
	}

	public boolean isRequireCashOrCredit() {
		return requireCashOrCredit;
	}

	public void setRequireCashOrCredit(boolean requireCashOrCredit) {
		this.requireCashOrCredit = requireCashOrCredit;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getCreditSpent() {
		return creditSpent;
	}

	public void setCreditSpent(double creditSpent) {
		this.creditSpent = creditSpent;
	}

	public String getMemberShipTypeName() {
		return memberShipTypeName;
	}

	public void setMemberShipTypeName(String memberShipTypeName) {
		this.memberShipTypeName = memberShipTypeName;
	}

	/**
	 * Returns the held object itself, so changes made through it change this customer.
	 */
	public ColorPref getColorPrefs() {
		return colorPrefs;
	}

	public void setColorPrefs(ColorPref colorPrefs) {
		this.colorPrefs = colorPrefs;
	}

	@Override
	public String toString() {
		// Gives the display name, so list and combo renderers that call toString show it.
		return getName();
	}
}
