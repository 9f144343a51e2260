/*
 * Checks lookups made through the shared DataProvider, which the test expects to be an
 * IxbedexCacheManager. A blank location id yields null, while an unknown id yields a placeholder
 * location that is also stored. It also checks how the current terminal's report.paper_size
 * property picks the report name and the default paper size.
 */
package com.telvelix.model.dao.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.TestSupport;
import com.telvelix.model.InventoryLocation;
import com.telvelix.model.Terminal;
import com.telvelix.model.dao.InventoryLocationDAO;
import com.telvelix.model.ext.PaperSize;
import com.telvelix.model.util.DataProvider;

class IxbedexCacheManagerTest {

	@BeforeAll
	static void start() {
		TestSupport.start();
	}

	@Test
	void unknownInventoryLocationGetsStoredPlaceholder() {
		DataProvider provider = DataProvider.get();
		assertNull(provider.getInventoryLocationById(" "));
		InventoryLocation placeholder = provider.getInventoryLocationById("WH-9");
		assertEquals("WH-9", placeholder.getName());
		// The placeholder is flagged deleted and root, and the DAO lookup below shows it was saved
		// under the requested id.
		assertTrue(placeholder.isDeleted() && placeholder.isRoot());
		assertEquals("WH-9", InventoryLocationDAO.getInstance().get("WH-9").getName());
	}

	@Test
	void reportNameFollowsTerminalPaperSize() {
		assertSame(IxbedexCacheManager.class, DataProvider.get().getClass());
		Terminal terminal = DataProvider.get().getCurrentTerminal();
		try {
			// With LETTER stored, the name gets a -letter suffix; lowercase a4 drops the suffix,
			// yet the default size stays LETTER until the value is uppercase A4.
			assertEquals("sales_report-letter", PaperSize.getReportNameAccording2Size("sales_report"));
			terminal.addProperty("report.paper_size", "a4");
			assertEquals("sales_report", PaperSize.getReportNameAccording2Size("sales_report"));
			assertEquals(PaperSize.LETTER, PaperSize.getDefaultPaperSize());
			terminal.addProperty("report.paper_size", "A4");
			assertEquals(PaperSize.A4, PaperSize.getDefaultPaperSize());
		} finally {
			// Puts the property back to LETTER so later tests start from that value.
			terminal.addProperty("report.paper_size", "LETTER");
		}
	}
}
