package com.ixbedex.salesforce.sync;

import com.telvelix.model.Customer;
import com.telvelix.model.Store;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls the Contacts changed since the last member sync (all on the first run) and saves each as
 * the local member whose id is the Contact's Id.
 */
public class MemberSyncable implements SalesForceSyncable {
	private static final String FIELD_MEMBER_TYPE = "Member_Type__c"; //$NON-NLS-1$
	private static final String FIELD_TAX_EXEMPT = "Tax_Exempt__c"; //$NON-NLS-1$
	private static final String FIELD_RESTRICTED = "Restricted_From_POS__c"; //$NON-NLS-1$
	private static final String FIELD_MEMBERSHIP_TYPE = "Membership_Type__c"; //$NON-NLS-1$
	private static final String FIELDS = "Id, FirstName, LastName, Email, Phone, MailingPostalCode, AccountId, Customer_Id__c, Status__c, " //$NON-NLS-1$
			+ FIELD_MEMBER_TYPE + ", " + FIELD_TAX_EXEMPT + ", " + FIELD_RESTRICTED + ", " + FIELD_MEMBERSHIP_TYPE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Each row is a member property that MemberPreferenceDialog shows, then the Contact fields
	 * whose values are joined into it, one per line.
	 */
	private static final String[][] PREFERENCES = { { "allergy", "Allergies__c" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "foodPref", SFConstants.MEAL_PREF, SFConstants.ENTREE_PREF, SFConstants.APPETIZER_PREF, SFConstants.DESSERT_PREF }, //$NON-NLS-1$
			{ "drinkPref", SFConstants.COCKTAIL_PREF, SFConstants.WINE_PREF }, //$NON-NLS-1$
			{ "specialPref", SFConstants.SEATING_PREF, SFConstants.SMOKING_PREF } }; //$NON-NLS-1$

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
		// The preference fields are appended to FIELDS, so the query reads every Contact field
		// that PREFERENCES joins.
		StringBuilder fields = new StringBuilder(FIELDS);
		for (String[] preference : PREFERENCES) {
			for (int j = 1; j < preference.length; j++) {
				fields.append(", ").append(preference[j]); //$NON-NLS-1$
			}
		}
		// Captured before the read, so Contacts changed during this sync are read again next time.
		Date syncedTime = new Date();
		JSONArray contacts = SFUtil.query(changedSince("SELECT " + fields + " FROM Contact", SFConstants.SALESFORCE_MEMBER_SYNC_TIME), 1); //$NON-NLS-1$ //$NON-NLS-2$
		syncView.setProgressMaximum(contacts.length());

		// One transaction: a failure or cancel keeps none of this run's members.
		Session session = CustomerDAO.getInstance().createNewSession();
		Transaction transaction = session.beginTransaction();
		try {
			for (int i = 0; i < contacts.length(); i++) {
				syncView.checkCancelStatus();
				JSONObject contact = contacts.getJSONObject(i);
				String id = contact.getString(SFConstants.ID);
				Customer member = CustomerDAO.getInstance().get(id, session);
				if (member == null) {
					member = new Customer();
					member.setId(id);
				}
				// A field missing from the Contact sets the value to null, so a cleared Salesforce
				// field clears it here too.
				member.setMemberId(contact.optString(SFConstants.FIELD_CLUB62_CUSTOMER_ID_C, null));
				member.setFirstName(contact.optString(SFConstants.FIRST_NAME, null));
				member.setLastName(contact.optString(SFConstants.LAST_NAME, null));
				member.setEmail(contact.optString("Email", null)); //$NON-NLS-1$
				member.setMobileNo(contact.optString("Phone", null)); //$NON-NLS-1$
				member.setZipCode(contact.optString(SFConstants.FIELD_MAILING_POSTAL_CODE, null));
				member.setMemberTypeName(contact.optString(FIELD_MEMBER_TYPE, null));
				member.setMemberShipTypeName(contact.optString(FIELD_MEMBERSHIP_TYPE, null));
				// optString without a default gives an empty string, so a missing status makes the
				// member inactive; the case of the status is ignored.
				member.setActive("Active".equalsIgnoreCase(contact.optString(SFConstants.FIELD_CLUB62_STATUS_C))); //$NON-NLS-1$
				// A missing flag reads as false.
				member.setTaxExempt(contact.optBoolean(FIELD_TAX_EXEMPT));
				member.setRestrictedFromPOS(contact.optBoolean(FIELD_RESTRICTED));
				setProperty(member, "accountId", contact.optString(SFConstants.FIELD_ACCOUNT_ID, null)); //$NON-NLS-1$
				// Each property is rebuilt from nothing on every sync. Blank fields are skipped: a
				// cocktail "Negroni" with a blank wine gives drinkPref "Negroni", both set give
				// "Negroni\nMerlot", and both blank remove drinkPref.
				for (String[] preference : PREFERENCES) {
					StringBuilder text = new StringBuilder();
					for (int j = 1; j < preference.length; j++) {
						String value = contact.optString(preference[j], null);
						if (StringUtils.isNotBlank(value)) {
							text.append(text.length() > 0 ? "\n" : "").append(value); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					setProperty(member, preference[0], text.toString());
				}
				CustomerDAO.getInstance().saveOrUpdate(member, session);
				syncView.setProgressValue(i + 1);
			}
			transaction.commit();
		} catch (Exception e) {
			transaction.rollback();
			throw e;
		} finally {
			session.close();
		}
		saveSyncTime(SFConstants.SALESFORCE_MEMBER_SYNC_TIME, syncedTime);
	}

	private static void setProperty(Customer member, String key, String value) {
		// Removing on empty keeps an old value from outliving a field cleared in Salesforce.
		if (StringUtils.isEmpty(value)) {
			member.removeProperty(key);
		}
		else {
			member.addProperty(key, value);
		}
	}

	/**
	 * Adds the condition on LastModifiedDate when the store holds a sync time under the key.
	 */
	static String changedSince(String soql, String syncTimeKey) {
		String syncTime = DataProvider.get().getStore().getProperty(syncTimeKey);
		return StringUtils.isEmpty(syncTime) ? soql : soql + " WHERE " + SFConstants.TRANSACTION_LAST_MODIFIED_DATE + " > " + syncTime; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Stores the time in the Salesforce format under the key, on a fresh copy of the store. A
	 * failure is swallowed, so the next run reads the same records again.
	 */
	static void saveSyncTime(String key, Date time) {
		try {
			// Refreshed first, so the key is added to the latest store and properties saved
			// elsewhere in the meantime are kept.
			DataProvider.get().refreshStore();
			Store store = DataProvider.get().getStore();
			store.addProperty(key, SFDateUtil.formatDateAsSFFormat(time));
			StoreDAO.getInstance().saveOrUpdate(store);
			// Refreshed again, so later getStore calls see the saved copy.
			DataProvider.get().refreshStore();
		} catch (Exception e) {
		}
	}

	public void setSyncView(SyncView syncView) {
		this.syncView = syncView;
	}
}
