/*
 * Drives PaymentView's payment buttons against saved tickets, and holds the Swing helpers that
 * RefundDialogTest and OrderViewTest import. A click that opens a modal dialog is posted with
 * invokeLater; answerWith then waits for the dialog and fills it on the event thread, and onEdt
 * waits for the work that follows. Buttons and fields are found through all, which walks
 * components depth first, so picks made by index depend on layout order.
 */
package com.telvelix.ui.views.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.Messages;
import com.telvelix.TestSupport;
import com.telvelix.model.Customer;
import com.telvelix.model.GiftCard;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Promotion;
import com.telvelix.model.Store;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.GiftCardDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.dialog.GlobalInputDialog;
import com.telvelix.ui.dialog.NumberSelectionDialog2;
import com.telvelix.ui.dialog.OkCancelOptionDialog;
import com.telvelix.ui.dialog.PromotionSelectionDialog;
import com.telvelix.ui.dialog.RefundDialog;
import com.telvelix.ui.dialog.ValueSelectionDialog;
import com.telvelix.ui.forms.PromotionForm;
import com.telvelix.ui.views.payment.creditbook.CreditBookTypesSelectionDialog;

public class PaymentViewTest {

	@BeforeAll
	static void start() {
		TestSupport.start();
	}

	@Test
	void viewOffersMemberAccountAndTheFoundPlugins() throws Exception {
		List<String> names = all(view(ticket(10, null)), AbstractButton.class).stream().map(AbstractButton::getText).collect(Collectors.toList());
		assertEquals(List.of("SET TIP", "CASH", "CREDIT CARD", "MEMBER ACCOUNT", "OroGiftCard", "PROMOTION", "CREDIT BOOK", "CLOSE"), names);
	}

	@Test
	void memberAccountPaymentAndRefundMoveTheBalanceAndVoidingRestoresIt() throws Exception {
		// A member who must pay by cash or credit is refused with a message, and nothing is
		// recorded.
		Ticket refused = ticket(30, member(null, 0, true));
		assertEquals(Messages.getString("MemberPaymentPlugin.7"), TestSupport.runAndAnswer(click(view(refused), "MEMBER ACCOUNT"), JOptionPane.OK_OPTION));
		assertTrue(refused.getTransactions().isEmpty());

		Customer covered = member(null, 20, false);
		// A balance of 20 covers a 10 ticket, so no credit is spent.
		onEdt(click(view(ticket(10, covered)), "MEMBER ACCOUNT"));
		assertEquals(0, CustomerDAO.getInstance().get(covered.getId()).getCreditSpent(), 0.001);

		Customer member = member(null, 20, false);
		Ticket ticket = ticket(50, member);
		// Paying 50 against a balance of 20 takes the balance to -30 and counts 30 as credit
		// spent, and the paid ticket closes.
		onEdt(click(view(ticket), "MEMBER ACCOUNT"));
		assertTrue(ticket.isClosed());
		Customer saved = CustomerDAO.getInstance().get(member.getId());
		assertEquals(-30, saved.getBalance(), 0.001);
		assertEquals(30, saved.getCreditSpent(), 0.001);

		voidItem(ticket);
		RefundDialog dialog = openRefund(ticket);
		// Refunding 20 to the member account raises the balance to -10 without lowering credit
		// spent, and 30 stays overpaid.
		assertTrue(refund(dialog, Messages.getString("MEMBER_ACCOUNT"), "20").startsWith(Messages.getString("RefundDialog.0")));
		saved = CustomerDAO.getInstance().get(member.getId());
		assertEquals(-10, saved.getBalance(), 0.001);
		assertEquals(30, saved.getCreditSpent(), 0.001);
		assertEquals(-30, ticket.getDueAmount(), 0.001);
		onEdt(dialog::doCancel);

		// Voiding the refund takes the 20 back, returning the balance to -30; voiding the account
		// payment then returns the full 50, giving 20.
		voidPayment(ticket, "Refund");
		assertEquals(-30, CustomerDAO.getInstance().get(member.getId()).getBalance(), 0.001);
		voidPayment(ticket, "CustomerAccount");
		assertEquals(20, CustomerDAO.getInstance().get(member.getId()).getBalance(), 0.001);
	}

