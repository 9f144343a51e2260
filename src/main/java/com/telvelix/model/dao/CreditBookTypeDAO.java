package com.telvelix.model.dao;

import com.ixbedex.salesforce.sync.SFConnectionException;
import com.ixbedex.salesforce.sync.SFException;
import com.ixbedex.salesforce.sync.SFUtil;
import com.telvelix.model.CreditBookType;
import com.telvelix.model.OrderType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditBookTypeDAO extends GenericDAO<CreditBookType> {
	private static final CreditBookTypeDAO instance = new CreditBookTypeDAO();

	public CreditBookTypeDAO() {
		super(CreditBookType.class);
	}

	public static CreditBookTypeDAO getInstance() {
		return instance;
	}

	/**
	 * The types of the member's credit books in Salesforce, each kept as a local row (found by
	 * name, saved when new) and carrying the member's balance on its books. Credit books are not
	 * bound to an order type, so each one serves every order type.
	 */
	public List<CreditBookType> getSFCreditBookTypesForMember(String memberId, OrderType orderType) throws SFConnectionException, SFException {
		// Backslashes are doubled before quotes are escaped, since the other order would double
		// the backslash added before each quote. A null memberId throws.
		JSONArray books = SFUtil.query("SELECT Id, Name, Type__c, Balance__c FROM Credit_Book__c WHERE Customer__c = '" //$NON-NLS-1$
				+ memberId.replace("\\", "\\\\").replace("'", "\\'") + "'", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// Keeps the types in the order their first book arrives.
		Map<String, CreditBookType> types = new LinkedHashMap<>();
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			// getString throws when a book has no Type__c.
			String typeName = book.getString("Type__c"); //$NON-NLS-1$
			CreditBookType type = types.get(typeName);
			if (type == null) {
				// A type met for the first time is looked up by name and saved if missing, so
				// later calls reuse its row.
				type = findFirst("name", typeName); //$NON-NLS-1$
				if (type == null) {
					type = new CreditBookType();
					type.setName(typeName);
					save(type);
				}
				types.put(typeName, type);
			}
			// Books of one type add their balances into one entry, and a book without a balance
			// adds 0.
			type.setMemberBalance(type.getMemberBalance() + book.optDouble("Balance__c", 0)); //$NON-NLS-1$
		}
		return new ArrayList<>(types.values());
	}
}
