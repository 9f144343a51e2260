package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

// The member balance is not stored: it is set from the member's credit book when the types are
// read for that member.
@Entity
@Table(name = "CREDIT_BOOK_TYPE")
public class CreditBookType extends NamedEntity {
	/**
	 * Not a column; it stays zero until a caller sets it for a member.
	 */
	@Transient
	private double memberBalance;

	public double getMemberBalance() {
		return memberBalance;
	}

	public void setMemberBalance(double memberBalance) {
		this.memberBalance = memberBalance;
	}
}
