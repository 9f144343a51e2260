/*
 * Gathers the inventory items that are not variants, turns each batch into a JSON array of
 * chargeItemId and cost, and posts it to the itemCost service through SFUtil, which signs in as
 * needed. An HTTP status other than 200 ends the whole run with SFException, while a 200 answer
 * whose statusCode is not "200" only marks that batch as failed. Error logs are written once at
 * the end, and the sync time is saved only when no batch was refused.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.config.AppConfig;
import com.telvelix.model.MenuItem;
import com.telvelix.model.SFSyncErrorLog;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.SFSyncErrorLogDAO;
import com.telvelix.util.NumberUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts the cost of every inventory item (a variant's cost goes with its parent) to the Salesforce
 * item cost service in batches of 50. A batch the service refuses sets hasSyncError and leaves an
 * error log per item; later batches are still posted.
 */
public class UpdateItemCostSync implements SalesForceSyncable {
	public boolean hasSyncError;
	private SyncView syncView;

	@Override
	public void doSync() throws Exception {
		if (syncView == null) {
			return;
		}
		// Cleared on each run, since the flag is public and read after doSync returns.
		hasSyncError = false;
		Date syncedTime = new Date();
		List<MenuItem> items = new ArrayList<>();
		for (MenuItem item : MenuItemDAO.getInstance().findAll()) {
			if (item.isInventoryItem() && !item.isVariant()) {
				items.add(item);
			}
		}
		// With no items, nothing is posted and no sync time is saved.
		if (items.isEmpty()) {
			throw new PosException(Messages.getString("PaymentSyncable.2")); //$NON-NLS-1$
		}
		syncView.setSyncMessage(Messages.getString("PaymentSyncable.3") + items.size()); //$NON-NLS-1$
		syncView.setProgressMaximum(items.size());

		int count = 0;
		List<SFSyncErrorLog> errorLogs = new ArrayList<>();
		for (List<MenuItem> batch : ListUtils.partition(items, 50)) {
			syncView.checkCancelStatus();
			JSONArray array = new JSONArray();
			for (MenuItem item : batch) {
				// A null cost is sent as 0.
				array.put(new JSONObject().put("chargeItemId", item.getId()).put("cost", NumberUtil.round(item.getCost() == null ? 0 : item.getCost()))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String json = array.toString();
			if (AppConfig.getBoolean(SFConstants.SALESFORCE_DEBUG_ENABLED, false)) {
				// Pretty-printed with an indent of 5 for the dialog, which may replace the text or
				// stop the sync.
				json = doCustomizeJsonString(array.toString(5));
			}
			PosLog.info(getClass(), json);
			HttpResponse response = SFUtil.postSfService(json, "itemCost"); //$NON-NLS-1$
			String body = EntityUtils.toString(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new SFException(body, status);
			}
			JSONObject answer = new JSONObject(body);
			// A missing statusCode reads as an empty string, so it counts as a refusal too.
			if (!"200".equals(answer.optString("statusCode"))) { //$NON-NLS-1$ //$NON-NLS-2$
				hasSyncError = true;
				String reason = StringUtils.left(answer.optString("message"), 255); //$NON-NLS-1$
				PosLog.error(getClass(), reason);
				for (MenuItem item : batch) {
					SFSyncErrorLog errorLog = new SFSyncErrorLog();
					errorLog.setId(item.getId());
					errorLog.setErrorReason(reason);
					errorLogs.add(errorLog);
				}
			}
			// Progress counts items, not batches: 120 items give 50, 100, then 120.
			syncView.setProgressValue(count += batch.size());
		}
		if (hasSyncError) {
			SFSyncErrorLogDAO.getInstance().saveAll(errorLogs);
		}
		else {
			// Every run posts all items, so this time only records the last run in which no batch
			// was refused.
			MemberSyncable.saveSyncTime(SFConstants.SALESFORCE_UPDATE_ITEM_SYNC_TIME, syncedTime);
		}
		syncView.dispose();
	}

	/**
	 * Debug mode: the user sees and may edit the JSON; cancelling stops the sync.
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

	public void setSyncView(SyncView syncView) {
		this.syncView = syncView;
	}
}
