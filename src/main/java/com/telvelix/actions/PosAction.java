package com.telvelix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.telvelix.main.Application;
import com.telvelix.model.User;
import com.telvelix.model.UserPermission;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

/**
 * Action of the POS. When a permission is required (and mandatory, the default), execute() runs
 * only for a current user who has it; others get an error. The triggering event is kept in
 * {@link #event}.
 */
public abstract class PosAction extends AbstractAction {
	/**
	 * Set by actionPerformed; it stays null when execute is called directly.
	 */
	protected ActionEvent event;
	private UserPermission requiredPermission;
	private boolean mandatoryPermission = true;

	public PosAction() {
	}

	public PosAction(String name) {
		super(name);
	}

	public void setRequiredPermission(UserPermission requiredPermission) {
		this.requiredPermission = requiredPermission;
	}

	public void setMandatoryPermission(boolean mandatoryPermission) {
		this.mandatoryPermission = mandatoryPermission;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		event = e;
		// With mandatoryPermission false, the required permission is not checked at all.
		if (requiredPermission != null && mandatoryPermission) {
			User user = Application.getCurrentUser();
			// No logged-in user is refused like a user without the permission.
			if (user == null || !user.hasPermission(requiredPermission)) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), "You have no permission to perform this action.");
				// execute is skipped; event has already been replaced by this event.
				return;
			}
		}
		execute();
	}

	public abstract void execute();
}
