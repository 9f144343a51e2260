/*
 * Edits one Promotion bean through BeanEditor. The constructor fills the order-type box, then
 * updateView() copies the bean into the fields; updateModel() checks the name and value and copies
 * the fields back; save() stores the bean through PromotionDAO only when updateModel() succeeds.
 */
package com.telvelix.ui.forms;

import com.ralvelor.inventory.InvMessages;
import com.telvelix.POSConstants;
import com.telvelix.model.OrderType;
import com.telvelix.model.Promotion;
import com.telvelix.model.dao.PromotionDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.dialog.POSMessageDialog;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Edits a promotion: its name, its value (an amount, or a percent of the due when percentage
 * based), whether it is active, and its order type (none: every order type).
 */
public class PromotionForm extends BeanEditor<Promotion> {
	private final JTextField tfName = new JTextField(20);
	private final JTextField tfValue = new JTextField(10);
	private final JCheckBox chkPercentageBased = new JCheckBox("Percentage based"); //$NON-NLS-1$
	private final JCheckBox chkActive = new JCheckBox("Active"); //$NON-NLS-1$
	private final JComboBox<OrderType> cbOrderType = new JComboBox<>();

	public PromotionForm(Promotion promotion) {
		// Two columns: labels, then fields that grow; the check boxes use skip so they sit under
		// the fields, not under the labels.
		setLayout(new MigLayout("wrap 2", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		add(new JLabel(POSConstants.NAME));
		add(tfName, "growx"); //$NON-NLS-1$
		add(new JLabel("Value")); //$NON-NLS-1$
		add(tfValue);
		add(chkPercentageBased, "skip"); //$NON-NLS-1$
		add(chkActive, "skip"); //$NON-NLS-1$
		add(new JLabel("Order type")); //$NON-NLS-1$
		add(cbOrderType);
		// A null first entry stands for no order type, so a bean without one selects it.
		cbOrderType.addItem(null);
		// The box is not editable, so setSelectedItem() ignores a type that is not in the list;
		// the types must therefore be added before updateView() runs.
		DataProvider.get().getOrderTypes().forEach(cbOrderType::addItem);
		setBean(promotion);
		updateView();
	}

	@Override
	public void updateView() {
		Promotion promotion = getBean();
		tfName.setText(promotion.getName());
		// A null value shows an empty field, which updateModel() then rejects as not a number.
		tfValue.setText(promotion.getValue() == null ? "" : String.valueOf(promotion.getValue())); //$NON-NLS-1$
		chkPercentageBased.setSelected(promotion.isPercentageBased());
		chkActive.setSelected(promotion.isActive());
		cbOrderType.setSelectedItem(promotion.getOrderType());
	}

	@Override
	public boolean updateModel() {
		if (StringUtils.isBlank(tfName.getText())) {
			POSMessageDialog.showError(this, "Please enter a name."); //$NON-NLS-1$
			return false;
		}
		double value;
		try {
			// trim() lets " 10 " parse as 10; text such as 10% fails and shows the error.
			value = Double.parseDouble(tfValue.getText().trim());
		} catch (NumberFormatException e) {
			POSMessageDialog.showError(this, InvMessages.getString("IVIE.11")); //$NON-NLS-1$
			return false;
		}
		Promotion promotion = getBean();
		// The bean changes only after both checks pass, so a rejected edit leaves it untouched.
		promotion.setName(tfName.getText().trim());
		promotion.setValue(value);
		promotion.setPercentageBased(chkPercentageBased.isSelected());
		promotion.setActive(chkActive.isSelected());
		promotion.setOrderType((OrderType) cbOrderType.getSelectedItem());
		return true;
	}

	@Override
	public boolean save() {
		if (!updateModel())
			return false;
		// Reached only when updateModel() succeeded; false tells the caller nothing was stored.
		PromotionDAO.getInstance().saveOrUpdate(getBean());
		return true;
	}

	@Override
	public String getDisplayText() {
		return "Promotion"; //$NON-NLS-1$
	}
}
