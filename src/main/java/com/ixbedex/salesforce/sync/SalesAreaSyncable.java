/*
 * Fetches the sales area list from Salesforce and creates or updates a local SalesArea for each
 * entry, reporting progress and checking for cancel through a SyncView. doSync does nothing
 * without a view. It opens its own session and transaction, sets the progress maximum to the item
 * count and runs doSyncSalesArea. It then commits and stores the sync time on the store. Every
 * item is saved in that one session, so the whole list commits or rolls back together.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.PosLog;
import com.telvelix.model.SalesArea;
import com.telvelix.model.Store;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.SalesAreaDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.JsonUtil;

import java.util.Date;
import java.util.Iterator;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonValue;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SalesAreaSyncable implements SalesForceSyncable {
	private SyncView syncView;
	private int count;

	@Override
	public void doSync() throws Exception {
		Session session = null;
		Transaction transaction = null;
		try {
			if (syncView == null) {
				return;
			}
			GenericDAO dao = new GenericDAO();
			session = dao.createNewSession();
			transaction = session.beginTransaction();

			JsonArray salesAreas = SFUtil.getSalesAreas();
			Date syncedTime = new Date();
			// A null list clears the view's canceled flag and returns without committing or
			// recording a sync time. An empty list likewise returns early.
			if (salesAreas == null) {
				syncView.setCanceled(false);
				return;
			}
			int maxSize = salesAreas == null ? 0 : salesAreas.size();
			syncView.setProgressMaximum(maxSize);
			count = 0;
			if (maxSize == 0) {
				return;
			}

			doSyncSalesArea(salesAreas, session);

			transaction.commit();
			doUpdateSyncedTime(syncedTime);

		} catch (Exception e) {
			if (transaction != null) {
				transaction.rollback();
			}
			throw e;
		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
	}

	private void doUpdateSyncedTime(Date syncedTime) {
		// Runs after the commit. Any exception here is caught and not rethrown, so a failure to
		// store the time leaves the synced areas in place.
		try {

			DataProvider.get().refreshStore();
			Store store = DataProvider.get().getStore();
			store.addProperty(SFConstants.SALESFORCE_SALES_AREA_SYNC_TIME, SFDateUtil.formatDateAsSFFormat(syncedTime));

			StoreDAO.getInstance().saveOrUpdate(store);

			DataProvider.get().refreshStore();
		} catch (Exception e) {

		}
	}

	private void doSyncSalesArea(JsonArray salesAreas, Session session) throws Exception {

		try {
			Iterator<JsonValue> iterator = salesAreas.iterator();
			while (iterator.hasNext()) {
				// Called before each item, so a cancel the user confirms throws out of this loop,
				// and doSync rolls back every item saved so far.
				syncView.checkCancelStatus();
				JsonObject itemObject = (JsonObject) iterator.next();
				String label = JsonUtil.getStringValue(itemObject.get("label"));
				String value = JsonUtil.getStringValue(itemObject.get("value"));
				// The id is the label with each non-word character replaced by an underscore, e.g.
				// "North-East Zone" becomes "North_East_Zone". Labels that differ only in such
				// characters map to the same id, so the later one renames the earlier area.
				String id = label.replaceAll("\\W", "_"); //$NON-NLS-1$ //$NON-NLS-2$
				boolean newItem = false;

				SalesArea salesArea = SalesAreaDAO.getInstance().get(id);
				if (salesArea == null) {
					salesArea = new SalesArea();
					salesArea.setId(id);
					newItem = true;
				}
				salesArea.setName(value);

				if (newItem) {
					SalesAreaDAO.getInstance().save(salesArea, session);
				} else {
					SalesAreaDAO.getInstance().update(salesArea, session);
				}

				PosLog.debug(SalesAreaSyncable.class, "NAME: " + salesArea.getId());

				syncView.setProgressValue(++count);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public SyncView getSyncView() {
		return syncView;
	}

	public void setSyncView(SyncView syncView) {
		this.syncView = syncView;
	}

}
