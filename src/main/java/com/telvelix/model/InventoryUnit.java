/*
 * Named unit in INVENTORY_UNIT whose code serves as its IUnit unique code.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "INVENTORY_UNIT")
public class InventoryUnit extends NamedEntity implements IUnit {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getUniqueCode() {
		// The code itself, null while unset.
		return code;
	}
}
