/*
 * Mapped base that gives an entity a string-to-string property map. The map is loaded eagerly with
 * a subselect and stored as an element collection whose values hold up to 4000 characters.
 */
package com.telvelix.model;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.FetchType;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@MappedSuperclass
public abstract class PropertyEntity extends BaseEntity {
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@Column(name = "PROP_VALUE", length = 4000)
	protected Map<String, String> properties = new HashMap<>();

	/**
	 * Returns the live map, so changes made through it are persisted.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	/**
	 * A missing key gives the default, and any value other than "true" in any case gives false, so
	 * "yes" reads as false.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = properties.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
