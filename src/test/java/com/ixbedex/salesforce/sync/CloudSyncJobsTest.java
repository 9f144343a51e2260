/*
 * Runs each job of the Cloud Sync tab through its own buttons against local Salesforce and
 * YellowDog servers, and checks the records, flags, error logs and store properties each job
 * leaves. saveSettings starts both servers on free ports, builds the tab, and fills and saves its
 * settings once. All tests share the static view, fields and table and one database, so tests
 * first mark or switch off rows that other tests may have left. cell presses a job's button by
 * table row. run performs that press on the event thread while answering the dialogs by button
 * text, and returns the messages and debug JSON it saw.
 */
package com.ixbedex.salesforce.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.TestSupport;
import com.telvelix.config.AppConfig;
import com.telvelix.config.ui.CloudSyncConfigurationView;
import com.telvelix.config.ui.TerminalConfigurationView;
import com.telvelix.main.Application;
import com.telvelix.model.Customer;
import com.telvelix.model.Gratuity;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.InventoryTransaction;
import com.telvelix.model.InventoryTransactionType;
import com.telvelix.model.MenuItem;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Store;
import com.telvelix.model.Tax;
import com.telvelix.model.TaxGroup;
import com.telvelix.model.Terminal;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.User;
import com.telvelix.model.YellowDogStore;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.GratuityDAO;
import com.telvelix.model.dao.InventoryLocationDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.PosTransactionDAO;
import com.telvelix.model.dao.SFSyncErrorLogDAO;
import com.telvelix.model.dao.SalesAreaDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TaxGroupDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.dao.TicketItemDAO;
import com.telvelix.model.dao.YellowDogStoreDAO;
import com.telvelix.model.ext.PaperSize;
import com.telvelix.model.util.DataProvider;
import com.telvelix.services.PosTransactionService;
import com.telvelix.util.AESencrp;

import stubs.salesforce.SalesforceStandIn;
import stubs.yellowdog.YellowDogStandIn;

/**
 * The Cloud Sync tab's jobs, started from its buttons against the Salesforce and YellowDog
 * stand-ins.
 */
class CloudSyncJobsTest {
	/**
	 * Record ids used across the tests: BEER and BALLS are item ids and JANE is a member's contact
	 * id.
	 */
	private static final String BEER = "a01000000000003", BALLS = "a01000000000004", JANE = "0030000000M0001";
	/**
	 * These button texts come from Messages, so finding buttons by text follows the resource
	 * bundle.
	 */
	private static final String SAVE = Messages.getString("CloudSyncConfigurationView.13"), DONE = Messages.getString("SyncDialog.6"),
			SEND = Messages.getString("SFJsonInfoDisplayDialog.2"), UPLOAD = Messages.getString("CloudSyncConfigurationView.37");
	private static CloudSyncConfigurationView view;
	private static List<JTextField> fields;
	private static JTable table;

	@BeforeAll
	static void saveSettings() throws Exception {
		TestSupport.start();
		// Each port is found by binding port 0 and closing the socket, then passed both to a
		// server and to the URL fields.
		String salesforce = freePort(), yellowDog = freePort();
		SalesforceStandIn.main(new String[] { salesforce });
		YellowDogStandIn.main(new String[] { yellowDog });
		view = new CloudSyncConfigurationView();
		view.initialize();
		fields = all(view, JTextField.class);
		table = all(view, JTable.class).get(0);
		// The values go into the text fields in the tab's layout order; later tests rely on index
		// 2 being the Salesforce password, 3 the token and 6 the client secret.
		String[] values = { "acmeclub", "pos@acmeclub.example", "PosPass1", "TOKEN42", "http://localhost:" + salesforce, "acme-pos-client", "acme-pos-secret",
				"acme-yd-client", "pos@acmeclub.example", "YdPass1", "http://localhost:" + yellowDog + "/oauth/token", "http://localhost:" + yellowDog + "/api" };
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
		// The first SAVE button's confirmation must be CloudSyncConfigurationView.57; the second
		// SAVE button's message is only answered.
		assertEquals(Messages.getString("CloudSyncConfigurationView.57"), TestSupport.runAndAnswer(button(SAVE, 0)::doClick, JOptionPane.OK_OPTION));
		TestSupport.runAndAnswer(button(SAVE, 1)::doClick, JOptionPane.OK_OPTION);
		SFAuth.accessToken = null; // a sign-in kept from another test's org
	}

