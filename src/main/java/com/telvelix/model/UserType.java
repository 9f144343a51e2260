/*
 * Stores a user type's permissions as a set of enum constants, kept in the USER_TYPE_PERMISSION
 * table under their names.
 */
package com.telvelix.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Table;

@Entity
@Table(name = "USER_TYPE")
public class UserType extends NamedEntity {
	/**
	 * Stored by enum name, so renaming a constant leaves rows that no longer match it. Loaded
	 * eagerly so permission checks work on detached users.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "USER_TYPE_PERMISSION")
	@Enumerated(EnumType.STRING)
	@Column(name = "PERMISSION")
	private Set<UserPermission> permissions = new HashSet<>();

	public Set<UserPermission> getPermissions() {
		return permissions;
	}

	/**
	 * Replaces the whole set reference rather than copying its contents.
	 */
	public void setPermissions(Set<UserPermission> permissions) {
		this.permissions = permissions;
	}
}
