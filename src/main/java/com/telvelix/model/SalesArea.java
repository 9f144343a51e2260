/*
 * An entity in its own table, carrying just the inherited name.
 */
package com.telvelix.model;

import javax.persistence.Entity;

@Entity
public class SalesArea extends NamedEntity {
}
