/*
 * Read-only modal dialog that shows four preference categories of a member, each as a tab holding
 * a word-wrapped, non-editable text area filled from one member property. The constructor builds
 * the tabbed pane layout and the close button first and then adds the tabs, so initComponents must
 * run before initData. The nested PreferencePanel is a separate list view over a set of strings.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.Customer;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class MemberPreferenceDialog extends POSDialog {

	private HashMap<String, Set<String>> preferenceMap;

	private JTabbedPane jtpPreference = new JTabbedPane();

	private Customer member;

	public MemberPreferenceDialog(Customer member) {
		super(POSUtil.getFocusedWindow(), Dialog.ModalityType.APPLICATION_MODAL);
		this.member = member;
		setTitle(Messages.getString("MemberPreferenceDialog.0")); //$NON-NLS-1$
		initComponents();
		initData();
	}

	private void initData() {
		
		// Each entry pairs a member property name with its tab title
		String[][] prefCategories = { { "allergy",Messages.getString("MemberPreferenceDialog.1") }, { "foodPref",Messages.getString("MemberPreferenceDialog.2") }, { "drinkPref",Messages.getString("MemberPreferenceDialog.3") }, { "specialPref",Messages.getString("MemberPreferenceDialog.4") } };
		// Tabs are added in array order, so allergy is always the first tab and special
		// preferences the last.
		for (String[] category : prefCategories) {
			// A null property leaves the text area empty, because JTextArea sets no text when it
			// is given null.
			String property = member.getProperty(category[0]);
			JTextArea textArea = new JTextArea(property);
			textArea.setEditable(false);
			textArea.setWrapStyleWord(true);

			jtpPreference.add(category[1], new PosScrollPane(textArea));
		}
	}

	/**
	 * List panel over a set of preference strings. initGui must run before initData, because
	 * initData adds to the model that initGui creates, and calling them the other way round would
	 * throw NullPointerException.
	 */
	public class PreferencePanel extends JPanel {
		private Set<String> preferances;
		private DefaultListModel<String> model;

		public PreferencePanel(Set<String> preferences) {
			this.preferances = preferences;
			initGui();
			initData();
		}

		private void initData() {
			// Entries appear in the set's iteration order; a null set throws NullPointerException
			// here.
			for (String pre : preferances) {
				model.addElement(pre);
			}
		}

		private void initGui() {
			this.setLayout(new BorderLayout());
			JList<String> list = new JList<>();
			list.setFixedCellHeight(40);
			model = new DefaultListModel<>();
			list.setModel(model);

			add(new PosScrollPane(list));
		}
	}

	private class PreferenceTab extends JPanel {

	}

	protected void initComponents() {

		setLayout(new BorderLayout(5, 5));
		JPanel centerPanel = new JPanel(new MigLayout("fill"));
		centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		centerPanel.add(jtpPreference, "grow");
		add(centerPanel, BorderLayout.CENTER);
		//close button

		PosButton btnClose = new PosButton(POSConstants.CLOSE);
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Closing is always reported as canceled, since the dialog has nothing to confirm.
				setCanceled(true);
				dispose();
			}
		});
		JPanel footerPanel = new JPanel(new MigLayout("center"));
		footerPanel.add(btnClose, "grow");
		add(footerPanel, BorderLayout.SOUTH);

	}

}
