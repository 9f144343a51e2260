/*
 * A ticket item that holds other ticket items through COMBO_ITEM_ID.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

// The combo's items hang on the combo, not on the ticket.
@Entity
@DiscriminatorValue("COMBO")
public class ComboTicketItem extends TicketItem {
	/**
	 * Saves and deletes cascade to the inner items, an item removed from the list is deleted, and
	 * the lists for loaded combos are fetched eagerly with one subselect.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "COMBO_ITEM_ID")
	@Fetch(FetchMode.SUBSELECT)
	private List<TicketItem> comboItems = new ArrayList<>();

	@Override
	public boolean isComboItem() {
		return true;
	}

	public List<TicketItem> getComboItems() {
		return comboItems;
	}
}
