/*
 * Sends point-of-sale ticket items, gratuities and payment transactions to a remote service in
 * batches, then writes each object's sync outcome back to memory and to the database. doSync
 * drives the run. doUploadItems posts non-voided items and non-refunded gratuities and groups
 * voided items by ticket. doUploadTransactions then posts payments and adds refund transactions to
 * the same per-ticket groups, which go out as refund requests. Every batch is turned into JSON,
 * shown for editing when debug mode is on, posted, judged by verifySFResponse and applied by a
 * matching doUpdate method. Failures collect in shared error lists and errorMap, which logResult
 * logs and saves before the store's payment sync time is stamped.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.config.AppConfig;
import com.telvelix.model.Gratuity;
import com.telvelix.model.MenuItem;
import com.telvelix.model.PaymentType;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.SFSyncErrorLog;
import com.telvelix.model.Shift;
import com.telvelix.model.Store;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.TicketItemDiscount;
import com.telvelix.model.TicketItemTax;
import com.telvelix.model.dao.GratuityDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.PosTransactionDAO;
import com.telvelix.model.dao.SFSyncDAO;
import com.telvelix.model.dao.SFSyncErrorLogDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TicketItemDAO;
import com.telvelix.model.dao.VoidItemDAO;
import com.telvelix.model.util.DataProvider;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentSyncable implements SalesForceSyncable {

	/**
	 * Required for a run: doSync returns early without it. The upload steps report progress to it
	 * and consult it for cancellation, and doSync disposes it at the end.
	 */
	private SyncView syncView;
	/**
	 * Running progress value, reset by doSync. Besides the per-batch additions, getGratuityJson
	 * and getRefundJson each add one when they write a ticket_line, and getItemJson reads it as
	 * its ticket_line without changing it.
	 */
	private int count;
	/**
	 * Reset to false by doSync and set true by verifySFResponse on any failed batch; logResult
	 * saves error logs only when it is true.
	 */
	public boolean hasSyncError;
	/**
	 * Failure text from the most recent failed response. The doUpdate methods copy it into
	 * errorMap, so they must run after verifySFResponse for the same batch.
	 */
	private String currentErrorMessage;
	/**
	 * Mixed list of TicketItem, Gratuity and PosTransaction objects, held by reference, so the
	 * clear at the end of doSync empties the caller's list.
	 */
	private List<Object> objects;
	/**
	 * Maps an object id to its failure reason; a later failure for the same id replaces the
	 * earlier reason.
	 */
	private Map<String, String> errorMap = new HashMap<String, String>();
	/**
	 * Items, gratuities and transactions that failed in this run. They are cleared at the start of
	 * each doSync and reported by logResult.
	 */
	private List<TicketItem> errornuousItemList = new ArrayList<TicketItem>();
	private List<Gratuity> errornuousGratuityList = new ArrayList<Gratuity>();
	private List<PosTransaction> errornuousTransList = new ArrayList<PosTransaction>();

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * Built by logResult only when a batch failed. It stays null before that, and it keeps the
	 * previous run's contents after a run without failures.
	 */
	private ArrayList<Object> errorItems;
	/**
	 * Checked after uploading; when true, doSync returns before logging, stamping the sync time,
	 * clearing the list or disposing the view.
	 */
	private boolean isCanceled = false;
	/**
	 * Number of objects per item or transaction request, and number of tickets per refund request.
	 */
	private int uploadSize = 20;

	/**
	 * Gathers one ticket's voided items and refund transactions so they travel as one entry of a
	 * refund request. refundedItems is final, but its contents grow, because getRefundJson also
	 * adds unsynced items it finds in the database.
	 */
	class RefundedTicket {
		Ticket ticket;
		final List<TicketItem> refundedItems = new ArrayList<TicketItem>();
		List<PosTransaction> refundedTrans = new ArrayList<PosTransaction>();
	}

	/**
	 * Uses the default batch size of 20.
	 */
	public PaymentSyncable(List<Object> objects) {
		this(objects, false);
	}

	/**
	 * Passing true sends every object, or every refund ticket, in its own request by setting the
	 * batch size to 1.
	 */
	public PaymentSyncable(List<Object> objects, boolean isUploadSeperately) {
		this.objects = objects;
		if (isUploadSeperately)
			uploadSize = 1;
	}

	/**
	 * Three-way choice: null takes numItemsToUpload as the batch size, true forces 1 and false
	 * keeps the default 20. For example, (list, null, 5) gives 5 while (list, false, 5) gives 20.
	 */
	public PaymentSyncable(List<Object> objects, Boolean isUploadSeperately, int numItemsToUpload) {
		this.objects = objects;
		if (isUploadSeperately == null)
			uploadSize = numItemsToUpload;
		else if (isUploadSeperately)
			uploadSize = 1;
	}

	public SyncView getSyncView() {
		return syncView;
	}

	public void setSyncView(SyncView syncView) {
		this.syncView = syncView;
	}

	/**
	 * The error lists are emptied even when there is no view, but the error flag, message and map
	 * are reset only once a view exists. A null or empty list throws PosException before anything
	 * is sent. An exception from the upload steps, including a cancel from the debug dialog,
	 * leaves the error log unsaved and the sync time unchanged.
	 */
	@Override
	public void doSync() throws Exception {
		errornuousItemList.clear();
		errornuousGratuityList.clear();
		errornuousTransList.clear();

		if (syncView == null)
			return;

		hasSyncError = false;
		currentErrorMessage = "";
		errorMap.clear();

		if (objects == null || objects.isEmpty())
			throw new PosException(Messages.getString("PaymentSyncable.2"));

		// Each object must be a TicketItem, Gratuity or PosTransaction with a ticket; for any
		// other object getTicket returns null and the getId call throws.
		int itemsToUpload = objects.size();
		Map<String, Ticket> ticketMap = new HashMap<String, Ticket>();
		for (Object object : objects) {
			Ticket ticket = getTicket(object);
			ticketMap.put(ticket.getId(), ticket);
		}

		// The progress maximum is the number of objects passed in.
		count = 0;
		syncView.setSyncMessage(Messages.getString("PaymentSyncable.3") + itemsToUpload); //$NON-NLS-1$
		syncView.setProgressMaximum(itemsToUpload);
		doUploadItems();
		if (isCanceled)
			return;
		logResult();
		// Stamped after logging, whether or not some batches failed.
		doUpdateSyncedTime();

		// Because the list is cleared, a second doSync on the same instance throws the empty-list
		// PosException.
		objects.clear();
		if (syncView != null)
			syncView.dispose();
	}

	/**
	 * Receives the refund map left over from doUploadItems, so refund transactions join the voided
	 * items of the same ticket instead of forming a second entry. Payments are sent in batches of
	 * uploadSize, and the size checks run after every object. With a batch size of 20, 45 payments
	 * go out as 20, 20 and 5. The refund map is flushed when it holds uploadSize tickets, however
	 * many items and transactions those tickets carry.
	 */
	private void doUploadTransactions(HashMap<String, RefundedTicket> refundItemsAndTransactions) throws Exception, SFException, IOException {
		List<PosTransaction> transactions = new ArrayList<PosTransaction>();
		for (Object object : objects) {
			if (object instanceof PosTransaction) {
				PosTransaction transaction = (PosTransaction) object;

				//group by ticket
				if (transaction instanceof RefundTransaction) {
					// A refund transaction joins its ticket's group, which is created on first
					// sight with the transaction's ticket.
					String ticketId = transaction.getTicketId();
					RefundedTicket refundedTicket = refundItemsAndTransactions.get(ticketId);
					if (refundedTicket == null) {
						refundedTicket = new RefundedTicket();
						refundedTicket.ticket = transaction.getTicket();
						refundItemsAndTransactions.put(ticketId, refundedTicket);
					}
					refundedTicket.refundedTrans.add(transaction);
				}
				else {
					transactions.add(transaction);
				}
			}
			if (transactions.size() == uploadSize) {
				uploadTransactions(transactions);
				transactions.clear();
			}

			if (refundItemsAndTransactions.size() == uploadSize) {
				uploadRefundItemsAndTransactions(refundItemsAndTransactions);
				refundItemsAndTransactions.clear();
			}
		}
		// Remaining payments and refund tickets, fewer than a full batch, are sent once the list
		// is exhausted.
		if (transactions.size() > 0) {
			uploadTransactions(transactions);
		}
		if (refundItemsAndTransactions.size() > 0) {
			uploadRefundItemsAndTransactions(refundItemsAndTransactions);
		}
	}

	/**
	 * Voided items are keyed by ticket id into refund groups. Other items and gratuities that are
	 * not refunded fill a plain batch, and each kind is flushed as soon as it reaches uploadSize.
	 */
	private void doUploadItems() throws SFException, IOException, Exception {
		List<Object> ticketItems = new ArrayList<Object>();
		HashMap<String, RefundedTicket> refundItemsAndTransactions = new HashMap<String, PaymentSyncable.RefundedTicket>();
		for (Object object : objects) {
			if (object instanceof TicketItem) {
				TicketItem ticketItem = (TicketItem) object;
				if (ticketItem.isVoided()) {
					String ticketId = ticketItem.getTicket().getId();
					RefundedTicket refundedTicket = refundItemsAndTransactions.get(ticketId);
					if (refundedTicket == null) {
						refundedTicket = new RefundedTicket();
						refundedTicket.ticket = ticketItem.getTicket();
						refundItemsAndTransactions.put(ticketId, refundedTicket);
					}
					refundedTicket.refundedItems.add(ticketItem);
				}
				else {
					ticketItems.add(ticketItem);
				}

			}
			else if (object instanceof Gratuity) {
				Gratuity gratuity = (Gratuity) object;
				if (gratuity.isRefunded()) {
					// Refunded gratuities are neither sent nor updated in this run.
					continue;
				}
				ticketItems.add(object);
			}
			if (ticketItems.size() == uploadSize) {
				uploadTicketItems(ticketItems);
				ticketItems.clear();
			}

			if (refundItemsAndTransactions.size() == uploadSize) {
				uploadRefundItemsAndTransactions(refundItemsAndTransactions);
				refundItemsAndTransactions.clear();
			}
		}
		// Leftover refund groups are not sent here; they are handed to doUploadTransactions, which
		// may add refund transactions for the same tickets before sending them.
		if (ticketItems.size() > 0) {
			uploadTicketItems(ticketItems);
		}

		doUploadTransactions(refundItemsAndTransactions);
	}

	/**
	 * Reloads the store so the property is added to the current row, saves it, then reloads again
	 * so later readers see the saved value. Any failure is swallowed, so a sync never fails
	 * because the time could not be recorded.
	 */
	private void doUpdateSyncedTime() {
		try {
			DataProvider.get().refreshStore();
			Store store = DataProvider.get().getStore();
			store.addProperty(SFConstants.SALESFORCE_PAYMENT_SYNC_TIME, SFDateUtil.formatDateAsSFFormat(new Date()));
			StoreDAO.getInstance().saveOrUpdate(store);
			DataProvider.get().refreshStore();
		} catch (Exception e) {
			//do nothing
		}
	}

	/**
	 * getRefundJson runs before the progress count and may add database items to each ticket's
	 * refundedItems, so both the update step and the progress step include those items. For
	 * example, a batch of two tickets, one with 2 items and 1 transaction and the other with 2
	 * transactions, advances progress by 5. In debug mode the JSON, indented by 5, goes through
	 * the edit dialog; otherwise a 5 second pause follows each batch. A null response throws
	 * PosException before any object is updated.
	 */
	private void uploadRefundItemsAndTransactions(HashMap<String, RefundedTicket> refundItemsAndTransactions) throws Exception, SFException, IOException {

		Collection<RefundedTicket> values = refundItemsAndTransactions.values();

		JSONArray refundsArray = new JSONArray();
		for (RefundedTicket refundedTicket : values) {
			JSONObject refundJson = getRefundJson(refundedTicket);
			refundsArray.put(refundJson);
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("memberRefunds", refundsArray); //$NON-NLS-1$
		PosLog.debug(getClass(), jsonObject.toString());

		String customizedJsonString = jsonObject.toString();
		boolean isDebugMode = AppConfig.getBoolean(SFConstants.SALESFORCE_DEBUG_ENABLED, false);
		if (isDebugMode) {
			customizedJsonString = doCustomizeJsonString(jsonObject.toString(5));
		}
		HttpResponse response = SFUtil.postSfService(customizedJsonString, "memberRefund"); //$NON-NLS-1$
		if (response == null)
			throw new PosException(Messages.getString("PaymentSyncable.6")); //$NON-NLS-1$
		// Must follow the post: verifySFResponse sets currentErrorMessage, which the update step
		// copies into errorMap.
		boolean hasError = !verifySFResponse(response);
		doUpdateRefundItemsAndTx(values, hasError);

		int batchSize = 0;
		for (RefundedTicket refundedTicket : values)
			batchSize += refundedTicket.refundedItems.size() + refundedTicket.refundedTrans.size();
		syncView.setProgressValue(count += batchSize);
		if (!isDebugMode) {
			Thread.sleep(5000);
		}
	}

	/**
	 * Applies one batch-wide result to every item and transaction of every ticket, and a failure
	 * is recorded for the error logs. Transactions without an id have no stored row, so they are
	 * skipped, and a missing item row is tolerated.
	 */
	private void doUpdateRefundItemsAndTx(Collection<RefundedTicket> values, boolean hasError) {
		for (RefundedTicket refundedTicket : values) {
			List<TicketItem> refundedItems = refundedTicket.refundedItems;
			List<PosTransaction> refundedTrans = refundedTicket.refundedTrans;

			if (!refundedItems.isEmpty()) {
				for (TicketItem ticketItem : refundedItems) {
					if (hasError) {
						errornuousItemList.add(ticketItem);
						errorMap.put(ticketItem.getId(), currentErrorMessage);
					}
					ticketItem.setHasSyncError(hasError);
					ticketItem.setCloudSynced(!hasError);

					// The in-memory item and a freshly loaded copy both get the flags, and only
					// that copy is written back.
					TicketItem storedTicketItem = TicketItemDAO.getInstance().get(ticketItem.getId());
					if (storedTicketItem != null) {
						storedTicketItem.setHasSyncError(hasError);
						storedTicketItem.setCloudSynced(!hasError);
						TicketItemDAO.getInstance().update(storedTicketItem);
					}
				}
			}

			if (!refundedTrans.isEmpty()) {
				for (PosTransaction transaction : refundedTrans) {
					if (transaction.getId() == null)
						continue;

					if (hasError) {
						errornuousTransList.add(transaction);
						errorMap.put(transaction.getId(), currentErrorMessage);
					}
					transaction.setHasSyncError(hasError);
					transaction.setCloudSynced(!hasError);
					// Transactions are written as passed, not through a reloaded copy as items
					// are.
					PosTransactionDAO.getInstance().update(transaction);
				}
			}
		}
	}

	/**
	 * Gratuities and items that are not syncable produce null JSON and are left out of the
	 * request. They are still passed to doUpdateItems and get the batch result, except a gratuity
	 * that had no Gratuity item to be sent with.
	 */
	public void uploadTicketItems(List<Object> objects) throws Exception, SFException, IOException {
		JSONArray array = new JSONArray();

		// The parameter hides the field, so only this batch is read here.
		for (Object object : objects) {
			JSONObject itemJson = null;
			if (object instanceof TicketItem) {
				TicketItem item = (TicketItem) object;
				itemJson = getItemJson(item);
			}
			else if (object instanceof Gratuity) {
				itemJson = getGratuityJson((Gratuity) object);
			}

			if (itemJson != null)
				array.put(itemJson);
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("updateTickets", array); //$NON-NLS-1$
		PosLog.debug(getClass(), jsonObject.toString());
		String customizedJsonString = jsonObject.toString();
		boolean isDebugMode = AppConfig.getBoolean(SFConstants.SALESFORCE_DEBUG_ENABLED, false);
		if (isDebugMode) {
			customizedJsonString = doCustomizeJsonString(jsonObject.toString(5));
		}

		HttpResponse response = SFUtil.postSfService(customizedJsonString, SFUtil.POST_SERVICE_TYPE.ITEM);
		if (response == null)
			throw new PosException(Messages.getString("PaymentSyncable.8")); //$NON-NLS-1$
		boolean hasError = !verifySFResponse(response);
		doUpdateItems(objects, hasError);
		// Progress advances by the batch size, including objects that produced no JSON. With
		// getGratuityJson also adding one per gratuity, a batch that starts at 40 with an item, a
		// gratuity and an item gives the items ticket_line 40 and 41 and the gratuity 40, and it
		// ends with count at 44.
		syncView.setProgressValue(count += objects.size());
		if (!isDebugMode) {
			Thread.sleep(5000);
		}
	}

	/**
	 * A failed batch marks every object in it as erroneous, with the same message from the
	 * response. Items are updated through a freshly loaded copy, and a missing row is tolerated.
	 * A gratuity that getGratuityJson could not send keeps its error.
	 */
	private void doUpdateItems(List<Object> objects, boolean hasError) {
		for (Object object : objects) {
			if (object instanceof TicketItem) {
				TicketItem ticketItem = (TicketItem) object;
				if (hasError) {
					errornuousItemList.add(ticketItem);
					errorMap.put(ticketItem.getId(), currentErrorMessage);
				}
				ticketItem.setHasSyncError(hasError);
				ticketItem.setCloudSynced(!hasError);

				TicketItem storedTicketItem = TicketItemDAO.getInstance().get(ticketItem.getId());
				if (storedTicketItem != null) {
					storedTicketItem.setHasSyncError(hasError);
					storedTicketItem.setCloudSynced(!hasError);
					TicketItemDAO.getInstance().update(storedTicketItem);
				}
			}
			else if (object instanceof Gratuity && !errornuousGratuityList.contains(object)) {
				Gratuity gratuity = (Gratuity) object;
				if (hasError) {
					errornuousGratuityList.add(gratuity);
					errorMap.put(gratuity.getId(), currentErrorMessage);
				}
				gratuity.setCloudSynced(!hasError);
				gratuity.setHasSyncError(hasError);

				// Requires the gratuity's stored row to exist, since the loaded copy is used
				// directly.
				Gratuity storedGratuity = GratuityDAO.getInstance().get(gratuity.getId());
				storedGratuity.setCloudSynced(!hasError);
				storedGratuity.setHasSyncError(hasError);
				GratuityDAO.getInstance().update(storedGratuity);
			}
		}
	}

	/**
	 * The dialog receives the pretty-printed JSON, and whatever text it returns becomes the
	 * request body. Cancelling marks the view as canceled and throws SyncCanceledException before
	 * the post, so the batch is neither sent nor updated and the exception ends doSync.
	 */
	private String doCustomizeJsonString(String jsonString) {
		SFJsonInfoDisplayDialog dialog = new SFJsonInfoDisplayDialog(jsonString);
		dialog.open();
		if (dialog.isCanceled()) {
			syncView.setCanceled(true);
			throw new SyncCanceledException(Messages.getString("PaymentSyncable.9")); //$NON-NLS-1$
		}
		return dialog.getUpdateJsonString();
	}

	/**
	 * getTransJson returns null for voided or already synced transactions. Those are left out of
	 * the request but are still passed to doUpdateTransactions and given the batch result.
	 */
	public void uploadTransactions(List<PosTransaction> transactions) throws Exception, SFException, IOException {
		JSONArray array = new JSONArray();

		for (PosTransaction transaction : transactions) {
			JSONObject itemJson = getTransJson(transaction);

			if (itemJson != null)
				array.put(itemJson);
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("memberPayments", array); //$NON-NLS-1$
		PosLog.debug(getClass(), jsonObject.toString());

		String customizedJsonString = jsonObject.toString();
		boolean isDebugMode = AppConfig.getBoolean(SFConstants.SALESFORCE_DEBUG_ENABLED, false);
		if (isDebugMode) {
			customizedJsonString = doCustomizeJsonString(jsonObject.toString(5));
		}
		HttpResponse response = SFUtil.postSfService(customizedJsonString, SFUtil.POST_SERVICE_TYPE.TRANSACTION);
		if (response == null)
			throw new PosException(Messages.getString("PaymentSyncable.11")); //$NON-NLS-1$
		boolean hasError = !verifySFResponse(response);
		doUpdateTransactions(transactions, hasError);

		syncView.setProgressValue(count += transactions.size());
		if (!isDebugMode) {
			Thread.sleep(5000);
		}
	}

	/**
	 * A transaction without an id has no stored row of its own, so its result goes to the ticket
	 * item named by its "item_id" property, and it never enters the error lists. A transaction
	 * with an id gets the flags on both the passed object and a reloaded copy, and only the copy
	 * is written. Both the item row and the transaction row must exist, since the loaded objects
	 * are used without a null check. On success nothing is added to the error lists.
	 */
	private void doUpdateTransactions(List<PosTransaction> transactions, boolean hasError) {
		if (hasError) {
			for (PosTransaction transaction : transactions) {
				if (transaction.getId() == null) {
					String ticketItemId = transaction.getProperty("item_id");
					TicketItem ticketItem = TicketItemDAO.getInstance().get(ticketItemId);
					ticketItem.setCloudSynced(false);
					ticketItem.setHasSyncError(true);
					TicketItemDAO.getInstance().update(ticketItem);
					continue;
				}

				errornuousTransList.add(transaction);
				errorMap.put(transaction.getId(), currentErrorMessage);

				transaction.setCloudSynced(false);
				transaction.setHasSyncError(true);
				PosTransaction posTransaction = PosTransactionDAO.getInstance().get(transaction.getId());
				posTransaction.setCloudSynced(false);
				posTransaction.setHasSyncError(true);
				PosTransactionDAO.getInstance().update(posTransaction);
			}
		}
		else {
			for (PosTransaction transaction : transactions) {
				if (transaction.getId() == null) {
					String ticketItemId = transaction.getProperty("item_id");
					TicketItem ticketItem = TicketItemDAO.getInstance().get(ticketItemId);
					ticketItem.setCloudSynced(true);
					ticketItem.setHasSyncError(false);
					TicketItemDAO.getInstance().update(ticketItem);
					continue;
				}

				transaction.setCloudSynced(true);
				transaction.setHasSyncError(false);
				PosTransaction posTransaction = PosTransactionDAO.getInstance().get(transaction.getId());
				posTransaction.setCloudSynced(true);
				posTransaction.setHasSyncError(false);
				PosTransactionDAO.getInstance().update(posTransaction);
			}
		}
	}

	/**
	 * Returns null until a run with a failed batch reaches logResult; the list holds failed items,
	 * then gratuities, then transactions.
	 */
	public List<Object> getErrorItems() {
		return errorItems;
	}

	/**
	 * Returns the owning ticket of a TicketItem, Gratuity or PosTransaction, and null for any
	 * other object.
	 */
	private Ticket getTicket(Object object) {
		Ticket ticket = null;
		if (object instanceof TicketItem) {
			ticket = ((TicketItem) object).getTicket();
		}
		else if (object instanceof Gratuity) {
			ticket = ((Gratuity) object).getTicket();
		}
		if (object instanceof PosTransaction) {
			ticket = ((PosTransaction) object).getTicket();
		}
		return ticket;
	}

	/**
	 * Returns null for items that isSyncable rejects. Numbers are sent as strings. ticket_line
	 * reads count without advancing it. A variant menu item is reported by its parent's id.
	 */
	private JSONObject getItemJson(TicketItem ticketItem) throws Exception, SFException, IOException {

		if (!isSyncable(ticketItem)) {
			return null;
		}

		Ticket ticket = ticketItem.getTicket();
		MenuItem menuItem = ticketItem.getMenuItem();

		JSONObject ticketItemObj = new JSONObject();
		ticketItemObj.put("ticket_no", ticket.getId()); //$NON-NLS-1$
		Shift shift = ticket.getShift();
		if (shift != null)
			ticketItemObj.put("shift_name", shift.getName()); //$NON-NLS-1$
		ticketItemObj.put("ticket_line", String.valueOf(count)); //$NON-NLS-1$
		ticketItemObj.put("ticket_item_id", ticketItem.getId()); //$NON-NLS-1$
		if (menuItem != null && menuItem.isVariant()) {
			ticketItemObj.put("item_id", menuItem.getParentMenuItemId()); //$NON-NLS-1$
		}
		else {
			ticketItemObj.put("item_id", ticketItem.getMenuItemId()); //$NON-NLS-1$
		}
		// net_total is subtotal minus discount, so 12.0 with 2.0 off gives "10.0".
		ticketItemObj.put("net_total", String.valueOf(ticketItem.getSubtotalAmount() - ticketItem.getDiscountAmount())); //$NON-NLS-1$
		ticketItemObj.put("line_update_date", dateFormat.format(ticket.getCreateDate())); //$NON-NLS-1$
		ticketItemObj.put("pos_terminal", String.valueOf(ticket.getTerminalId())); //$NON-NLS-1$
		ticketItemObj.put("is_open", String.valueOf(!ticket.isClosed())); //$NON-NLS-1$
		ticketItemObj.put("ticket_owner", getTicketOwnerSfId(ticket)); //$NON-NLS-1$
		ticketItemObj.put("tax", String.valueOf(ticketItem.getTaxAmount())); //$NON-NLS-1$
		ticketItemObj.put("service_charge", String.valueOf(ticketItem.getServiceCharge())); //$NON-NLS-1$
		ticketItemObj.put("quantity", String.valueOf(ticketItem.getQuantity())); //$NON-NLS-1$
		ticketItemObj.put("type", ticketItem.getCmsTypeName() == null ? "" : ticketItem.getCmsTypeName());
		ticketItemObj.put("subType", ticketItem.getCmsSubTypeName() == null ? "" : ticketItem.getCmsSubTypeName());
		ticketItemObj.put("cost", String.valueOf(ticketItem.getUnitCost())); //$NON-NLS-1$
		if (ticket.getSalesArea() != null)
			ticketItemObj.put("Sales_Area", ticket.getSalesArea().getName()); //$NON-NLS-1$
		if (StringUtils.isNotEmpty(ticket.getCustomerId()))
			ticketItemObj.put("member_id", ticket.getCustomerId()); //$NON-NLS-1$
		if (ticket.getNote() != null)
			ticketItemObj.put("guestNotes", ticket.getNote());
		String reciprocalNote = ticket.getProperty("reciprocal_member.note");
		if (StringUtils.isBlank(reciprocalNote))
			reciprocalNote = "";
		ticketItemObj.put("reciprocalMemberNotes", reciprocalNote);
		Double discountAmount = ticketItem.getDiscountAmount();
		String discountName = "";
		List<TicketItemDiscount> discounts = ticketItem.getDiscounts();
		if (discounts != null) {
			// Discount names are joined with "; ", so discounts A and B give "A; B", and no
			// discounts give "".
			for (Iterator<TicketItemDiscount> iterator = discounts.iterator(); iterator.hasNext();) {
				TicketItemDiscount ticketItemDiscount = iterator.next();
				discountName += ticketItemDiscount.getName();
				if (iterator.hasNext()) {
					discountName += "; "; //$NON-NLS-1$
				}

			}
		}
		ticketItemObj.put("amountDiscounted", String.valueOf(discountAmount)); //$NON-NLS-1$
		ticketItemObj.put("discountName", discountName); //$NON-NLS-1$

		// Tax-exempt tickets still list their taxes, with zero amounts.
		JSONArray itemTaxOrSC = createTaxOrServiceChargesObject(ticketItem, ticket.isTaxExempt());
		ticketItemObj.put("TaxOrServiceCharges", itemTaxOrSC); //$NON-NLS-1$

		return ticketItemObj;
	}

	/**
	 * Builds one "Taxes" entry per item tax and always ends with a single "Service Charges" entry.
	 * For an exempt ticket with two taxes, the result is two zero-amount tax entries and one
	 * service charge entry. getTaxes must not return null, or the loop throws.
	 */
	private JSONArray createTaxOrServiceChargesObject(TicketItem ticketItem, boolean taxExempt) {
		JSONArray itemTaxOrSC = new JSONArray();

		List<TicketItemTax> taxes = ticketItem.getTaxes();
		for (TicketItemTax ticketItemTax : taxes) {
			JSONObject itemTaxObject = new JSONObject();
			Double taxAmount = ticketItemTax.getTaxAmount();
			if (taxExempt) {
				taxAmount = 0d;
			}
			itemTaxObject.put("amount", String.valueOf(taxAmount)); //$NON-NLS-1$
			itemTaxObject.put("type", "Taxes"); //$NON-NLS-1$ //$NON-NLS-2$
			// The tax id is the tax's sfName, or its name when sfName is blank.
			if (StringUtils.isNotBlank(ticketItemTax.getSfName()))
				itemTaxObject.put("taxScId", ticketItemTax.getSfName()); //$NON-NLS-1$
			else
				itemTaxObject.put("taxScId", ticketItemTax.getName()); //$NON-NLS-1$
			itemTaxOrSC.put(itemTaxObject);
		}

		JSONObject itemSCObj = new JSONObject();
		itemSCObj.put("amount", String.valueOf(ticketItem.getServiceCharge())); //$NON-NLS-1$
		itemSCObj.put("type", "Service Charges"); //$NON-NLS-1$//$NON-NLS-2$
		itemSCObj.put("taxScId", ticketItem.getServiceChargeName()); //$NON-NLS-1$
		itemTaxOrSC.put(itemSCObj);
		return itemTaxOrSC;
	}

	/**
	 * Zero, negative or already synced gratuities are not sent. Without a menu item named
	 * "Gratuity" there is no item id to report, so the gratuity is flagged with an error, listed
	 * with the errors and skipped.
	 */
	private JSONObject getGratuityJson(Gratuity gratuity) throws Exception {
		if (gratuity == null || gratuity.getAmount() <= 0) {
			return null;
		}

		if (gratuity.isCloudSynced())
			return null;

		MenuItem gratuityItem = MenuItemDAO.getInstance().findByName("Gratuity");
		if (gratuityItem == null) {
			PosLog.error(getClass(), Messages.getString("PaymentSyncable.39"));
			gratuity.setCloudSynced(false);
			gratuity.setHasSyncError(true);
			GratuityDAO.getInstance().update(gratuity);
			errornuousGratuityList.add(gratuity);
			errorMap.put(gratuity.getId(), Messages.getString("PaymentSyncable.39"));
			return null;
		}

		JSONObject ticketItemObj = new JSONObject();
		Ticket ticket = gratuity.getTicket();
		ticketItemObj.put("ticket_no", ticket.getId()); //$NON-NLS-1$
		if (ticket.getNote() != null)
			ticketItemObj.put("guestNotes", ticket.getNote());
		String reciprocalNote = ticket.getProperty("reciprocal_member.note");
		if (StringUtils.isBlank(reciprocalNote))
			reciprocalNote = "";
		ticketItemObj.put("reciprocalMemberNotes", reciprocalNote);
		// Unlike in getItemJson, each gratuity line advances count.
		ticketItemObj.put("ticket_line", String.valueOf(count++)); //$NON-NLS-1$
		ticketItemObj.put("ticket_item_id", gratuity.getId()); //$NON-NLS-1$
		ticketItemObj.put("item_id", gratuityItem.getId()); //$NON-NLS-1$
		// net_total is the ticket's total gratuity amount rather than this gratuity's own amount.
		ticketItemObj.put("net_total", String.valueOf(ticket.getGratuityAmount())); //$NON-NLS-1$
		ticketItemObj.put("line_update_date", dateFormat.format(ticket.getCreateDate())); //$NON-NLS-1$
		ticketItemObj.put("pos_terminal", String.valueOf(ticket.getTerminalId())); //$NON-NLS-1$
		ticketItemObj.put("is_open", String.valueOf(!ticket.isClosed())); //$NON-NLS-1$
		ticketItemObj.put("ticket_owner", getTicketOwnerSfId(ticket)); //$NON-NLS-1$
		ticketItemObj.put("tax", String.valueOf(0)); //$NON-NLS-1$
		ticketItemObj.put("type", gratuityItem.getCmsTypeName() == null ? "" : gratuityItem.getCmsTypeName());
		ticketItemObj.put("subType", gratuityItem.getCmsSubTypeName() == null ? "" : gratuityItem.getCmsSubTypeName());
		if (ticket.getSalesArea() != null)
			ticketItemObj.put("Sales_Area", ticket.getSalesArea().getName()); //$NON-NLS-1$
		ticketItemObj.put("cost", String.valueOf(0)); //$NON-NLS-1$
		ticketItemObj.put("service_charge", String.valueOf(0)); //$NON-NLS-1$
		ticketItemObj.put("quantity", String.valueOf(1)); //$NON-NLS-1$
		if (StringUtils.isNotEmpty(ticket.getCustomerId()))
			ticketItemObj.put("member_id", ticket.getCustomerId()); //$NON-NLS-1$

		// The tax list holds one zero "Taxes" entry and, unlike for items, no service charge
		// entry.
		JSONArray itemTaxOrSC = new JSONArray();
		JSONObject itemTaxObj = new JSONObject();
		itemTaxObj.put("amount", String.valueOf(0)); //$NON-NLS-1$
		itemTaxObj.put("type", "Taxes"); //$NON-NLS-1$ //$NON-NLS-2$
		itemTaxOrSC.put(itemTaxObj);
		ticketItemObj.put("TaxOrServiceCharges", itemTaxOrSC);

		return ticketItemObj;
	}

	/**
	 * Builds one refund entry for a ticket. The return ticket item ids of all its refund
	 * transactions select the ticket's unsynced items from SFSyncDAO. Only those items become
	 * entries in the "item_id" array, and each is added to refundedItems if missing so the batch
	 * result reaches it. Voided items already in refundedItems but not returned by that query are
	 * updated without being sent.
	 */
	private JSONObject getRefundJson(RefundedTicket refundedTicket) throws Exception, SFException, IOException {

		JSONObject ticketItemObj = new JSONObject();
		
		Ticket ticket = refundedTicket.ticket;
		if (StringUtils.isNotEmpty(ticket.getCustomerId()))
			ticketItemObj.put("member_id", ticket.getCustomerId()); //$NON-NLS-1$
		
		ticketItemObj.put("line_update_date", dateFormat.format(ticket.getCreateDate())); //$NON-NLS-1$
		ticketItemObj.put("is_open", String.valueOf(!ticket.isClosed())); //$NON-NLS-1$
		
		if (ticket.getNote() != null)
			ticketItemObj.put("guestNotes", ticket.getNote());
		
		String reciprocalNote = ticket.getProperty("reciprocal_member.note");
		if (StringUtils.isBlank(reciprocalNote))
			reciprocalNote = "";
		ticketItemObj.put("reciprocalMemberNotes", reciprocalNote);

		List<String> returnTicketItemIds = new ArrayList<String>();
		List<PosTransaction> posTransactions = refundedTicket.refundedTrans;
		for (PosTransaction posTransaction : posTransactions) {
			returnTicketItemIds.addAll(posTransaction.getReturnTicketItemIds());
		}

		List<TicketItem> unsyncedItems = SFSyncDAO.getInstance().findUnsyncedItems(ticket.getId(), returnTicketItemIds);
		String refundReason = null;

		JSONArray itemArray = new JSONArray();
		for (TicketItem ticketItem : unsyncedItems) {
			
			if (refundedTicket.refundedItems.contains(ticketItem) == false) {
				refundedTicket.refundedItems.add(ticketItem);
			}

			JSONObject itemObj = new JSONObject();
			// Quantities are negated, so a returned quantity of 2 is sent as its negative.
			itemObj.put("quantity", String.valueOf(ticketItem.getQuantity() * -1)); //$NON-NLS-1$
			itemObj.put("ticket_item_id", ticketItem.getId()); //$NON-NLS-1$
			itemObj.put("item_id", ticketItem.getMenuItemId()); //$NON-NLS-1$
			itemObj.put("price", String.valueOf(ticketItem.getUnitPrice())); //$NON-NLS-1$
			itemObj.put("amount", String.valueOf(ticketItem.getTotalAmount())); //$NON-NLS-1$
			itemObj.put("cost", String.valueOf(ticketItem.getUnitCost())); //$NON-NLS-1$
			List<TicketItemDiscount> discounts = ticketItem.getDiscounts();
			if (discounts != null && !discounts.isEmpty()) {
				for (Iterator<TicketItemDiscount> iterator = discounts.iterator(); iterator.hasNext();) {
					TicketItemDiscount ticketItemDiscount = iterator.next();
					// With several discounts, each one overwrites the same keys, so the last
					// discount's name and amount remain. Discounts of type 2 report 0.
					if (ticketItemDiscount.getType() == 2) {
						itemObj.put("amountDiscounted", String.valueOf(0d)); //$NON-NLS-1$
					}
					else {
						itemObj.put("amountDiscounted", String.valueOf(ticketItemDiscount.getAmount())); //$NON-NLS-1$
					}
					itemObj.put("discountName", ticketItemDiscount.getName()); //$NON-NLS-1$
				}
			}
			else {
				itemObj.put("amountDiscounted", String.valueOf(0d)); //$NON-NLS-1$
				itemObj.put("discountName", ""); //$NON-NLS-1$
			}
			itemObj.put("type", ticketItem.getCmsTypeName() == null ? "" : ticketItem.getCmsTypeName());
			itemObj.put("subType", ticketItem.getCmsSubTypeName() == null ? "" : ticketItem.getCmsSubTypeName());

			// The reason is taken once, from the first item: its void reason, or else the ticket's
			// void reason from VoidItemDAO. Once it is non-null, it is reused for every later item
			// and for the ticket-level return_reason.
			if (refundReason == null) {
				refundReason = ticketItem.getVoidReason();
				if (StringUtils.isEmpty(refundReason)) {
					refundReason = VoidItemDAO.getInstance().getVoidReason(ticketItem.getTicket().getId());
				}
			}
			itemObj.put("return_reason", refundReason); //$NON-NLS-1$
			
			JSONArray itemTaxOrSC = createTaxOrServiceChargesObject(ticketItem, ticket.isTaxExempt());
			itemObj.put("TaxOrServiceCharges", itemTaxOrSC); //$NON-NLS-1$

			itemArray.put(itemObj);
			// Marked synced in memory before the response is known; doUpdateRefundItemsAndTx later
			// sets the flag from the batch result.
			ticketItem.setCloudSynced(true);
		}

		ticketItemObj.put("item_id", itemArray); //$NON-NLS-1$
		
		JSONArray netTotalArray = new JSONArray();
		Shift shift = ticket.getShift();
		// line_update_date and credit_book_type are overwritten for each transaction, so the last
		// transaction's values stay. Each transaction adds one net_total entry, with or without a
		// payment type.
		for (PosTransaction transaction : refundedTicket.refundedTrans) {
			ticketItemObj.put("line_update_date", dateFormat.format(transaction.getTransactionTime())); //$NON-NLS-1$
			ticketItemObj.put("credit_book_type", getCreditBookType(transaction));
			
			JSONObject netTotalObj = new JSONObject();
			// The amount is negated, so 25.0 becomes -25.0, while zero stays 0.0 instead of
			// turning into -0.0.
			double amount = transaction.getAmount() == 0d ? 0 : transaction.getAmount() * -1;
			netTotalObj.put("amount", String.valueOf(amount)); //$NON-NLS-1$
			if (transaction.getPaymentType() != null) {
				// The display string is lower-cased and then only its first letter is capitalized,
				// so a display string "MEMBER ACCOUNT" becomes "Member account" and is then sent
				// as "Member Payment".
				String paymentType = StringUtils.capitalize(transaction.getPaymentType().getDisplayString().toLowerCase());
				if ("Member account".equals(paymentType)) {
					paymentType = "Member Payment";
				}
				else if ("Credit book".equals(paymentType)) {
					paymentType = "Credit Book";
				}
				else if ("Gift certificate".equals(paymentType)) {
					paymentType = "Gift Card";
				}
				else if ("Credit card".equalsIgnoreCase(paymentType)) {
					paymentType = "Credit Card";
				}
				// A zero amount reports "Member account" whatever the payment type.
				if (amount == 0d) {
					paymentType = "Member account";
				}
				netTotalObj.put("payment_type", paymentType);
			}
				netTotalArray.put(netTotalObj);
		}
		ticketItemObj.put("net_total", netTotalArray); //$NON-NLS-1$
		ticketItemObj.put("ticket_no", ticket.getId()); //$NON-NLS-1$
		if (shift != null)
			ticketItemObj.put("shift_name", shift.getName()); //$NON-NLS-1$

		ticketItemObj.put("return_reason", refundReason); //$NON-NLS-1$
		ticketItemObj.put("ticket_owner", getTicketOwnerSfId(ticket)); //$NON-NLS-1$
		ticketItemObj.put("pos_terminal", String.valueOf(ticket.getTerminalId())); //$NON-NLS-1$
		

		ticketItemObj.put("ticket_line", String.valueOf(count++)); //$NON-NLS-1$
		// Unlike the other builders, this one always includes Sales_Area, empty when the ticket
		// has none.
		if (ticket.getSalesArea() != null) {
			ticketItemObj.put("Sales_Area", ticket.getSalesArea().getName()); //$NON-NLS-1$
		}
		else {
			ticketItemObj.put("Sales_Area", ""); //$NON-NLS-1$
		}

		// only the first unsynced item and its first discount are reported
		String discountName = "";
		Double discountAmount = 0d;
		for (Iterator<TicketItem> iterator = unsyncedItems.iterator(); iterator.hasNext();) {
			TicketItem ticketItem = iterator.next();
			discountAmount += ticketItem.getDiscountAmount();
			List<TicketItemDiscount> discounts = ticketItem.getDiscounts();
			if (discounts != null) {
				for (Iterator<TicketItemDiscount> discountIterator = discounts.iterator(); discountIterator.hasNext();) {
					TicketItemDiscount ticketItemDiscount = discountIterator.next();
					discountName += ticketItemDiscount.getName();
					break;
				}
			}
			ticketItemObj.put("amountDiscounted", String.valueOf(discountAmount)); //$NON-NLS-1$
			ticketItemObj.put("discountName", discountName); //$NON-NLS-1$
			break;
		}

		return ticketItemObj;
	}

	/**
	 * Judges a response at two levels. A non-200 HTTP status makes the raw body the error message.
	 * Otherwise the body must be a JSON object with a statusCode key. A JSON null or the string
	 * "200" means success, and any other string fails with the optional message. A missing key
	 * makes JSONObject.get throw, and a non-string value fails the cast. Both failure paths set
	 * hasSyncError.
	 */
	private boolean verifySFResponse(HttpResponse response) throws SFException, ParseException, IOException {
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != 200) {
			String sfdcError = EntityUtils.toString(response.getEntity());
			hasSyncError = true;
			currentErrorMessage = sfdcError;
			return false;
		}
		byte[] bytes = EntityUtils.toByteArray(response.getEntity());
		JSONObject jsonObject = new JSONObject(new String(bytes));
		Object object = jsonObject.get("statusCode"); //$NON-NLS-1$
		if (JSONObject.NULL.equals(object)) {
			return true;
		}
		String jsonStatusCode = (String) object;
		if (!"200".equals(jsonStatusCode)) { //$NON-NLS-1$
			Object msgObj = jsonObject.opt("message"); //$NON-NLS-1$
			// Without a message, currentErrorMessage keeps its earlier value, which doSync resets
			// to empty at the start of each run.
			if (msgObj != null) {
				currentErrorMessage = msgObj.toString();
			}
			hasSyncError = true;
			return false;
		}
		return true;
	}

	/**
	 * Returns null for voided or already synced transactions. The payment type must not be null
	 * once the equality checks fail, because isCreditCard is then called on it. ticket_item_id
	 * carries the transaction id and cost carries the amount.
	 */
	private JSONObject getTransJson(PosTransaction transaction) throws Exception, IOException, SFException {
		syncView.checkCancelStatus();
		Ticket ticket = transaction.getTicket();

		if (transaction.isVoided() || transaction.isCloudSynced()) {

			return null;
		}
		Shift shift = ticket.getShift();
		String paymentMethod = "";
		String note = "";
		PaymentType paymentType = transaction.getPaymentType();

		JSONObject txObj = new JSONObject();
		txObj.put("ticket_no", transaction.getTicketId()); //$NON-NLS-1$
		if (shift != null)
			txObj.put("shift_name", shift.getName()); //$NON-NLS-1$
		if (ticket.getNote() != null)
			txObj.put("guestNotes", ticket.getNote());
		txObj.put("ticket_item_id", transaction.getId()); //$NON-NLS-1$
		String reciprocalNote = ticket.getProperty("reciprocal_member.note");
		if (StringUtils.isBlank(reciprocalNote))
			reciprocalNote = "";
		txObj.put("reciprocalMemberNotes", reciprocalNote);
		txObj.put("pos_terminal", String.valueOf(transaction.getTerminalId())); //$NON-NLS-1$
		txObj.put("is_open", String.valueOf(!ticket.isClosed())); //$NON-NLS-1$
		txObj.put("ticket_owner", getTicketOwnerSfId(ticket)); //$NON-NLS-1$
		// note is written empty here and replaced only for non-refund transactions, so refunds
		// always send an empty note.
		txObj.put("note", note);
		txObj.put("cost", String.valueOf(transaction.getAmount())); //$NON-NLS-1$
		txObj.put("line_update_date", dateFormat.format(transaction.getTicket().getCreateDate())); //$NON-NLS-1$
		if (ticket.getSalesArea() != null)
			txObj.put("Sales_Area", ticket.getSalesArea().getName()); //$NON-NLS-1$
		if (StringUtils.isNotEmpty(ticket.getCustomerId()))
			txObj.put("member_id", ticket.getCustomerId()); //$NON-NLS-1$

		// Promotions send no note, and custom payments other than "Check", matched ignoring case,
		// send an empty method.
		if (paymentType == PaymentType.CREDIT_BOOK) {
			paymentMethod = "Credit";
			note = "Credit payment";
			String creditBookTypeId = getCreditBookType(transaction);
			txObj.put("creditbook_type", creditBookTypeId);
		}
		else if (paymentType == PaymentType.CASH) {
			paymentMethod = "Cash";
			note = "Cash payment";
		}
		else if (paymentType == PaymentType.GIFT_CERTIFICATE) {
			paymentMethod = "Gift Card";
			note = "Gift card payment";
		}
		else if (paymentType == PaymentType.PROMOTION) {
			paymentMethod = "Promotion";
			txObj.put("promotion_name", transaction.getCustomPaymentName());
		}
		else if (paymentType.isCreditCard() || paymentType == PaymentType.DEBIT_CARD) {
			paymentMethod = "Credit Card";
			note = "Card payment";
		}
		else if (paymentType == PaymentType.MEMBER_ACCOUNT) {
			paymentMethod = "Member account";
			note = "Member account payment";
		}
		else if (paymentType == PaymentType.CUSTOM_PAYMENT) {
			String customPaymentName = transaction.getCustomPaymentName();
			if (StringUtils.isNotBlank(customPaymentName) && customPaymentName.equalsIgnoreCase("Check")) {
				paymentMethod = "Check";
			}
			
		}

		// Refund amounts are sent as stored and payments are negated, so a 30.0 payment goes out
		// as "-30.0". The method key is refund_method or payment_method accordingly.
		if (transaction instanceof RefundTransaction) {
			txObj.put("net_total", String.valueOf(transaction.getAmount())); //$NON-NLS-1$
			txObj.put("refund_method", paymentMethod); //$NON-NLS-1$
		}
		else {
			txObj.put("net_total", String.valueOf(-transaction.getAmount())); //$NON-NLS-1$
			txObj.put("payment_method", paymentMethod); //$NON-NLS-1$
			txObj.put("note", note); //$NON-NLS-1$
		}
		return txObj;
	}

	/**
	 * Requires the ticket to have an owner; that owner's parent user id is sent as ticket_owner.
	 */
	private String getTicketOwnerSfId(Ticket ticket) {
		return ticket.getOwner().getParentUserId();
	}

	/**
	 * Only credit book payments carry a type, taken from the custom payment reference; any other
	 * payment type yields "".
	 */
	private String getCreditBookType(PosTransaction transaction) {
		if (transaction.getPaymentType() != PaymentType.CREDIT_BOOK) {
			return "";
		}

		return transaction.getCustomPaymentRef(); //$NON-NLS-1$
	}

	/**
	 * An item is sent only when it has a menu item id and is not yet synced, so items without a
	 * menu item id are never sent.
	 */
	private boolean isSyncable(TicketItem ticketItem) {
		if (!StringUtils.isEmpty(ticketItem.getMenuItemId()) && !ticketItem.isCloudSynced()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Writes one block per kind of failure to the error log, but only when some failure was
	 * listed. Error logs are saved only when a batch failed, so a gratuity flagged by
	 * getGratuityJson alone is logged but not saved. Each errorMap entry becomes one
	 * SFSyncErrorLog keyed by the object's id, with its reason cut to 255 characters. A
	 * 300-character reason keeps its first 255, and a null reason becomes "".
	 */
	private void logResult() {
		StringBuffer buffer = new StringBuffer();
		if (errornuousItemList.size() > 0) {
			buffer.append("Error syncing the following items:\n");
			for (TicketItem ticketItem : errornuousItemList) {
				buffer.append(String.format("ticket id: %s, item id: %s, item name: %s, amount %s, error reason: %s", ticketItem.getTicket().getId(), ticketItem.getId(), ticketItem.getName(), ticketItem.getSubtotalAmount(), errorMap.get(ticketItem.getId())));
				buffer.append("\n");
			}
		}

		if (errornuousGratuityList.size() > 0) {
			buffer.append("Error syncing the following tips:\n");
			for (Gratuity gratuity : errornuousGratuityList) {
				buffer.append(String.format("ticket id: %s, gratuity id: %s, amount %s, error reason: %s", gratuity.getTicketId(), gratuity.getId(), gratuity.getAmount(), errorMap.get(gratuity.getId())));
				buffer.append("\n");
			}
		}

		if (errornuousTransList.size() > 0) {
			buffer.append("Error syncing the following transactions:\n");
			for (PosTransaction transaction : errornuousTransList) {
				buffer.append(String.format("ticket id: %s, transaction id: %s, amount %s, error reason: %s", transaction.getTicketId(), transaction.getId(), transaction.getAmount(), errorMap.get(transaction.getId())));
				buffer.append("\n");
			}
		}

		String errorLogString = buffer.toString();
		if (StringUtils.isNotEmpty(errorLogString)) {
			PosLog.error(getClass(), "Sync error------------------------\n" + errorLogString);
		}

		if (hasSyncError) {
			errorItems = new ArrayList<Object>();
			errorItems.addAll(errornuousItemList);
			errorItems.addAll(errornuousGratuityList);
			errorItems.addAll(errornuousTransList);
			List<SFSyncErrorLog> errorLogs = new ArrayList<SFSyncErrorLog>();
			for (Map.Entry<String, String> entry : errorMap.entrySet()) {
				SFSyncErrorLog errorLog = new SFSyncErrorLog();
				errorLog.setId(entry.getKey());

				String reason = entry.getValue() != null ? entry.getValue().substring(0, Math.min(entry.getValue().length(), 255)) : "";
				errorLog.setErrorReason(reason);
				errorLogs.add(errorLog);
			}

			SFSyncErrorLogDAO.getInstance().saveAll(errorLogs);
		}
	}

	/**
	 * Returns the live map, which the next doSync clears.
	 */
	public Map<String, String> getErrorMap() {
		return errorMap;
	}

	/**
	 * Posts the text of input unchanged to the REFUND service and writes the outcome to output. On
	 * failure, every repostedItems entry joins the error list, but only ticketItem's id gets an
	 * errorMap reason. ticketItem and transaction, when set, are flagged from the result and saved
	 * as held, without reloading. input and output must be set before the action fires, and any
	 * exception's message is appended to output.
	 */
	class RepostAction extends AbstractAction {

		JTextArea input;
		JTextArea output;
		TicketItem ticketItem;
		PosTransaction transaction = null;
		List<TicketItem> repostedItems = new ArrayList<TicketItem>();

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				HttpResponse response = SFUtil.postSfService(input.getText(), SFUtil.POST_SERVICE_TYPE.REFUND);
				// A null response ends the action without changing any flags.
				if (response == null) {
					output.append("\nNo response found...");
					return;
				}

				boolean hasError = !verifySFResponse(response);
				if (hasError) {
					errornuousItemList.addAll(repostedItems);

					if (ticketItem != null) {
						errorMap.put(ticketItem.getId(), currentErrorMessage);
						ticketItem.setHasSyncError(true);
						ticketItem.setCloudSynced(false);
					}

					if (transaction != null) {
						transaction.setHasSyncError(true);
						transaction.setCloudSynced(false);
					}
					output.append("\nResponse:");
					output.append("\n" + currentErrorMessage);
				}
				else {
					if (ticketItem != null) {
						ticketItem.setCloudSynced(true);
						ticketItem.setHasSyncError(false);
					}
					if (transaction != null) {
						transaction.setHasSyncError(false);
						transaction.setCloudSynced(true);
					}
					output.append("\nUpload successful");
				}
				if (ticketItem != null) {
					TicketItemDAO.getInstance().update(ticketItem);
				}
				if (transaction != null) {
					PosTransactionDAO.getInstance().update(transaction);
				}
			} catch (Exception ex) {
				output.append(ex.getMessage());
			}
		}
	}

}
