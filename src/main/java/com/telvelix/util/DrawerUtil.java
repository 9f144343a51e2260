package com.telvelix.util;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

import com.telvelix.PosLog;

public class DrawerUtil {
	// ESC p 0 t1 t2: pulse drawer pin 2
	private static final byte[] DRAWER_KICK = { 27, 112, 0, 25, (byte) 250 };

	/**
	 * Opens the cash drawer through the default receipt printer; without a printer it only logs.
	 */
	public static void kickDrawer() {
		PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
		if (printService == null) {
			PosLog.info(DrawerUtil.class, "No receipt printer found, cash drawer not opened"); //$NON-NLS-1$
			return;
		}
		try {
			// The kick bytes go to the printer raw. AUTOSENSE lets the print service take them as
			// they are.
			printService.createPrintJob().print(new SimpleDoc(DRAWER_KICK, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
		} catch (PrintException e) {
			// A failed kick is only logged, so the sale goes on.
			PosLog.error(DrawerUtil.class, "Could not open the cash drawer", e); //$NON-NLS-1$
		}
	}
}
