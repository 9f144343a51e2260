/*
 * Saves one closed ticket and one open ticket inside a one-day range, runs SalesReportService over
 * that range, and checks both its private item and modifier models and the text of the filled
 * Jasper pages. The ten constructor arguments are the range, four nulls, then four flags. The
 * tests show that the first flag hides sold items such as Burger, the second groups rows, the
 * third consolidates them and the fourth adds zero-priced rows.
 */
package com.telvelix.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.TestSupport;
import com.telvelix.model.ComboTicketItem;
import com.telvelix.model.ModifiableTicketItem;
import com.telvelix.model.Terminal;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.TicketItemModifier;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.report.ReportItem;
import com.telvelix.report.SalesReportModel;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;

class SalesReportServiceTest {
	private static final Date FROM = new Date(981158400000L); // 2001-02-03 UTC
	/**
	 * TO is one millisecond short of a day after FROM, so the range covers exactly one day.
	 */
	private static final Date TO = new Date(FROM.getTime() + 86399999);

	/**
	 * Adds the line to the ticket unless ticket is null, which lets a combo child belong only to
	 * its combo. Only Coffee gets a group, Bar, and a null name leaves the menu item id null.
	 */
	private static <T extends TicketItem> T item(Ticket ticket, T item, String name, double price, double quantity) {
		item.setMenuItemId(name == null ? null : "sx-" + name);
		item.setName(name);
		item.setGroupName("Coffee".equals(name) ? "Bar" : null);
		item.setUnitPrice(price);
		item.setQuantity(quantity);
		if (ticket != null)
			ticket.addToticketItems(item);
		return item;
	}

	private static void modifier(ModifiableTicketItem item, String name, double price, double quantity) {
		TicketItemModifier modifier = new TicketItemModifier();
		modifier.setName(name);
		modifier.setItemId("sx-" + name);
		modifier.setUnitPrice(price);
		modifier.setItemQuantity(quantity);
		modifier.setTicketItem(item);
		item.getTicketItemModifiers().add(modifier);
	}

	private static Ticket ticket(boolean closed) {
		Ticket ticket = new Ticket(true);
		// One hour into the range, so both tickets fall inside it.
		ticket.setCreateDate(new Date(FROM.getTime() + 3600000));
		ticket.setClosed(closed);
		return ticket;
	}

	@BeforeAll
	static void sell() {
		TestSupport.start();
		Ticket ticket = ticket(true);
		item(ticket, new TicketItem(), "Coffee", 2, 1);
		item(ticket, new TicketItem(), "Coffee", 2, 2);
		item(ticket, new TicketItem(), "Coffee", 3, 1);
		// A voided line: the expected rows show that its 7 coffees are not counted.
		item(ticket, new TicketItem(), "Coffee", 2, 7).setVoided(true);
		item(ticket, new TicketItem(), "Water", 0, 1);
		ComboTicketItem combo = item(ticket, new ComboTicketItem(), "Lunch", 10, 1);
		combo.getComboItems().add(item(null, new TicketItem(), "Soup", 4, 1));
		ModifiableTicketItem burger = item(ticket, new ModifiableTicketItem(), "Burger", 5, 3);
		modifier(burger, "Cheese", 0.5, 2);
		modifier(burger, "NoOnion", 0, 1);
		ticket.calculatePrice();
		TicketDAO.getInstance().saveOrUpdate(ticket);
		Ticket open = ticket(false);
		// The open ticket's 5 coffees are also missing from the expected rows.
		item(open, new TicketItem(), "Coffee", 2, 5);
		open.calculatePrice();
		TicketDAO.getInstance().saveOrUpdate(open);
	}

	/**
	 * Reads the named private SalesReportModel field after createJasperPrint has filled it, and
	 * formats each row as name, quantity and price. Because the rows go into a set, equal rows
	 * collapse into one.
	 */
	private static Set<String> rows(SalesReportService service, String model) throws Exception {
		Field field = SalesReportService.class.getDeclaredField(model);
		field.setAccessible(true);
		Set<String> rows = new TreeSet<>();
		for (ReportItem row : ((SalesReportModel) field.get(service)).getItems())
			rows.add(row.getName() + " " + row.getQuantity() + " " + row.getPrice());
		return rows;
	}

