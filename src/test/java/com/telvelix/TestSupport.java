package com.telvelix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.telvelix.main.Application;

/**
 * Starts the program once per test run on an in-memory database, and answers its dialogs.
 */
public class TestSupport {
	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			Application.getInstance().initializeSystem("jdbc:h2:mem:acmepos;DB_CLOSE_DELAY=-1");
			started = true;
		}
	}

	/**
	 * Runs the action on the event thread and closes the first message dialog it shows, answering
	 * it with the given option value; returns the dialog's message.
	 */
	public static String runAndAnswer(Runnable action, Object answer) throws Exception {
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window instanceof JDialog && window.isShowing() ? findPane(window) : null;
				if (pane != null) {
					String message = String.valueOf(pane.getMessage());
					SwingUtilities.invokeAndWait(() -> pane.setValue(answer));
					return message;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog was shown");
	}

	private static JOptionPane findPane(Component component) {
		if (component instanceof JOptionPane)
			return (JOptionPane) component;
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JOptionPane pane = findPane(child);
				if (pane != null)
					return pane;
			}
		}
		return null;
	}
}
