/*
 * Builds a settings panel that edits Salesforce and Yellow Dog connection settings kept on the
 * Store record, and lists cloud sync jobs in a four-column table whose buttons launch each job or
 * reset its last-sync time. initialize reads the store into the fields and builds the table rows.
 * The Save, Refresh, Import and Test buttons act directly on the store or the remote service,
 * while save() itself writes nothing. Row order in updateProcessTableModel is the contract that
 * doPerformBtnAction and doSetSyncDate switch on, and the sync time fields it fills are what
 * doSetSyncDate preselects. Job runs and confirmed date changes end by rebuilding the table from
 * the store so new times appear.
 */
package com.telvelix.config.ui;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.bo.ui.BOMessageDialog;
import com.telvelix.config.AppConfig;
import com.telvelix.main.Application;
import com.telvelix.model.Gratuity;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Store;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.YellowDogStore;
import com.telvelix.model.dao.SFSyncDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TicketItemDAO;
import com.telvelix.model.dao.YellowDogStoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.model.util.DateUtil;
import com.telvelix.services.PosTransactionService;
import com.telvelix.swing.ButtonColumn;
import com.telvelix.swing.ListTableModel;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.PosTableRenderer;
import com.telvelix.ui.dialog.DateSelectionDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.dialog.UploadSfTicketsDialog;
import com.telvelix.util.AESencrp;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;
import com.ixbedex.salesforce.sync.EmployeeSyncable;
import com.ixbedex.salesforce.sync.ItemSyncable;
import com.ixbedex.salesforce.sync.MemberSyncable;
import com.ixbedex.salesforce.sync.SFAuth;
import com.ixbedex.salesforce.sync.SFConstants;
import com.ixbedex.salesforce.sync.SFDateUtil;
import com.ixbedex.salesforce.sync.SalesAreaSyncable;
import com.ixbedex.salesforce.sync.SyncDialog;
import com.ixbedex.salesforce.sync.UpdateItemCostSync;
import com.ixbedex.salesforce.sync.UpdateItemCountSync;
import com.ixbedex.salesforce.sync.YellowDogSyncable;
import com.ixbedex.yellowDog.YellowDogUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.hibernate.StaleStateException;

/**
 * Keeps no Store copy of its own; each action reads DataProvider's current Store when it runs.
 */
public class CloudSyncConfigurationView extends ConfigurationView {

	public static final String CONFIG_TAB_CLOUD_SYNC = "Cloud Sync"; //$NON-NLS-1$

	private POSTextField tfUsername;
	private JTable tableCloudProcess;
	private CloudProcessDataModel tableModel;
	private JPasswordField tfPassword;
	private JPasswordField tfSecurityToken;
	private POSTextField tfLoginUrl;
	private POSTextField tfClientId;
	private JPasswordField tfClientSecret;
	/**
	 * Holds both credential panels so setConfigPanelVisible can hide them together while the job
	 * table stays shown.
	 */
	private JPanel topConfigPanel;

	/**
	 * Raw last-sync strings in the Salesforce date format, cached by updateProcessTableModel and
	 * read by doSetSyncDate to preselect a date; they stay null until the table has been built
	 * once.
	 */
	private String memberSyncTime;
	private String itemSyncTime;
	private String paymentSyncTime;
	private String employeeSyncTime;
	private String salesAreaSyncTime;
	private String updateItemSyncTime;
	private String updateItemCountSyncTime;
	/**
	 * Used only as the Preferences key under which doImportConfigInfo remembers the folder of the
	 * last imported file.
	 */
	private String LAST_USED_FOLDER = "";
	/**
	 * Mirrors the Salesforce debug flag in AppConfig; toggling it writes the flag at once, not
	 * through a Save button.
	 */
	private JCheckBox cbDebug;
	private POSTextField tfOrgName;

	/**
	 * The Yellow Dog values go through dedicated Store getters and setters, not through store
	 * properties like the Salesforce fields.
	 */
	private JTextField tfYellowDogClientId;
	private JTextField tfYellowDogUsername;
	private JPasswordField tfYellowDogPassword;
	private JTextField tfYellowDogsTokenUrl;
	private JTextField tfYellowDogsFetchUrl;

