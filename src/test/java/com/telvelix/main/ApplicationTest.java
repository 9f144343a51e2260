package com.telvelix.main;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ApplicationTest {

	@Test
	void startShowsPosWindowAndSignsInUser() throws Exception {
		Application application = Application.getInstance();
		application.initializeSystem("jdbc:h2:mem:start;DB_CLOSE_DELAY=-1");
		SwingUtilities.invokeAndWait(application::showPosWindow);
		assertTrue(Application.getPosWindow().isShowing());
		assertNotNull(Application.getCurrentUser());
		assertNotNull(application.getStore());
		SwingUtilities.invokeAndWait(() -> Application.getPosWindow().dispose());
	}
}