	@Test
	void settingsRefuseEachEmptyFieldKeepSecretsEncryptedAndTestTheConnection() throws Exception {
		// Empties fields 1 to 6 one at a time; each must be refused with its own message, .51 for
		// field 1 up to .56 for field 6, and is restored afterwards so later saves still pass.
		for (int i = 1; i <= 6; i++) {
			String value = fields.get(i).getText();
			fields.get(i).setText("");
			assertEquals(Messages.getString("CloudSyncConfigurationView." + (50 + i)), TestSupport.runAndAnswer(button(SAVE, 0)::doClick, JOptionPane.OK_OPTION));
			fields.get(i).setText(value);
		}
		String[] secrets = { SFConstants.SALESFORCE_CONFIG_PASSWORD, SFConstants.SALESFORCE_CONFIG_SECURITY_TOKEN, SFConstants.SALESFORCE_CONFIG_CLIENT_SECRET };
		int[] secretFields = { 2, 3, 6 };
		// Each secret is stored as text different from the field's text but decrypts back to it
		// through AESencrp.
		for (int i = 0; i < secrets.length; i++) {
			assertNotEquals(fields.get(secretFields[i]).getText(), store(secrets[i]));
			assertEquals(fields.get(secretFields[i]).getText(), AESencrp.decrypt(store(secrets[i])));
		}
		assertEquals("YdPass1", AESencrp.decrypt(store("yellowdog.password")));
		// With the password field emptied, the button keyed CloudSyncConfigurationView.12 fills
		// the field back with the saved password.
		fields.get(2).setText("");
		SwingUtilities.invokeAndWait(button(Messages.getString("CloudSyncConfigurationView.12"), 0)::doClick);
		assertEquals("PosPass1", fields.get(2).getText());

		// The connection test answers .65 when sign-in works and .64 once the password is wrong;
		// the right password is then put back for the other tests.
		AbstractButton test = button(Messages.getString("CloudSyncConfigurationView.11"), 0);
		assertEquals(Messages.getString("CloudSyncConfigurationView.65"), TestSupport.runAndAnswer(test::doClick, JOptionPane.OK_OPTION));
		fields.get(2).setText("wrong");
		assertEquals(Messages.getString("CloudSyncConfigurationView.64"), TestSupport.runAndAnswer(test::doClick, JOptionPane.OK_OPTION));
		fields.get(2).setText("PosPass1");
	}

	@Test
	void itemTaxGroupAndSalesAreaSyncSaveTheOrgsRecordsAndSyncTimes() throws Exception {
		// Row 0 is the item and tax group sync. Column 2 opens a choice: OK keeps the row's sync
		// time, and CLEAR DATE empties the stored item sync time.
		run(cell(0, 2), "OK");
		assertTrue(synced(0));
		run(cell(0, 2), "CLEAR DATE");
		assertEquals("", store(SFConstants.SALESFORCE_ITEM_SYNC_TIME));
		run(cell(0, 3));
		MenuItem beer = MenuItemDAO.getInstance().get(BEER);
		assertEquals("Draft Beer", beer.getName());
		assertTrue(beer.isInventoryItem());
		assertEquals("Glass", beer.getUnit().getName());
		assertEquals("Bar", beer.getMenuGroup().getName());
		TaxGroup bar = TaxGroupDAO.getInstance().get("Beverage Bar");
		assertEquals(15, bar.getServiceCharge());
		Map<String, Double> rates = new HashMap<>();
		for (Tax tax : bar.getTaxes())
			rates.put(tax.getName(), tax.getRate());
		assertEquals(Map.of("State Tax", 6.0, "Liquor Tax", 2.0), rates);
		assertTrue(synced(0));
		// A local change to the service charge must be overwritten by the next sync, including in
		// the tax group that DataProvider serves from its refreshed cache.
		bar.setServiceCharge(0);
		TaxGroupDAO.getInstance().saveOrUpdate(bar);
		DataProvider.get().refreshStore();
		run(cell(0, 3));
		assertEquals(15, DataProvider.get().getTaxGroupById("Beverage Bar").getServiceCharge()); // what the next ticket is taxed with

		// Row 4 syncs sales areas; the area is looked up by its id Bar___Lounge.
		run(cell(4, 3));
		assertEquals("Bar and Lounge", SalesAreaDAO.getInstance().get("Bar___Lounge").getName());
		assertTrue(synced(4));
	}

