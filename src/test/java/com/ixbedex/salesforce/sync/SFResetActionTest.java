/*
 * Runs the Salesforce reset action against a saved ticket whose item, cash payment and gratuity
 * are marked as synced, some also with sync errors, plus one sync error log. The confirmation is
 * accepted, and then the test expects every flag cleared in the database, no error logs left and a
 * history entry naming the reset.
 */
package com.ixbedex.salesforce.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javax.swing.JOptionPane;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import com.telvelix.Messages;
import com.telvelix.TestSupport;
import com.telvelix.model.ActionHistory;
import com.telvelix.model.CashTransaction;
import com.telvelix.model.Gratuity;
import com.telvelix.model.SFSyncErrorLog;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.ActionHistoryDAO;
import com.telvelix.model.dao.GratuityDAO;
import com.telvelix.model.dao.PosTransactionDAO;
import com.telvelix.model.dao.SFSyncErrorLogDAO;
import com.telvelix.model.dao.TicketDAO;

class SFResetActionTest {

	@Test
	void resetClearsSyncStateDeletesErrorLogsAndWritesHistory() throws Exception {
		TestSupport.start();
		Ticket ticket = new Ticket(true);
		TicketItem item = new TicketItem();
		item.setName("Soup");
		item.setCloudSynced(true);
		item.setHasSyncError(true);
		ticket.addToticketItems(item);
		CashTransaction payment = new CashTransaction();
		payment.setCloudSynced(true);
		ticket.addTotransactions(payment);
		Gratuity gratuity = new Gratuity();
		gratuity.setCloudSynced(true);
		gratuity.setHasSyncError(true);
		ticket.setGratuity(gratuity);
		TicketDAO.getInstance().saveOrUpdate(ticket);
		SFSyncErrorLog errorLog = new SFSyncErrorLog();
		errorLog.setErrorReason("refused");
		SFSyncErrorLogDAO.getInstance().saveOrUpdate(errorLog);

		// The action gets a null event, and the first dialog it shows is answered with OK; its
		// text is returned for the check below.
		String message = TestSupport.runAndAnswer(() -> new SFResetAction().actionPerformed(null), JOptionPane.OK_OPTION);

		assertEquals(Messages.getString("SFResetAction.1"), message);
		// A new session reads the rows from the database instead of the objects this test still
		// holds, so the checks see what the reset wrote.
		try (Session session = TicketDAO.getInstance().createNewSession()) {
			TicketItem savedItem = session.get(TicketItem.class, item.getId());
			assertFalse(savedItem.isCloudSynced() || savedItem.isHasSyncError());
			assertFalse(session.get(CashTransaction.class, payment.getId()).isCloudSynced());
			Gratuity savedGratuity = session.get(Gratuity.class, gratuity.getId());
			assertFalse(savedGratuity.isCloudSynced() || savedGratuity.isHasSyncError());
		}
		assertEquals(0, SFSyncErrorLogDAO.getInstance().findAll().size());
		List<ActionHistory> history = ActionHistoryDAO.getInstance().findAll();
		// Only the newest history entry is checked, since the shared database can hold entries
		// from other tests.
		assertEquals(Messages.getString("SFResetAction.2"), history.get(history.size() - 1).getActionName());
	}
}
