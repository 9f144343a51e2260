/*
 * Edits the gift card merchant account, kept as two store properties. initialize fills the fields
 * from the store and falls back to the values from setMerchantDefaultValue; save writes both back
 * and saves the store. The password is decrypted with AESencrp for display and encrypted again on
 * save, so the store property holds the encrypted form. The Gift cards button opens a separate
 * management window.
 */
package com.telvelix.config.ui;

import com.telvelix.model.Store;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.views.GiftCardManagementView;
import com.telvelix.util.AESencrp;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The gift card plug-in's settings: the merchant account (kept on the store, the password
 * encrypted, saved with the configuration), and the gift cards themselves (created and recharged
 * here).
 */
public class DefaultPosGiftCardConfigurationView extends ConfigurationView {
	private static final String PROP_MERCHANT_ID = "giftcard.merchant.id"; //$NON-NLS-1$
	private static final String PROP_MERCHANT_PASSWORD = "giftcard.merchant.password"; //$NON-NLS-1$

	private final JTextField tfMerchantId = new JTextField(20);
	private final JPasswordField tfMerchantPassword = new JPasswordField(20);
	private String defaultMerchantId;
	private String defaultMerchantPassword;

	public DefaultPosGiftCardConfigurationView() {
		setLayout(new MigLayout("wrap 2", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		add(new JLabel("Merchant ID")); //$NON-NLS-1$
		add(tfMerchantId);
		add(new JLabel("Merchant password")); //$NON-NLS-1$
		add(tfMerchantPassword);
		JButton btnCards = new JButton("Gift cards..."); //$NON-NLS-1$
		btnCards.addActionListener(e -> {
			GiftCardManagementView view = new GiftCardManagementView(SwingUtilities.getWindowAncestor(this), Boolean.TRUE);
			view.setTitle("Gift cards"); //$NON-NLS-1$
			view.open();
		});
		add(btnCards, "skip"); //$NON-NLS-1$
	}

	/**
	 * The merchant account shown while the store has none saved.
	 */
	public void setMerchantDefaultValue(String merchantId, String merchantPassword) {
		// Only has an effect if called before initialize, which is when the fields are filled.
		defaultMerchantId = merchantId;
		defaultMerchantPassword = merchantPassword;
	}

	@Override
	public void initialize() throws Exception {
		Store store = DataProvider.get().getStore();
		String merchantId = store.getProperty(PROP_MERCHANT_ID);
		String password = store.getProperty(PROP_MERCHANT_PASSWORD);
		// Only an absent (null) property uses the default; an empty saved value is shown as empty.
		tfMerchantId.setText(merchantId == null ? defaultMerchantId : merchantId);
		// The default password is shown as given, without decryption.
		tfMerchantPassword.setText(password == null ? defaultMerchantPassword : AESencrp.decrypt(password));
		setInitialized(true);
	}

	@Override
	public boolean save() throws Exception {
		Store store = DataProvider.get().getStore();
		store.addProperty(PROP_MERCHANT_ID, tfMerchantId.getText().trim());
		// The ID is trimmed but the password is taken as typed, and an empty password is encrypted
		// and saved as well.
		store.addProperty(PROP_MERCHANT_PASSWORD, AESencrp.encrypt(new String(tfMerchantPassword.getPassword())));
		StoreDAO.getInstance().saveOrUpdate(store);
		return true;
	}

	@Override
	public String getName() {
		return "Gift Card"; //$NON-NLS-1$
	}
}
