/*
 * Modal back-office dialog that shows a MemberHistoryView for one member id and sizes itself to
 * the screen's usable area.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

public class MemberHistoryDialog extends POSDialog {
	private MemberHistoryView memberTicketListView;

	public MemberHistoryDialog(String memberId) {
		this(memberId, true);
	}

	public MemberHistoryDialog(String memberId, boolean isShowReorder) {
		super(POSUtil.getBackOfficeWindow(), true);
		setTitle("Member History");
		setLayout(new BorderLayout());

		memberTicketListView = new MemberHistoryView(memberId);
		add(memberTicketListView, BorderLayout.CENTER);
		// getMaximumWindowBounds leaves out areas such as taskbars, so the dialog fills the usable
		// screen without covering them.
		Dimension size = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();
		this.setSize(size);
	}
}
