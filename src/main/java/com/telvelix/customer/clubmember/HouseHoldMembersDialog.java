/*
 * Modal dialog that lists the members of a household, fetched from a sync service by account id,
 * and lets the user pick one. Rows are JSON records in a HouseHoldListTableModel, and each
 * selection change loads the matching Customer from CustomerDAO by the row's Id. SELECT saves that
 * customer and closes the dialog as not canceled, DETAIL opens a MemberDetailView for it, and
 * CLOSE closes as canceled. Only the account-id constructor fills the table.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.main.Application;
import com.telvelix.model.Customer;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.PosTableRenderer;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.ixbedex.salesforce.sync.SFConnectionException;
import com.ixbedex.salesforce.sync.SFException;
import com.ixbedex.salesforce.sync.SFUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.swingx.JXTable;
import org.json.JSONArray;
import org.json.JSONObject;

public class HouseHoldMembersDialog extends POSDialog {
	private final static Log logger = LogFactory.getLog(HouseHoldMembersDialog.class);
	private JXTable table;
	private HouseHoldListTableModel tableModel;
	private Customer selectedMember;

	public HouseHoldMembersDialog() {
		super(Application.getPosWindow(), true);
		setTitle("Member");
		initComponents();

	}

	/**
	 * Unlike the no-argument constructor, this one passes no parent window or modality to the
	 * superclass; it builds the components and then loads the rows for the account.
	 */
	public HouseHoldMembersDialog(String acountId) {
		setTitle("Member ");
		initComponents();
		setMembers(acountId);
	}

	protected void initComponents() {

		// Insets are 30 top, left and right and 0 at the bottom. Five rows are declared, but only
		// row 1 (the table) and row 2 (the buttons, which may not shrink) are filled, so the empty
		// growing rows 0, 3 and 4 share the spare height.
		setLayout(new MigLayout("ins 30 30 0 30", "[549px,grow]", "[grow][][shrink 0,fill][grow][grow]"));

		tableModel = new HouseHoldListTableModel();
		table = new JXTable();
		table.setModel(tableModel);
		table.setFocusable(false);
		table.setRowHeight(60);
		table.setColumnControlVisible(true);
		table.setDefaultRenderer(Object.class, new PosTableRenderer());

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int row = table.getSelectedRow();
				// The view row is converted to a model row so that sorting in the JXTable still
				// picks the right JSON record. getString throws if a record has no Id, and the
				// Customer comes from the DAO rather than from the JSON, so what the DAO returns
				// for that Id is what SELECT and DETAIL act on.
				selectedMember = row == -1 ? null : CustomerDAO.getInstance().get(tableModel.getRowData(table.convertRowIndexToModel(row)).getString("Id"));
			}
		});

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(60, 60));
		scrollPane.setFocusable(false);
		scrollPane.setViewportView(table);

		JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
		centerPanel.add(scrollPane, BorderLayout.CENTER);

		getContentPane().add(centerPanel, "cell 0 1,grow, gapright 2px");

		JPanel footerPanel = new JPanel(new MigLayout("al center center,insets 0", "sg,fill", ""));

		PosButton btnSelect = new PosButton("SELECT");
		PosButton btnDetail = new PosButton("DETAIL");
		PosButton btnClose = new PosButton("CLOSE");

		btnSelect.setPreferredSize(new Dimension(100, 0));

		footerPanel.add(btnSelect, "grow");
		footerPanel.add(btnDetail, "grow");
		footerPanel.add(btnClose, "grow");

		btnSelect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// SELECT and DETAIL both stop with a message while selectedMember is null.
				if (!checkSelectedMember())
					return;
				// The selected customer is saved through the DAO before the dialog closes as not
				// canceled.
				CustomerDAO.getInstance().saveOrUpdate(selectedMember);
				setCanceled(false);
				dispose();
			}
		});

		btnDetail.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!checkSelectedMember())
					return;
				MemberDetailView dialog = new MemberDetailView(selectedMember);
				// The detail view is sized to cover the whole POS window.
				dialog.setSize(Application.getPosWindow().getSize());
				dialog.open();
			}
		});

		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setCanceled(true);
				dispose();

			}
		});

		getContentPane().add(footerPanel, "cell 0 2,grow, gapright 2px");
	}

	private boolean checkSelectedMember() {
		if (selectedMember == null) {
			POSMessageDialog.showMessage("Please select a member first");
			return false;
		}
		return true;
	}

	/**
	 * Sync errors are logged and shown; the table then gets whatever rows were collected, possibly
	 * none, and a null result also gives an empty table.
	 */
	private void setMembers(String acountId) {

		List<JSONObject> memberRecords = new ArrayList<>();
		try {
			JSONArray houseHoldMembers = SFUtil.getHouseHoldMember(acountId, 1);

			if (houseHoldMembers != null) {
				for (int i = 0; i < houseHoldMembers.length(); i++) {
					// Each element is cast to JSONObject; a non-object element raises
					// ClassCastException, which neither catch block handles.
					JSONObject member = (JSONObject) houseHoldMembers.get(i);
					memberRecords.add(member);
				}
			}
		} catch (SFConnectionException e) {
			logger.error(e);
			POSMessageDialog.showError(this, e.getMessage());
		} catch (SFException e) {
			logger.error(e);
			POSMessageDialog.showError(this, e.getMessage());
		}
		tableModel.setRows(memberRecords);
	}
}