	@Test
	void memberAndEmployeeSyncSaveContactsAsMembersAndUsersAsPosUsers() throws Exception {
		// Row 3 is the member sync: contacts become Customers keyed by contact id, with the member
		// id and active flag set and the allergy, food and drink preferences kept as properties.
		run(cell(3, 3));
		Customer jane = CustomerDAO.getInstance().get(JANE);
		assertEquals("Jane", jane.getFirstName());
		assertEquals("M-1001", jane.getMemberId());
		assertTrue(jane.isActive());
		assertEquals("Peanuts", jane.getProperty("allergy"));
		assertEquals("Vegetarian", jane.getProperty("foodPref"));
		assertEquals("Old Fashioned", jane.getProperty("drinkPref"));
		// Two more contacts cover an inactive, tax-exempt member and a member restricted from the
		// POS.
		Customer alex = CustomerDAO.getInstance().get("0030000000M0003");
		assertFalse(alex.isActive());
		assertTrue(alex.getTaxExempt());
		assertTrue(CustomerDAO.getInstance().get("0030000000M0004").isRestrictedFromPOS());
		assertTrue(synced(3));

		// Row 2 is the employee sync: each user becomes a User whose parent user id is its own id
		// and whose user type is that of the signed-in user.
		run(cell(2, 3));
		User sam = new GenericDAO<>(User.class).get("0050000000U0001");
		assertEquals("Sam", sam.getFirstName());
		assertEquals("0050000000U0001", sam.getParentUserId());
		assertEquals(Application.getCurrentUser().getUserType().getId(), sam.getUserType().getId());
		assertTrue(synced(2));
	}

	@Test
	void ticketUploadFlagsWhatSalesforceAcceptsAndLogsWhatItRefuses() throws Exception {
		// The three menu items the ticket helper sells must exist, as non-inventory items.
		item("a01000000000001", "Club Sandwich", false);
		item("a01000000000002", "Caesar Salad", false);
		item("a01000000000005", "Gratuity", false);
		for (String entity : new String[] { "TicketItem", "Gratuity", "PosTransaction" }) // what other tests left unsent
			update("update " + entity + " set cloudSynced = true where cloudSynced = false", null);
		// With the gratuity item renamed Tip, an upload leaves the ticket's gratuity not
		// cloud-synced; the name is restored before the next upload.
		MenuItem tipItem = item("a01000000000005", "Gratuity", false);
		tipItem.setName("Tip");
		MenuItemDAO.getInstance().saveOrUpdate(tipItem);
		Gratuity unsent = ticket(JANE).getGratuity();
		// Row 1 is the ticket upload; its dialog's UPLOAD button sends, and CLOSE dismisses the
		// dialog.
		run(cell(1, 3), UPLOAD, POSConstants.CLOSE);
		assertFalse(GratuityDAO.getInstance().get(unsent.getId()).isCloudSynced());
		tipItem.setName("Gratuity");
		MenuItemDAO.getInstance().saveOrUpdate(tipItem);

		// An accepted ticket shows no message. Each of its items, its gratuity and each
		// transaction, the refund included, is flagged synced without error, and the stored
		// payment sync time changes.
		String syncTime = store(SFConstants.SALESFORCE_PAYMENT_SYNC_TIME);
		Ticket accepted = ticket(JANE);
		assertEquals(List.of(), run(cell(1, 3), UPLOAD, POSConstants.CLOSE));
		assertFlags(accepted, true);
		assertNotEquals(syncTime, store(SFConstants.SALESFORCE_PAYMENT_SYNC_TIME));

		// A member id the org refuses fails the whole ticket. The .67 message shows and nothing is
		// flagged synced. Each part is flagged with an error, and the error log holds the reason
		// under the first item's, the gratuity's and the payment's id.
		Ticket refused = ticket("0030000000M9999");
		assertEquals(List.of(Messages.getString("CloudSyncConfigurationView.67")), run(cell(1, 3), UPLOAD, "OK", POSConstants.CLOSE));
		assertFlags(refused, false);
		PosTransaction payment = refused.getTransactions().stream().filter(t -> !(t instanceof RefundTransaction)).findFirst().get();
		for (String id : List.of(refused.getTicketItems().get(0).getId(), refused.getGratuity().getId(), payment.getId()))
			assertEquals("Unknown member: 0030000000M9999", SFSyncErrorLogDAO.getInstance().get(id).getErrorReason());
	}

