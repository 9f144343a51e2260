/*
 * Picks a report name variant and a default paper size from the current terminal's
 * "report.paper_size" property.
 */
package com.telvelix.model.ext;

import com.telvelix.model.Terminal;
import com.telvelix.model.util.DataProvider;

import org.apache.commons.lang.StringUtils;

public enum PaperSize {
	A4,
	LETTER;

	public static String getReportNameAccording2Size(String reportName) {
		Terminal currentTerminal = DataProvider.get().getCurrentTerminal();
		if (currentTerminal == null) {
			return reportName;
		}

		String paperSize = currentTerminal.getProperty("report.paper_size");
		// A4 in any letter case keeps the name. Any other value, including a missing one, appends
		// "-letter", so "sales" becomes "sales-letter".
		if (A4.name().equalsIgnoreCase(paperSize)) {
			return reportName;
		}

		return reportName + "-letter";
	}

	public static PaperSize getDefaultPaperSize() {
		try {
			Terminal currentTerminal = DataProvider.get().getCurrentTerminal();
			String paperSize = currentTerminal.getProperty("report.paper_size");
			if (StringUtils.isNotEmpty(paperSize)) {
				// valueOf is case-sensitive, so "a4" throws and falls back to LETTER. So does a
				// missing terminal.
				return PaperSize.valueOf(paperSize);
			}
			return LETTER;
		}
		catch (Exception e) {
			return LETTER;
		}
	}
}
