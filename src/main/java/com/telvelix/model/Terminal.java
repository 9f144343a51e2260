/*
 * Persisted terminal whose integer id is set by the caller, with a name, an auto-print flag and
 * its own eagerly loaded property map. It does not extend PropertyEntity, so its property helpers
 * repeat that class's rules. Ticket refers to it through TERMINAL_ID, and transactions copy its
 * id.
 */
package com.telvelix.model;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "TERMINAL")
public class Terminal {
	/**
	 * There is no generator, so the id must be set before the terminal is persisted.
	 */
	@Id
	private Integer id;
	private String name;
	private boolean autoPrintReceipt;
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@Column(name = "PROP_VALUE", length = 4000)
	private Map<String, String> properties = new HashMap<>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAutoPrintReceipt() {
		return autoPrintReceipt;
	}

	public void setAutoPrintReceipt(boolean autoPrintReceipt) {
		this.autoPrintReceipt = autoPrintReceipt;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * A missing key gives the default, and any value other than "true" in any case gives false.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = properties.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	@Override
	public String toString() {
		return name;
	}
}
