/*
 * Builds the back office frame around one tabbed pane: every menu entry except Cloud Sync creates
 * a fresh panel on each click and hands it to showTab, which swaps it in under its title.
 * Configuration gets its own inner tabs for the configuration views and one Save button for all of
 * them. HIDE_ON_CLOSE means closing only hides the frame, so its open tabs remain.
 */
package com.telvelix.bo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.ixbedex.salesforce.sync.SFResetAction;
import com.ralvelor.inventory.ui.InventoryItemExplorer;
import com.telvelix.POSConstants;
import com.telvelix.bo.ui.explorer.PromotionExplorer;
import com.telvelix.config.ui.CloudSyncConfigurationView;
import com.telvelix.config.ui.ConfigurationView;
import com.telvelix.config.ui.TerminalConfigurationView;
import com.telvelix.extension.PosGiftCardPlugin;
import com.telvelix.versioning.VersionInfo;

/**
 * The back office: a menu bar whose entries open their panels as tabs.
 */
public class BackOfficeWindow extends JFrame {
	private final JTabbedPane tabbedPane = new JTabbedPane();

	public BackOfficeWindow() {
		super(VersionInfo.getAppName() + " - Back Office");
		setJMenuBar(new JMenuBar());
		add(tabbedPane);
		addMenuItem(addMenu("Configuration"), "Configuration", e -> showTab("Configuration", createConfigurationPanel()));
		addMenuItem(addMenu("Inventory"), "Inventory", e -> showTab("Inventory", new InventoryItemExplorer()));
		addMenuItem(addMenu("Promotions"), "Promotions", e -> showTab("Promotions", new PromotionExplorer()));
		addMenuItem(addMenu("Reports"), "Sales Report", e -> showTab("Sales Report", new SalesReportView()));
		// The Cloud Sync item is driven by one SFResetAction made here, so it runs that action
		// instead of opening a tab.
		addMenu("Cloud Sync").add(new JMenuItem(new SFResetAction()));
		setSize(1024, 700);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	private JMenu addMenu(String menuName) {
		return getJMenuBar().add(new JMenu(menuName));
	}

	private void addMenuItem(JMenu menu, String itemName, ActionListener listener) {
		JMenuItem item = new JMenuItem(itemName);
		item.addActionListener(listener);
		menu.add(item);
	}

	/**
	 * The configuration views as tabs, with a SAVE button that saves each of them.
	 */
	private JPanel createConfigurationPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JTabbedPane configurationTabs = new JTabbedPane();
		List<ConfigurationView> views = new ArrayList<>();
		// Views are built and initialized in order; if one throws, the error is shown and the rest
		// are skipped, and a view whose initialize failed stays in the save list without a tab.
		try {
			views.add(new CloudSyncConfigurationView());
			views.add(new PosGiftCardPlugin().getConfigurationPane());
			views.add(new TerminalConfigurationView());
			for (ConfigurationView view : views) {
				if (!view.isInitialized())
					view.initialize();
				configurationTabs.addTab(view.getName(), view);
			}
		} catch (Exception e) {
			BOMessageDialog.showError(this, POSConstants.ERROR_MESSAGE, e);
		}
		JButton btnSave = new JButton(POSConstants.SAVE_BUTTON_TEXT);
		btnSave.addActionListener(e -> {
			try {
				for (ConfigurationView view : views) {
					// Saving stops at the first view that returns false; views before it are
					// already saved and views after it are not.
					if (!view.save())
						return;
				}
			} catch (Exception ex) {
				BOMessageDialog.showError(this, POSConstants.ERROR_MESSAGE, ex);
			}
		});
		panel.add(configurationTabs);
		panel.add(btnSave, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Shows the panel in its tab, replacing what the tab showed before.
	 */
	private void showTab(String title, Component panel) {
		// Example: choosing Promotions twice removes the first Promotions tab, adds the new panel
		// as the last tab and selects it.
		int index = tabbedPane.indexOfTab(title);
		if (index >= 0)
			tabbedPane.removeTabAt(index);
		tabbedPane.addTab(title, panel);
		tabbedPane.setSelectedComponent(panel);
	}
}
