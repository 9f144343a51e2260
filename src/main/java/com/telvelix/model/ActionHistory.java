/*
 * Stores one user action in ACTION_HISTORY with the user id, the action name and free text.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

// One entry of the history of actions done by users.
@Entity
@Table(name = "ACTION_HISTORY")
public class ActionHistory extends BaseEntity {
	/**
	 * Set to the moment the object is built; there is no setter for it in this class.
	 */
	private Date actionTime = new Date();
	private String userId;
	private String actionName;
	private String description;

	public Date getActionTime() {
		return actionTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
