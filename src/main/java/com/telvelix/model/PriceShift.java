/*
 * A named entity persisted in its own table, with no added fields.
 */
package com.telvelix.model;

import javax.persistence.Entity;

@Entity
public class PriceShift extends NamedEntity {
}
