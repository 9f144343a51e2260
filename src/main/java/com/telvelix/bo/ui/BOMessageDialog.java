package com.telvelix.bo.ui;

import java.awt.Component;

import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

/**
 * Error boxes of the back office; without a parent they open over the back office window.
 */
public class BOMessageDialog {

	/**
	 * Same as the three-argument form, with POSUtil's back office window as parent.
	 */
	public static void showError(String message, Throwable cause) {
		showError(POSUtil.getBackOfficeWindow(), message, cause);
	}

	public static void showError(Component parent, String message, Throwable cause) {
		POSMessageDialog.showError(parent, message, cause);
	}
}
