/*
 * Gift certificate payment, a PosTransaction row with discriminator GIFT_CERTIFICATE.
 */
package com.telvelix.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("GIFT_CERTIFICATE")
public class GiftCertificateTransaction extends PosTransaction {
}