	public CloudSyncConfigurationView() {
		setLayout(new MigLayout("fill, hidemode 3,ins 0", "[grow]", "[][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		initComponents();
	}

	/**
	 * Builds the scroll-wrapped layout, with the Salesforce and Yellow Dog credential panels on
	 * top and the job table and debug checkbox below; listeners are wired here, but no data is
	 * loaded until initialize.
	 */
	private void initComponents() {

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new MigLayout("fill, hidemode 3", "[grow]", "[][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only vertical scrolling is offered; the increment of 16 pixels per wheel step keeps
		// mouse scrolling at a usable speed.
		JScrollPane mainScrollPane = new JScrollPane(mainPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		mainScrollPane.getVerticalScrollBar().setUnitIncrement(16);
		mainScrollPane.setBorder(null);
		add(mainScrollPane, "grow"); //$NON-NLS-1$

		JLabel lblOrg = new JLabel(Messages.getString("CloudSyncConfigurationView.1")); //$NON-NLS-1$
		tfOrgName = new POSTextField();

		JLabel lblUsername = new JLabel(Messages.getString("CloudSyncConfigurationView.5")); //$NON-NLS-1$
		tfUsername = new POSTextField();

		JLabel lblPassword = new JLabel(Messages.getString("CloudSyncConfigurationView.6")); //$NON-NLS-1$
		tfPassword = new JPasswordField();

		JLabel lblSecurityToken = new JLabel(Messages.getString("CloudSyncConfigurationView.7")); //$NON-NLS-1$
		tfSecurityToken = new JPasswordField();

		JLabel lblLoginUrl = new JLabel(Messages.getString("CloudSyncConfigurationView.8")); //$NON-NLS-1$
		tfLoginUrl = new POSTextField();

		JLabel lblClientId = new JLabel(Messages.getString("CloudSyncConfigurationView.9")); //$NON-NLS-1$
		tfClientId = new POSTextField(10);

		JLabel lblClientSecret = new JLabel(Messages.getString("CloudSyncConfigurationView.10")); //$NON-NLS-1$
		tfClientSecret = new JPasswordField(10);

		JButton btnTest = new JButton(Messages.getString("CloudSyncConfigurationView.11")); //$NON-NLS-1$
		// Test checks the values typed in the fields, not the saved ones.
		btnTest.addActionListener(ev -> doCheckSFConfigConnection());

		JButton btnRefresh = new JButton(Messages.getString("CloudSyncConfigurationView.12")); //$NON-NLS-1$
		// Refresh reloads both credential panels from the current store, overwriting unsaved
		// edits; errors are shown in a dialog rather than thrown out of the listener.
		btnRefresh.addActionListener(ev -> {
			try {
				initSalesForceConfigData();
			} catch (Exception e) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
			}
		});

		JButton btnSave = new JButton(Messages.getString("CloudSyncConfigurationView.13")); //$NON-NLS-1$
		btnSave.addActionListener(e -> doSaveSyncConfig());

		JButton btnImport = new JButton(Messages.getString("CloudSyncConfigurationView.14")); //$NON-NLS-1$
		// Import only fills the fields from a file; the values reach the store only when Save is
		// pressed.
		btnImport.addActionListener(ev -> {
			try {
				doImportConfigInfo();
			}
			catch (Exception e) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
			}
		});

		topConfigPanel = new JPanel(new MigLayout("ins 0,fillx, hidemode 3", "[][grow]", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		JPanel topSFConfigPanel = new JPanel(new MigLayout("ins 0,fillx, hidemode 3", "[][grow]", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		topSFConfigPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("CloudSyncConfigurationView.4"))); //$NON-NLS-1$

		topSFConfigPanel.add(lblOrg, "trailing"); //$NON-NLS-1$
		topSFConfigPanel.add(tfOrgName, "grow,span, wrap"); //$NON-NLS-1$

		topSFConfigPanel.add(lblUsername, "trailing"); //$NON-NLS-1$
		topSFConfigPanel.add(tfUsername, "grow,span, wrap"); //$NON-NLS-1$

		topSFConfigPanel.add(lblPassword, "trailing"); //$NON-NLS-1$
		topSFConfigPanel.add(tfPassword, "grow,span, wrap"); //$NON-NLS-1$

		topSFConfigPanel.add(lblSecurityToken, "trailing"); //$NON-NLS-1$
		topSFConfigPanel.add(tfSecurityToken, "grow,span, wrap"); //$NON-NLS-1$

		topSFConfigPanel.add(lblLoginUrl, "trailing"); //$NON-NLS-1$
		topSFConfigPanel.add(tfLoginUrl, "grow,span, wrap"); //$NON-NLS-1$

		topSFConfigPanel.add(lblClientId, "trailing"); //$NON-NLS-1$
		topSFConfigPanel.add(tfClientId, "grow,span, wrap"); //$NON-NLS-1$

		topSFConfigPanel.add(lblClientSecret, "trailing"); //$NON-NLS-1$
		topSFConfigPanel.add(tfClientSecret, "grow,span, wrap"); //$NON-NLS-1$

		// skip 1 puts the button row under the field column; split 4 packs the four fixed-width
		// buttons into that one cell.
		topSFConfigPanel.add(btnImport, "skip 1,w 100!, align right, split 4"); //$NON-NLS-1$
		topSFConfigPanel.add(btnTest, "w 100!"); //$NON-NLS-1$
		topSFConfigPanel.add(btnRefresh, "w 100!"); //$NON-NLS-1$
		topSFConfigPanel.add(btnSave, "w 100!"); //$NON-NLS-1$

		JLabel lblYellowDogClientId = new JLabel(Messages.getString("YellowDogConfigurationView.0"));
		tfYellowDogClientId = new JTextField();

		JLabel lblYellowDogUsername = new JLabel(Messages.getString("YellowDogConfigurationView.1"));
		tfYellowDogUsername = new JTextField();

		JLabel lblYellowDogClientSecret = new JLabel(Messages.getString("YellowDogConfigurationView.2"));
		tfYellowDogPassword = new JPasswordField();

		JLabel lblYellowDogsTokenUrl = new JLabel(Messages.getString("YellowDogConfigurationView.3"));
		tfYellowDogsTokenUrl = new JTextField();

		JLabel lblYellowDogsFetchUrl = new JLabel(Messages.getString("YellowDogConfigurationView.4"));
		tfYellowDogsFetchUrl = new JTextField();

		// Shares the Salesforce Save label but saves only the Yellow Dog fields, through
		// doSaveYellowDogStore.
		JButton btnYellowDogConfSave = new JButton(Messages.getString("CloudSyncConfigurationView.13")); //$NON-NLS-1$
		
		JPanel topYDConfigPanel = new JPanel(new MigLayout("ins 0,fillx, hidemode 3", "[][grow]", ""));
		topYDConfigPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("CloudSyncConfigurationView.16"))); //$NON-NLS-1$
		//add yellow dog info
		topYDConfigPanel.add(lblYellowDogClientId, "newline, alignx trailing");
		topYDConfigPanel.add(tfYellowDogClientId, "growx, wrap");

		topYDConfigPanel.add(lblYellowDogUsername, "alignx trailing");
		topYDConfigPanel.add(tfYellowDogUsername, "growx, wrap");

		topYDConfigPanel.add(lblYellowDogClientSecret, "alignx trailing");
		topYDConfigPanel.add(tfYellowDogPassword, "growx, wrap");

		topYDConfigPanel.add(lblYellowDogsTokenUrl, "alignx trailing");
		topYDConfigPanel.add(tfYellowDogsTokenUrl, "growx, wrap");

		topYDConfigPanel.add(lblYellowDogsFetchUrl, "alignx trailing");
		topYDConfigPanel.add(tfYellowDogsFetchUrl, "growx, wrap");

		topYDConfigPanel.add(btnYellowDogConfSave, "skip 1,w 100!, align right, split");

		topConfigPanel.add(topSFConfigPanel, "growx,wrap,span 2"); //$NON-NLS-1$
		topConfigPanel.add(topYDConfigPanel, "growx,span 2");
		
		mainPanel.add(topConfigPanel, "gap bottom 10,grow, wrap"); //$NON-NLS-1$

		JPanel processTablePanel = new JPanel(new MigLayout("ins 0,fill", "", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		tableCloudProcess = new JTable();
		tableCloudProcess.setDefaultRenderer(Object.class, new PosTableRenderer());
		// Single selection matters because doSetSyncDate reads the selected row to decide which
		// job's date to change.
		tableCloudProcess.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableModel = new CloudProcessDataModel();
		tableCloudProcess.setModel(tableModel);
		
		btnYellowDogConfSave.addActionListener(e -> doSaveYellowDogStore());

		// Handles clicks in the sync button column; doPerformBtnAction reads the row index from
		// the event's action command.
		AbstractAction actionSyncBtn = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doPerformBtnAction(e);
			}
		};

		// Column 3 holds the sync button. Rows whose showSyncBtn is false get no component, so no
		// button is drawn there. Passing false for isSelected draws the button without selection
		// colours even on the selected row.
		ButtonColumn syncButtonColumn = new ButtonColumn(tableCloudProcess, actionSyncBtn, 3) {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				CloudProcess process = tableModel.getRowData(row);
				if (process.getShowSyncBtn())
					return super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
				else
					return null;
			}
		};

		JButton syncButton = new JButton();
		// Both borders pad the button by 2 pixels above and below and 10 at the sides, in the
		// table background colour, outside the button's own border, so focused and unfocused
		// buttons look the same.
		MatteBorder unselectedPadding = BorderFactory.createMatteBorder(2, 10, 2, 10, tableCloudProcess.getBackground());
		MatteBorder focusPadding = BorderFactory.createMatteBorder(2, 10, 2, 10, tableCloudProcess.getBackground());

		Border unselectedButtonBorder = new CompoundBorder(unselectedPadding, syncButton.getBorder());
		Border focusButtonBorder = new CompoundBorder(focusPadding, syncButton.getBorder());
		syncButtonColumn.setUnselectedBorder(unselectedButtonBorder);
		syncButtonColumn.setFocusBorder(focusButtonBorder);

		// The date button ignores its event and works from the table's selected row, not from the
		// action command.
		AbstractAction actionSetDateBtn = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSetSyncDate();
			}
		};

