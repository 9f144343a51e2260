/*
 * A progress dialog that runs a SalesForceSyncable on a background thread and serves as its
 * SyncView. Showing the dialog starts the thread before calling super.setVisible, so the sync runs
 * while the dialog is up. The syncable reports progress through setProgressMaximum,
 * setProgressValue and setSyncMessage, and calls checkCancelStatus between items. Closing the
 * window only raises the canceled flag, and the next checkCancelStatus asks whether to stop. On
 * success the Done button appears; on cancel or error the dialog disposes itself with the canceled
 * flag set.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

public class SyncDialog extends POSDialog implements SyncView {
	private JProgressBar progressBar;
	private PosButton btnDone;
	private PosButton btnCancel;
	private TitlePanel titlePanel;
	private SalesForceSyncable salesForceSyncable;
	private JLabel lblTotalItemInfo;
	private String dialogTtitle;

	public SyncDialog(SalesForceSyncable salesForceSyncable) {
		this(salesForceSyncable, Messages.getString("SyncDialog.0")); //$NON-NLS-1$
	}

	public SyncDialog(SalesForceSyncable salesForceSyncable, String title) {
		super(POSUtil.getFocusedWindow(), title, true);

		dialogTtitle = title;
		this.salesForceSyncable = salesForceSyncable;
		// Closing the window does not dispose the dialog. The listener below only marks it
		// canceled, and the running sync notices this through checkCancelStatus.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				setCanceled(true);
			}
		});
		setResizable(false);
		setPreferredSize(PosUIManager.getSize(500, 180));
		initComponents();
	}

	private void initComponents() {
		setLayout(new MigLayout("fill, ins 10 10 0 10")); //$NON-NLS-1$
		titlePanel = new TitlePanel();
		titlePanel.setTitle(dialogTtitle);
		add(titlePanel, "grow, wrap"); //$NON-NLS-1$

		lblTotalItemInfo = new JLabel();
		add(lblTotalItemInfo, "grow, wrap"); //$NON-NLS-1$

		progressBar = new JProgressBar();
		progressBar.setBounds(40, 40, 160, 50);
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		add(progressBar, "grow,wrap"); //$NON-NLS-1$

		btnDone = new PosButton(Messages.getString("SyncDialog.6")); //$NON-NLS-1$
		btnDone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCanceled(false);
				dispose();
			}
		});
		// Hidden until doSync returns normally. Clicking it disposes the dialog with the canceled
		// flag cleared.
		btnDone.setVisible(false);
		btnCancel = new PosButton(Messages.getString("SyncDialog.7")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCanceled(true);
			}
		});
		btnCancel.setVisible(false);

		JPanel bottomPanel = new JPanel(new MigLayout("hidemode 3,center")); //$NON-NLS-1$
		bottomPanel.add(btnDone);
		add(bottomPanel, "grow"); //$NON-NLS-1$

	}

	@Override
	public void setProgressMaximum(int max) {
		progressBar.setMaximum(max);
	}

	/**
	 * When a cancel was requested, Yes throws SyncCanceledException out of the syncable's loop. No
	 * clears the flag so the sync continues, and the question is not asked again until the next
	 * close request.
	 */
	public void checkCancelStatus() {
		if (isCanceled()) {
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("SyncDialog.2"), Messages.getString("SyncDialog.11")); //$NON-NLS-1$ //$NON-NLS-2$
			if (option == JOptionPane.YES_OPTION) {
				throw new SyncCanceledException();
			}
			setCanceled(false);
		}
	}

	@Override
	public void setProgressValue(int value) {
		progressBar.setValue(value);

	}


	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The sync thread is started before the dialog is shown, so progress updates can begin
			// as soon as the window appears.
			startSyncing();
		}
		super.setVisible(visible);
	}

	private void startSyncing() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// Clears any canceled flag left from an earlier run before the sync begins.
					setCanceled(false);
					salesForceSyncable.doSync();
					btnCancel.setVisible(false);
					btnDone.setVisible(true);
				} catch (SyncCanceledException e) {
					setCanceled(true);
					dispose();
				} catch (PosException e) {
					POSMessageDialog.showError(SyncDialog.this, e.getMessage());
					setCanceled(true);
					dispose();
				} catch (Exception e) {
					POSMessageDialog.showError(SyncDialog.this, e.getMessage(), e);
					setCanceled(true);
					dispose();
				}

			}
		});
		thread.start();
	}

	@Override
	public void setSyncMessage(String message) {
		lblTotalItemInfo.setText(message);
	}

	
}
