package com.telvelix.model.dao;

import com.telvelix.PosLog;
import com.telvelix.model.User;

/**
 * Keeps the history of actions done by users in the program's log.
 */
public class ActionHistoryDAO {
	private static final ActionHistoryDAO instance = new ActionHistoryDAO();

	public static ActionHistoryDAO getInstance() {
		return instance;
	}

	public void saveHistory(User user, String actionName, String description) {
		PosLog.info(ActionHistoryDAO.class, String.format("%s by %s: %s", actionName, user == null ? null : user.getFullName(), description)); //$NON-NLS-1$
	}
}
