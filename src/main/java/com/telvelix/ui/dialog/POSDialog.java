package com.telvelix.ui.dialog;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JDialog;

import com.telvelix.swing.PosUIManager;
import com.telvelix.util.POSUtil;

/**
 * Base dialog of the POS. It counts as canceled until a subclass calls setCanceled(false), so
 * closing the window cancels. The constructors build nothing: a subclass builds its content in
 * its own constructor, or in initUI(), which it calls itself.
 */
public class POSDialog extends JDialog {
	private boolean canceled = true;

	public POSDialog() {
		this(POSUtil.getFocusedWindow(), true);
	}

	public POSDialog(Window owner, boolean modal) {
		// A modal dialog is APPLICATION_MODAL: it blocks every window of the application, not only
		// its owner.
		this(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
	}

	public POSDialog(Window owner, String title, boolean modal) {
		this(owner, modal);
		setTitle(title);
	}

	public POSDialog(Window owner, ModalityType modalityType) {
		super(owner, modalityType);
		// Closing by the window frame only disposes, so canceled stays true.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	protected void initUI() {
	}

	/**
	 * Shows the dialog centred on its owner, packed when no size was set; a modal dialog returns
	 * when it is closed.
	 */
	public void open() {
		// A zero width or height means no size was ever set. openWithScale sets one first, so it
		// is not packed.
		if (getWidth() == 0 || getHeight() == 0) {
			pack();
		}
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void openFullScreen() {
		// The maximum window bounds leave out taskbars. The dialog is neither packed nor centred.
		setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		setVisible(true);
	}

	public void openWithScale(int width, int height) {
		// Sizing first makes open() skip pack() and keep this size.
		setSize(PosUIManager.getSize(width, height));
		open();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
