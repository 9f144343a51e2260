/*
 * All tests share one database and one Salesforce session set up once in start. Three contacts
 * named Quilla, two of them on one account, and two transactions for the first contact are added
 * to a copy of the seed file, which TestSupport.startSalesforce then serves. Clicks and edits run
 * on the event thread through the payment view test's helpers, windows are found by polling, and
 * message boxes are answered through TestSupport.runAndAnswer. Records made by one test stay for
 * the others, so searches use names unique to a test or pick rows by value.
 */
package com.telvelix.customer.clubmember;

import static com.telvelix.ui.views.payment.PaymentViewTest.all;
import static com.telvelix.ui.views.payment.PaymentViewTest.click;
import static com.telvelix.ui.views.payment.PaymentViewTest.onEdt;
import static com.telvelix.ui.views.payment.PaymentViewTest.ticket;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixbedex.salesforce.sync.SFAuth;
import com.ixbedex.salesforce.sync.SFConstants;
import com.telvelix.Messages;
import com.telvelix.TestSupport;
import com.telvelix.customer.CustomerSelectorDialog;
import com.telvelix.main.Application;
import com.telvelix.model.Customer;
import com.telvelix.model.MemberType;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.POSTextField;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.forms.QuickCustomerForm;
import com.telvelix.ui.views.order.OrderController;
import com.telvelix.ui.views.order.OrderView;
import com.telvelix.ui.views.payment.PaymentView;

/**
 * Finding, picking and creating members, their households, transactions and history, in the
 * program's member views and dialogs, with Salesforce answered by its stand-in.
 */
class MemberJobsTest {
	/**
	 * The same ids serve as local customer ids and as Salesforce contact ids in the seed, so local
	 * members and seeded records match.
	 */
	private static final String HANA = "0030000000M0091", HUGO = "0030000000M0092", NORA = "0030000000M0093";
	/**
	 * Hana's ticket; its id goes into both seeded transactions, and the transaction history test
	 * makes it the current ticket.
	 */
	private static Ticket openTicket;

	@BeforeAll
	static void start() throws Exception {
		TestSupport.start();
		JSONObject seed = new JSONObject(Files.readString(Path.of("stubs/salesforce/seed.json")));
		JSONObject objects = seed.getJSONObject("objects");
		// Hana and Hugo share an account and Nora has none, so Nora's household lookup shows a
		// message while Hana's lists both.
		String[][] contacts = { { HANA, "Hana", "0010000000A0091" }, { HUGO, "Hugo", "0010000000A0091" }, { NORA, "Nora", null } };
		for (String[] c : contacts) {
			// A missing account is written as JSONObject.NULL, since put with a plain null would
			// remove the key instead of storing a null.
			objects.getJSONArray("Contact").put(new JSONObject().put("Id", c[0]).put("FirstName", c[1]).put("LastName", "Quilla").put("AccountId", c[2] == null ? JSONObject.NULL : c[2]));
			member(c[0], c[1], "Quilla", MemberType.MEMBER, true, false);
		}
		// The ticket is made first so that its id exists to be put in POS_Order_Id__c.
		openTicket = ticket(12, CustomerDAO.getInstance().get(HANA));
		for (String status : new String[] { "Paid", "Open" })
			objects.getJSONArray("POS_Transaction__c").put(new JSONObject().put("Id", "a0P00000009" + status).put("Customer__c", HANA).put("Total_Amount__c", 12).put("Status__c", status)
					.put("POS_Order_Id__c", openTicket.getId()));
		// The changed seed goes to a temp file, and the shared seed file is left as it was.
		Path seedFile = Files.createTempFile("seed", ".json");
		Files.writeString(seedFile, seed.toString());
		TestSupport.startSalesforce(seedFile.toString());
		// The POS window is shown only when none exists yet.
		if (Application.getPosWindow() == null)
			SwingUtilities.invokeAndWait(Application.getInstance()::showPosWindow);
	}

