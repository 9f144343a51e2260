/*
 * Persisted customer group that adds nothing to NamedEntity.
 */
package com.telvelix.model;

import javax.persistence.Entity;

@Entity
public class CustomerGroup extends NamedEntity {
}