	@Test
	void itemCostUploadIsAcceptedOrRefusedWithErrorLogs() throws Exception {
		// The cost upload is row 5 and covers inventory items; every other inventory item is
		// switched off for this test and switched back on in finally.
		item(BEER, "Draft Beer", true);
		item(BALLS, "Golf Balls (dozen)", true);
		List<String> others;
		try (Session session = MenuItemDAO.getInstance().createNewSession()) {
			others = session.createQuery("select id from MenuItem where inventoryItem = true and id not in (:ids)", String.class)
					.setParameterList("ids", List.of(BEER, BALLS)).list();
		}
		// The extra "none" id keeps the list non-empty, so the in (:ids) clause always gets a
		// value.
		others.add("none");
		update("update MenuItem set inventoryItem = false where id in (:ids)", others); // other tests' items
		try {
			// An inventory item the org does not know gives .67 and an error log keyed by the
			// item's id. Once it is no longer an inventory item, the upload gives .66 and the row
			// shows a sync time.
			item("x-cost", "Unknown", true);
			assertEquals(List.of(Messages.getString("CloudSyncConfigurationView.67")), run(cell(5, 3), "OK"));
			assertEquals("Unknown item: x-cost", SFSyncErrorLogDAO.getInstance().get("x-cost").getErrorReason());

			item("x-cost", "Unknown", false);
			assertEquals(List.of(Messages.getString("CloudSyncConfigurationView.66")), run(cell(5, 3), "OK"));
			assertTrue(synced(5));
		} finally {
			update("update MenuItem set inventoryItem = true where id in (:ids)", others);
		}
	}

	@Test
	void itemCountUploadRefusesNoStockMergesVariantsAndPostsBatchesOf50() throws Exception {
		// The count upload is row 6. pint is a variant of beer, so its count is merged into beer's
		// count at each location.
		MenuItem beer = item(BEER, "Draft Beer", true), balls = item(BALLS, "Golf Balls (dozen)", true);
		MenuItem pint = new MenuItem();
		pint.setName("Draft Beer Pint");
		pint.setInventoryItem(true);
		pint.setParentMenuItem(beer);
		MenuItemDAO.getInstance().save(pint);
		Date stocked = new Date(1000000000000L); // older than what other tests stock
		// 26 shelves with one beer line and one balls line each give 52 lines, which are posted as
		// batches of 50 and 2. Shelf 0 also holds 3 pints, which merge with beer's 2 there into 5.
		for (int i = 0; i < 26; i++) {
			InventoryLocation shelf = new InventoryLocation();
			shelf.setName("Shelf " + i);
			InventoryLocationDAO.getInstance().save(shelf);
			stockIn(beer, shelf, 2, stocked);
			stockIn(balls, shelf, 1, stocked);
			if (i == 0)
				stockIn(pint, shelf, 3, stocked);
		}
		// With the stored count sync time one second before the stocking date, the job ends with
		// UpdateItemCountSync.0 after its first dialog is answered CANCEL.
		storeProperty(SFConstants.SALESFORCE_UPDATE_ITEM_COUNT_SYNC_TIME, SFDateUtil.formatDateAsSFFormat(new Date(stocked.getTime() - 1000)));
		assertEquals(List.of(Messages.getString("UpdateItemCountSync.0")), run(cell(6, 3), "CANCEL", "OK"));

		storeProperty(SFConstants.SALESFORCE_UPDATE_ITEM_COUNT_SYNC_TIME, SFDateUtil.formatDateAsSFFormat(new Date(stocked.getTime() + 1000)));
		// Debug mode shows each batch in an SFJsonInfoDisplayDialog, where run presses SEND and
		// collects the JSON; finally removes the setting so other jobs open no such dialogs.
		AppConfig.getConfig().setProperty(SFConstants.SALESFORCE_DEBUG_ENABLED, "true");
		List<String> shown;
		try {
			shown = run(cell(6, 3), "CANCEL", SEND, SEND, "OK");
		} finally {
			AppConfig.getConfig().remove(SFConstants.SALESFORCE_DEBUG_ENABLED);
		}
		assertEquals(Messages.getString("CloudSyncConfigurationView.3"), shown.get(2));
		JSONArray first = new JSONArray(shown.get(0)), second = new JSONArray(shown.get(1));
		assertEquals(50, first.length());
		assertEquals(2, second.length());
		// Beer on shelf 0 must appear exactly once, with 2 beer plus 3 pints giving 5.
		List<Double> beerOnShelf0 = new ArrayList<>();
		for (JSONArray batch : List.of(first, second))
			for (Object line : batch)
				if (BEER.equals(((JSONObject) line).get("chargeItemId")) && "Shelf 0".equals(((JSONObject) line).get("locationName")))
					beerOnShelf0.add(((JSONObject) line).getDouble("inventoryCount"));
		assertEquals(List.of(5.0), beerOnShelf0);
	}