	@AfterAll
	static void closePosWindow() throws Exception {
		SwingUtilities.invokeAndWait(() -> Application.getPosWindow().dispose());
	}

	@Test
	void searchFiltersByTextAndTypeHidesRestrictedMembersAndPages() throws Exception {
		// 52 generated members plus three Zed Quokka records, a guest, an inactive member and a
		// restricted member, make 55 hits for QUOKKA.
		for (int i = 0; i < 52; i++)
			member(null, "Quokka" + (100 + i), null, MemberType.MEMBER, true, false);
		member(null, "Zed", "Quokka", MemberType.GUEST, true, false);
		member(null, "Zed", "Quokka", MemberType.MEMBER, false, false);
		member(null, "Zed", "Quokka", MemberType.MEMBER, true, true);
		ClubMemberSelectionView view = ClubMemberSelectionView.getInstance();

		search(view, null, "QUOKKA");
		assertEquals("Showing 1 to 50 of 55", shownCount(view));
		onEdt(click(view, "NEXT"));
		assertEquals("Showing 51 to 55 of 55", shownCount(view));
		assertEquals(5, table(view).getRowCount());
		// Next on the last page changes nothing, so the count stays at 51 to 55.
		onEdt(click(view, "NEXT"));
		assertEquals("Showing 51 to 55 of 55", shownCount(view));
		onEdt(click(view, "PREVIOUS"));
		assertEquals("Showing 1 to 50 of 55", shownCount(view));
		onEdt(click(view, "NEXT"));

		// Lower-case text still matches, and only the guest record is left; the view was on page
		// two, yet the new search starts again at row 1.
		search(view, MemberType.GUEST, "quokka");
		assertEquals("Showing 1 to 1 of 1", shownCount(view));
		assertEquals("Guest", table(view).getValueAt(0, 0));

		// The property goes on the shared store object and is reset in finally; hiding restricted
		// members drops the count from 55 to 53.
		DataProvider.get().getStore().addProperty("hideRestrictedMembers", "true");
		try {
			search(view, null, "quokka");
			assertEquals("Showing 1 to 50 of 53", shownCount(view));
		} finally {
			DataProvider.get().getStore().addProperty("hideRestrictedMembers", "false");
		}
	}

	@Test
	void pickingAnInactiveOrRestrictedMemberAsksFirst() throws Exception {
		Customer member = member(null, "Quimby", "Both", MemberType.MEMBER, false, true);
		Ticket ticket = ticket(20, null);
		// The click is queued instead of awaited, so this thread can go on to find the selector
		// dialog it opens.
		SwingUtilities.invokeLater(() -> click(new PaymentView(null, ticket), "MEMBER ACCOUNT").run());
		CustomerSelectorDialog dialog = shown(CustomerSelectorDialog.class);
		// SELECT with no row chosen answers with a message first.
		assertEquals(Messages.getString("ClubMemberSelectionPane.19"), TestSupport.runAndAnswer(click(dialog, "SELECT"), JOptionPane.OK_OPTION));
		search(dialog, null, "quimby");
		onEdt(() -> table(dialog).setRowSelectionInterval(0, 0));

		String inactive = Messages.getString("ClubMemberSelectionPane.20"), restricted = Messages.getString("ClubMemberSelectionPane.21");
		// This member is both inactive and restricted: No to the inactive question stops there,
		// and Yes on the second try leads to the restricted question.
		assertEquals(inactive, TestSupport.runAndAnswer(click(dialog, "SELECT"), JOptionPane.NO_OPTION));
		assertEquals(inactive, TestSupport.runAndAnswer(click(dialog, "SELECT"), JOptionPane.YES_OPTION));
		// The empty action only waits for the next dialog, which the previous answer brought up.
		assertEquals(restricted, TestSupport.runAndAnswer(() -> {
		}, JOptionPane.NO_OPTION));
		// An empty event-thread task lets the work queued after the last answer finish before the
		// checks; after No on the restricted question the dialog stays open and the ticket has no
		// customer.
		onEdt(() -> {
		});
		assertTrue(dialog.isShowing());
		assertNull(ticket.getCustomerId());

		// Yes to both questions assigns the member; a third message, holding the PaymentView.57
		// text, comes before the dialog closes and the saved ticket carries the member.
		TestSupport.runAndAnswer(click(dialog, "SELECT"), JOptionPane.YES_OPTION);
		assertEquals(restricted, TestSupport.runAndAnswer(() -> {
		}, JOptionPane.YES_OPTION));
		assertTrue(TestSupport.runAndAnswer(() -> {
		}, JOptionPane.OK_OPTION).contains(Messages.getString("PaymentView.57")));
		assertFalse(dialog.isShowing());
		assertEquals(member.getId(), TicketDAO.getInstance().get(ticket.getId()).getCustomerId());
	}