		// Column 2 holds the set-date button; the two Yellow Dog rows are built with
		// showTimeSetBtn false and get no component here.
		ButtonColumn setDateButtonColumn = new ButtonColumn(tableCloudProcess, actionSetDateBtn, 2) {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				CloudProcess process = tableModel.getRowData(row);
				if (process.getShowTimeSetBtn()) {
					return super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
				}
				else {
					return null;
				}
			}

		};
		setDateButtonColumn.setUnselectedBorder(unselectedButtonBorder);
		setDateButtonColumn.setFocusBorder(focusButtonBorder);

		// Row height is scaled through PosUIManager so the button cells get room.
		tableCloudProcess.setRowHeight(PosUIManager.getSize(30));

		// Called after setModel, so the column model already holds the model's four columns that
		// getColumnWidth indexes.
		resizeColumnWidth(tableCloudProcess);

		JScrollPane scrollPane = new JScrollPane(tableCloudProcess);
		scrollPane.setPreferredSize(PosUIManager.getSize(0, 300));
		processTablePanel.add(scrollPane, "gaptop 5,grow,wrap"); //$NON-NLS-1$
		
		cbDebug = new JCheckBox(Messages.getString("CloudSyncConfigurationView.33")); //$NON-NLS-1$
		// Fires on every toggle, including the programmatic setSelected in doSelectedDebug.
		cbDebug.addItemListener(e -> {
			doEnabledDebug();
		});
		
		processTablePanel.add(cbDebug);

		mainPanel.add(processTablePanel, "grow, wrap"); //$NON-NLS-1$
		
	}

	/**
	 * Fetches stores from Yellow Dog and upserts them by id. New ids are saved as fetched, and
	 * existing rows get six fields copied and are updated. A null fetch result saves nothing but
	 * still shows the completion message.
	 */
	protected void doFatchYellowDogStore() {
		List<YellowDogStore> yellowDogStores = YellowDogUtil.getYellowDogStore();

		YellowDogStoreDAO dao = YellowDogStoreDAO.getInstance();
		if (yellowDogStores != null) {
			for (YellowDogStore fetchedStore : yellowDogStores) {
				// Looking up by the fetched id keeps repeated fetches from creating duplicate
				// rows.
				YellowDogStore existingStore = dao.get(fetchedStore.getId());
				if (existingStore == null) {
					dao.save(fetchedStore);
				} else {
					existingStore.setName(fetchedStore.getName());
					existingStore.setCode(fetchedStore.getCode());
					existingStore.setNoOnHand(fetchedStore.isNoOnHand());
					existingStore.setRevenueCenter(fetchedStore.getRevenueCenter());
					existingStore.setNotes(fetchedStore.getNotes());
					existingStore.setCreated(fetchedStore.getCreated());
					dao.update(existingStore);
				}
			}
		}
		POSMessageDialog.showMessage(Messages.getString("YellowDogConfigurationView.9"));
	}
	
	/**
	 * Like the Salesforce secrets, the Yellow Dog password is stored encrypted with AESencrp (the
	 * store does it). Empty values are saved without any check.
	 */
	private void doSaveYellowDogStore() {
		try {
			// Reloaded first so the write goes onto the latest store copy.
			DataProvider.get().refreshStore();
			Store store = DataProvider.get().getStore();
			store.setClientId(tfYellowDogClientId.getText());
			// getPassword returns a char array, turned into a String for the store setter; an
			// empty field stores an empty string.
			store.setClientPassword(String.valueOf(tfYellowDogPassword.getPassword()));

			store.setYellowDogUserName(tfYellowDogUsername.getText());
			store.setYellowDogsTokenUrl(tfYellowDogsTokenUrl.getText());
			store.setYellowDogsFetchUrl(tfYellowDogsFetchUrl.getText());

			StoreDAO.getInstance().saveOrUpdate(store);

			// Reloaded again so DataProvider serves the saved values to later readers.
			DataProvider.get().refreshStore();
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), "Yellowdog configuration successfully updated.");
		}
		catch (Exception e) {

			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * Sets preferred widths by column index from getColumnWidth; the table must have at most four
	 * columns, as only four widths are supplied.
	 */
	public void resizeColumnWidth(JTable table) {
		final TableColumnModel columnModel = table.getColumnModel();
		for (int column = 0; column < table.getColumnCount(); column++) {
			columnModel.getColumn(column).setPreferredWidth(getColumnWidth().get(column));
		}
	}

	/**
	 * Preferred widths for the name, last sync time, set-date button and sync button columns, in
	 * model order.
	 */
	private List<Integer> getColumnWidth() {
		List<Integer> columnWidth = new ArrayList<Integer>();
		columnWidth.add(200);
		columnWidth.add(70);
		columnWidth.add(70);

		columnWidth.add(80);
		return columnWidth;
	}

	/**
	 * Loads both credential panels and the job table from the current store, then marks the view
	 * initialized and restores the debug checkbox. The table must be built here before
	 * doSetSyncDate can preselect dates, since that method reads the cached sync times.
	 */
	@Override
	public void initialize() throws Exception {

		Store store = DataProvider.get().getStore();
		initSalesForceConfigData(store);
		initYellowDogConfigData(store);
		updateProcessTableModel(store);
		setInitialized(true);
		doSelectedDebug();
	}

	@Override
	public boolean save() throws Exception {
		return true;
	}

	/**
	 * Writes the flag on every checkbox change, so it takes effect without a Save.
	 */
	private void doEnabledDebug() {
		AppConfig.put(SFConstants.SALESFORCE_DEBUG_ENABLED, cbDebug.isSelected());
	}
	
	/**
	 * Only ever checks the box; when the flag is false the box keeps its current state. Checking
	 * it fires the item listener, which writes the same true value back.
	 */
	private void doSelectedDebug() {
		boolean salesforceDebugEnabled = AppConfig.getBoolean(SFConstants.SALESFORCE_DEBUG_ENABLED, false);
		if(salesforceDebugEnabled) {
			cbDebug.setSelected(true);
		}
		
		
	}

	/**
	 * Reads the current store from DataProvider and rebuilds the rows; used after job runs and
	 * date changes to show fresh sync times.
	 */
	private void updateProcessTableModel() throws Exception {
		Store store = DataProvider.get().getStore();
		updateProcessTableModel(store);
	}

	/**
	 * Caches each job's raw sync time in the fields and builds one row per job. The list order is
	 * the row index used by doPerformBtnAction (cases 0 to 8) and doSetSyncDate (cases 0 to 6), so
	 * adding, removing or reordering a row means changing both switches to match.
	 */
	private void updateProcessTableModel(Store store) throws Exception {

		List<CloudProcess> cloudProcessList = new ArrayList<CloudProcess>();

		memberSyncTime = store.getProperty(SFConstants.SALESFORCE_MEMBER_SYNC_TIME);
		itemSyncTime = store.getProperty(SFConstants.SALESFORCE_ITEM_SYNC_TIME);
		paymentSyncTime = store.getProperty(SFConstants.SALESFORCE_PAYMENT_SYNC_TIME);
		employeeSyncTime = store.getProperty(SFConstants.SALESFORCE_EMPLOYEE_SYNC_TIME);
		salesAreaSyncTime = store.getProperty(SFConstants.SALESFORCE_SALES_AREA_SYNC_TIME);
		updateItemSyncTime = store.getProperty(SFConstants.SALESFORCE_UPDATE_ITEM_SYNC_TIME);
		updateItemCountSyncTime = store.getProperty(SFConstants.SALESFORCE_UPDATE_ITEM_COUNT_SYNC_TIME);

		// Each row shows a formatted time while the field keeps the raw value; the fourth argument
		// is the sync button's label.
		CloudProcess chargeItemsProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.34"), formatSyncTime(itemSyncTime), true, Messages.getString("CloudSyncConfigurationView.35")); //$NON-NLS-1$ //$NON-NLS-2$
		CloudProcess uploadTicketsProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.36"), formatSyncTime(paymentSyncTime), true, Messages.getString("CloudSyncConfigurationView.37")); //$NON-NLS-1$ //$NON-NLS-2$
		CloudProcess employeeSyncProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.38"), formatSyncTime(employeeSyncTime), true, Messages.getString("CloudSyncConfigurationView.35")); //$NON-NLS-1$ //$NON-NLS-2$
		CloudProcess memberSyncProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.40"), formatSyncTime(memberSyncTime), true, Messages.getString("CloudSyncConfigurationView.35")); //$NON-NLS-1$ //$NON-NLS-2$
		CloudProcess salesAreaSyncProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.42"), formatSyncTime(salesAreaSyncTime), true, Messages.getString("CloudSyncConfigurationView.35")); //$NON-NLS-1$ //$NON-NLS-2$
		CloudProcess updateItemsProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.44"), formatSyncTime(updateItemSyncTime), true, Messages.getString("CloudSyncConfigurationView.37")); //$NON-NLS-1$ //$NON-NLS-2$
		CloudProcess updateItemsCountProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.18"), formatSyncTime(updateItemCountSyncTime), true, Messages.getString("CloudSyncConfigurationView.37")); //$NON-NLS-1$ //$NON-NLS-2$
		// The two Yellow Dog rows have no stored sync time and pass false for showTimeSetBtn, so
		// they show no date button; doSetSyncDate has no case for them.
		CloudProcess yellowDogConfigProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.17"), "", true, Messages.getString("CloudSyncConfigurationView.37"), false); //$NON-NLS-1$ //$NON-NLS-2$
		CloudProcess yellowDogFetchStoreProcess = new CloudProcess(Messages.getString("CloudSyncConfigurationView.15"), "", true, Messages.getString("CloudSyncConfigurationView.35"), false ); //$NON-NLS-1$ //$NON-NLS-2$
		
		cloudProcessList.add(chargeItemsProcess);
		cloudProcessList.add(uploadTicketsProcess);
		cloudProcessList.add(employeeSyncProcess);
		cloudProcessList.add(memberSyncProcess);
		cloudProcessList.add(salesAreaSyncProcess);
		cloudProcessList.add(updateItemsProcess);
		cloudProcessList.add(updateItemsCountProcess);
		cloudProcessList.add(yellowDogConfigProcess);
		cloudProcessList.add(yellowDogFetchStoreProcess);

		tableModel.setRows(cloudProcessList);
	}

	/**
	 * Turns a stored Salesforce-format time into the app's full date-and-time text. Null or empty
	 * input comes back unchanged, so a cleared or never-set time passes through as is.
	 */
	private String formatSyncTime(String syncTime) throws Exception {
		if (StringUtils.isNotEmpty(syncTime)) {
			syncTime = DateUtil.formatFullDateAndTimeAsString(SFDateUtil.parseBySFDate(syncTime));
		}
		return syncTime;
	}

	/**
	 * Hides or shows both credential panels together; the job table and debug box stay visible.
	 */
	public void setConfigPanelVisible(boolean isVisible) {
		topConfigPanel.setVisible(isVisible);
	}

	/**
	 * Refresh entry point; it reloads both credential panels from DataProvider's current store
	 * without touching the job table.
	 */
	public void initSalesForceConfigData() throws Exception {
		Store store = DataProvider.get().getStore();
		initSalesForceConfigData(store);
		initYellowDogConfigData(store);
	}

	/**
	 * Fills the Salesforce fields from store properties; the org name falls back to the
	 * sf.packageName application setting when the store has none. Stored secrets are decrypted
	 * with AESencrp before display, and when a stored secret is empty its field is left as it was
	 * rather than cleared.
	 */
	public void initSalesForceConfigData(Store store) throws Exception {
		String orgName = store.getProperty(SFConstants.SALESFORCE_CONFIG_ORG_NAME);
		if (StringUtils.isEmpty(orgName)) {
			orgName = AppConfig.getConfig().getProperty("sf.packageName"); //$NON-NLS-1$
		}
		tfOrgName.setText(orgName);

		tfUsername.setText(store.getProperty(SFConstants.SALESFORCE_CONFIG_USERNAME));
		String password = store.getProperty(SFConstants.SALESFORCE_CONFIG_PASSWORD);
		String securityToken = store.getProperty(SFConstants.SALESFORCE_CONFIG_SECURITY_TOKEN);
		tfLoginUrl.setText(store.getProperty(SFConstants.SALESFORCE_CONFIG_LOGIN_URL));
		tfClientId.setText(store.getProperty(SFConstants.SALESFORCE_CONFIG_CLIENT_ID));

		String clientSecret = store.getProperty(SFConstants.SALESFORCE_CONFIG_CLIENT_SECRET);

		if (StringUtils.isNotEmpty(password)) {
			password = AESencrp.decrypt(password);
			tfPassword.setText(password);
		}

		if (StringUtils.isNotEmpty(securityToken)) {
			securityToken = AESencrp.decrypt(securityToken);
			tfSecurityToken.setText(securityToken);
		}

		if (StringUtils.isNotEmpty(clientSecret)) {
			clientSecret = AESencrp.decrypt(clientSecret);
			tfClientSecret.setText(clientSecret);
		}
	}

	/**
	 * Copies the Yellow Dog values straight from the Store getters into the fields; the password
	 * is set as the getter returns it.
	 */
	public void initYellowDogConfigData(Store store) throws Exception {
		tfYellowDogClientId.setText(store.getClientId());
		tfYellowDogUsername.setText(store.getYellowDogUserName());
		tfYellowDogPassword.setText(store.getClientPassword());
		tfYellowDogsTokenUrl.setText(store.getYellowDogsTokenUrl());
		tfYellowDogsFetchUrl.setText(store.getYellowDogsFetchUrl());
	}

	/**
	 * One row of the job table: display name, formatted last-sync text, the sync button's label,
	 * and flags saying which buttons the row shows.
	 */
	private class CloudProcess {
		private String processName;
		private String syncTime;
		/**
		 * Boxed, but getShowSyncBtn is unboxed in if tests, so it must not be null.
		 */
		private Boolean showSyncBtn;
		private boolean showTimeSetBtn;
		private String btnText;

		/**
		 * The four-argument form shows the set-date button (showTimeSetBtn true).
		 */
		public CloudProcess(String processName, String syncTime, Boolean showSyncBtn, String btnText) {
			this(processName, syncTime, showSyncBtn, btnText, Boolean.TRUE);
		}

		public CloudProcess(String processName, String syncTime, Boolean showSyncBtn, String btnText, Boolean showTimeSetBtn) {
			this.processName = processName;
			setSyncTime(syncTime);
			this.showSyncBtn = showSyncBtn;
			this.btnText = btnText;
			this.showTimeSetBtn = showTimeSetBtn;
		}

		public String getProcessName() {
			return processName;
		}

		public Boolean getShowSyncBtn() {
			return showSyncBtn;
		}

		public boolean getShowTimeSetBtn() {
			return showTimeSetBtn;
		}

		public String getBtnText() {
			return btnText;
		}

		public String getSyncTime() {
			return syncTime;
		}

		public void setSyncTime(String syncTime) {
			this.syncTime = syncTime;
		}

		/**
		 * Same set-date label for every row; the renderer decides whether the button is drawn.
		 */
		public String getTimeSetBtn() {
			return Messages.getString("CloudSyncConfigurationView.46");
		}
	}

	/**
	 * Maps a CloudProcess to the four columns: name, sync time, set-date label and sync label.
	 */
	private class CloudProcessDataModel extends ListTableModel<CloudProcess> {
		public CloudProcessDataModel() {
			super(new String[] { Messages.getString("CloudSyncConfigurationView.47"), Messages.getString("CloudSyncConfigurationView.48"), Messages.getString("CloudSyncConfigurationView.49"), Messages.getString("CloudSyncConfigurationView.0") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}

		@Override
		public int getColumnCount() {
			// Fixed at four to match the header array and the ButtonColumn indices 2 and 3.
			return 4;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			CloudProcess process = getRows().get(rowIndex);

			switch (columnIndex) {
			case 0:
				return process.getProcessName();
			case 1:
				return process.getSyncTime();
			case 2:
				return process.getTimeSetBtn();
			case 3:
				// A row without a sync button yields null in column 3.
				if (process.getShowSyncBtn())
					return process.getBtnText();
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only columns 2 and 3, the button columns, are editable; the name and time cells are
			// read-only.
			if (columnIndex != 2 && columnIndex != 3)
				return false;
			else
				return true;
		}
	}

	@Override
	public String getName() {
		return CONFIG_TAB_CLOUD_SYNC; //$NON-NLS-1$
	}

	/**
	 * Checks that every Salesforce field except org name is filled, stopping at the first empty
	 * one with its own message. Then it reloads the store, writes the plain fields and the
	 * AESencrp-encrypted secrets as store properties, saves, and reloads again so DataProvider
	 * holds the saved copy.
	 */
	private void doSaveSyncConfig() {
		try {
			String orgName = tfOrgName.getText();
			String username = tfUsername.getText();
			// getPassword returns char arrays, copied to Strings for the checks and encryption.
			String password = new String(tfPassword.getPassword());
			String securityToken = new String(tfSecurityToken.getPassword());
			String loginUrl = tfLoginUrl.getText();
			String clientId = tfClientId.getText();
			String clientSecret = new String(tfClientSecret.getPassword());

			if (StringUtils.isEmpty(username)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.51")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(password)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.52")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(securityToken)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.53")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(loginUrl)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.54")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(clientId)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.55")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(clientSecret)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.56")); //$NON-NLS-1$
				return;
			}

			DataProvider.get().refreshStore();
			Store store = DataProvider.get().getStore();

			// Org name is written even when empty, as it is not checked above.
			store.addProperty(SFConstants.SALESFORCE_CONFIG_ORG_NAME, orgName);
			store.addProperty(SFConstants.SALESFORCE_CONFIG_USERNAME, username);
			store.addProperty(SFConstants.SALESFORCE_CONFIG_LOGIN_URL, loginUrl);
			store.addProperty(SFConstants.SALESFORCE_CONFIG_CLIENT_ID, clientId);

			if (StringUtils.isNotEmpty(password)) {
				String encryptedPassword = AESencrp.encrypt(password);
				store.addProperty(SFConstants.SALESFORCE_CONFIG_PASSWORD, encryptedPassword);
			}

			if (StringUtils.isNotEmpty(securityToken)) {
				String encryptedSecurityToken = AESencrp.encrypt(securityToken);
				store.addProperty(SFConstants.SALESFORCE_CONFIG_SECURITY_TOKEN, encryptedSecurityToken);
			}

			if (StringUtils.isNotEmpty(clientSecret)) {
				String encryptedClientSecret = AESencrp.encrypt(clientSecret);
				store.addProperty(SFConstants.SALESFORCE_CONFIG_CLIENT_SECRET, encryptedClientSecret);
			}
		
			StoreDAO.getInstance().saveOrUpdate(store);

			DataProvider.get().refreshStore();

			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.57")); //$NON-NLS-1$
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * Logs in with the values currently typed, saved or not, after the same six emptiness checks
	 * as Save. Only HTTP status 200 counts as success; any other status shows one generic error,
	 * and exceptions such as network failures show their own message.
	 */
	public void doCheckSFConfigConnection() {
		try {
			String username = tfUsername.getText();
			// getText on the password fields returns the plain typed text that the login call
			// takes.
			String password = tfPassword.getText();
			String securityToken = tfSecurityToken.getText();
			String loginUrl = tfLoginUrl.getText();
			String clientId = tfClientId.getText();
			String clientsSecret = tfClientSecret.getText();

			if (StringUtils.isEmpty(username)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.58")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(password)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.59")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(securityToken)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.60")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(loginUrl)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.61")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(clientId)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.62")); //$NON-NLS-1$
				return;
			}

			if (StringUtils.isEmpty(clientsSecret)) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.63")); //$NON-NLS-1$
				return;
			}

			HttpResponse loginResponse = SFAuth.getLoginResponse(username, password, securityToken, loginUrl, clientId, clientsSecret);
			int statusCode = loginResponse.getStatusLine().getStatusCode();

			if (statusCode != 200) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.64")); //$NON-NLS-1$
				return;
			}

			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.65")); //$NON-NLS-1$
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * Runs the job for the clicked row; the action command carries the row index as text, so "5"
	 * selects doUpdateItem. Afterwards the table is rebuilt so new sync times show, and any
	 * exception goes to an error dialog.
	 */
	private void doPerformBtnAction(ActionEvent e) {
		try {
			int row = Integer.parseInt(e.getActionCommand());
			switch (row) {
			case 0:
				ItemSyncable itemSyncable = new ItemSyncable();
				SyncDialog dialog = new SyncDialog(itemSyncable);
				// Each syncable is given its dialog as view before pack and open; the same four
				// steps repeat for rows 2, 3 and 4.
				itemSyncable.setSyncView(dialog);
				dialog.pack();
				dialog.open();
				break;
			case 1:
				doOpenTicketUploadDialog();
				break;
			case 2:
				EmployeeSyncable employeeSyncable = new EmployeeSyncable();
				SyncDialog employeeSyncDialog = new SyncDialog(employeeSyncable);
				employeeSyncable.setSyncView(employeeSyncDialog);
				employeeSyncDialog.pack();
				employeeSyncDialog.open();
				break;
			case 3:
				MemberSyncable memberSyncable = new MemberSyncable();
				SyncDialog memberSyncDialog = new SyncDialog(memberSyncable);
				memberSyncable.setSyncView(memberSyncDialog);
				memberSyncDialog.pack();
				memberSyncDialog.open();
				break;
			case 4:
				SalesAreaSyncable salesAreaSync = new SalesAreaSyncable();
				SyncDialog salesAreaSyncDialog = new SyncDialog(salesAreaSync);
				salesAreaSync.setSyncView(salesAreaSyncDialog);
				salesAreaSyncDialog.pack();
				salesAreaSyncDialog.open();
				break;
			case 5:
				doUpdateItem();
				break;
			case 6:
				doUpdateItemCount();
				break;
			case 7:
				doYDSyncTicketItem();
				break;
			case 8:
				doFatchYellowDogStore();
				break;
			}

			updateProcessTableModel();
		} catch (Exception x) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, x);
		}
	}

	/**
	 * Collects the ticket items that TicketItemDAO returns as Yellow Dog active and sends them
	 * through a SyncDialog with its own title.
	 */
	protected void doYDSyncTicketItem() {
		List<TicketItem> activeTicketItems = TicketItemDAO.getInstance().findYellowDogActiveTicketItems();
		
		YellowDogSyncable yellowDogSyncable = new YellowDogSyncable(activeTicketItems);
		SyncDialog dialog = new SyncDialog(yellowDogSyncable, Messages.getString("YellowDogConfigurationView.8"));
		yellowDogSyncable.setSyncView(dialog);
		dialog.pack();
		dialog.open();

		if (dialog.isCanceled())
			return;
	}

	/**
	 * Prepares the upload of unsynced ticket items, gratuities and transactions. Voided items that
	 * were never returned are dropped and flagged cloud-synced at once, and plain returned items
	 * are dropped. Voided returned items are dropped after hasRefundedTransactionForItem, which
	 * may add an in-memory refund to the transaction list. What remains is merged, items first,
	 * into one list for the full-screen upload dialog.
	 */
	private void doOpenTicketUploadDialog() {
		List<TicketItem> unsyncedTicketItems = SFSyncDAO.getInstance().findUnsyncedItems();
		List<Gratuity> unsyncedGratuities = SFSyncDAO.getInstance().findUnsyncedGratuities();
		List<PosTransaction> unsyncedTransactions = SFSyncDAO.getInstance().findUnsyncedTransactions();
		Set<String> refundDates = new HashSet<>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		for (PosTransaction posTransaction : unsyncedTransactions) {
			if (posTransaction instanceof RefundTransaction) {
				refundDates.add(dateFormat.format(posTransaction.getTransactionTime()));
			}
		}

		// An explicit iterator is needed because items are removed while walking the list.
		for (Iterator<TicketItem> iterator = unsyncedTicketItems.iterator(); iterator.hasNext();) {
			TicketItem ticketItem = iterator.next();
			if (ticketItem.isVoided()) {
				if (ticketItem.isReturned()) {
					// The helper may append a refund to unsyncedTransactions, which is uploaded
					// with the rest.
					if (hasRefundedTransactionForItem(ticketItem, unsyncedTransactions)) {
						iterator.remove();
					}
				}
				else {
					iterator.remove();
					// A failed update is ignored; the item is still left out of this upload.
					try {
						ticketItem.setCloudSynced(true);
						TicketItemDAO.getInstance().update(ticketItem);
					} catch (Exception e) {
					}
				}
			}
			else if (ticketItem.isReturned()) {
				iterator.remove();
			}
		}

		// Transactions are added last, so any in-memory refunds made above go along.
		List<Object> items = new ArrayList<>();
		items.addAll(unsyncedTicketItems);
		items.addAll(unsyncedGratuities);
		items.addAll(unsyncedTransactions);

		UploadSfTicketsDialog uploadTicketsDialog = new UploadSfTicketsDialog(Application.getCurrentUser(), items);
		uploadTicketsDialog.openFullScreen();
	}

	/**
	 * Drops voided items from the list. When the item's ticket has a zero due amount, it also adds
	 * a new member-account transaction, not saved here, marked even_exchange with the item id and
	 * dated at the item's creation. Both lists are changed in place.
	 */
	public static void createEvenExchangeData(List<TicketItem> unsyncedTicketItems, List<PosTransaction> unsyncedTransactions) {
		for (Iterator<TicketItem> iterator = unsyncedTicketItems.iterator(); iterator.hasNext();) {
			TicketItem ticketItem = iterator.next();
			if (ticketItem.isVoided()) {
				iterator.remove();
				Ticket ticket = ticketItem.getTicket();
				// For example, a voided item on a ticket with due amount 0 gets a marker
				// transaction, while one on a ticket still owing money is just removed.
				if (ticket.getDueAmount() == 0) {
					PosTransaction posTransaction = PaymentType.MEMBER_ACCOUNT.createTransaction();
					posTransaction.setTicket(ticket);
					posTransaction.setTransactionTime(ticketItem.getCreateDate());
					posTransaction.addProperty("even_exchange", "true");
					posTransaction.addProperty("item_id", ticketItem.getId());
					unsyncedTransactions.add(posTransaction);
				}
			}
		}
	}

	/**
	 * Runs the item cost update in a SyncDialog. A cancel ends with no message; otherwise
	 * hasSyncError picks between the success and failure messages. Stale-state and POS exceptions
	 * show only their message, and any other exception shows the generic error with details.
	 */
	private void doUpdateItem() {
		try {
			UpdateItemCostSync updateItems = new UpdateItemCostSync();
			SyncDialog updateItemsSyncDialog = new SyncDialog(updateItems);
			updateItems.setSyncView(updateItemsSyncDialog);
			updateItemsSyncDialog.pack();
			updateItemsSyncDialog.open();

			if (updateItemsSyncDialog.isCanceled())
				return;

			if (!updateItems.hasSyncError)
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.66")); //$NON-NLS-1$
			else
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.67")); //$NON-NLS-1$	

		} catch (StaleStateException x) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), x.getMessage());
		} catch (PosException e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), POSConstants.ERROR_MESSAGE, e);
		}
	}

	/**
	 * Same flow as doUpdateItem for UpdateItemCountSync, with its own success message and the
	 * shared failure message.
	 */
	private void doUpdateItemCount() {
		try {
			UpdateItemCountSync updateItemsCount = new UpdateItemCountSync();
			SyncDialog updateItemsSyncDialog = new SyncDialog(updateItemsCount);
			updateItemsCount.setSyncView(updateItemsSyncDialog);
			updateItemsSyncDialog.pack();
			updateItemsSyncDialog.open();

			if (updateItemsSyncDialog.isCanceled())
				return;

			if (!updateItemsCount.hasSyncError)
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.3")); //$NON-NLS-1$
			else
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.67")); //$NON-NLS-1$	

		} catch (StaleStateException x) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), x.getMessage());
		} catch (PosException e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), POSConstants.ERROR_MESSAGE, e);
		}
	}

	/**
	 * Lets the user pick or clear the last-sync date of the selected row's job (rows 0 to 6) and
	 * stores it. Each case opens a DateSelectionDialog seeded from the cached raw time, or null if
	 * there is none. A cleared date is stored as an empty string, which later passes through
	 * formatSyncTime unchanged and seeds the next dialog with null. Cancelling returns before the
	 * table is rebuilt.
	 */
	private void doSetSyncDate() {
		try {
			Date sfDate = null;
			int row = tableCloudProcess.getSelectedRow();

			// With no selection there is no row to edit; rows 7 and 8 fall through the switch and
			// only rebuild the table.
			if (row < 0)
				return;

			switch (row) {
			case 0:
				sfDate = StringUtils.isNotEmpty(itemSyncTime) ? SFDateUtil.parseBySFDate(itemSyncTime) : null;
				DateSelectionDialog itemSynTimeSelDialog = new DateSelectionDialog(sfDate);
				itemSynTimeSelDialog.setClearDateVisible(true);
				itemSynTimeSelDialog.setTitle(VersionInfo.getAppName());
				itemSynTimeSelDialog.setCaption(Messages.getString("CloudSyncConfigurationView.68")); //$NON-NLS-1$
				itemSynTimeSelDialog.setSize(PosUIManager.getSize(350, 250));
				itemSynTimeSelDialog.open();

				if (itemSynTimeSelDialog.isCanceled())
					return;
				Date selectedDate = itemSynTimeSelDialog.getSelectedDate();
				String dateOfSync = "";
				if (selectedDate != null) {
					// A picked date is stored in the Salesforce date format that parseBySFDate
					// reads back when the table is rebuilt.
					dateOfSync = SFDateUtil.formatDateAsSFFormat(selectedDate);
				}
				doUpdateSyncTime(SFConstants.SALESFORCE_ITEM_SYNC_TIME, dateOfSync);
				break;
			case 1:
				sfDate = StringUtils.isNotEmpty(paymentSyncTime) ? SFDateUtil.parseBySFDate(paymentSyncTime) : null;
				DateSelectionDialog paymentSyncDialog = new DateSelectionDialog(sfDate);
				paymentSyncDialog.setClearDateVisible(true);
				paymentSyncDialog.setTitle(VersionInfo.getAppName());
				paymentSyncDialog.setCaption(Messages.getString("CloudSyncConfigurationView.68")); //$NON-NLS-1$
				paymentSyncDialog.setSize(PosUIManager.getSize(350, 250));
				paymentSyncDialog.open();

				if (paymentSyncDialog.isCanceled())
					return;
				selectedDate = paymentSyncDialog.getSelectedDate();
				dateOfSync = "";
				if (selectedDate != null) {
					dateOfSync = SFDateUtil.formatDateAsSFFormat(selectedDate);
				}
				doUpdateSyncTime(SFConstants.SALESFORCE_PAYMENT_SYNC_TIME, dateOfSync);
				break;
			case 2:
				sfDate = StringUtils.isNotEmpty(employeeSyncTime) ? SFDateUtil.parseBySFDate(employeeSyncTime) : null;
				DateSelectionDialog employeeSelDialog = new DateSelectionDialog(sfDate);
				employeeSelDialog.setClearDateVisible(true);
				employeeSelDialog.setTitle(VersionInfo.getAppName());
				employeeSelDialog.setCaption(Messages.getString("CloudSyncConfigurationView.68")); //$NON-NLS-1$
				employeeSelDialog.setSize(PosUIManager.getSize(350, 250));
				employeeSelDialog.open();

				if (employeeSelDialog.isCanceled())
					return;
				selectedDate = employeeSelDialog.getSelectedDate();
				dateOfSync = "";
				if (selectedDate != null) {
					dateOfSync = SFDateUtil.formatDateAsSFFormat(selectedDate);
				}
				doUpdateSyncTime(SFConstants.SALESFORCE_EMPLOYEE_SYNC_TIME, dateOfSync);
				break;
			case 3:
				sfDate = StringUtils.isNotEmpty(memberSyncTime) ? SFDateUtil.parseBySFDate(memberSyncTime) : null;
				DateSelectionDialog memberSelDialog = new DateSelectionDialog(sfDate);
				memberSelDialog.setClearDateVisible(true);
				memberSelDialog.setTitle(VersionInfo.getAppName());
				memberSelDialog.setCaption(Messages.getString("CloudSyncConfigurationView.68")); //$NON-NLS-1$
				memberSelDialog.setSize(PosUIManager.getSize(350, 250));
				memberSelDialog.open();

				if (memberSelDialog.isCanceled())
					return;
				selectedDate = memberSelDialog.getSelectedDate();
				dateOfSync = "";
				if (selectedDate != null) {
					dateOfSync = SFDateUtil.formatDateAsSFFormat(selectedDate);
				}

				doUpdateSyncTime(SFConstants.SALESFORCE_MEMBER_SYNC_TIME, dateOfSync);
				break;
			case 4:
				sfDate = StringUtils.isNotEmpty(salesAreaSyncTime) ? SFDateUtil.parseBySFDate(salesAreaSyncTime) : null;
				DateSelectionDialog salesAreaSelDialog = new DateSelectionDialog(sfDate);
				salesAreaSelDialog.setClearDateVisible(true);
				salesAreaSelDialog.setTitle(VersionInfo.getAppName());
				salesAreaSelDialog.setCaption(Messages.getString("CloudSyncConfigurationView.68")); //$NON-NLS-1$
				salesAreaSelDialog.setSize(PosUIManager.getSize(350, 250));
				salesAreaSelDialog.open();

				if (salesAreaSelDialog.isCanceled())
					return;
				selectedDate = salesAreaSelDialog.getSelectedDate();
				dateOfSync = "";
				if (selectedDate != null) {
					dateOfSync = SFDateUtil.formatDateAsSFFormat(selectedDate);
				}
				doUpdateSyncTime(SFConstants.SALESFORCE_SALES_AREA_SYNC_TIME, dateOfSync);
				break;
			case 5:
				sfDate = StringUtils.isNotEmpty(updateItemSyncTime) ? SFDateUtil.parseBySFDate(updateItemSyncTime) : null;
				DateSelectionDialog updateItemDateSelDialog = new DateSelectionDialog(sfDate);
				updateItemDateSelDialog.setClearDateVisible(true);
				updateItemDateSelDialog.setTitle(VersionInfo.getAppName());
				updateItemDateSelDialog.setCaption(Messages.getString("CloudSyncConfigurationView.68")); //$NON-NLS-1$
				updateItemDateSelDialog.setSize(PosUIManager.getSize(350, 250));
				updateItemDateSelDialog.open();

				if (updateItemDateSelDialog.isCanceled())
					return;
				selectedDate = updateItemDateSelDialog.getSelectedDate();
				dateOfSync = "";
				if (selectedDate != null) {
					dateOfSync = SFDateUtil.formatDateAsSFFormat(selectedDate);
				}
				doUpdateSyncTime(SFConstants.SALESFORCE_UPDATE_ITEM_SYNC_TIME, dateOfSync);
				break;
			case 6:

				sfDate = StringUtils.isNotEmpty(updateItemCountSyncTime) ? SFDateUtil.parseBySFDate(updateItemCountSyncTime) : null;
				DateSelectionDialog updateItemCountDateSelDialog = new DateSelectionDialog(sfDate);
				updateItemCountDateSelDialog.setClearDateVisible(true);
				updateItemCountDateSelDialog.setTitle(VersionInfo.getAppName());
				updateItemCountDateSelDialog.setCaption(Messages.getString("CloudSyncConfigurationView.68")); //$NON-NLS-1$
				// This dialog is 350 by 300, while the other date dialogs are 350 by 250.
				updateItemCountDateSelDialog.setSize(PosUIManager.getSize(350, 300));
				updateItemCountDateSelDialog.open();

				if (updateItemCountDateSelDialog.isCanceled())
					return;
				selectedDate = updateItemCountDateSelDialog.getSelectedDate();
				dateOfSync = "";
				if (selectedDate != null) {
					dateOfSync = SFDateUtil.formatDateAsSFFormat(selectedDate);
				}
				doUpdateSyncTime(SFConstants.SALESFORCE_UPDATE_ITEM_COUNT_SYNC_TIME, dateOfSync);
				break;
			}

			updateProcessTableModel();
		} catch (Exception x) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, x);
		}
	}

	/**
	 * The store is reloaded before the write so this change lands on the latest copy and does not
	 * overwrite other saved fields with stale values. It is reloaded again afterwards so later
	 * readers see the saved property. A failure is shown, and the caller then redraws the table
	 * from the old value.
	 */
	private void doUpdateSyncTime(String syncTimePropertyKey, String dateOfSync) {
		try {
			DataProvider.get().refreshStore();
			Store store = DataProvider.get().getStore();
			// An empty dateOfSync is written as is, which clears the job's stored time.
			store.addProperty(syncTimePropertyKey, dateOfSync);
			StoreDAO.getInstance().saveOrUpdate(store);
			DataProvider.get().refreshStore();
		} catch (Exception e) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, e);
		}
	}

	/**
	 * Reads Salesforce settings from a properties file (keys org, username, password,
	 * securityToken, loginurl, clientid, clientsecret) into the fields, as read from the file. The
	 * folder of the chosen file is remembered in user preferences for the next chooser. Nothing is
	 * saved to the store, and the finally block closes the stream on both success and failure.
	 */
	private void doImportConfigInfo() throws Exception {

		FileInputStream inputStream = null;
		try {

			Preferences prefs = Preferences.userRoot().node(this.getClass().getName());

			// Starts in the last used folder, or in the working directory when none is remembered.
			JFileChooser fileChooser = new JFileChooser(prefs.get(LAST_USED_FOLDER, new File(".").getAbsolutePath())); //$NON-NLS-1$
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setFileFilter(new FileNameExtensionFilter("*.txt", "txt")); //$NON-NLS-1$ //$NON-NLS-2$
			int result = fileChooser.showOpenDialog(this);
			if (result == JFileChooser.CANCEL_OPTION)
				return;

			prefs.put(LAST_USED_FOLDER, fileChooser.getSelectedFile().getParent());
			File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null)
				return;

			Properties prop = new Properties();
			inputStream = new FileInputStream(selectedFile);
			// Properties.load reads key=value lines; a missing key yields null for that field.
			prop.load(inputStream);
			String orgName = prop.getProperty("org");
			String username = prop.getProperty("username");
			String password = prop.getProperty("password");
			String securityToken = prop.getProperty("securityToken");
			String loginurl = prop.getProperty("loginurl");
			String clientid = prop.getProperty("clientid");
			String clientSecret = prop.getProperty("clientsecret");

			tfOrgName.setText(orgName);
			tfUsername.setText(username);
			tfLoginUrl.setText(loginurl);
			tfClientId.setText(clientid);
			tfPassword.setText(password);
			tfSecurityToken.setText(securityToken);
			tfClientSecret.setText(clientSecret);

			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("CloudSyncConfigurationView.89"));
		} catch (Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}
	
	/**
	 * Collects refund transactions whose ticket id matches the item's ticket. When none is found,
	 * it appends an in-memory refund for the item to the same list the caller uploads, so the
	 * item's return is still represented. The method returns true in both cases.
	 */
	private boolean hasRefundedTransactionForItem(TicketItem item, List<PosTransaction> posTransactions) {
		List<PosTransaction> refundTicketTrans = new ArrayList<>();

		for (PosTransaction posTransaction : posTransactions) {
			if (!(posTransaction instanceof RefundTransaction))
				continue;

			if (posTransaction.getTicketId().equals(item.getTicket().getId())) {
				refundTicketTrans.add(posTransaction);
			}
		}

		if (refundTicketTrans.isEmpty()) {
			posTransactions.add(doCreateInMemoryRefundTx(item));
			return true;
		}

		return true;
	}
	
	/**
	 * Builds a refund transaction for the item's ticket through PosTransactionService and dates it
	 * at the item's creation time. Its payment type defaults to member account when the service
	 * leaves it null, and it is returned without being saved here.
	 */
	public static RefundTransaction doCreateInMemoryRefundTx(TicketItem ticketItem) {
		RefundTransaction refundTransaction = PosTransactionService.getInstance().createRefundTransaction(ticketItem.getTicket(), null, 0, false);
		refundTransaction.setTransactionTime(ticketItem.getCreateDate());
		if (refundTransaction.getPaymentType() == null) {
			refundTransaction.setPaymentType(PaymentType.MEMBER_ACCOUNT);
		}
		return refundTransaction;
	}

}
