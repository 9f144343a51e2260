/*
 * Customer account payment, a PosTransaction row with discriminator CUSTOMER_ACCOUNT.
 */
package com.telvelix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("CUSTOMER_ACCOUNT")
public class CustomerAccountTransaction extends PosTransaction {
}
