/*
 * Sends ticket items to the YellowDog service and marks the sent ones as synced. doSync checks for
 * a SyncView and a non-empty list. doUploadItems then turns every item into its own transaction
 * object with one line and posts the whole array in one call through YellowDogUtil. It passes the
 * posted JSON to updateYellowDogTicketSyncStatus, which flags the matching items through
 * TicketItemDAO. Failures inside the upload are shown in an error dialog rather than thrown to the
 * caller.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.config.AppConfig;
import com.telvelix.config.ui.YellowDogConfigurationView;
import com.telvelix.model.MenuItem;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketDiscount;
import com.telvelix.model.TicketItem;
import com.telvelix.model.TicketItemDiscount;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.dao.TicketItemDAO;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;
import com.ixbedex.yellowDog.YellowDogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YellowDogSyncable implements SalesForceSyncable {

	private SyncView syncView;
	/**
	 * The list given to the constructor, held by reference; doSync clears it after the upload,
	 * which empties the caller's list as well.
	 */
	private List<TicketItem> ticketItems;
	private boolean isCanceled = false;
	private int uploadSize = 20;

	public YellowDogSyncable(List<TicketItem> activeTicketItems) {
		this(activeTicketItems, false);
	}

	public YellowDogSyncable(List<TicketItem> ticketItems, boolean isUploadSeperately) {
		this.ticketItems = ticketItems;
	}

	public SyncView getSyncView() {
		return syncView;
	}

	public void setSyncView(SyncView syncView) {
		this.syncView = syncView;
	}

	@Override
	public void doSync() throws Exception {
		if (syncView == null) {
			return;
		}

		if (ticketItems == null || ticketItems.isEmpty()) {
			throw new PosException(Messages.getString("PaymentSyncable.2")); //$NON-NLS-1$
		}

		int itemsToUpload = ticketItems.size();
		syncView.setSyncMessage(Messages.getString("PaymentSyncable.3") + itemsToUpload); //$NON-NLS-1$
		syncView.setProgressMaximum(itemsToUpload);

		// doUploadItems catches its own exceptions, so control reaches the clear and dispose below
		// after a failed post too.
		doUploadItems();

		if(isCanceled) {
			return;
		}

		ticketItems.clear();
		if (syncView != null) {
			syncView.dispose();
		}
	}

	private void doUploadItems() {
		JSONArray array = new JSONArray();

		int i = 0;
		// Each ticket item becomes a separate transaction: a ticket with three items is loaded
		// three times and sent as three transactions sharing one transactionNumber, each holding
		// one line.
		for (TicketItem ticketItem : ticketItems) {
			Ticket ticketToEdit = TicketDAO.getInstance().loadFullTicket(ticketItem.getTicket().getId());
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("thirdPartyId", ticketToEdit.getId());
			jsonObject.put("transactionNumber", ticketToEdit.getId());
			jsonObject.put("checkClosed", ticketToEdit.getClosingDate());
			jsonObject.put("employeeName", ticketToEdit.getOwner().getFullName());
			Set<PosTransaction> transactions = ticketToEdit.getTransactions(); 
			String pay = StringUtils.EMPTY;


			// Payment type names are joined with commas and no spaces, so transactions with
			// display strings A and B give "A,B", in the Set's iteration order.
			for (Iterator<PosTransaction> iterator = transactions.iterator(); iterator.hasNext();) {
				PosTransaction posTransaction = iterator.next();
				pay = pay + posTransaction.getPaymentType().getDisplayString();
				if (iterator.hasNext()) {
					pay = pay + ",";
				}
			}
			jsonObject.put("tender", pay);
			jsonObject.put("registerNumber", ticketToEdit.getTerminal().getId());
			jsonObject.put("registerName", ticketToEdit.getTerminal().getName());

			JSONObject jsonObjectStore = new JSONObject();
			jsonObjectStore.put("id", ticketItem.getYellowDogStoreId());
			jsonObject.put("store", jsonObjectStore);

			JSONObject lineObject = new JSONObject();

			lineObject.put("thirdPartyLineId", ticketItem.getId());

			lineObject.put("quantity", ticketItem.getQuantity());

			lineObject.put("itemRetail", ticketItem.getTotalAmount());

			// The counter runs over the whole array, not per ticket, so the fifth item sent has
			// lineNumber 5 whatever its ticket.
			lineObject.put("lineNumber", ++i);

			//negative value
			lineObject.put("itemDiscount", -1.0 * ticketItem.getAdjustedDiscount());

			// Ticket-level discount names appear on every line of that ticket, followed by the
			// item's own discount names.
			lineObject.put("discountDescription", createDiscountName(ticketItem, ticketToEdit));

			// Variants report their parent's id as itemNumber; when the MenuItem is missing, the
			// item's own menu item id is sent and itemDescription is left out.
			MenuItem menuItem = ticketItem.getMenuItem();
			if (menuItem != null) {
				if (menuItem.isVariant()) {
					lineObject.put("itemNumber", menuItem.getParentMenuItemId());
				}
				else {
					lineObject.put("itemNumber", ticketItem.getMenuItemId());
				}
				lineObject.put("itemDescription", ticketItem.getName());
			}
			else {
				lineObject.put("itemNumber", ticketItem.getMenuItemId());
			}

			JSONArray jsonArray = new JSONArray();
			jsonArray.put(lineObject);
			jsonObject.put("lines", jsonArray);
			array.put(jsonObject);
		}

		try {
			boolean isDebugMode = AppConfig.getBoolean(SFConstants.SALESFORCE_DEBUG_ENABLED, false);
			String jsonString = array.toString();
			// In debug mode the edited text is posted, logged and used to mark items, so only
			// lines still present after editing are flagged as synced.
			if (isDebugMode) {
				jsonString = doCustomizeJsonString(array.toString(5));
			}
			PosLog.debug(YellowDogConfigurationView.class, jsonString);
			YellowDogUtil.postTransactions(jsonString);
			updateYellowDogTicketSyncStatus(jsonString);
		} catch (SyncCanceledException e) {
			//ignore
		} catch (Exception e) {
			// Because marking comes after the post, a post that throws leaves every item unmarked;
			// the message is shown in a dialog.
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		}
	}

	/**
	 * Reads back each line's thirdPartyLineId from the posted JSON, collects the ticket items
	 * whose id matches, and marks them all synced in one DAO call. Blank text marks nothing. Each
	 * line is compared with every item, so the work grows with lines times items.
	 */
	private void updateYellowDogTicketSyncStatus(String jsonString) {
		if(StringUtils.isNotBlank(jsonString)) {
			List<TicketItem> newYDticketItems = new ArrayList<>();
			JSONArray mainArray = new JSONArray(jsonString);
			for (int i = 0; i < mainArray.length(); i++) {
				JSONObject transactionObject = mainArray.getJSONObject(i);
				JSONArray jsonLinesArray = transactionObject.getJSONArray("lines");
				for (int j = 0; j < jsonLinesArray.length(); j++) {
					JSONObject lineObject = jsonLinesArray.getJSONObject(j);
					String ticketItemId = lineObject.getString("thirdPartyLineId");
					for (TicketItem ticketItem : ticketItems) {
						if (ticketItem.getId().equals(ticketItemId)) {
							newYDticketItems.add(ticketItem);
						}
					}
				}
			}
			TicketItemDAO.getInstance().updateYellowDogSyncItem(newYDticketItems, Boolean.TRUE);
		}
	}

	/**
	 * Ticket discount names are joined with ", ", then the item's discount names follow after a
	 * further ", " when the first part is not blank. Ticket discounts X and Y with item discount Z
	 * give "X, Y, Z"; no discounts give the empty string.
	 */
	private String createDiscountName(TicketItem ticketItem, Ticket ticketToEdit) {
		String discountName = "";
		List<TicketDiscount> ticketDiscounts = ticketToEdit.getDiscounts();
		if (ticketDiscounts != null && !ticketDiscounts.isEmpty()) {
			for (Iterator<TicketDiscount> iterator = ticketDiscounts.iterator(); iterator.hasNext();) {
				TicketDiscount ticketDiscount = iterator.next();
				discountName = discountName + ticketDiscount.getName();
				if (iterator.hasNext()) {
					discountName = discountName + ", ";
				}
			}
		}
		List<TicketItemDiscount> itemDiscounts = ticketItem.getDiscounts();
		if (itemDiscounts != null && !itemDiscounts.isEmpty()) {
			if(StringUtils.isNotBlank(discountName)) {
				discountName = discountName + ", ";
			}
			for (Iterator<TicketItemDiscount> iterator = itemDiscounts.iterator(); iterator.hasNext();) {
				TicketItemDiscount ticketItemDiscount = iterator.next();
				discountName = discountName + ticketItemDiscount.getName();
				if (iterator.hasNext()) {
					discountName = discountName + ", ";
				}
			}
		}
		return discountName;
	}

	/**
	 * Shows the JSON for editing and returns the edited text. On cancel the view is marked
	 * canceled and SyncCanceledException is thrown, which doUploadItems swallows, so nothing is
	 * posted or marked.
	 */
	private String doCustomizeJsonString(String jsonString) {
		SFJsonInfoDisplayDialog dialog = new SFJsonInfoDisplayDialog(jsonString);
		dialog.open();
		if (dialog.isCanceled()) {
			syncView.setCanceled(true);
			throw new SyncCanceledException(Messages.getString("YellowDogSyncable.0")); //$NON-NLS-1$
		}
		return dialog.getUpdateJsonString();
	}

	private boolean isSyncable(TicketItem ticketItem) {
		if (!StringUtils.isEmpty(ticketItem.getMenuItemId())) {

			if (!ticketItem.isCloudSynced()) {
				return true;
			}

		}
		return false;
	}
}
