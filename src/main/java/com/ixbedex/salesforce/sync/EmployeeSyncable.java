package com.ixbedex.salesforce.sync;

import com.telvelix.main.Application;
import com.telvelix.model.User;
import com.telvelix.model.dao.GenericDAO;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls the Salesforce Users changed since the last employee sync (all on the first run) and saves
 * each as the POS user whose id is the User's Id. The Id is also kept as the user's parent user
 * id, which PaymentSyncable sends as the ticket owner.
 */
public class EmployeeSyncable implements SalesForceSyncable {
	private final GenericDAO<User> userDAO = new GenericDAO<>(User.class);
	private SyncView syncView;

	@Override
	public void doSync() throws Exception {
		if (syncView == null) {
			return;
		}
		if (!SFAuth.login()) {
			syncView.setCanceled(true);
			syncView.dispose();
			return;
		}
		// Captured before the query, so Users changed while this run reads are picked up again
		// next time.
		Date syncedTime = new Date();
		JSONArray users = SFUtil.query(MemberSyncable.changedSince("SELECT Id, FirstName, LastName FROM User", //$NON-NLS-1$
				SFConstants.SALESFORCE_EMPLOYEE_SYNC_TIME), 1);
		syncView.setProgressMaximum(users.length());

		// One transaction: a cancel or a failure rolls back every user of this run, and the sync
		// time is not moved.
		Session session = userDAO.createNewSession();
		Transaction transaction = session.beginTransaction();
		try {
			for (int i = 0; i < users.length(); i++) {
				syncView.checkCancelStatus();
				JSONObject sfUser = users.getJSONObject(i);
				String id = sfUser.getString(SFConstants.ID);
				User user = userDAO.get(id, session);
				if (user == null) {
					user = new User();
					user.setId(id);
					// A new employee gets the type of the signed-in user, who holds every permission.
					user.setUserType(Application.getCurrentUser().getUserType());
				}
				// A field missing from the record sets the name to null, clearing an earlier
				// value.
				user.setFirstName(sfUser.optString(SFConstants.FIRST_NAME, null));
				user.setLastName(sfUser.optString(SFConstants.LAST_NAME, null));
				// Set on new and existing users alike, so the parent user id always equals the
				// Salesforce Id.
				user.setParentUserId(id);
				userDAO.saveOrUpdate(user, session);
				syncView.setProgressValue(i + 1);
			}
			transaction.commit();
		} catch (Exception e) {
			transaction.rollback();
			throw e;
		} finally {
			session.close();
		}
		// Reached only after the commit.
		MemberSyncable.saveSyncTime(SFConstants.SALESFORCE_EMPLOYEE_SYNC_TIME, syncedTime);
	}

	public void setSyncView(SyncView syncView) {
		this.syncView = syncView;
	}
}
