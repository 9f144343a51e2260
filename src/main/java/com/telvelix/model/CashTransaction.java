/*
 * Cash payment, a PosTransaction row with discriminator CASH.
 */
package com.telvelix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("CASH")
public class CashTransaction extends PosTransaction {
}
