/*
 * A ticket item stored under the MODIFIABLE discriminator that owns a list of modifiers, each
 * linked back through its ticketItem field.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@DiscriminatorValue("MODIFIABLE")
public class ModifiableTicketItem extends TicketItem {
	/**
	 * Modifiers are saved and deleted with the item, and one dropped from this list is deleted as
	 * an orphan.
	 */
	@OneToMany(mappedBy = "ticketItem", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	private List<TicketItemModifier> ticketItemModifiers = new ArrayList<>();

	public List<TicketItemModifier> getTicketItemModifiers() {
		return ticketItemModifiers;
	}
}
