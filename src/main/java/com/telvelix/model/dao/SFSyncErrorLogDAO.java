/*
 * Data access for SFSyncErrorLog rows through GenericDAO, with one shared instance from
 * getInstance.
 */
package com.telvelix.model.dao;

import com.telvelix.model.SFSyncErrorLog;

public class SFSyncErrorLogDAO extends GenericDAO<SFSyncErrorLog> {
	private static final SFSyncErrorLogDAO instance = new SFSyncErrorLogDAO();

	public SFSyncErrorLogDAO() {
		super(SFSyncErrorLog.class);
	}

	public static SFSyncErrorLogDAO getInstance() {
		return instance;
	}
}
