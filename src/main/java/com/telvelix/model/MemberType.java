/*
 * Fixed member categories, each with a display name that toString also returns.
 */
package com.telvelix.model;

public enum MemberType {
	MEMBER("Member"), GUEST("Guest"), RECIPROCAL_CLUB("Reciprocal Club"), EMPLOYEE("Employee"), NON_MEMBER("Non Member");

	private final String name;

	MemberType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
