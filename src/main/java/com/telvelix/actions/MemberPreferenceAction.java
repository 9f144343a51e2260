/*
 * When the action runs, opens a preference dialog for the customer given at construction, sized
 * through PosUIManager from a 600 by 450 base.
 */
package com.telvelix.actions;

import com.telvelix.customer.clubmember.MemberPreferenceDialog;
import com.telvelix.model.Customer;
import com.telvelix.swing.PosUIManager;

/**
 * Shows the member's preferences.
 */
public class MemberPreferenceAction extends PosAction {
	private final Customer member;

	public MemberPreferenceAction(Customer member) {
		this.member = member;
	}

	@Override
	public void execute() {
		MemberPreferenceDialog dialog = new MemberPreferenceDialog(member);
		dialog.setSize(PosUIManager.getSize(600, 450));
		dialog.open();
	}
}