	@Test
	void mergesItemsByPriceWithCombosModifiersAndFreeItems() throws Exception {
		SalesReportService service = new SalesReportService(FROM, TO, null, null, null, null, false, false, false, false);
		service.createJasperPrint();
		// The coffees at 2 merge 1 and 2 into 3 costing 6, while the coffee at 3 stays a separate
		// row. The combo's Soup shows at 0.
		assertEquals(Set.of("Coffee 3.0 6.0", "Coffee 1.0 3.0", "Lunch 1.0 10.0", "Soup 1.0 0.0", "Burger 3.0 15.0"), rows(service, "itemReportModel"));
		// Cheese counts 2 per burger times 3 burgers, giving 6. The free NoOnion and the free
		// Water appear only when the last flag is set.
		assertEquals(Set.of("Cheese 6.0 0.0"), rows(service, "modifierReportModel"));

		service = new SalesReportService(FROM, TO, null, null, null, null, false, false, false, true);
		service.createJasperPrint();
		assertTrue(rows(service, "itemReportModel").contains("Water 1.0 0.0"));
		assertEquals(Set.of("Cheese 6.0 0.0", "NoOnion 3.0 0.0"), rows(service, "modifierReportModel"));
	}

	/**
	 * Joins every text element, descending into frames, and ends each one with '|' so that a
	 * search for |Burger| matches a whole cell.
	 */
	private static String text(List<JRPrintElement> elements) {
		StringBuilder text = new StringBuilder();
		for (JRPrintElement element : elements) {
			if (element instanceof JRPrintText)
				text.append(((JRPrintText) element).getFullText()).append('|');
			if (element instanceof JRPrintFrame)
				text.append(text(((JRPrintFrame) element).getElements()));
		}
		return text.toString();
	}

	private static String report(boolean showInGroups, boolean consolidate) throws Exception {
		StringBuilder all = new StringBuilder();
		for (JRPrintPage page : new SalesReportService(FROM, TO, null, null, null, null, false, showInGroups, consolidate, false).createJasperPrint().getPages())
			all.append(text(page.getElements()));
		return all.toString();
	}

	@Test
	void consolidatedReportHasNoItemRowsAndGroupsEndWithTotals() throws Exception {
		String consolidated = report(false, true);
		assertFalse(consolidated.contains("|Burger|"), consolidated);
		// The two coffee rows, the combo and the burgers give 6 + 3 + 10 + 15 = 34.00; Soup adds
		// 0.
		assertTrue(consolidated.contains("Grand total</style>|34.00|"), consolidated);
		String grouped = report(true, false);
		// The Bar group holds the coffees, 4 units totalling 9.00, and exactly two group totals
		// are expected.
		assertTrue(grouped.contains("|3.00|<style isBold=\"true\">Group total</style>|4.00|9.00|"), grouped);
		assertEquals(2, grouped.split("Group total").length - 1, grouped);
	}

	@Test
	void fillsA4AndLetterByTerminalSetting() throws Exception {
		Terminal terminal = DataProvider.get().getCurrentTerminal();
		String saved = terminal.getProperty("report.paper_size");
		try {
			for (String size : new String[] { "A4", "LETTER" }) {
				terminal.addProperty("report.paper_size", size);
				// Page widths in points: 595 for A4 and 612 for LETTER.
				int width = size.equals("A4") ? 595 : 612;
				for (boolean inventory : new boolean[] { false, true }) {
					JasperPrint print = new SalesReportService(FROM, TO, null, null, null, null, inventory, true, false, false).createJasperPrint();
					assertEquals(width, print.getPageWidth());
					StringBuilder all = new StringBuilder();
					for (JRPrintPage page : print.getPages())
						all.append(text(page.getElements()));
					assertEquals(!inventory, all.toString().contains("|Burger|"), size + " " + inventory);
				}
			}
		} finally {
			// Restores the value the terminal had before the test.
			terminal.addProperty("report.paper_size", saved);
		}
	}
}
