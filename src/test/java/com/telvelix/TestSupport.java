package com.telvelix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

import com.ixbedex.salesforce.sync.SFAuth;
import com.ixbedex.salesforce.sync.SFConstants;
import com.telvelix.main.Application;
import com.telvelix.model.Store;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.AESencrp;

import stubs.salesforce.SalesforceStandIn;

/**
 * Starts the program once per test run on an in-memory database, and answers its dialogs.
 */
public class TestSupport {
	/**
	 * Set once; start is synchronized so concurrent callers cannot initialise twice.
	 */
	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database until the JVM exits, so its data
			// outlives closed connections and every test in the run shares it.
			Application.getInstance().initializeSystem("jdbc:h2:mem:acmepos;DB_CLOSE_DELAY=-1");
			started = true;
		}
	}

	/**
	 * Starts the Salesforce stand-in on a free local port, with the given seed file or else its own,
	 * saves the store's Salesforce settings for it as the Cloud Sync tab does and signs in to it
	 * (a sign-in kept from an earlier stand-in would still reach that one). Returns the port.
	 */
	public static int startSalesforce(String... seedFile) throws Exception {
		start();
		String seed = seedFile.length > 0 ? seedFile[0] : "stubs/salesforce/seed.json";
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		SalesforceStandIn.main(new String[] { String.valueOf(port), seed });
		JSONObject org = new JSONObject(Files.readString(Path.of(seed))).getJSONObject("org");
		Store store = DataProvider.get().getStore();
		store.addProperty(SFConstants.SALESFORCE_CONFIG_ORG_NAME, org.getString("name"));
		store.addProperty(SFConstants.SALESFORCE_CONFIG_USERNAME, org.getString("username"));
		store.addProperty(SFConstants.SALESFORCE_CONFIG_LOGIN_URL, "http://localhost:" + port);
		store.addProperty(SFConstants.SALESFORCE_CONFIG_CLIENT_ID, org.getString("clientId"));
		// Password, security token and client secret are stored encrypted with AESencrp; the other
		// settings are plain.
		store.addProperty(SFConstants.SALESFORCE_CONFIG_PASSWORD, AESencrp.encrypt(org.getString("password")));
		store.addProperty(SFConstants.SALESFORCE_CONFIG_SECURITY_TOKEN, AESencrp.encrypt(org.getString("securityToken")));
		store.addProperty(SFConstants.SALESFORCE_CONFIG_CLIENT_SECRET, AESencrp.encrypt(org.getString("clientSecret")));
		StoreDAO.getInstance().saveOrUpdate(store);
		DataProvider.get().refreshStore();
		// Sign-in runs on the event thread. This thread waits up to 30 s for its result and gets a
		// TimeoutException if it takes longer.
		FutureTask<Boolean> login = new FutureTask<>(SFAuth::login);
		SwingUtilities.invokeLater(login);
		if (!login.get(30, TimeUnit.SECONDS))
			throw new IllegalStateException("The Salesforce stand-in refused the sign-in");
		return port;
	}

	/**
	 * Runs the action on the event thread and closes the first message dialog it shows, answering
	 * it with the given option value; returns the dialog's message.
	 */
	public static String runAndAnswer(Runnable action, Object answer) throws Exception {
		// Queued, not waited on: a modal dialog would block invokeAndWait, leaving no thread free
		// to answer it.
		SwingUtilities.invokeLater(action);
		// 400 polls of 50 ms give about 20 s before giving up.
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window instanceof JDialog && window.isShowing() ? findPane(window) : null;
				if (pane != null) {
					// Read before answering, as setting the value closes the dialog.
					String message = String.valueOf(pane.getMessage());
					// Set on the event thread, as Swing components expect.
					SwingUtilities.invokeAndWait(() -> pane.setValue(answer));
					return message;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog was shown");
	}

	/**
	 * Depth-first; returns the first JOptionPane found, or null.
	 */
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
