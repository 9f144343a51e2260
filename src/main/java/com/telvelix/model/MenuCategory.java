/*
 * Persisted menu category that adds nothing to NamedEntity.
 */
package com.telvelix.model;

import javax.persistence.Entity;

@Entity
public class MenuCategory extends NamedEntity {
}
