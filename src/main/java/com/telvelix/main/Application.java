/*
 * Starts the program and holds its shared state: one lazily created Application with the POS
 * frame, the back-office window and the signed-in user. main builds an H2 url from a file in the
 * data folder and runs initializeSystem on the main thread. It then queues showPosWindow on the
 * Swing event thread. As a result, the database, data provider and current user are already set
 * when any view is built. Until showPosWindow has run, getPosWindow returns null.
 */
package com.telvelix.main;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.config.AppConfig;
import com.telvelix.customer.clubmember.ClubMemberSelectionView;
import com.telvelix.model.Store;
import com.telvelix.model.User;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.util.IxbedexCacheManager;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.views.order.OrderView;
import com.telvelix.ui.views.order.RootView;
import com.telvelix.versioning.VersionInfo;

/**
 * The program's start: opens the database, signs in the default user and shows the POS window.
 */
public class Application {
	/**
	 * Created by the first getInstance call without locking; main makes that call on the main
	 * thread before any Swing work is queued.
	 */
	private static Application instance;
	private JFrame posWindow;
	private BackOfficeWindow backOfficeWindow;
	private User currentUser;

	public static Application getInstance() {
		if (instance == null) {
			instance = new Application();
		}
		return instance;
	}

	/**
	 * Null until showPosWindow has built the frame.
	 */
	public static JFrame getPosWindow() {
		return getInstance().posWindow;
	}

	/**
	 * Null until initializeSystem has set it from createDefaultRows.
	 */
	public static User getCurrentUser() {
		return getInstance().currentUser;
	}

	public Store getStore() {
		return DataProvider.get().getStore();
	}

	/**
	 * False when the config has no developmentMode entry.
	 */
	public boolean isDevelopmentMode() {
		return AppConfig.getBoolean("developmentMode", false);
	}

	/**
	 * Built on first use and then reused, so every press of BACK OFFICE shows the same window.
	 */
	public BackOfficeWindow getBackOfficeWindow() {
		if (backOfficeWindow == null) {
			backOfficeWindow = new BackOfficeWindow();
		}
		return backOfficeWindow;
	}

	/**
	 * Opens the database at the given JDBC url, makes IxbedexCacheManager the data provider,
	 * creates the default rows when missing and signs in the default user.
	 */
	public void initializeSystem(String jdbcUrl) {
		// Order matters: the database opens first, the provider is set next, and the
		// DataProvider.get() call below returns the provider set here.
		GenericDAO.initialize(jdbcUrl);
		DataProvider.set(new IxbedexCacheManager());
		currentUser = StoreDAO.getInstance().createDefaultRows();
		DataProvider.get().initialize();
	}

	public void showPosWindow() {
		// The window title is the app name and version separated by a space.
		posWindow = new JFrame(VersionInfo.getAppName() + " " + VersionInfo.getVersion());
		JPanel bar = new JPanel();
		PosButton btnOrder = new PosButton("ORDER");
		btnOrder.addActionListener(e -> RootView.getInstance().showView(OrderView.VIEW_NAME));
		PosButton btnMembers = new PosButton("MEMBERS");
		btnMembers.addActionListener(e -> RootView.getInstance().showView(ClubMemberSelectionView.VIEW_NAME));
		PosButton btnBackOffice = new PosButton("BACK OFFICE");
		btnBackOffice.addActionListener(e -> {
			getBackOfficeWindow().setExtendedState(JFrame.MAXIMIZED_BOTH);
			getBackOfficeWindow().setVisible(true);
		});
		bar.add(btnOrder);
		bar.add(btnMembers);
		bar.add(btnBackOffice);
		posWindow.add(bar, BorderLayout.NORTH);
		// Both views are registered before the root view goes into the frame; the bar's buttons
		// switch between them by VIEW_NAME.
		RootView.getInstance().addView(OrderView.getInstance());
		RootView.getInstance().addView(ClubMemberSelectionView.getInstance());
		posWindow.add(RootView.getInstance(), BorderLayout.CENTER);
		// 1024 by 768 is the size the frame uses when it is restored from maximized.
		posWindow.setSize(1024, 768);
		posWindow.setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Closing the POS window ends the whole program.
		posWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		posWindow.setVisible(true);
	}

	public static void main(String[] args) {
		// The database is a file named acmepos in the configured data folder, used through an
		// absolute path.
		File database = new File(AppConfig.getDataFolder(), "acmepos");
		getInstance().initializeSystem("jdbc:h2:" + database.getAbsolutePath());
		// invokeLater runs window creation on the event dispatch thread after initializeSystem has
		// returned.
		SwingUtilities.invokeLater(() -> getInstance().showPosWindow());
	}
}
