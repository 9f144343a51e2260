/*
 * Pulls menu items and tax groups from Salesforce through SFUtil and writes them into the local
 * database through the DAO singletons, moving a SyncView progress bar as it goes. doSync logs in,
 * reads the item sync time stored on the Store, fetches both arrays, then calls saveMenuItems
 * before saveTaxes. The count field is shared by both save methods, so the bar runs across items
 * and then tax groups. Items are written in one Hibernate session and transaction, and the new
 * sync time is saved only after that commit; each tax and tax group goes through its own DAO call.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.PosLog;
import com.telvelix.model.InventoryUnit;
import com.telvelix.model.MenuGroup;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Store;
import com.telvelix.model.Tax;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.dao.InventoryUnitDAO;
import com.telvelix.model.dao.MenuGroupDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TaxDAO;
import com.telvelix.model.dao.TaxGroupDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.JsonUtil;
import com.telvelix.util.POSUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonValue;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ItemSyncable implements SalesForceSyncable {

	/**
	 * Set through setSyncView before doSync; with none set, doSync returns at once.
	 */
	private SyncView syncView;
	/**
	 * Progress position shared by both save methods, reset to 0 before the items.
	 */
	private int count;

	@Override
	public void doSync() throws Exception {
		if (syncView == null) {
			return;
		}
		// A failed login cancels and closes the view before any remote or local data is touched.
		boolean loggedIn = SFAuth.login();
		if (!loggedIn) {
			syncView.setCanceled(true);
			syncView.dispose();
			return;
		}

		String lastSyncTime = getSFItemSyncTime();

		PosLog.debug(getClass(), "last sync time: " + lastSyncTime);

		// Taken before the remote fetch and stored only after the items commit; the next sync
		// passes it to getMenuItems.
		Date syncedTime = new Date();

		JsonArray menuItemsArray = SFUtil.getMenuItems(lastSyncTime);

		JsonArray taxArray = SFUtil.getTaxGroups();

		// Only a null item array stops here; an empty one goes on, saves no items and still
		// advances the stored sync time.
		if (menuItemsArray == null) {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), "No data to sync.");

			syncView.setCanceled(true);
			syncView.dispose();
			return;
		}

		// Example: 12 items and 3 tax groups give a maximum of 15; with no tax array the bar
		// covers items only.
		int maxSize = menuItemsArray.size() + (taxArray != null ? taxArray.size() : 0);

		syncView.setProgressMaximum(maxSize);

		count = 0;
		saveMenuItems(menuItemsArray, syncedTime);

		// doUpdateSyncTime has already refreshed the store after the items, so this branch returns
		// without another refresh.
		if (taxArray == null) {
			syncView.setCanceled(false);
			return;
		} else {
			saveTaxes(taxArray);
			// reloads the cached tax groups, so the next ticket is taxed with the synced ones
			DataProvider.get().refreshStore();
		}

	}

	/**
	 * Each element is one tax group with service-charge settings and a Taxes object mapping remote
	 * tax names to rates. JsonObject.getBoolean throws if either boolean key is missing or not a
	 * boolean.
	 */
	private void saveTaxes(JsonArray taxArray) {

		Iterator<JsonValue> iterator = taxArray.iterator();

		while (iterator.hasNext()) {

			syncView.checkCancelStatus();

			JsonObject itemObject = (JsonObject) iterator.next();

			String name = JsonUtil.getStringValue(itemObject.get("Name"));
			String type = JsonUtil.getStringValue(itemObject.get("Type"));
			String subType = JsonUtil.getStringValue(itemObject.get("SubType"));
			String scName = JsonUtil.getStringValue(itemObject.get("SCName"));
			String billingRecordType = JsonUtil.getStringValue(itemObject.get("billingRecordType"));
			boolean taxOnServiceCharge = itemObject.getBoolean("TaxOnSErviceCharge");
			boolean serviceChargeApplicable = itemObject.getBoolean("SCApplicable");
			double serviceCharge = JsonUtil.getDoubleValue(itemObject.get("SC"));

			JsonObject taxesObj = itemObject.getJsonObject("Taxes");
			List<Tax> newTaxes = new ArrayList<Tax>();

			for (Iterator<Map.Entry<String, JsonValue>> taxIterator = taxesObj.entrySet().iterator(); taxIterator.hasNext();) {
				Map.Entry<String, JsonValue> entry = taxIterator.next();
				String taxNameUnformatted = entry.getKey();
				// The rate may arrive as a JSON number or a quoted string, so "8.25" and 8.25 both
				// give 8.25; anything unparseable leaves 0.0.
				double taxRate = 0.0D;
				try {
					// strip surrounding quotes of JSON string values
					String value = entry.getValue().toString().replaceAll("^\"|\"$", "");
					taxRate = Double.parseDouble(value);
				} catch (NumberFormatException e) {
				}

				// Lookup tries the raw remote name as id first, then the formatted name, so a tax
				// stored under either is updated rather than duplicated; new taxes take the raw
				// name as id.
				String taxName = formatName(taxNameUnformatted);
				Tax tax = TaxDAO.getInstance().get(taxNameUnformatted);
				if (tax == null) {
					tax = TaxDAO.getInstance().get(taxName);
				}
				if (tax == null) {
					tax = new Tax();
					tax.setId(taxNameUnformatted);
					tax.setName(taxName);
					tax.setSfName(taxNameUnformatted);
					tax.setRate(taxRate);
					tax.setEnable(true);
					TaxDAO.getInstance().save(tax);
				} else {
					tax.setRate(taxRate);
					tax.setName(taxName);
					tax.setSfName(taxNameUnformatted);
					TaxDAO.getInstance().update(tax);
				}
				newTaxes.add(tax);
			}

			// Groups are keyed by their remote Name, which also becomes the id of a new group.
			TaxGroup taxGroup = TaxGroupDAO.getInstance().get(name);

			if (taxGroup == null) {
				taxGroup = new TaxGroup();
				taxGroup.setId(name);
				taxGroup.setName(name);
				taxGroup.setServiceChargeName(scName);
				TaxGroupDAO.getInstance().save(taxGroup);
				// Taxes are attached after the first save; the saveOrUpdate below persists the
				// filled list.
				for (Tax tax : newTaxes) {
					taxGroup.addTotaxes(tax);
				}
			} else {

				// Makes the stored list match newTaxes: existing [A, B] with new [B, C] becomes
				// [A, B, C], then [B, C]. contains relies on Tax equality.
				List<Tax> taxes = taxGroup.getTaxes();
				for (Tax tax : newTaxes) {
					if (!taxes.contains(tax)) {
						taxes.add(tax);
					}
				}
				Iterator<Tax> existingIterator = taxes.iterator();
				while (existingIterator.hasNext()) {
					Tax tax = existingIterator.next();
					if (!newTaxes.contains(tax)) {
						existingIterator.remove();
					}
				}
			}

			taxGroup.setType(type);
			taxGroup.setSubType(subType);
			taxGroup.setBillingRecordType(billingRecordType);
			taxGroup.setTaxOnServiceCharge(taxOnServiceCharge);
			taxGroup.setServiceCharge(serviceCharge);
			taxGroup.setServiceChargeName(scName);
			taxGroup.setServiceChargeApplicable(serviceChargeApplicable);
			TaxGroupDAO.getInstance().saveOrUpdate(taxGroup);
			syncView.setProgressValue(++count);
		}
	}

	/**
	 * Any read or save failure rolls back every item change of this call and is rethrown; the sync
	 * time then stays as it was, so the next run asks for the same items again.
	 */
	public void saveMenuItems(JsonArray readArray, Date syncedTime) throws Exception {
		Session session = null;
		Transaction transaction = null;
		try {
			session = MenuItemDAO.getInstance().createNewSession();
			transaction = session.beginTransaction();

			Iterator<JsonValue> iterator = readArray.iterator();

			while (iterator.hasNext()) {

				syncView.checkCancelStatus();

				JsonObject itemObject = (JsonObject) iterator.next();

				String id = JsonUtil.getStringValue(itemObject.get("Id"));
				String name = JsonUtil.getStringValue(itemObject.get("recordName"));
				double price = JsonUtil.getDoubleValue(itemObject.get("price"));
				double retailPrice = JsonUtil.getDoubleValue(itemObject.get("retailPrice"));
				String typeStr = JsonUtil.getStringValue(itemObject.get("type"));
				String subTypeStr = JsonUtil.getStringValue(itemObject.get("subType"));
				String itemCodeStr = JsonUtil.getStringValue(itemObject.get("itemCode"));
				String lastUpdateDate = JsonUtil.getStringValue(itemObject.get("lastModifiedDate"));
				String barcode = JsonUtil.getStringValue(itemObject.get("barCode"));
				String description = JsonUtil.getStringValue(itemObject.get("description"));
				String unitName = JsonUtil.getStringValue(itemObject.get("unitOfMeasure"));
				String group = JsonUtil.getStringValue(itemObject.get("posGroup"));
				boolean isInventoryItem = JsonUtil.getBoolean(itemObject, "isInventoryItem");
				boolean isActive = JsonUtil.getBoolean(itemObject, "isActive");

				// Looked up in this call's session so saves and updates share its transaction.
				MenuItem menuItem = MenuItemDAO.getInstance().get(id, session);
				boolean newItem = false;
				if (menuItem == null) {
					menuItem = new MenuItem();
					menuItem.setId(id);
					// Only new items get kitchen printing switched off; an existing item keeps its
					// local setting.
					menuItem.setShouldPrintToKitchen(false);
					newItem = true;
				}

				menuItem.setName(name);
				menuItem.setPrice(price);
				menuItem.setRetailPrice(retailPrice);
				menuItem.setCmsItemCode(itemCodeStr);
				menuItem.setCmsTypeName(typeStr);
				menuItem.setCmsSubTypeName(subTypeStr);
				menuItem.setBarcode(barcode);
				menuItem.setDescription(description);
				menuItem.setInventoryItem(isInventoryItem);
				menuItem.setVisible(isActive);

				// Units and groups are matched by name and created on first sight, through DAO
				// calls that don't take this session. The unit code is the lowercased first
				// letter, so Kilogram gives k; an empty unit name would make charAt throw.
				if (unitName != null) {
					InventoryUnit inventoryUnit = InventoryUnitDAO.getInstance().findByName(unitName);
					if (inventoryUnit == null) {
						inventoryUnit = new InventoryUnit();
						inventoryUnit.setName(unitName);
						inventoryUnit.setCode(String.valueOf(unitName.charAt(0)).toLowerCase());
						InventoryUnitDAO.getInstance().save(inventoryUnit);
					}
					menuItem.setUnit(inventoryUnit);
				}

				if (group != null) {
					MenuGroup menuGroup = MenuGroupDAO.getInstance().findMenuGroupByName(group);
					if (menuGroup == null) {
						menuGroup = new MenuGroup();
						menuGroup.setName(group);
						menuGroup.setVisible(true);
						MenuGroupDAO.getInstance().save(menuGroup);
					}
					menuItem.setMenuGroup(menuGroup);
				}

				// An empty date, or one neither SFDateUtil pattern accepts, leaves the item's date
				// null.
				Date lastUpdate = null;
				if (StringUtils.isNotEmpty(lastUpdateDate))
					lastUpdate = SFDateUtil.parseBySFDate(lastUpdateDate);
				menuItem.setLastUpdateDate(lastUpdate);

				if (newItem)
					MenuItemDAO.getInstance().save(menuItem, session);
				else
					MenuItemDAO.getInstance().update(menuItem, session);

				syncView.setProgressValue(count++);
			}
			transaction.commit();
			doUpdateSyncTime(syncedTime);
		} catch (Exception ex) {
			if (transaction != null)
				transaction.rollback();
			throw ex;
		} finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * Refreshes first so the property lands on the current Store, stores syncedTime as a GMT
	 * string, then refreshes again so later reads see it.
	 */
	private void doUpdateSyncTime(Date syncedTime) {
		try {
			DataProvider.get().refreshStore();
			Store store = DataProvider.get().getStore();
			String currentTimeInGmt = SFDateUtil.formatDateAsSFFormat(syncedTime);
			store.addProperty(SFConstants.SALESFORCE_ITEM_SYNC_TIME, currentTimeInGmt);

			StoreDAO.getInstance().saveOrUpdate(store);
			DataProvider.get().refreshStore();
		} catch (Exception ex) {

		}
	}

	/**
	 * Turns a remote field name into a display name: State_Tax_Percentage__c becomes
	 * State_Tax_Percentage_, then State_Tax_, then State Tax.
	 */
	private static String formatName(String name) {
		name = name.replaceAll("_c", "");
		name = name.replaceAll("_Percentage", "");
		name = name.replaceAll("_", " ");

		return name.trim();
	}

	public SyncView getSyncView() {
		return syncView;
	}

	public void setSyncView(SyncView syncView) {
		this.syncView = syncView;
	}

	/**
	 * Returns the value doUpdateSyncTime last stored on the cached Store.
	 */
	private String getSFItemSyncTime() {
		Store store = DataProvider.get().getStore();

		return store.getProperty(SFConstants.SALESFORCE_ITEM_SYNC_TIME);
	}
}
