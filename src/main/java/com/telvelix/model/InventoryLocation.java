/*
 * Named stock location in INVENTORY_LOCATION, with flags for the root location and for a location
 * marked deleted while its row stays.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "INVENTORY_LOCATION")
public class InventoryLocation extends NamedEntity {
	private boolean root;
	private boolean deleted;

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
