/*
 * Builds a modal, read-only view of one member. The member's name is the title across the top and
 * the picture is on the left. The centre is a scrolling grid of labelled text fields that can't be
 * edited, and a close button at the bottom disposes the dialog. Every value is read once from the
 * Customer when the dialog is built, so later changes to that member are not shown.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.IconFactory;
import com.telvelix.POSConstants;
import com.telvelix.model.Customer;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.NumberUtil;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog showing a member's details, read only.
 */
public class MemberDetailView extends POSDialog {

	public MemberDetailView(Customer member) {
		setTitle("Member Detail");
		setLayout(new BorderLayout(5, 5));
		TitlePanel titlePanel = new TitlePanel();
		titlePanel.setTitle(member.getName());
		add(titlePanel, BorderLayout.NORTH);

		// "wrap 2" gives each row a label and a field; labels are right-aligned and fields grow to
		// fill the width.
		JPanel detailPanel = new JPanel(new MigLayout("wrap 2, ins 20", "[right][grow,fill]"));
		// Each entry is label then value; booleans show as true or false through toString, and the
		// money rows are already text, e.g. the currency symbol followed by the formatted balance.
		Object[][] details = { { "Member No.", member.getMemberId() }, { "Member Type", member.getMemberTypeName() },
				{ "First Name", member.getFirstName() }, { "Last Name", member.getLastName() }, { "Email", member.getEmail() },
				{ "Mobile", member.getMobileNo() }, { "Zip Code", member.getZipCode() }, { "Tax Exempt", member.isTaxExempt() },
				{ "Active", member.isActive() }, { "Restricted From POS", member.isRestrictedFromPOS() },
				{ "Requires Cash Or Credit", member.isRequireCashOrCredit() },
				{ "Balance", CurrencyUtil.getCurrencySymbol() + NumberUtil.formatAmount(member.getBalance()) },
				{ "Credit Spent", CurrencyUtil.getCurrencySymbol() + NumberUtil.formatAmount(member.getCreditSpent()) } };
		for (Object[] detail : details) {
			detailPanel.add(new JLabel(detail[0] + ":"));
			// A null value, such as a missing email or a tax-exempt flag set to null, shows as an
			// empty field instead of the text "null".
			JTextField tfValue = new JTextField(detail[1] == null ? "" : detail[1].toString());
			tfValue.setEditable(false);
			detailPanel.add(tfValue);
		}
		// With no image id a generic profile icon from the classpath is used; otherwise the stored
		// image is fetched through the data provider and scaled to 210 by 260.
		JLabel lblPicture = new JLabel(member.getImageId() == null ? IconFactory.getIcon("/images/", "generic-profile-pic-v2.png")
				: DataProvider.get().getIconFromImageResource(member.getImageId(), 210, 260));
		lblPicture.setVerticalAlignment(JLabel.TOP);
		add(lblPicture, BorderLayout.WEST);
		// Added with no constraint, so BorderLayout puts the scroll pane in the centre.
		add(new PosScrollPane(detailPanel));

		PosButton btnClose = new PosButton(POSConstants.CLOSE.toUpperCase());
		btnClose.addActionListener(e -> dispose());
		JPanel footerPanel = new JPanel(new MigLayout("center"));
		footerPanel.add(btnClose, "w 120!");
		add(footerPanel, BorderLayout.SOUTH);
	}
}
