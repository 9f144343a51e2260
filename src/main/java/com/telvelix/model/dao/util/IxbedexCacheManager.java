/*
 * Extends the base cache manager with a second tax-group index and a lookup that matches a menu
 * item and customer against it. loadTaxGroups reads every tax group once and fills both the
 * inherited id map and the type-keyed map from that list. findTaxGroup reads only the type-keyed
 * map, so it sees the groups from the most recent load. An inventory location lookup that misses
 * creates, saves and returns a placeholder location.
 */
package com.telvelix.model.dao.util;

import com.telvelix.PosLog;
import com.telvelix.model.Customer;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.MemberType;
import com.telvelix.model.MenuItem;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.dao.InventoryLocationDAO;
import com.telvelix.model.dao.TaxGroupDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IxbedexCacheManager extends PosCacheManager {

	/**
	 * Keys are the type, then "_" plus subtype, then "_" plus billing record type, with every
	 * non-alphanumeric character turned into "_". findTaxGroup must build its keys the same way to
	 * get a hit.
	 */
	private Map<String, TaxGroup> taxGroupMapBytype = new HashMap<String, TaxGroup>();

	@Override
	public InventoryLocation getInventoryLocationById(String inventoryLocationId) {
		// A blank id returns null before the superclass lookup, so no placeholder is saved for it.
		if (StringUtils.isBlank(inventoryLocationId)) {
			return null;
		}

		InventoryLocation inventoryLocation = super.getInventoryLocationById(inventoryLocationId);
		if (inventoryLocation == null) {
			// On a miss, the placeholder uses the requested id as both id and name and is marked
			// deleted and root. It is saved through the DAO before it is returned.
			InventoryLocation il = new InventoryLocation();
			il.setId(inventoryLocationId);
			il.setName(inventoryLocationId);
			il.setDeleted(true);
			il.setRoot(true);
			InventoryLocationDAO.getInstance().save(il);

			return il;
		}
		return inventoryLocation;
	}

	@Override
	protected void loadTaxGroups() {
		List<TaxGroup> dataList = TaxGroupDAO.getInstance().findAll();

		clear(taxGroupMap);
		if (dataList != null && dataList.size() > 0) {
			for (TaxGroup taxGroup : dataList) {
				// If two groups share an id, the later one in the list replaces the earlier one.
				taxGroupMap.put(taxGroup.getId(), taxGroup);
			}
		}

		clear(taxGroupMapBytype);

		if (dataList != null && dataList.size() > 0) {
			for (TaxGroup taxGroup : dataList) {
				// Example: type "Food", subtype "Hot Drink" and billing type "A" give "Food_Hot
				// Drink_A", which becomes "Food_Hot_Drink_A". An empty type with subtype "Hot"
				// gives "_Hot".
				String key = "";
				if (StringUtils.isNotEmpty(taxGroup.getType())) {
					key += taxGroup.getType();
				}

				if (StringUtils.isNotEmpty(taxGroup.getSubType())) {
					key += "_" + taxGroup.getSubType();
				}

				if (StringUtils.isNotEmpty(taxGroup.getBillingRecordType())) {
					key += "_" + taxGroup.getBillingRecordType();
				}

				key = key.replaceAll("[^\\p{Alnum}]", "_");

				// A group with all three parts empty yields an empty key and is skipped. Groups
				// that yield the same key overwrite each other, so the last one wins.
				if (StringUtils.isNotEmpty(key)) {
					taxGroupMapBytype.put(key, taxGroup);
				}
			}
		}

	}

	/**
	 * get tax group based on keys like
	 * (menuItem.getCmsTypeName()+"_"+menuItem.getCmsSubTypeName()+"_"+customer.getMemberTypeName()),
	 * falling back to the key without the member type.
	 */
	public TaxGroup findTaxGroup(MenuItem menuItem, Customer customer) {
		String searchKey, searchKeyWithoutMember;
		TaxGroup taxGroup = null;

		if (menuItem == null) {
			return null;
		}

		searchKey = "";
		if (StringUtils.isNotEmpty(menuItem.getCmsTypeName())) {
			searchKey += menuItem.getCmsTypeName();
		}

		if (StringUtils.isNotEmpty(menuItem.getCmsSubTypeName())) {
			searchKey += "_" + menuItem.getCmsSubTypeName();
		}

		// The fallback key is taken before the member suffix is added, so it holds only the type
		// and subtype.
		searchKeyWithoutMember = searchKey;

		// A null customer or an empty member type falls back to MEMBER's name, so the first lookup
		// always carries a member suffix.
		if (customer != null && StringUtils.isNotEmpty(customer.getMemberTypeName())) {
			searchKey += "_" + customer.getMemberTypeName();
		}
		else {
			searchKey += "_" + MemberType.MEMBER.getName();
		}

		// Example: "Food", "Hot Drink" and member "VIP" look up "Food_Hot_Drink_VIP" first. On a
		// miss they look up "Food_Hot_Drink".
		searchKey = searchKey.replaceAll("[^\\p{Alnum}]", "_");

		taxGroup = taxGroupMapBytype.get(searchKey);

		if (taxGroup == null) {
			searchKeyWithoutMember = searchKeyWithoutMember.replaceAll("[^\\p{Alnum}]", "_");
			taxGroup = taxGroupMapBytype.get(searchKeyWithoutMember);
		}

		logResult(searchKey, searchKeyWithoutMember, taxGroup);

		return taxGroup;
	}

	private void logResult(String searchKey, String searchKeyWithoutMember, TaxGroup taxGroup) {
		String message;
		if (taxGroup != null) {
			message = "Search key: " + searchKey + ", Tax Group: " + taxGroup;
			PosLog.debug(getClass(), message);
		}
		else {
			// Only the full key appears in the miss message.
			message = "No tax group found for Search key: " + searchKey;
			PosLog.debug(getClass(), message);
		}
	}

	public Map<String, TaxGroup> getTaxGroupMapBytype() {
		return taxGroupMapBytype;
	}

	/**
	 * Replaces the map reference, and the next loadTaxGroups clears and refills whichever map is
	 * set.
	 */
	public void setTaxGroupMapBytype(Map<String, TaxGroup> taxGroupMapBytype) {
		this.taxGroupMapBytype = taxGroupMapBytype;
	}

}
