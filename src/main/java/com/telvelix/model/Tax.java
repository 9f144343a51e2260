/*
 * Persisted tax with a rate, an sfName label and an enable flag that starts true. TaxGroup
 * collects taxes through a many-to-many join.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAX")
public class Tax extends NamedEntity {
	private String sfName;
	private double rate;
	private boolean enable = true;

	public String getSfName() {
		return sfName;
	}

	public void setSfName(String sfName) {
		this.sfName = sfName;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
