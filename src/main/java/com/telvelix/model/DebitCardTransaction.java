/*
 * Debit card payment, a PosTransaction row with discriminator DEBIT_CARD.
 */
package com.telvelix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DEBIT_CARD")
public class DebitCardTransaction extends PosTransaction {
}