	@Test
	void householdMembersComeFromSalesforceAndSelectKeepsTheChosenMember() throws Exception {
		ClubMemberSelectionView view = ClubMemberSelectionView.getInstance();
		search(view, null, "quilla");
		// Column 4 of the member table holds the first name.
		selectRow(table(view), 4, "Nora");
		// Nora has no account in the seed, so HOUSEHOLD shows a message instead of the dialog.
		assertEquals(Messages.getString("ClubMemberSelectionPane.18"), TestSupport.runAndAnswer(click(view, "HOUSEHOLD"), JOptionPane.OK_OPTION));

		selectRow(table(view), 4, "Hana");
		SwingUtilities.invokeLater(click(view, "HOUSEHOLD"));
		HouseHoldMembersDialog dialog = shown(HouseHoldMembersDialog.class);
		JTable household = table(dialog);
		// Column 1 of the household table holds first names; Hana and Hugo come back because they
		// share an account.
		assertEquals(List.of("Hana", "Hugo"), List.of(household.getValueAt(0, 1), household.getValueAt(1, 1)));
		assertEquals("Please select a member first", TestSupport.runAndAnswer(click(dialog, "SELECT"), JOptionPane.OK_OPTION));

		selectRow(household, 1, "Hugo");
		SwingUtilities.invokeLater(click(dialog, "DETAIL"));
		MemberDetailView detail = shown(MemberDetailView.class);
		assertTrue(all(detail, JTextField.class).stream().anyMatch(f -> f.getText().equals("Hugo")));
		onEdt(detail::dispose);
		onEdt(click(dialog, "SELECT"));
		assertFalse(dialog.isShowing());
		// SELECT closes the dialog without marking it canceled, unlike the reorder path in the
		// later test.
		assertFalse(dialog.isCanceled());
	}

	@Test
	void transactionHistoryShowsOpenOrAllOfTheMembersRecordsAndSettlesOne() throws Exception {
		OrderView order = OrderView.getInstance();
		// Making Hana's ticket current points MEMBER TRANSACTIONS at her, so both seeded
		// transactions are listed in seed order.
		onEdt(() -> order.setCurrentTicket(TicketDAO.getInstance().loadFullTicket(openTicket.getId())));
		SwingUtilities.invokeLater(click(order, "MEMBER TRANSACTIONS"));
		MemberTransactionHistoryDialog dialog = shown(MemberTransactionHistoryDialog.class);
		assertEquals(List.of("Paid", "Open"), statuses(table(dialog)));
		onEdt(click(dialog, "Open"));
		assertEquals(List.of("Open"), statuses(table(dialog)));
		onEdt(click(dialog, "All"));
		assertEquals(List.of("Paid", "Open"), statuses(table(dialog)));
		onEdt(() -> table(dialog).setRowSelectionInterval(1, 1));
		// Settle opens a payment view, and paying it in cash adds the transaction's 12 to the
		// current ticket.
		SwingUtilities.invokeLater(click(dialog, "Settle"));
		onEdt(click(shown(PaymentView.class), "CASH"));
		assertEquals(12, order.getCurrentTicket().getPaidAmount(), 0.001);
		onEdt(click(dialog, "CLOSE"));

		// Clearing the static access token by reflection makes the next Salesforce call sign in
		// again, and the login URL on port 1 makes that sign-in fail with a message.
		Field token = SFAuth.class.getDeclaredField("accessToken");
		token.setAccessible(true);
		token.set(null, null);
		String loginUrl = DataProvider.get().getStore().getProperty(SFConstants.SALESFORCE_CONFIG_LOGIN_URL);
		DataProvider.get().getStore().addProperty(SFConstants.SALESFORCE_CONFIG_LOGIN_URL, "http://localhost:1");
		try {
			assertTrue(TestSupport.runAndAnswer(click(order, "MEMBER TRANSACTIONS"), JOptionPane.OK_OPTION).startsWith("Salesforce sign-in failed"));
			onEdt(click(shown(MemberTransactionHistoryDialog.class), "CLOSE"));
		} finally {
			// The login URL is put back in finally so later tests reach the local Salesforce
			// server again.
			DataProvider.get().getStore().addProperty(SFConstants.SALESFORCE_CONFIG_LOGIN_URL, loginUrl);
		}
	}

