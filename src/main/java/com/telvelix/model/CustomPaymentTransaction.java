/*
 * Custom payment, a PosTransaction row with discriminator CUSTOM_PAYMENT.
 */
package com.telvelix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("CUSTOM_PAYMENT")
public class CustomPaymentTransaction extends PosTransaction {
}
