/*
 * Starts the application through TestSupport, shows the POS window on the Swing event thread, and
 * checks that the window is showing, a user is signed in and a store is loaded before disposing
 * the window.
 */
package com.telvelix.main;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.telvelix.TestSupport;

class ApplicationTest {

	@Test
	void startShowsPosWindowAndSignsInUser() throws Exception {
		TestSupport.start();
		SwingUtilities.invokeAndWait(Application.getInstance()::showPosWindow);
		assertTrue(Application.getPosWindow().isShowing());
		assertNotNull(Application.getCurrentUser());
		assertNotNull(Application.getInstance().getStore());
		SwingUtilities.invokeAndWait(() -> Application.getPosWindow().dispose());
	}
}
