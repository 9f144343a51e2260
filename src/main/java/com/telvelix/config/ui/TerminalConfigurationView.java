/*
 * Edits settings split between the current terminal and the store. The paper size and chosen
 * YellowDogStore go to terminal properties; the surcharge flag, surcharge percentage and member
 * search flag go to store properties. save checks the percentage first, then saves the terminal,
 * then the store, and then asks DataProvider to refresh the store. The store list is reloaded each
 * time the tab becomes visible, keeping the current choice.
 */
package com.telvelix.config.ui;

import com.telvelix.model.Store;
import com.telvelix.model.Terminal;
import com.telvelix.model.YellowDogStore;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.YellowDogStoreDAO;
import com.telvelix.model.ext.PaperSize;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.dialog.POSMessageDialog;

import java.awt.event.HierarchyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.math.NumberUtils;

/**
 * The terminal's report paper size and YellowDog store, and the store's card surcharge and
 * member search setting.
 */
public class TerminalConfigurationView extends ConfigurationView {
	private static final String PROP_PAPER_SIZE = "report.paper_size"; //$NON-NLS-1$
	private static final String PROP_YELLOWDOG_STORE_ID = "yellowdog.store.id"; //$NON-NLS-1$
	private static final String PROP_SURCHARGE_ENABLED = "creditcard.surcharge.enabled"; //$NON-NLS-1$
	private static final String PROP_SURCHARGE_PERCENTAGE = "creditcard.surcharge.percentage"; //$NON-NLS-1$
	private static final String PROP_HIDE_RESTRICTED_MEMBERS = "hideRestrictedMembers"; //$NON-NLS-1$

	/**
	 * A combo built from an array starts with its first value selected.
	 */
	private final JComboBox<PaperSize> cbPaperSize = new JComboBox<>(PaperSize.values());
	private final JComboBox<YellowDogStore> cbYellowDogStore = new JComboBox<>();
	private final JCheckBox chkSurcharge = new JCheckBox("Card surcharge"); //$NON-NLS-1$
	private final JTextField tfSurchargePercentage = new JTextField(10);
	private final JCheckBox chkHideRestrictedMembers = new JCheckBox("Hide restricted members in the member search"); //$NON-NLS-1$

	public TerminalConfigurationView() {
		setLayout(new MigLayout("wrap 2", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		add(new JLabel("Report paper size")); //$NON-NLS-1$
		add(cbPaperSize);
		add(new JLabel("YellowDog store")); //$NON-NLS-1$
		add(cbYellowDogStore, "w 200!"); //$NON-NLS-1$
		add(chkSurcharge, "skip"); //$NON-NLS-1$
		add(new JLabel("Surcharge percentage")); //$NON-NLS-1$
		add(tfSurchargePercentage);
		add(chkHideRestrictedMembers, "skip"); //$NON-NLS-1$
		// the stores that Fetch stores on the Cloud Sync tab saved are read again when this tab shows
		addHierarchyListener(e -> {
			// SHOWING_CHANGED fires both when the tab appears and when it disappears; isShowing
			// keeps only the appearance.
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
				// The current choice's ID is passed on so the reload selects it again if that
				// store still exists; otherwise nothing is selected.
				YellowDogStore selected = (YellowDogStore) cbYellowDogStore.getSelectedItem();
				showYellowDogStores(selected == null ? null : selected.getId());
			}
		});
	}

	private void showYellowDogStores(String storeId) {
		cbYellowDogStore.removeAllItems();
		// The null first entry lets the user choose no store.
		cbYellowDogStore.addItem(null);
		for (YellowDogStore store : YellowDogStoreDAO.getInstance().findAll()) {
			cbYellowDogStore.addItem(store);
			// A null storeId matches no store, so nothing is selected.
			if (store.getId().equals(storeId))
				cbYellowDogStore.setSelectedItem(store);
		}
	}

	@Override
	public void initialize() throws Exception {
		Terminal terminal = DataProvider.get().getCurrentTerminal();
		cbPaperSize.setSelectedItem(PaperSize.getDefaultPaperSize());
		showYellowDogStores(terminal.getProperty(PROP_YELLOWDOG_STORE_ID));
		Store store = DataProvider.get().getStore();
		chkSurcharge.setSelected(store.isEnableCreditCardSurcharge());
		tfSurchargePercentage.setText(store.getProperty(PROP_SURCHARGE_PERCENTAGE));
		// A missing member search setting counts as false.
		chkHideRestrictedMembers.setSelected(store.getBooleanProperty(PROP_HIDE_RESTRICTED_MEMBERS, false));
		setInitialized(true);
	}

	@Override
	public boolean save() throws Exception {
		String percentage = tfSurchargePercentage.getText().trim();
		// An empty percentage is allowed and saved as empty; other text must pass
		// NumberUtils.isNumber, so 2.5 passes and 2,5 fails. A failure returns false before this
		// view writes anything, which stops the remaining views from saving.
		if (!percentage.isEmpty() && !NumberUtils.isNumber(percentage)) {
			POSMessageDialog.showError(this, "Please enter the surcharge percentage as a number."); //$NON-NLS-1$
			return false;
		}
		Terminal terminal = DataProvider.get().getCurrentTerminal();
		terminal.addProperty(PROP_PAPER_SIZE, cbPaperSize.getSelectedItem().toString());
		YellowDogStore yellowDogStore = (YellowDogStore) cbYellowDogStore.getSelectedItem();
		// With the empty entry chosen, the stored store ID property is left unchanged.
		if (yellowDogStore != null)
			terminal.addProperty(PROP_YELLOWDOG_STORE_ID, yellowDogStore.getId());
		new GenericDAO<>(Terminal.class).saveOrUpdate(terminal);

		Store store = DataProvider.get().getStore();
		// Booleans are stored as the text true or false.
		store.addProperty(PROP_SURCHARGE_ENABLED, String.valueOf(chkSurcharge.isSelected()));
		store.addProperty(PROP_SURCHARGE_PERCENTAGE, percentage);
		store.addProperty(PROP_HIDE_RESTRICTED_MEMBERS, String.valueOf(chkHideRestrictedMembers.isSelected()));
		StoreDAO.getInstance().saveOrUpdate(store);
		DataProvider.get().refreshStore();
		return true;
	}

	@Override
	public String getName() {
		return "Terminal and Store"; //$NON-NLS-1$
	}
}
