/*
 * Persisted promotion with a value, a flag telling whether that value is a percentage, an active
 * flag that starts true, and an optional order type joined through ORDER_TYPE_ID.
 */
package com.telvelix.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

// A promotion without an order type applies to every order type.
@Entity
@Table(name = "PROMOTION")
public class Promotion extends NamedEntity {
	/**
	 * Kept in the PROMOTION_VALUE column and boxed, so it is null until set, and callers must
	 * check before unboxing.
	 */
	@Column(name = "PROMOTION_VALUE")
	private Double value;
	private boolean percentageBased;
	private boolean active = true;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ORDER_TYPE_ID")
	private OrderType orderType;

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public boolean isPercentageBased() {
		return percentageBased;
	}

	public void setPercentageBased(boolean percentageBased) {
		this.percentageBased = percentageBased;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}
}
