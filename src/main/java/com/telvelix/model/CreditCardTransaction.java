/*
 * Credit card payment, a PosTransaction row with discriminator CREDIT_CARD.
 */
package com.telvelix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("CREDIT_CARD")
public class CreditCardTransaction extends PosTransaction {
}
