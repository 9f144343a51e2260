/*
 * Named group of menu items in MENU_GROUP. It belongs to one MenuCategory, loaded eagerly through
 * MENU_CATEGORY_ID, and is visible by default.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "MENU_GROUP")
public class MenuGroup extends NamedEntity {
	private boolean visible = true;
	/**
	 * Nullable link, so a group can have no category.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "MENU_CATEGORY_ID")
	private MenuCategory menuCategory;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public MenuCategory getMenuCategory() {
		return menuCategory;
	}

	public void setMenuCategory(MenuCategory menuCategory) {
		this.menuCategory = menuCategory;
	}
}
