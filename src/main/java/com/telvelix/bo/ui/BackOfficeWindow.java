package com.telvelix.bo.ui;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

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
		setSize(1024, 700);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	public void addMenuItem(String menuName, String itemName, ActionListener listener) {
		JMenuBar menuBar = getJMenuBar();
		JMenu menu = null;
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			if (menuBar.getMenu(i).getText().equals(menuName)) {
				menu = menuBar.getMenu(i);
			}
		}
		if (menu == null) {
			menu = menuBar.add(new JMenu(menuName));
		}
		JMenuItem item = new JMenuItem(itemName);
		item.addActionListener(listener);
		menu.add(item);
	}

	/**
	 * Shows the panel in its tab, adding the tab the first time.
	 */
	public void showTab(String title, Component panel) {
		int index = tabbedPane.indexOfTab(title);
		if (index < 0) {
			tabbedPane.addTab(title, panel);
			index = tabbedPane.getTabCount() - 1;
		}
		tabbedPane.setSelectedIndex(index);
	}
}
