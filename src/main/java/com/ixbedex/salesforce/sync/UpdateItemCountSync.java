/*
 * Uploads on-hand inventory counts and average costs to a Salesforce service. doSync needs an
 * attached SyncView and a stored sync time. It asks the user for a location and loads stock rows
 * from ReportDAO. It then folds variant rows into their parent item per location and posts the
 * rows in batches of 50 through doUploadItems. createMenuItemObj builds each batch, which can be
 * edited in a dialog when debug mode is on, and verifySFResponse checks the reply, recording
 * failures in hasSyncError and currentErrorMessage for logResult. count and addedItemSet carry
 * over from batch to batch.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.config.AppConfig;
import com.telvelix.main.Application;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.MenuItem;
import com.telvelix.model.SFSyncErrorLog;
import com.telvelix.model.Store;
import com.telvelix.model.dao.SFSyncErrorLogDAO;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.dialog.GlobalInputDialog;
import com.telvelix.ui.dialog.LocationSelectionDialog;
import com.telvelix.ui.dialog.UploadSfTicketsDialog;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;
import com.ralvelor.inventory.report.InventoryStockData;
import com.ralvelor.inventory.report.dao.ReportDAO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateItemCountSync implements SalesForceSyncable {

	private SyncView syncView;
	/**
	 * Progress position shared by all batches; doSync sets it to 1 and each row advances it, so
	 * for 120 rows the view is set to 1 through 120.
	 */
	private int count;
	/**
	 * Reasons keyed by menu item id, read by logResult both for the log text and for the saved
	 * error logs.
	 */
	private Map<String, String> errorMap = new HashMap<String, String>();
	/**
	 * Keys of the form itemId_locationId already put into a request; kept across batches so each
	 * key is sent at most once.
	 */
	private Set<String> addedItemSet = new HashSet<>();
	private List<InventoryStockData> errornuousItemList = new ArrayList<>();
	/**
	 * Set by verifySFResponse when a batch reply carries a non-200 statusCode; decides whether
	 * logResult saves error logs.
	 */
	public boolean hasSyncError;
	private String currentErrorMessage;
	private ArrayList<Object> errorItems;

	public SyncView getSyncView() {
		return syncView;
	}

	public void setSyncView(SyncView syncView) {
		this.syncView = syncView;
	}

	@Override
	public void doSync() throws Exception {
		if (syncView == null) {
			return;
		}
		// Error state from an earlier run is reset here, before any check below can throw.
		errornuousItemList.clear();
		errorMap.clear();
		hasSyncError = false;
		currentErrorMessage = StringUtils.EMPTY;

		Store store = Application.getInstance().getStore();
		String syncTimeStr = store.getProperty(SFConstants.SALESFORCE_UPDATE_ITEM_COUNT_SYNC_TIME);
		// Without a stored sync time there is no inventoryDate for the rows, so the run stops
		// before any dialog is shown.
		if (StringUtils.isEmpty(syncTimeStr)) {
			throw new PosException(Messages.getString("UpdateItemCountSync.3"));
		}
		Date currentSyncTime = StringUtils.isNotEmpty(syncTimeStr) ? SFDateUtil.parseBySFDate(syncTimeStr) : null;

		LocationSelectionDialog locationSelectionDialog = new LocationSelectionDialog();
		locationSelectionDialog.setTitle(VersionInfo.getAppName());
		locationSelectionDialog.setCaption(Messages.getString("UpdateItemCountSync.5")); //$NON-NLS-1$
		locationSelectionDialog.setSize(PosUIManager.getSize(350, 250));
		locationSelectionDialog.open();

		InventoryLocation inventoryLocation = null;
		// On cancel the location stays null and the report is still run with it.
		if (!locationSelectionDialog.isCanceled()) {
			inventoryLocation = locationSelectionDialog.getInventoryLocation();
		}

		ReportDAO dao = new ReportDAO();
		List<InventoryStockData> stockDataList = dao.getInventoryOnHandReportData(getItemName(),
				inventoryLocation, null, currentSyncTime, true);

		if(stockDataList == null || stockDataList.isEmpty()) {
			throw new PosException(Messages.getString("UpdateItemCountSync.0"));
		}

		// Merging comes before the size is taken, because the progress maximum and the batch split
		// both count merged rows.
		stockDataList = mergeVariantItem(stockDataList);

		int itemsToUpload = stockDataList.size();
		count = 1;

		syncView.setSyncMessage(Messages.getString("UpdateItemCountSync.1") + itemsToUpload); //$NON-NLS-1$
		syncView.setProgressMaximum(itemsToUpload);

		// Batches of 50 rows, so 120 rows give three posts of 50, 50 and 20. When a batch reply
		// reports an error it is only logged and the next batch still goes out; an exception stops
		// the remaining batches and skips logResult and dispose.
		List<List<InventoryStockData>> partitions = ListUtils.partition(stockDataList, 50);
		for (List<InventoryStockData> list : partitions) {
			doUploadItems(list, currentSyncTime);
		}
		logResult();

		if (syncView != null) {
			syncView.dispose();
		}
	}

	/**
	 * In development mode the user may enter an item name that is passed to the report query;
	 * otherwise, or on cancel, the empty string is passed.
	 */
	private String getItemName() {
		if(Application.getInstance().isDevelopmentMode()) {
			GlobalInputDialog inputDialog = new GlobalInputDialog(POSUtil.getFocusedWindow());
			inputDialog.setCaption(Messages.getString("UpdateItemCountSync.4")); //$NON-NLS-1$
			inputDialog.open();
			if(inputDialog.isCanceled()) {
				return StringUtils.EMPTY;
			}
			return inputDialog.getInput();
		}

		return StringUtils.EMPTY;
	}

	/**
	 * Rows sharing an item and location, with variants keyed by their parent id, are folded into
	 * the first row seen for that key, which is changed in place. Quantities add, but the cost is
	 * averaged pairwise with the running value: costs 4, 6 and 8 give (4+6)/2 = 5, then (5+8)/2 =
	 * 6.5. The result follows HashMap order, not input order.
	 */
	private List<InventoryStockData> mergeVariantItem(List<InventoryStockData> stockDatas) {
		Map<String, InventoryStockData> stockDataMap = new HashMap<>();
		for (InventoryStockData stockData : stockDatas) {
			String key = stockData.getMenuItemId() + "_" + stockData.getLocationId();

			if(stockData.getVariant() && StringUtils.isNotBlank(stockData.getParentMenuItemId())) {
				key = stockData.getParentMenuItemId() + "_" + stockData.getLocationId();
			}

			InventoryStockData inventoryStockMapData = stockDataMap.get(key);
			if(inventoryStockMapData == null) {
				stockDataMap.put(key, stockData);
				continue;
			}
			double totalAvgCost = inventoryStockMapData.getAvgCost() + stockData.getAvgCost();
			inventoryStockMapData.setQuantityInHand(inventoryStockMapData.getQuantityInHand() + stockData.getQuantityInHand());
			inventoryStockMapData.setAvgCost(totalAvgCost/2.0);
		}
		return new ArrayList<>(stockDataMap.values());
	}

	private void doUploadItems(
			List<InventoryStockData> inventoryTransactions, Date currentSyncTime)
					throws Exception, IOException, SFException {
		// Checked once per batch, before any row of it is built.
		syncView.checkCancelStatus();

		JSONArray rootArray = new JSONArray();

		for (InventoryStockData inventoryTransaction : inventoryTransactions) {
			JSONObject menuItemObj = createMenuItemObj(inventoryTransaction, currentSyncTime);
			// createMenuItemObj returns null for a key already sent; the progress still advances
			// for that row.
			if (menuItemObj != null)
				rootArray.put(menuItemObj);
			syncView.setProgressValue(count++);
		}

		String customizedJsonString = rootArray.toString();
		boolean isDebugMode = AppConfig.getBoolean(SFConstants.SALESFORCE_DEBUG_ENABLED, false);
		// In debug mode the JSON, indented by 5, is shown for editing and the edited text is what
		// gets posted; cancelling there ends the run with SyncCanceledException.
		if (isDebugMode) {
			customizedJsonString = doCustomizeJsonString(rootArray.toString(5));
		}

		// The log gets the array as built, not the edited text.
		PosLog.info(getClass(), rootArray.toString());
		HttpResponse response = SFUtil.postSfService(customizedJsonString,
				SFUtil.POST_SERVICE_TYPE.UPDATE_INVENTORY_COUNT);

		if(response == null) {
			throw new PosException(Messages.getString("UpdateItemCountSync.2"));
		}

		// A false result only logs the message, and the caller moves on to the next batch.
		boolean hasError = !verifySFResponse(response);
		if (hasError) {
			PosLog.error(UpdateItemCountSync.class, currentErrorMessage);
		}
	}

	/**
	 * Variants are sent under their parent id, here taken from the MenuItem rather than the row's
	 * own variant flag. A row is skipped when its key was already sent in this or an earlier
	 * batch. Cost is rounded by NumberUtil.round, and the date is the stored sync time, not the
	 * current time.
	 */
	private JSONObject createMenuItemObj(InventoryStockData inventoryTransaction, Date currentSyncTime) {
		String menuItemId = inventoryTransaction.getMenuItemId();
		String locationId = inventoryTransaction.getLocationId();

		MenuItem menuItem = inventoryTransaction.getMenuItem();
		if(menuItem != null && menuItem.isVariant()) {
			menuItemId = menuItem.getParentMenuItemId();
		}

		String addedItemKey = menuItemId + "_" + locationId;
		
		if (addedItemSet.contains(addedItemKey)) {
			return null;
		}

		JSONObject menuItemObj = new JSONObject();
		menuItemObj.put("chargeItemId", menuItemId);
		menuItemObj.put("locationName", inventoryTransaction.getLocationName());
		menuItemObj.put("inventoryDate", UploadSfTicketsDialog.getDateFormat().format(currentSyncTime));
		menuItemObj.put("inventoryCount", inventoryTransaction.getQuantityInHand());
		menuItemObj.put("inventoryCost", NumberUtil.round(inventoryTransaction.getAvgCost().doubleValue()));

		addedItemSet.add(addedItemKey);

		return menuItemObj;
	}

	/**
	 * A non-200 HTTP status throws SFException carrying the response body. A 200 reply is then
	 * parsed as JSON, and its own statusCode field, read as a String, must equal "200". Otherwise
	 * the message is kept in currentErrorMessage, hasSyncError is set and false is returned.
	 */
	private boolean verifySFResponse(HttpResponse response) throws SFException, ParseException, IOException {
		final int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != 200) {
			String sfdcError = EntityUtils.toString(response.getEntity());
			throw new SFException(sfdcError, statusCode);
		}
		byte[] bytes = EntityUtils.toByteArray(response.getEntity());
		JSONObject jsonObject = new JSONObject(new String(bytes));

		String jsonStatusCode = (String) jsonObject.get("statusCode");
		if (!"200".equals(jsonStatusCode)) {
			Object msgObj = jsonObject.get("message");
			if (msgObj != null) {
				currentErrorMessage = msgObj.toString();
			}
			hasSyncError = true;
			return false;
		}

		return true;
	}

	private void logResult() {
		StringBuffer buffer = new StringBuffer();
		// Each entry of errornuousItemList is listed with its reason from errorMap, looked up by
		// menu item id.
		if (errornuousItemList.size() > 0) {
			final String format = "item id: %s, name %s, cost %s, error reason: %s";
			buffer.append("Error syncing the following items:\n");
			for (InventoryStockData menuItem : errornuousItemList) {
				buffer.append(String.format(format, menuItem.getMenuItemId(), menuItem.getMenuItemName(), menuItem.getMenuItemCost(), errorMap.get(menuItem.getMenuItemId())));
				buffer.append("\n");
			}
		}
		String errorLogString = buffer.toString();
		if (StringUtils.isNotEmpty(errorLogString)) {
			PosLog.error(getClass(), "Sync error------------------------\n" + errorLogString);
		}

		// One SFSyncErrorLog is saved per errorMap entry, using the map key as its id. Reasons are
		// cut to 255 characters, so a 300-character reason keeps its first 255, and a null reason
		// becomes empty.
		if(hasSyncError) {
			errorItems = new ArrayList<>();
			errorItems.addAll(errornuousItemList);

			List<SFSyncErrorLog> errorLogs = new ArrayList<>();
			for (Map.Entry<String, String> entry : errorMap.entrySet()) {
				SFSyncErrorLog errorLog = new SFSyncErrorLog();
				errorLog.setId(entry.getKey());
				String reason = entry.getValue() != null
						? entry.getValue().substring(0, Math.min(entry.getValue().length(), 255))
						: StringUtils.EMPTY;
				errorLog.setErrorReason(reason);
				errorLogs.add(errorLog);
			}
			SFSyncErrorLogDAO.getInstance().saveAll(errorLogs);
		}
	}
	
	/**
	 * Shows the JSON in SFJsonInfoDisplayDialog and returns the edited text; on cancel it marks
	 * the view canceled, then throws SyncCanceledException, which ends the current run.
	 */
	private String doCustomizeJsonString(String jsonString) {
		SFJsonInfoDisplayDialog dialog = new SFJsonInfoDisplayDialog(jsonString);
		dialog.open();
		if (dialog.isCanceled()) {
			syncView.setCanceled(true);
			throw new SyncCanceledException(Messages.getString("PaymentSyncable.9")); //$NON-NLS-1$
		}
		return dialog.getUpdateJsonString();
	}
}
