/*
 * Wraps JOptionPane boxes titled with the application name. Each overload without a parent passes
 * POSUtil.getFocusedWindow(), so the box opens over the window in focus. Every call blocks until
 * the user closes the box.
 */
package com.telvelix.ui.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.telvelix.POSConstants;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;

/**
 * Message, error and question boxes. Without a parent they open over the focused window.
 */
public class POSMessageDialog {
	private static final Log logger = LogFactory.getLog(POSMessageDialog.class);

	public static void showMessage(String message) {
		showMessage(POSUtil.getFocusedWindow(), message);
	}

	public static void showMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, VersionInfo.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showError(String message) {
		showError(POSUtil.getFocusedWindow(), message);
	}

	public static void showError(Component parent, String message) {
		// A null message falls back to POSConstants.ERROR_MESSAGE, so the box never opens empty.
		JOptionPane.showMessageDialog(parent, message == null ? POSConstants.ERROR_MESSAGE : message, VersionInfo.getAppName(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Logs the cause and shows the message.
	 */
	public static void showError(Component parent, String message, Throwable cause) {
		// Logged before the box opens, because the box blocks until it is dismissed.
		logger.error(message, cause);
		showError(parent, message);
	}

	public static int showYesNoQuestionDialog(String message, String title) {
		return showYesNoQuestionDialog(POSUtil.getFocusedWindow(), message, title);
	}

	public static int showYesNoQuestionDialog(Component parent, String message, String title) {
		// Returns JOptionPane.YES_OPTION or NO_OPTION, or CLOSED_OPTION when the box is closed
		// without a choice.
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Shows the message with PRINT and OK buttons; true when PRINT is chosen.
	 */
	public static boolean showMessageAndPromtToPrint(Component parent, String message) {
		Object[] options = { "PRINT", "OK" };
		// PRINT is option 0 and OK, the default button, is option 1; closing the box returns
		// CLOSED_OPTION (-1), which also counts as false.
		return JOptionPane.showOptionDialog(parent, message, VersionInfo.getAppName(), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[1]) == 0;
	}
}