	@Test
	void yellowDogStoresAreFetchedAndSoldItemsPostedToTheTerminalsStore() throws Exception {
		// Row 8 fetches the YellowDog stores and must answer YellowDogConfigurationView.9.
		assertEquals(List.of(Messages.getString("YellowDogConfigurationView.9")), run(cell(8, 3), "OK"));
		YellowDogStore proShop = YellowDogStoreDAO.getInstance().get("S100");
		assertEquals("Pro Shop", proShop.getName());
		assertEquals("Golf", proShop.getRevenueCenter());
		assertTrue(YellowDogStoreDAO.getInstance().get("S300").isNoOnHand());

		update("update TicketItem set yellowDogSynced = true where yellowDogSynced = false", null); // what other tests left unsent
		item(BALLS, "Golf Balls (dozen)", true);
		// A closed ticket paid in cash, with one line of balls at 45, is what row 7 posts to the
		// terminal's YellowDog store.
		Ticket ticket = new Ticket(true);
		TicketItem sold = line(BALLS, 45);
		ticket.addToticketItems(sold);
		ticket.calculatePrice();
		ticket.addTotransactions(PaymentType.CASH.createTransaction(ticket, 50));
		ticket.setClosed(true);
		ticket.setClosingDate(new Date());
		TicketDAO.getInstance().saveOrUpdate(ticket);
		Terminal terminal = DataProvider.get().getCurrentTerminal();
		String storeId = terminal.getProperty("yellowdog.store.id");
		// The terminal's store id is swapped for the test and restored in finally. S999 is refused
		// and the line stays unsynced; S100 posts with no message and flags the line.
		try {
			terminal.addProperty("yellowdog.store.id", "S999");
			String refusal = run(cell(7, 3), "OK").get(0);
			assertTrue(refusal.contains("unknown store id S999"), refusal);
			assertFalse(TicketItemDAO.getInstance().get(sold.getId()).isYellowDogSynced());

			terminal.addProperty("yellowdog.store.id", "S100");
			assertEquals(List.of(), run(cell(7, 3)));
			assertTrue(TicketItemDAO.getInstance().get(sold.getId()).isYellowDogSynced());
		} finally {
			terminal.addProperty("yellowdog.store.id", storeId);
		}
	}

	@Test
	void terminalAndStoreTabSetWhatReportsYellowDogPostsSurchargesAndMemberSearchRead() throws Exception {
		// The stores must be fetched first so that S100 can be chosen in the terminal tab.
		run(cell(8, 3), "OK");
		TerminalConfigurationView tab = new TerminalConfigurationView();
		tab.initialize();
		List<JComboBox> boxes = all(tab, JComboBox.class);
		List<JCheckBox> checks = all(tab, JCheckBox.class);
		boxes.get(0).setSelectedItem(PaperSize.A4);
		boxes.get(1).setSelectedItem(YellowDogStoreDAO.getInstance().get("S100"));
		// Every checkbox is ticked and the first text field set to 3. The assertions show the
		// effect: a card surcharge of 3 percent for VISA and restricted members hidden, report
		// names left as they are on A4, and new ticket items taking store S100.
		checks.forEach(check -> check.setSelected(true));
		all(tab, JTextField.class).get(0).setText("3");
		assertTrue(tab.save());
		try {
			assertEquals("sales_report", PaperSize.getReportNameAccording2Size("sales_report"));
			assertEquals("S100", new TicketItem().getYellowDogStoreId());
			Store store = DataProvider.get().getStore();
			assertTrue(store.isEnableCreditCardSurcharge());
			assertEquals(3, store.getPercentagesAmountByCardType("VISA"), 0.001);
			assertTrue(store.getBooleanProperty("hideRestrictedMembers", false));
		} finally {
			boxes.get(0).setSelectedItem(PaperSize.LETTER);
			checks.forEach(check -> check.setSelected(false));
			tab.save();
		}
	}

