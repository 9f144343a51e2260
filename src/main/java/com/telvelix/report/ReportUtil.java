package com.telvelix.report;

import com.telvelix.model.Terminal;
import com.telvelix.model.util.DataProvider;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

public class ReportUtil {
	/**
	 * Compiled reports by name. Only getReport touches it, and that method is synchronized.
	 */
	private static final Map<String, JasperReport> reports = new HashMap<>();

	/**
	 * The compiled design template/{name}.jrxml next to this class (compiled once per run).
	 */
	public static synchronized JasperReport getReport(String name) throws JRException {
		JasperReport report = reports.get(name);
		if (report == null) {
			// The path is relative to this class's package; "sales" reads template/sales.jrxml
			// beside ReportUtil.
			InputStream design = ReportUtil.class.getResourceAsStream("template/" + name + ".jrxml");
			// A missing design fails as a JRException, and nothing is cached for that name.
			if (design == null)
				throw new JRException("No report design " + name);
			// Compiled once; later calls with the same name return the cached report.
			reports.put(name, report = JasperCompileManager.compileReport(design));
		}
		return report;
	}

	public static void populateRestaurantProperties(Map<String, Object> map) {
		map.put("restaurantName", DataProvider.get().getStore().getName());
	}

	/**
	 * The header lines of a report over the terminals (all when none are given) from one date to
	 * another, printed at the given time (now when null).
	 */
	public static void populateReportHeaderWithTerminals(Map<String, Object> map, List<Terminal> terminals, Date fromDate, Date toDate, Date printTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String terminalNames = "All";
		if (terminals != null && !terminals.isEmpty()) {
			// Names are joined with ", ", so terminals A and B give "A, B".
			terminalNames = "";
			for (Terminal terminal : terminals)
				terminalNames += (terminalNames.isEmpty() ? "" : ", ") + terminal.getName();
		}
		map.put("fromDate", reportLabelWithBoldTag("From") + ": " + format.format(fromDate));
		map.put("toDate", reportLabelWithBoldTag("To") + ": " + format.format(toDate));
		map.put("terminalName", reportLabelWithBoldTag("Terminal") + ": " + terminalNames);
		// Every value is prefixed with a bold label, so the report fields must render styled
		// markup.
		map.put("printTime", reportLabelWithBoldTag("Printed") + ": " + format.format(printTime == null ? new Date() : printTime));
	}

	/**
	 * The label in bold for report text fields with styled markup.
	 */
	public static String reportLabelWithBoldTag(String label) {
		return "<b>" + label + "</b>";
	}
}
