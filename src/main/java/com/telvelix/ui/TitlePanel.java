/*
 * Header panel with one centred label whose bold font is size 20 scaled to the screen; setTitle
 * only changes the label text.
 */
package com.telvelix.ui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import com.telvelix.swing.PosUIManager;

/**
 * Header bar showing a window's title in large bold text.
 */
public class TitlePanel extends JPanel {
	private final JLabel lblTitle = new JLabel("", SwingConstants.CENTER);

	public TitlePanel() {
		super(new BorderLayout());
		lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD, PosUIManager.getFontSize(20)));
		// The padding is 8 pixels above and below and 5 at the sides, not scaled.
		lblTitle.setBorder(new EmptyBorder(8, 5, 8, 5));
		// Added to BorderLayout's centre, so the label fills the panel and centres across the
		// whole bar.
		add(lblTitle);
	}

	public void setTitle(String title) {
		lblTitle.setText(title);
	}
}