	/** A paid ticket of the member with a sold item, a tip, and a returned item refunded. */
	private static Ticket ticket(String memberId) {
		Ticket ticket = new Ticket(true);
		ticket.setCustomerId(memberId);
		ticket.addToticketItems(line("a01000000000001", 12.5));
		TicketItem returned = line("a01000000000002", 9);
		ticket.addToticketItems(returned);
		Gratuity tip = new Gratuity();
		tip.setAmount(5);
		ticket.setGratuity(tip);
		ticket.calculatePrice();
		// The lines come to 12.5 + 9 plus a 5 tip, which is the 26.5 paid in cash. After the 9
		// line is voided and returned, a refund of 9 against that payment is added and the ticket
		// is saved again.
		PosTransaction payment = PaymentType.CASH.createTransaction(ticket, 26.5);
		ticket.addTotransactions(payment);
		TicketDAO.getInstance().saveOrUpdate(ticket);
		returned.setVoided(true);
		returned.setReturned(true);
		PosTransactionService.getInstance().createRefundTransaction(ticket, payment, 9, true);
		TicketDAO.getInstance().saveOrUpdate(ticket);
		return ticket;
	}

	/**
	 * For every item, the gratuity and every transaction, the saved row must be cloud-synced with
	 * no sync error when synced is true, and the reverse when it is false.
	 */
	private static void assertFlags(Ticket ticket, boolean synced) {
		for (TicketItem item : ticket.getTicketItems()) {
			TicketItem saved = TicketItemDAO.getInstance().get(item.getId());
			assertEquals(List.of(synced, !synced), List.of(saved.isCloudSynced(), saved.isHasSyncError()), item.getMenuItemId());
		}
		Gratuity tip = GratuityDAO.getInstance().get(ticket.getGratuity().getId());
		assertEquals(List.of(synced, !synced), List.of(tip.isCloudSynced(), tip.isHasSyncError()), "gratuity");
		for (PosTransaction transaction : ticket.getTransactions()) {
			PosTransaction saved = PosTransactionDAO.getInstance().get(transaction.getId());
			assertEquals(List.of(synced, !synced), List.of(saved.isCloudSynced(), saved.isHasSyncError()), saved.getClass().getSimpleName());
		}
	}

	private static TicketItem line(String menuItemId, double price) {
		TicketItem line = new TicketItem();
		line.setMenuItemId(menuItemId);
		line.setName(menuItemId);
		line.setUnitPrice(price);
		line.setQuantity(1);
		return line;
	}

	/**
	 * An item already stored keeps its name; only its inventory flag is set.
	 */
	private static MenuItem item(String id, String name, boolean inventory) {
		MenuItem item = MenuItemDAO.getInstance().get(id);
		if (item == null) {
			item = new MenuItem();
			item.setId(id);
			item.setName(name);
		}
		item.setInventoryItem(inventory);
		MenuItemDAO.getInstance().saveOrUpdate(item);
		return item;
	}

	/**
	 * Stocks in at a unit cost of 4 on the given date, so tests control which entries fall after a
	 * sync time.
	 */
	private static void stockIn(MenuItem item, InventoryLocation location, double quantity, Date date) {
		InventoryTransaction in = new InventoryTransaction();
		in.setTransactionType(InventoryTransactionType.IN);
		in.setMenuItem(item);
		in.setToInventoryLocation(location);
		in.setQuantity(quantity);
		in.setUnitCost(4.0);
		in.setTransactionDate(date);
		new GenericDAO<>(InventoryTransaction.class).save(in);
	}

