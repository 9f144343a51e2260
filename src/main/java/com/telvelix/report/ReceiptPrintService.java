/*
 * Builds a refund receipt as text from the store name, the ticket id and the refund transaction,
 * then hands it to print. print logs instead of throwing when there is no default printer or when
 * the job fails, so callers never see a print error. hasNoReceiptPrinters looks at every installed
 * print service, not just the default one.
 */
package com.telvelix.report;

import com.telvelix.PosLog;
import com.telvelix.model.RefundTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.NumberUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Prints plain text receipts on the receipt printer (the default printer) found through
 * javax.print.
 */
public class ReceiptPrintService {

	public static boolean hasNoReceiptPrinters() {
		// A null flavor and null attributes ask for all print services, so any installed printer
		// makes this false, even when there is no default.
		return PrintServiceLookup.lookupPrintServices(null, null).length == 0;
	}

	public static void printRefundTicket(Ticket ticket, RefundTransaction transaction) {
		String symbol = CurrencyUtil.getCurrencySymbol();
		StringBuilder text = new StringBuilder();
		// Needs a store: getStore().getName() is called with no null check.
		text.append(DataProvider.get().getStore().getName()).append("\n\nREFUND\n"); //$NON-NLS-1$
		text.append("Ticket: ").append(ticket.getId()).append('\n'); //$NON-NLS-1$
		// 24-hour time without seconds.
		text.append("Date: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(transaction.getTransactionTime())).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		text.append("Refunded by: ").append(transaction.getPaymentType()).append('\n'); //$NON-NLS-1$
		text.append("Tax: ").append(symbol).append(NumberUtil.formatAmount(transaction.getTaxAmount())).append('\n'); //$NON-NLS-1$
		text.append("Amount: ").append(symbol).append(NumberUtil.formatAmount(transaction.getAmount())).append("\n\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		print(text.toString());
	}

	private static void print(String text) {
		PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
		if (printService == null) {
			PosLog.info(ReceiptPrintService.class, "No receipt printer found, receipt not printed"); //$NON-NLS-1$
			return;
		}
		try {
			// Encoding as US_ASCII turns each non-ASCII character, such as some currency symbols,
			// into '?'. AUTOSENSE leaves the service to detect the data format.
			printService.createPrintJob().print(new SimpleDoc(text.getBytes(StandardCharsets.US_ASCII), DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
		} catch (PrintException e) {
			PosLog.error(ReceiptPrintService.class, "Could not print the receipt", e); //$NON-NLS-1$
		}
	}
}
