/*
 * Defines a PosTransaction subtype stored under the discriminator value VOID, with no fields of
 * its own.
 */
package com.telvelix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("VOID")
public class VoidTransaction extends PosTransaction {
}
