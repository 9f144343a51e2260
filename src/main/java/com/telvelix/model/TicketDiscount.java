/*
 * Maps an entity with no fields of its own, beyond what NamedEntity gives, to the TICKET_DISCOUNT
 * table.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TICKET_DISCOUNT")
public class TicketDiscount extends NamedEntity {
}