	@Test
	void creditBookPaysAtMostTheBookBalanceAndRefusesAnEmptyBook() throws Exception {
		// Adds a zero-balance credit book for a second customer to the stub's seed data, writes
		// the result to a temporary file and starts the stub with that file.
		JSONObject seed = new JSONObject(Files.readString(Path.of("stubs/salesforce/seed.json")));
		seed.getJSONObject("objects").getJSONArray("Credit_Book__c")
				.put(new JSONObject().put("Id", "a0C0000000B0099").put("Customer__c", "0030000000M0002").put("Type__c", "Spa Credit").put("Balance__c", 0));
		Path seedFile = Files.createTempFile("seed", ".json");
		Files.writeString(seedFile, seed.toString());
		TestSupport.startSalesforce(seedFile.toString());

		Ticket ticket = ticket(100, member("0030000000M0001", 0, false));
		SwingUtilities.invokeLater(click(view(ticket), "CREDIT BOOK"));
		onEdt(answerWith(CreditBookTypesSelectionDialog.class, "Pro Shop Credit"));
		// The book pays 75 of the 100, so 25 stays due and the ticket stays open.
		assertEquals(75, ticket.getPaidAmount(), 0.001);
		assertEquals(25, ticket.getDueAmount(), 0.001);
		assertFalse(ticket.isClosed());

		Ticket partial = ticket(100, member("0030000000M0001", 0, false));
		PaymentView view = view(partial);
		// The first text field holds the amount to pay, so 10 limits the payment to 10.
		onEdt(() -> all(view, JTextField.class).get(0).setText("10"));
		SwingUtilities.invokeLater(click(view, "CREDIT BOOK"));
		onEdt(answerWith(CreditBookTypesSelectionDialog.class, "Pro Shop Credit"));
		assertEquals(10, partial.getPaidAmount(), 0.001);

		Ticket empty = ticket(100, member("0030000000M0002", 0, false));
		SwingUtilities.invokeLater(click(view(empty), "CREDIT BOOK"));
		// The zero-balance book is refused with a message, and no transaction is recorded.
		assertEquals(Messages.getString("CreditBookPaymentPlugin.3"),
				TestSupport.runAndAnswer(answerWith(CreditBookTypesSelectionDialog.class, "Spa Credit"), JOptionPane.OK_OPTION));
		assertTrue(empty.getTransactions().isEmpty());
	}

	@Test
	void promotionPaysItsAmountOrPercentOfTheDueLessTips() throws Exception {
		promotion("Ten off", 10, false);
		promotion("Half off", 50, true);
		promotion("Too much", 150, true);
		promotion("Twenty off", 20, false);
		Ticket ticket = ticket(40, null);
		PaymentView view = view(ticket);
		// The second text field takes the tip, and SET TIP adds 5 to the 40 due.
		onEdt(() -> {
			all(view, JTextField.class).get(1).setText("5");
			click(view, "SET TIP").run();
		});
		assertEquals(45, ticket.getDueAmount(), 0.001);

		SwingUtilities.invokeLater(click(view, "PROMOTION"));
		onEdt(answerWith(PromotionSelectionDialog.class, "Ten off"));
		assertEquals(35, ticket.getDueAmount(), 0.001);
		SwingUtilities.invokeLater(click(view, "PROMOTION"));
		// Half of the due less the tip: (35 - 5) × 50% = 15, which leaves 20.
		onEdt(answerWith(PromotionSelectionDialog.class, "Half off"));
		assertEquals(20, ticket.getDueAmount(), 0.001);
		SwingUtilities.invokeLater(click(view, "PROMOTION"));
		// A percentage above 100 is refused; the due stays at 20 with only the two earlier
		// payments.
		assertEquals("Percentage should not be more than 100!", TestSupport.runAndAnswer(answerWith(PromotionSelectionDialog.class, "Too much"), JOptionPane.OK_OPTION));
		assertEquals(20, ticket.getDueAmount(), 0.001);
		assertEquals(2, ticket.getTransactions().size());
		SwingUtilities.invokeLater(click(view, "PROMOTION"));
		// 20 off is limited to the due less the tip, 15.
		onEdt(answerWith(PromotionSelectionDialog.class, "Twenty off"));
		assertEquals(5, ticket.getDueAmount(), 0.001); // the tip
	}

