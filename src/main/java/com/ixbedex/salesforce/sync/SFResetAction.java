/*
 * Resets the local Salesforce sync state as an administrative action. execute runs doReset, then
 * reports success or shows the error. doReset opens its own session and uses one transaction. It
 * clears the cloud-synced and sync-error flags on ticket items, transactions and gratuities,
 * deletes the sync error log and records the action in history. If any step throws, the flag
 * updates and log deletion are rolled back, and the exception reaches execute's error dialog.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.actions.PosAction;
import com.telvelix.main.Application;
import com.telvelix.model.Gratuity;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.SFSyncErrorLog;
import com.telvelix.model.TicketItem;
import com.telvelix.model.UserPermission;
import com.telvelix.model.dao.ActionHistoryDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SFResetAction extends PosAction {
	
	public SFResetAction() {
		this(Messages.getString("SFResetAction.0"), UserPermission.PERFORM_ADMINISTRATIVE_TASK); //$NON-NLS-1$
	}
	
	public SFResetAction(String name, UserPermission userPermission) {
		super(name);
		setRequiredPermission(userPermission);		
		setMandatoryPermission(true);
	}

	@Override
	public void execute() {
		try {
			doReset();
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("SFResetAction.1")); //$NON-NLS-1$
		} catch (Exception exception) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), POSConstants.ERROR_MESSAGE, exception);
		} 
	}
	
	private void doReset() {

		Session session = null;
		Transaction transaction = null;
		try {
			GenericDAO dao = new GenericDAO();
			session = dao.createNewSession();
			transaction = session.beginTransaction();

			doResetCloudSyncAndSyncError(session, TicketItem.class.getSimpleName());
			doResetCloudSyncAndSyncError(session, PosTransaction.class.getSimpleName());
			doResetCloudSyncAndSyncError(session, Gratuity.class.getSimpleName());
			
			doClearSyncErrors(session);
			
			doUpdateActionHistory(session);

			transaction.commit();
		} catch (Exception e) {
			if (transaction != null) {
				transaction.rollback();
			}

			// Rethrown after the rollback so that execute shows the error instead of the success
			// message.
			throw e;

		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
	}
	
	private void doResetCloudSyncAndSyncError(Session session, String className) {
	    // The HQL update has no where clause, so it changes every row of the named entity. It
	    // takes its property names from TicketItem, so each class passed in must have properties
	    // with those same names.
	    Query query = session.createQuery("update "+className+" set " 
												+ TicketItem.PROP_CLOUD_SYNCED + " = :cloudSynced, " 
												+ TicketItem.PROP_HAS_SYNC_ERROR + " = :syncedError");
	    query.setParameter("cloudSynced", Boolean.valueOf(false));
	    query.setParameter("syncedError", Boolean.valueOf(false));		
		query.executeUpdate();  
	}
	
	private void doClearSyncErrors(Session session) {
		// Deletes every sync error log row, not only those belonging to the three reset entity
		// types.
		Query query = session.createQuery("delete from "+SFSyncErrorLog.class.getSimpleName());
		query.executeUpdate();  
	}

	private void doUpdateActionHistory(Session session) {
		String actionMessage = Messages.getString("SFResetAction.2"); //$NON-NLS-1$
		ActionHistoryDAO.getInstance().saveHistory(Application.getCurrentUser(), Messages.getString("SFResetAction.2"), actionMessage);
	}

}
