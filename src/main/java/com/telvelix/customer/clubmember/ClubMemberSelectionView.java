/*
 * View panel that wraps a ClubMemberSelectionPane with its cancel button hidden. It listens to the
 * pane: a chosen member is handed back to the pane through setCustomer, and cancel does nothing.
 * One shared instance comes from getInstance, and the overload also stores an order type on it.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.model.Customer;
import com.telvelix.model.OrderType;
import com.telvelix.ui.views.order.ViewPanel;

import java.awt.BorderLayout;

public class ClubMemberSelectionView extends ViewPanel implements ClubMemberSelectionListener {

	public static final String VIEW_NAME = "MEMBER SELECTION";
	private static ClubMemberSelectionView instance;
	private OrderType orderType;
	private ClubMemberSelectionPane clubMemberSelectionPane;

	/**
	 * The constructor is public, so instances built here are separate from the shared one.
	 */
	public ClubMemberSelectionView() {

		setLayout(new BorderLayout());

		clubMemberSelectionPane = new ClubMemberSelectionPane(this);
		clubMemberSelectionPane.setCancelButtonVisible(false);
		add(clubMemberSelectionPane);

	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public static ClubMemberSelectionView getInstance() {
		if (instance == null) {
			instance = new ClubMemberSelectionView();
		}
		return instance;
	}

	/**
	 * Overwrites the order type on the shared instance, so every holder of that instance sees the
	 * latest value.
	 */
	public static ClubMemberSelectionView getInstance(OrderType orderType) {
		ClubMemberSelectionView instance = getInstance();
		instance.orderType = orderType;
		return instance;
	}

	@Override
	public String getViewName() {
		return VIEW_NAME;
	}

	@Override
	public void memberSelectionCanceled() {

	}

	@Override
	public void clubMemberSelected(Customer clubMember) {
		clubMemberSelectionPane.setCustomer(clubMember);
	}
}
