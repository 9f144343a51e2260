package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

// One refused upload; the id is that of the item, gratuity or transaction that was refused.
@Entity
@Table(name = "SF_SYNC_ERROR_LOG")
public class SFSyncErrorLog extends BaseEntity {
	private String errorReason;
	/**
	 * Stamped when the object is built; there is no setter for it.
	 */
	private Date logTime = new Date();

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	public Date getLogTime() {
		return logTime;
	}
}
