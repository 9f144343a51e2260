/*
 * Builds a new Customer in the constructor and edits it through BeanEditor: updateView() copies
 * the bean into the fields, updateModel() requires a first name and copies the fields back, and
 * save() stores the bean through CustomerDAO only when updateModel() succeeds. An optional QWERTY
 * key pad sits below the fields for touch input.
 */
package com.telvelix.ui.forms;

import com.telvelix.model.Customer;
import com.telvelix.model.MemberType;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.QwertyKeyPad;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.dialog.POSMessageDialog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Creates a member with the few fields the POS needs; save() stores it.
 */
public class QuickCustomerForm extends BeanEditor<Customer> {
	private final POSTextField tfMemberId = new POSTextField(20);
	private final POSTextField tfFirstName = new POSTextField(20);
	private final POSTextField tfLastName = new POSTextField(20);
	private final POSTextField tfEmail = new POSTextField(20);
	private final POSTextField tfMobile = new POSTextField(20);
	private final POSTextField tfZipCode = new POSTextField(20);
	private final JComboBox<MemberType> cbMemberType = new JComboBox<>(MemberType.values());
	private final JCheckBox chkTaxExempt = new JCheckBox("Tax Exempt");
	/**
	 * Also the list that enableCustomerFields() walks, so a field added here is both laid out and
	 * enabled or disabled with the rest.
	 */
	private final Component[] fields = { tfMemberId, tfFirstName, tfLastName, tfEmail, tfMobile, tfZipCode, cbMemberType, chkTaxExempt };

	public QuickCustomerForm(boolean setKeyPad) {
		setLayout(new BorderLayout(5, 5));
		JPanel fieldPanel = new JPanel(new MigLayout("wrap 2", "[right][grow,fill]"));
		// Each label pairs with the field at the same index, so both arrays need the same order
		// and length; the check box gets an empty label because its own text names it.
		String[] labels = { "Member No.", "First Name*", "Last Name", "Email", "Mobile", "Zip Code", "Member Type", "" };
		for (int i = 0; i < fields.length; i++) {
			fieldPanel.add(new JLabel(labels[i]));
			fieldPanel.add(fields[i]);
		}
		add(fieldPanel);
		if (setKeyPad) {
			QwertyKeyPad keyPad = new QwertyKeyPad();
			keyPad.setPreferredSize(PosUIManager.getSize(700, 250));
			add(keyPad, BorderLayout.SOUTH);
		}
		// save() works on this fresh Customer unless a caller sets another bean first.
		setBean(new Customer());
		updateView();
	}

	public void enableCustomerFields(boolean enable) {
		for (Component field : fields) {
			field.setEnabled(enable);
		}
	}

	@Override
	public void updateView() {
		Customer customer = getBean();
		tfMemberId.setText(customer.getMemberId());
		tfFirstName.setText(customer.getFirstName());
		tfLastName.setText(customer.getLastName());
		tfEmail.setText(customer.getEmail());
		tfMobile.setText(customer.getMobileNo());
		tfZipCode.setText(customer.getZipCode());
		// Matches by name against every MemberType; when none matches, the box keeps its current
		// selection, which on a new form is the first type.
		for (MemberType type : MemberType.values()) {
			if (type.getName().equals(customer.getMemberTypeName()))
				cbMemberType.setSelectedItem(type);
		}
		// Boolean.TRUE.equals counts a null flag as not exempt.
		chkTaxExempt.setSelected(Boolean.TRUE.equals(customer.isTaxExempt()));
	}

	@Override
	public boolean updateModel() {
		if (StringUtils.isBlank(tfFirstName.getText())) {
			POSMessageDialog.showError(this, "Please enter the first name.");
			return false;
		}
		Customer customer = getBean();
		// trimToNull stores blank optional fields as null, so "  " becomes null, not an empty
		// string.
		customer.setMemberId(StringUtils.trimToNull(tfMemberId.getText()));
		customer.setFirstName(tfFirstName.getText().trim());
		customer.setLastName(StringUtils.trimToNull(tfLastName.getText()));
		customer.setEmail(StringUtils.trimToNull(tfEmail.getText()));
		customer.setMobileNo(StringUtils.trimToNull(tfMobile.getText()));
		customer.setZipCode(StringUtils.trimToNull(tfZipCode.getText()));
		// Stores the type's name, the same key updateView() matches on.
		customer.setMemberTypeName(((MemberType) cbMemberType.getSelectedItem()).getName());
		customer.setTaxExempt(chkTaxExempt.isSelected());
		return true;
	}

	@Override
	public boolean save() {
		if (!updateModel())
			return false;
		CustomerDAO.getInstance().saveOrUpdate(getBean());
		return true;
	}

	@Override
	public String getDisplayText() {
		return "New Member";
	}
}