	@Test
	void cardPaymentAddsTheSurchargeToTheCent() throws Exception {
		// The surcharge needs a menu item named CC Surcharge, and one is saved only when none
		// exists yet.
		if (MenuItemDAO.getInstance().findByName("CC Surcharge") == null) {
			MenuItem surcharge = new MenuItem();
			surcharge.setName("CC Surcharge");
			MenuItemDAO.getInstance().saveOrUpdate(surcharge);
		}
		Store store = DataProvider.get().getStore();
		store.addProperty("creditcard.surcharge.enabled", "true");
		store.addProperty("creditcard.surcharge.percentage", "3");
		try {
			Ticket ticket = ticket(26.99, null);
			SwingUtilities.invokeLater(click(view(ticket), "CREDIT CARD"));
			onEdt(answerWith(ValueSelectionDialog.class, "VISA"));
			// 3% of 26.99 is 0.8097, so with the surcharge at 0.81 the payment is 27.80; the
			// comparison uses no tolerance.
			assertEquals(27.8, ticket.getTransactions().iterator().next().getAmount());
			assertTrue(ticket.isClosed());
		} finally {
			store.addProperty("creditcard.surcharge.enabled", "false");
		}
	}

	@Test
	void giftCardPaysFromAValidCardAndVoidingPutsTheAmountBack() throws Exception {
		giftCard("GC-P1", 30, null);
		giftCard("GC-P2", 100, new Date(System.currentTimeMillis() - 86400000L));
		Ticket ticket = ticket(50, null);
		PaymentView view = view(ticket);
		// With the full 50 due, an unknown card, an expired card and a card holding only 30 are
		// each refused with a message.
		assertTrue(payByGiftCard(view, "GC-NONE").contains("not found"));
		assertTrue(payByGiftCard(view, "GC-P2").contains("expired"));
		assertTrue(payByGiftCard(view, "GC-P1").contains("holds only"));
		assertTrue(ticket.getTransactions().isEmpty());

		// Lowering the amount to 20 lets the card holding 30 pay, leaving 10 on it and 30 due.
		onEdt(() -> all(view, JTextField.class).get(0).setText("20"));
		SwingUtilities.invokeLater(click(view, "OroGiftCard"));
		onEdt(answerWith(GlobalInputDialog.class, "GC-P1"));
		assertEquals(10, GiftCardDAO.getInstance().get("GC-P1").getBalance(), 0.001);
		assertEquals(30, ticket.getDueAmount(), 0.001);

		// Voiding the gift-card payment puts the 20 back, so the card holds 30 again and the due
		// returns to 50.
		voidPayment(ticket, "GiftCertificate");
		assertEquals(30, GiftCardDAO.getInstance().get("GC-P1").getBalance(), 0.001);
		assertEquals(50, ticket.getDueAmount(), 0.001);
	}

	/**
	 * Clicks the gift-card button, types the card number and returns the message pane that
	 * follows.
	 */
	private static String payByGiftCard(PaymentView view, String cardNumber) throws Exception {
		SwingUtilities.invokeLater(click(view, "OroGiftCard"));
		return TestSupport.runAndAnswer(answerWith(GlobalInputDialog.class, cardNumber), JOptionPane.OK_OPTION);
	}

	/**
	 * doVoidPayment is posted because it opens a modal choice, and the label picks which payment
	 * to void.
	 */
	private static void voidPayment(Ticket ticket, String label) throws Exception {
		SwingUtilities.invokeLater(() -> PaymentView.doVoidPayment(ticket));
		onEdt(answerWith(ValueSelectionDialog.class, label));
	}

	/**
	 * Reuses the stored customer with the given id if there is one, otherwise saves a new customer
	 * under that id; a null id always makes a new customer. The fields are reset on every call.
	 */
	private static Customer member(String id, double balance, boolean cashOrCredit) {
		Customer member = id == null ? null : CustomerDAO.getInstance().get(id);
		if (member == null) {
			member = new Customer();
			member.setId(id);
		}
		member.setFirstName("Member");
		member.setTaxExempt(false);
		member.setBalance(balance);
		member.setRequireCashOrCredit(cashOrCredit);
		CustomerDAO.getInstance().saveOrUpdate(member);
		return member;
	}

	/**
	 * Fills the form's first two text fields with the name and the value and its first check box
	 * with the percentage flag, then expects save to succeed.
	 */
	private static void promotion(String name, double value, boolean percentageBased) {
		PromotionForm form = new PromotionForm(new Promotion());
		all(form, JTextField.class).get(0).setText(name);
		all(form, JTextField.class).get(1).setText(String.valueOf(value));
		all(form, JCheckBox.class).get(0).setSelected(percentageBased);
		assertTrue(form.save());
	}

	public static void giftCard(String cardNumber, double balance, Date expiryDate) {
		GiftCard card = new GiftCard();
		card.setCardNumber(cardNumber);
		card.setBalance(balance);
		card.setExpiryDate(expiryDate);
		GiftCardDAO.getInstance().saveOrUpdate(card);
	}

