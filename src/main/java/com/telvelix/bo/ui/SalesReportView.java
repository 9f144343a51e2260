/*
 * Collects a date range and four report options; on Show it builds a SalesReportService from them
 * and puts its JasperPrint into a viewer in the panel's centre, replacing the previous viewer.
 */
package com.telvelix.bo.ui;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.time.DateUtils;
import org.jdesktop.swingx.JXDatePicker;

import com.telvelix.POSConstants;
import com.telvelix.report.service.SalesReportService;

import net.sf.jasperreports.swing.JRViewer;

/**
 * The back office's sales report: a date range and the report's options, then the report in
 * JasperReports' viewer.
 */
public class SalesReportView extends JPanel {
	/**
	 * Both pickers start at today, so pressing Show without changes reports today alone.
	 */
	private final JXDatePicker fromDatePicker = new JXDatePicker(new Date());
	private final JXDatePicker toDatePicker = new JXDatePicker(new Date());
	private final JCheckBox chkInventory = new JCheckBox("Inventory items", true);
	private final JCheckBox chkShowInGroups = new JCheckBox("Show in groups");
	private final JCheckBox chkConsolidate = new JCheckBox("Consolidate");
	private final JCheckBox chkFreeItems = new JCheckBox("Include free items");
	private JRViewer viewer;

	public SalesReportView() {
		super(new BorderLayout());
		JPanel options = new JPanel();
		options.add(new JLabel("From"));
		options.add(fromDatePicker);
		options.add(new JLabel("To"));
		options.add(toDatePicker);
		options.add(chkInventory);
		options.add(chkShowInGroups);
		options.add(chkConsolidate);
		options.add(chkFreeItems);
		JButton btnShow = new JButton("Show");
		btnShow.addActionListener(e -> showReport());
		options.add(btnShow);
		add(options, BorderLayout.NORTH);
	}

	private void showReport() {
		Date fromDate = DateUtils.truncate(fromDatePicker.getDate(), Calendar.DATE);
		// The whole last day counts.
		Date toDate = new Date(DateUtils.addDays(DateUtils.truncate(toDatePicker.getDate(), Calendar.DATE), 1).getTime() - 1);
		try {
			// The four nulls go to constructor parameters this view does not set.
			SalesReportService service = new SalesReportService(fromDate, toDate, null, null, null, null, chkInventory.isSelected(),
					chkShowInGroups.isSelected(), chkConsolidate.isSelected(), chkFreeItems.isSelected());
			// Removing the old viewer first keeps a single viewer in the centre; revalidate then
			// lays out the new one.
			if (viewer != null)
				remove(viewer);
			viewer = new JRViewer(service.createJasperPrint());
			add(viewer, BorderLayout.CENTER);
			revalidate();
		} catch (Exception e) {
			BOMessageDialog.showError(this, POSConstants.ERROR_MESSAGE, e);
		}
	}
}
