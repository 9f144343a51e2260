package com.telvelix.ui.views.order;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * Card view of the POS window: shows one registered view at a time by its name.
 */
public class RootView extends JPanel {
	private static RootView instance;
	private final CardLayout cardLayout = new CardLayout();

	private RootView() {
		setLayout(cardLayout);
	}

	public static RootView getInstance() {
		if (instance == null) {
			instance = new RootView();
		}
		return instance;
	}

	/**
	 * Registered under its view name; showView with that name brings it to the front, and an
	 * unknown name changes nothing.
	 */
	public void addView(ViewPanel view) {
		add(view, view.getViewName());
	}

	public void showView(String viewName) {
		cardLayout.show(this, viewName);
	}
}
