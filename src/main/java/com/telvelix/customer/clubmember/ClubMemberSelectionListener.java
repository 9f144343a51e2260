/*
 * Callback contract through which a member selection pane reports a chosen member or a cancel.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.model.Customer;

public interface ClubMemberSelectionListener {

	public void memberSelectionCanceled();

	public void clubMemberSelected(Customer clubMember);

}