	@Test
	void reorderBuildsATicketWithTheSameItemsAndEndsMemberSelection() throws Exception {
		// Quiche at 8, ordered twice, gives the subtotal of 16 checked on the reordered ticket.
		MenuItem quiche = new MenuItem();
		quiche.setName("Quiche");
		quiche.setPrice(8);
		MenuItemDAO.getInstance().saveOrUpdate(quiche);
		Ticket old = new Ticket(true);
		old.setOrderType(DataProvider.get().getOrderTypes().get(0));
		old.setCustomer(CustomerDAO.getInstance().get(HUGO));
		OrderController.addMenuItem(old, quiche, 2);
		OrderController.saveOrder(old);

		OrderView order = OrderView.getInstance();
		onEdt(() -> order.setCurrentTicket(old));
		SwingUtilities.invokeLater(click(order, "MEMBER HISTORY"));
		MemberHistoryDialog history = shown(MemberHistoryDialog.class);
		// REORDER closes the history dialog and makes a new ticket for Hugo current, with a new id
		// and the same item and quantity.
		onEdt(() -> {
			table(history).setRowSelectionInterval(0, 0);
			click(history, "REORDER").run();
		});
		assertFalse(history.isShowing());
		Ticket reordered = order.getCurrentTicket();
		assertNotEquals(old.getId(), reordered.getId());
		assertEquals(HUGO, reordered.getCustomerId());
		TicketItem item = TicketDAO.getInstance().get(reordered.getId()).getTicketItems().get(0);
		assertEquals("Quiche", item.getName());
		assertEquals(2, item.getQuantity(), 0.001);
		assertEquals(16, reordered.getSubtotalAmount(), 0.001);

		SwingUtilities.invokeLater(click(order, "CUSTOMER"));
		ClubMemberSelectionDialog selection = shown(ClubMemberSelectionDialog.class);
		// First and last name together narrow the search to Hugo's row.
		search(selection, null, "hugo quilla");
		onEdt(() -> table(selection).setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(click(selection, "HISTORY"));
		MemberHistoryView view = shown(MemberHistoryView.class);
		onEdt(() -> {
			all(view, JTable.class).get(0).setRowSelectionInterval(0, 0);
			click(view, "REORDER").run();
		});
		// Reordering from the history view opened by the selection dialog cancels that dialog,
		// leaves no pending ticket in DataProvider and makes another new ticket for Hugo current.
		assertTrue(view.isTicketReordered());
		assertFalse(selection.isShowing());
		assertTrue(selection.isCanceled());
		assertNull(DataProvider.get().getTicketToBeCreated());
		assertNotEquals(reordered, order.getCurrentTicket());
		assertEquals(HUGO, order.getCurrentTicket().getCustomerId());
	}

	@Test
	void quickFormSavesTheNewMember() throws Exception {
		ClubMemberSelectionView view = ClubMemberSelectionView.getInstance();
		SwingUtilities.invokeLater(click(view, "NEW MEMBER"));
		QuickCustomerForm form = shown(QuickCustomerForm.class);
		BeanEditorDialog dialog = (BeanEditorDialog) SwingUtilities.getWindowAncestor(form);
		List<POSTextField> fields = all(form, POSTextField.class);
		// The first field is filled and the first name left empty, so OK is refused with a message
		// and the dialog stays open.
		onEdt(() -> fields.get(0).setText("QF-77"));
		assertEquals("Please enter the first name.", TestSupport.runAndAnswer(click(dialog, "OK"), JOptionPane.OK_OPTION));
		assertTrue(dialog.isShowing());

		onEdt(() -> {
			fields.get(1).setText("Quentin");
			// The form's first combo sets the member type, which then shows as Employee in the
			// results.
			all(form, JComboBox.class).get(0).setSelectedItem(MemberType.EMPLOYEE);
			click(dialog, "OK").run();
		});
		assertFalse(dialog.isShowing());
		search(view, null, "qf-77");
		assertEquals("Showing 1 to 1 of 1", shownCount(view));
		// Columns 0, 1 and 4 hold the type, the first field's value and the first name.
		assertEquals(List.of("Employee", "QF-77", "Quentin"), List.of(table(view).getValueAt(0, 0), table(view).getValueAt(0, 1), table(view).getValueAt(0, 4)));
	}

	/**
	 * Saves the customer at once; with a null id the save assigns one, which the inactive member
	 * test then reads back.
	 */
	private static Customer member(String id, String firstName, String lastName, MemberType type, boolean active, boolean restricted) {
		Customer member = new Customer();
		member.setId(id);
		member.setFirstName(firstName);
		member.setLastName(lastName);
		member.setMemberTypeName(type.getName());
		member.setActive(active);
		member.setRestrictedFromPOS(restricted);
		CustomerDAO.getInstance().saveOrUpdate(member);
		return member;
	}

	/** Chooses the record type (null: all), types the text and presses SEARCH. */
	private static void search(Container pane, MemberType type, String text) throws Exception {
		onEdt(() -> {
			// Index 0 of the type combo stands for all types, and each type follows at its ordinal
			// plus one.
			all(pane, JComboBox.class).get(0).setSelectedIndex(type == null ? 0 : type.ordinal() + 1);
			all(pane, POSTextField.class).get(0).setText(text);
			click(pane, "SEARCH").run();
		});
	}

	private static String shownCount(Container pane) {
		// Returns null when no label starts with "Showing", so a check against it then fails.
		return all(pane, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null && t.startsWith("Showing")).findFirst().orElse(null);
	}

	private static JTable table(Container root) {
		return all(root, JTable.class).get(0);
	}

	/**
	 * Selects each row whose cell matches, so with duplicates the last match stays selected; no
	 * match leaves the selection unchanged.
	 */
	private static void selectRow(JTable table, int column, String value) throws Exception {
		onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
				if (value.equals(table.getValueAt(row, column)))
					table.setRowSelectionInterval(row, row);
		});
	}

	/**
	 * Reads the status from column 11 of each row, in table order.
	 */
	private static List<Object> statuses(JTable table) {
		List<Object> statuses = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++)
			statuses.add(table.getValueAt(row, 11));
		return statuses;
	}

	/** Waits for a showing window that is, or holds, a component of the type. */
	private static <T extends Component> T shown(Class<T> type) throws InterruptedException {
		// Polls 200 rounds with a 50 ms pause, at least ten seconds, returning the window when it
		// is of the type, else the first such component inside a showing window.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (!window.isShowing())
					continue;
				if (type.isInstance(window))
					return type.cast(window);
				List<T> found = all(window, type);
				if (!found.isEmpty())
					return found.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " was shown");
	}
}
