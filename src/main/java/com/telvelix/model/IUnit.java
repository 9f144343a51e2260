/*
 * Something with a unique code and a name.
 */
package com.telvelix.model;

public interface IUnit {
	String getUniqueCode();

	String getName();
}
