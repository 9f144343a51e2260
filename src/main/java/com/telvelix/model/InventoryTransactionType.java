/*
 * Direction of an inventory transaction, stored by name.
 */
package com.telvelix.model;

public enum InventoryTransactionType {
	IN, OUT, UNCHANGED
}
