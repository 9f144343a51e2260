/*
 * Gives every entity a string primary key. The key is filled with a random UUID just before the
 * first persist if it is still null. Equality uses the class and the id.
 */
package com.telvelix.model;

import java.util.UUID;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

@MappedSuperclass
public abstract class BaseEntity {
	@Id
	protected String id;

	@PrePersist
	protected void assignId() {
		if (id == null)
			id = UUID.randomUUID().toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		// Two objects with null ids are equal only when they are the same object.
		return this == o || (id != null && o != null && o.getClass() == getClass() && id.equals(((BaseEntity) o).id));
	}

	@Override
	public int hashCode() {
		// The hash uses the class only, so it stays the same when the id is set at persist.
		return getClass().hashCode();
	}
}
