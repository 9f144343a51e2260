/*
 * Provides the shared frame for the OK/CANCEL dialogs: a caption on top, a content panel that
 * subclasses fill, and the two buttons at the bottom. The canceled flag inherited from POSDialog
 * stays true unless a subclass clears it, which the subclasses here do in doOk() after their own
 * checks; CANCEL sets it true again. getContentPanel() uses a BorderLayout, so subclasses add at
 * NORTH, CENTER or SOUTH.
 */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import com.telvelix.POSConstants;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.TitlePanel;
import com.telvelix.util.POSUtil;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog with a caption on top, a content panel that subclasses fill, and OK and CANCEL buttons.
 * OK calls doOk(); CANCEL closes the dialog as canceled.
 */
public abstract class OkCancelOptionDialog extends POSDialog {
	private final TitlePanel titlePanel = new TitlePanel();
	private final JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
	private final PosButton btnOk = new PosButton("OK");

	public OkCancelOptionDialog() {
		// Opens over the focused window, untitled and modal.
		this(POSUtil.getFocusedWindow(), "");
	}

	public OkCancelOptionDialog(Window parent, String title) {
		this(parent, title, true);
	}

	public OkCancelOptionDialog(Window parent, String title, boolean modal) {
		super(parent, title, modal);
		setLayout(new BorderLayout(5, 5));
		add(titlePanel, BorderLayout.NORTH);

		// Leaves 5 pixels above and below and 10 at each side around the subclass content.
		contentPanel.setBorder(new EmptyBorder(5, 10, 5, 10));
		add(contentPanel);

		PosButton btnCancel = new PosButton(POSConstants.CANCEL.toUpperCase());
		btnOk.addActionListener(e -> doOk());
		btnCancel.addActionListener(e -> doCancel());
		// The sg column constraint and w 100! together fix both buttons at 100 pixels wide.
		JPanel buttonPanel = new JPanel(new MigLayout("center", "sg, fill"));
		buttonPanel.add(btnOk, "w 100!");
		buttonPanel.add(btnCancel, "w 100!");
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public void setCaption(String caption) {
		titlePanel.setTitle(caption);
	}

	public void setOkButtonText(String text) {
		btnOk.setText(text);
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * Subclasses decide when to accept; each one here calls setCanceled(false) and dispose() only
	 * after its checks pass.
	 */
	public abstract void doOk();

	public void doCancel() {
		setCanceled(true);
		dispose();
	}
}