	/**
	 * Saves a one-item ticket with the first order type, computing its price before saving, so
	 * tests can reload it by id.
	 */
	public static Ticket ticket(double price, Customer customer) {
		TicketItem item = new TicketItem();
		item.setName("Soup");
		item.setUnitPrice(price);
		item.setQuantity(1.0);
		Ticket ticket = new Ticket(true);
		ticket.setOrderType(DataProvider.get().getOrderTypes().get(0));
		ticket.addToticketItems(item);
		ticket.setCustomer(customer);
		ticket.calculatePrice();
		TicketDAO.getInstance().saveOrUpdate(ticket);
		return ticket;
	}

	/** Voids the ticket's item, so that all it was paid is overpaid. */
	public static void voidItem(Ticket ticket) {
		ticket.getTicketItems().get(0).setVoided(true);
		ticket.calculatePrice();
		TicketDAO.getInstance().saveOrUpdate(ticket);
	}

	/**
	 * Builds the view on the event thread and waits up to 20 seconds for it.
	 */
	private static PaymentView view(Ticket ticket) throws Exception {
		FutureTask<PaymentView> task = new FutureTask<>(() -> new PaymentView(null, ticket));
		SwingUtilities.invokeLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Constructs the dialog on the event thread and posts open without waiting on it. It then
	 * polls up to 200 × 50 ms, 10 seconds, for the dialog to show, and returns it even if it never
	 * shows.
	 */
	public static RefundDialog openRefund(Ticket ticket) throws Exception {
		FutureTask<RefundDialog> task = new FutureTask<>(() -> new RefundDialog(null, ticket));
		SwingUtilities.invokeLater(task);
		RefundDialog dialog = task.get(20, TimeUnit.SECONDS);
		SwingUtilities.invokeLater(dialog::open);
		for (int i = 0; i < 200 && !dialog.isShowing(); i++)
			Thread.sleep(50);
		return dialog;
	}

	/** Presses the refund button, enters the amount and returns the message that follows. */
	public static String refund(RefundDialog dialog, String button, String amount) throws Exception {
		// The click is posted so this thread stays free to fill the amount dialog; the empty onEdt
		// then waits for what OK set off.
		SwingUtilities.invokeLater(click(dialog, button));
		String message = TestSupport.runAndAnswer(answerWith(NumberSelectionDialog2.class, amount), "OK");
		onEdt(() -> {
		});
		return message;
	}

	/** Waits for the dialog; the action picks the text in its table or list, or types it, and presses OK. */
	public static Runnable answerWith(Class<? extends OkCancelOptionDialog> type, String text) throws InterruptedException {
		// waitFor runs here on the calling thread, so this method blocks until the dialog shows,
		// before the action is built. A table row matches on column 0 exactly and a list entry by
		// substring, the last match wins, and every text field gets the text.
		OkCancelOptionDialog dialog = waitFor(type);
		return () -> {
			for (JTable table : all(dialog, JTable.class))
				for (int row = 0; row < table.getRowCount(); row++)
					if (text.equals(table.getValueAt(row, 0)))
						table.setRowSelectionInterval(row, row);
			for (JList<?> list : all(dialog, JList.class))
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (String.valueOf(list.getModel().getElementAt(i)).contains(text))
						list.setSelectedIndex(i);
			for (JTextField field : all(dialog, JTextField.class))
				field.setText(text);
			dialog.doOk();
		};
	}

	/**
	 * Finds, at call time, the first button whose text contains text, and throws AssertionError if
	 * none does; the returned action only clicks it.
	 */
	public static Runnable click(Container root, String text) {
		AbstractButton button = all(root, AbstractButton.class).stream().filter(b -> b.getText() != null && b.getText().contains(text)).findFirst()
				.orElseThrow(() -> new AssertionError("No button " + text));
		return button::doClick;
	}

	/** Runs the action on the event thread, then waits until the event it was part of is done. */
	public static void onEdt(Runnable action) throws Exception {
		// The empty second task is queued behind whatever the action posted, so its get returns
		// only after that work has run. Each get gives up after 20 seconds with an exception.
		for (Runnable runnable : new Runnable[] { action, () -> {
		} }) {
			FutureTask<Object> task = new FutureTask<>(runnable, null);
			SwingUtilities.invokeLater(task);
			task.get(20, TimeUnit.SECONDS);
		}
	}

	/**
	 * Polls every 50 ms for up to 200 rounds, 10 seconds, and returns the first showing window of
	 * the type.
	 */
	static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " was shown");
	}

	/**
	 * Collects matches depth first in component order, each container before its children, so the
	 * field indexes used above follow layout order.
	 */
	public static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}
}