	/**
	 * Runs a bulk HQL update in its own session and transaction; :ids is bound only when a list is
	 * given.
	 */
	private static void update(String hql, List<String> ids) {
		try (Session session = MenuItemDAO.getInstance().createNewSession()) {
			Transaction transaction = session.beginTransaction();
			Query<?> query = session.createQuery(hql);
			if (ids != null)
				query.setParameterList("ids", ids);
			query.executeUpdate();
			transaction.commit();
		}
	}

	private static String store(String key) {
		return DataProvider.get().getStore().getProperty(key);
	}

	/**
	 * Refreshes before the edit so the latest store row is changed, and after saving so
	 * DataProvider serves the new value.
	 */
	private static void storeProperty(String key, String value) {
		DataProvider.get().refreshStore();
		Store store = DataProvider.get().getStore();
		store.addProperty(key, value);
		StoreDAO.getInstance().saveOrUpdate(store);
		DataProvider.get().refreshStore();
	}

	/** Whether the tab's table shows a sync time on the row. */
	private static boolean synced(int row) {
		// Column 1 holds the job's last sync time; empty means the job has not synced.
		return StringUtils.isNotEmpty((String) table.getValueAt(row, 1));
	}

	/** Clicks the button that the tab's table shows in the cell. */
	private static Runnable cell(int row, int column) {
		// Selecting the row and editing the cell makes the table's editor component the cell's
		// button, which is then clicked.
		return () -> {
			table.setRowSelectionInterval(row, row);
			table.editCellAt(row, column);
			((AbstractButton) table.getEditorComponent()).doClick();
		};
	}

	/**
	 * Runs the action on the event thread and, until it returns, presses the buttons in turn as the
	 * newest window shows them (and the sync dialog's DONE when it shows); gives the messages of
	 * the option panes and the JSON of the debug dialogs whose buttons were pressed.
	 */
	private static List<String> run(Runnable action, String... buttons) throws Exception {
		// The action runs on the event thread but is waited for on a helper thread, so this thread
		// can keep finding and pressing buttons while modal dialogs block the action.
		Thread thread = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(action);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		List<String> shown = new ArrayList<>();
		int next = 0;
		// Polls up to 1500 times, sleeping 50 ms whenever no button is found, until the action has
		// ended and every expected button has been pressed.
		for (int i = 0; i < 1500 && (thread.isAlive() || next < buttons.length); i++) {
			// Expected buttons are pressed in order; while the next one is not showing, a showing
			// DONE button is pressed instead, so sync dialogs close without taking a place in the
			// list.
			AbstractButton button = next < buttons.length ? find(buttons[next]) : null;
			if (button != null)
				next++;
			else
				button = find(DONE);
			if (button == null) {
				Thread.sleep(50);
				continue;
			}
			JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, button);
			if (pane != null)
				shown.add(String.valueOf(pane.getMessage()));
			if (SwingUtilities.getWindowAncestor(button) instanceof SFJsonInfoDisplayDialog)
				shown.add(((SFJsonInfoDisplayDialog) SwingUtilities.getWindowAncestor(button)).getJsonString());
			// The click is queued rather than run here, so a modal dialog it opens cannot block
			// this thread; the empty invokeAndWait then waits until events queued before it have
			// run.
			SwingUtilities.invokeLater(button::doClick);
			SwingUtilities.invokeAndWait(() -> {});
		}
		// Fails when an expected button never showed or the action is still running.
		assertEquals(buttons.length, next, "buttons pressed");
		assertFalse(thread.isAlive(), "action still running");
		return shown;
	}

	/**
	 * Only the last showing window in Window.getWindows is searched, taken as the newest.
	 */
	private static AbstractButton find(String text) {
		Window newest = null;
		for (Window window : Window.getWindows())
			if (window.isShowing())
				newest = window;
		return newest == null ? null
				: all(newest, AbstractButton.class).stream().filter(b -> b.isShowing() && text.equals(b.getText())).findFirst().orElse(null);
	}

	/**
	 * index picks among buttons with the same text in component tree order, as with the tab's two
	 * SAVE buttons.
	 */
	private static AbstractButton button(String text, int index) {
		return all(view, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).skip(index).findFirst().get();
	}

	/**
	 * Walks the tree depth first with the root included, so indexes follow the order in which
	 * components were added.
	 */
	private static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	/**
	 * The socket closes on return, which frees the port for the server to bind.
	 */
	private static String freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		}
	}
}
