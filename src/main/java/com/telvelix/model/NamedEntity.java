/*
 * Base for mapped entities that add a name, which is also their string form.
 */
package com.telvelix.model;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class NamedEntity extends BaseEntity {
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gives null when no name is set.
	 */
	@Override
	public String toString() {
		return name;
	}
}
