/*
 * Modal singleton dialog that hosts a ClubMemberSelectionPane and acts as its listener. Choosing a
 * member stores it and closes the dialog as not canceled, while cancel closes it as canceled.
 * getInstance creates the dialog once and clears the pane's selection on each call, so callers
 * show it and then read getSelectedMember.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.main.Application;
import com.telvelix.model.Customer;
import com.telvelix.ui.dialog.POSDialog;

public class ClubMemberSelectionDialog extends POSDialog implements ClubMemberSelectionListener {

	private Customer selectedMember;

	private static ClubMemberSelectionDialog instance;

	private ClubMemberSelectionPane clubMemberSelectionPane;

	private ClubMemberSelectionDialog() {
		super(Application.getPosWindow(), true);
		setTitle("Member Explorer");
		clubMemberSelectionPane = new ClubMemberSelectionPane(this);
		clubMemberSelectionPane.setCancelButtonVisible(true);
		add(clubMemberSelectionPane);
	}

	public Customer getSelectedMember() {
		return selectedMember;
	}

	@Override
	public void clubMemberSelected(Customer clubMember) {
		this.selectedMember = clubMember;
		setCanceled(false);
		dispose();
	}

	public static ClubMemberSelectionDialog getInstance() {
		if (instance == null) {
			instance = new ClubMemberSelectionDialog();
		}

		instance.updateView();

		return instance;
	}

	/**
	 * Only the pane's selection is cleared, so selectedMember keeps the last chosen member until
	 * another one is chosen.
	 */
	private void updateView() {
		clubMemberSelectionPane.clearSelection();
	}

	@Override
	public void memberSelectionCanceled() {
		setCanceled(true);
		dispose();
	}

	/**
	 * Focus moves into the pane each time the dialog is shown.
	 */
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		if (aFlag) {
			clubMemberSelectionPane.setFocus();
		}
	}
}
