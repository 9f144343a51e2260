/*
 * Serves as the singleton DAO for ActionHistory and can record one action in a single call.
 */
package com.telvelix.model.dao;

import com.telvelix.model.ActionHistory;
import com.telvelix.model.User;

public class ActionHistoryDAO extends GenericDAO<ActionHistory> {
	private static final ActionHistoryDAO instance = new ActionHistoryDAO();

	/**
	 * The constructor is private, so getInstance is the only way to get this DAO.
	 */
	private ActionHistoryDAO() {
		super(ActionHistory.class);
	}

	public static ActionHistoryDAO getInstance() {
		return instance;
	}

	/**
	 * A null user is saved with a null user id. Each call commits in its own transaction through
	 * save.
	 */
	public void saveHistory(User user, String actionName, String description) {
		ActionHistory history = new ActionHistory();
		history.setUserId(user == null ? null : user.getId());
		history.setActionName(actionName);
		history.setDescription(description);
		save(history);
	}
}
