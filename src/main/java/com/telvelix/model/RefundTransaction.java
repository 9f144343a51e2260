/*
 * A REFUND row, whose amount Ticket adds back onto the due.
 */
package com.telvelix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("REFUND")
public class RefundTransaction extends PosTransaction {
}
