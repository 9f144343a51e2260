/*
 * Holds a POS user with a name, an optional parent user id and a user type. Permission checks look
 * up the user type's permission set. toString returns the full name, so the user shows as that
 * text wherever it is rendered as a string.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "POS_USER")
public class User extends BaseEntity {
	private String firstName;
	private String lastName;
	private String parentUserId;
	/**
	 * Loaded eagerly, which lets hasPermission run after the session has closed.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_TYPE_ID")
	private UserType userType;

	/**
	 * A user without a type has no permissions.
	 */
	public boolean hasPermission(UserPermission permission) {
		return userType != null && userType.getPermissions().contains(permission);
	}

	/**
	 * Null parts are dropped. A last name alone comes out with a leading space, and when both
	 * names are null the result is empty.
	 */
	public String getFullName() {
		return (firstName == null ? "" : firstName) + (lastName == null ? "" : " " + lastName);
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

	public String getParentUserId() {
		return parentUserId;
	}

	public void setParentUserId(String parentUserId) {
		this.parentUserId = parentUserId;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
