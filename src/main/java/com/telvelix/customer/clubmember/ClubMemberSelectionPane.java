/*
 * Provides a touch-screen panel for finding a club member, previewing their picture, name and
 * balance, and choosing one for an enclosing POSDialog or a ClubMemberSelectionListener. initUI
 * builds a search bar, a paged member table backed by tableModel, a side panel and footer buttons.
 * Every search path first sets or moves the model's current row index and then calls
 * doSearchMember, which queries through the shared tableModel and refreshes the paging label and
 * buttons. Each action on a member first passes checkSelectedMember. Selecting stores the member
 * through setCustomer, informs the listener and closes the dialog as not canceled.
 */
package com.telvelix.customer.clubmember;

import com.telvelix.IconFactory;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.actions.MemberPreferenceAction;
import com.telvelix.customer.CustomerSelector;
import com.telvelix.main.Application;
import com.telvelix.model.Customer;
import com.telvelix.model.ImageResource;
import com.telvelix.model.MemberType;
import com.telvelix.model.Store;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.IxbedexCustomerDAO;
import com.telvelix.model.dao.ImageResourceDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.BeanTableModel;
import com.telvelix.swing.ColoredCircleRenderer;
import com.telvelix.swing.ComboBoxModel;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosSmallButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.QwertyKeyPad;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.forms.QuickCustomerForm;
import com.telvelix.ui.views.IView;
import com.telvelix.ui.views.order.actions.DataChangeListener;
import com.telvelix.util.CurrencyUtil;
import com.telvelix.util.NumberUtil;
import com.telvelix.util.POSUtil;
import com.ixbedex.salesforce.sync.MemberSyncable;
import com.ixbedex.salesforce.sync.SFConnectionException;
import com.ixbedex.salesforce.sync.SFException;
import com.ixbedex.salesforce.sync.SFUtil;
import com.ixbedex.salesforce.sync.SyncDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * As an IView it is registered under MEMBER_SELECTION_VIEW. As a CustomerSelector it exposes the
 * chosen member through getSelectedCustomer.
 */
public class ClubMemberSelectionPane extends CustomerSelector implements IView {

	public static final String MEMBER_SELECTION_VIEW = "MEMBER_SELECTION_VIEW";// $NON-NLS-1$

	private MemberTable memberTable;
	private POSTextField tfSearch;
	private PosButton btnHistory;
	private PosButton btnPrefferences;
	private PosButton btnHouseHoldMembers;
	private PosButton btnCancel;

	private JLabel lblPicture;
	private JLabel memberInfo;
	private JLabel lblMinimubBalance;

	private QwertyKeyPad qwertyKeyPad;

	/**
	 * May be null; every call on it is guarded, so the pane also works with no listener.
	 */
	private ClubMemberSelectionListener clubMemberSelectionListener;
	private TitlePanel titlePanel;
	private PosButton btnCreateNewCustomer;

	/**
	 * Holds the rows on screen and the paging position (current row index, next and previous
	 * indexes, total rows) that the Next, Previous and search handlers read and move.
	 */
	private BeanTableModel<Customer> tableModel;

	private PosButton btnNext;
	private PosButton btnPrevious;
	private JLabel lblNumberOfItem;
	/**
	 * Record-type filter; its first entry is a plain label rather than a MemberType, and
	 * doSearchMember treats that entry as no filter.
	 */
	private JComboBox cbRectype;

	public ClubMemberSelectionPane(ClubMemberSelectionListener clubMemberSelectionListener) {
		this.clubMemberSelectionListener = clubMemberSelectionListener;

		// initUI must run before updateView, because updateView and doSearchMember use
		// btnCreateNewCustomer, tfSearch, cbRectype and the paging buttons, which would still be
		// null.
		initUI();

		updateView(true);
	}

	public void initUI() {

		setLayout(new BorderLayout(5, 5));
		setBorder(new EmptyBorder(0, 0, 10, 10));

		titlePanel = new TitlePanel();
		titlePanel.setTitle(Messages.getString("ClubMemberSelectionPane.1"));

		JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
		contentPanel.setBorder(new EmptyBorder(10, 10, 0, 0));

		// The column order set below is relied on elsewhere: column 2 gets the coloured-circle
		// renderer, and getColumnWidth lists widths by the same positions.
		tableModel = new BeanTableModel<Customer>(Customer.class, 50);
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.2"), Customer.PROP_MEMBER_TYPE_NAME);
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.3"), Customer.PROP_MEMBER_ID);
		tableModel.addColumn("", "colorPrefs");
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.4"), "memberShipTypeName");
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.5"), Customer.PROP_FIRST_NAME);
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.6"), Customer.PROP_LAST_NAME);
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.7"), Customer.PROP_EMAIL);
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.8"), Customer.PROP_TAX_EXEMPT);
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.9"), Customer.PROP_ACTIVE);
		tableModel.addColumn(Messages.getString("ClubMemberSelectionPane.10"), Customer.PROP_RESTRICTED_FROM_P_O_S);

		memberTable = new MemberTable();

		lblPicture = new JLabel("");

		memberInfo = new JLabel("");
		memberInfo.setFont(memberInfo.getFont().deriveFont(14.0f));

		lblMinimubBalance = new JLabel("");
		lblMinimubBalance.setFont(lblMinimubBalance.getFont().deriveFont(14.0f));

		btnHouseHoldMembers = new PosButton(Messages.getString("ClubMemberSelectionPane.11"));
		btnPrefferences = new PosButton(Messages.getString("ClubMemberSelectionPane.12"));
		btnHistory = new PosButton(Messages.getString("ClubMemberSelectionPane.13"));

		JPanel searchPanel = new JPanel(new MigLayout("ins 0, fill", "[][][grow][][]"));

		Dimension searchButtonSize = PosUIManager.getSize(100, 45);

		tfSearch = new POSTextField(16);
		tfSearch.setFocusCycleRoot(true);
		tfSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		tfSearch.addActionListener(e -> {
			// Pressing Enter or the search button always restarts from the first page, so a new
			// query never opens partway through the old results.
			tableModel.setCurrentRowIndex(0);
			doSearchMember();
		});
		tfSearch.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// search as the user types, once more than two characters are entered
				String searchText = tfSearch.getText();
				if (StringUtils.isNotEmpty(searchText) && searchText.length() > 2) {
					tableModel.setCurrentRowIndex(0);
					doSearchMember();
				}

			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter is handled here as well as by the action listener above.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					tableModel.setCurrentRowIndex(0);
					doSearchMember();
				}
			}
		});

		PosSmallButton btnSearch = new PosSmallButton(Messages.getString("CustomerSelectionDialog.15")); //$NON-NLS-1$
		btnSearch.setFocusable(false);
		btnSearch.addActionListener(e -> {
			tableModel.setCurrentRowIndex(0);
			doSearchMember();
		});

		PosButton btnKeyboard = new PosButton(IconFactory.getIcon("/images/", "keyboard.png"));
		// Toggles the on-screen keyboard; doSearchMember collapses it again after each search.
		btnKeyboard.addActionListener(e -> qwertyKeyPad.setCollapsed(!qwertyKeyPad.isCollapsed()));

		cbRectype = new JComboBox();
		cbRectype.setFocusable(false);
		ComboBoxModel comboBoxModel = new ComboBoxModel();
		comboBoxModel.addElement(Messages.getString("ClubMemberSelectionPane.14"));
		comboBoxModel.addElement(MemberType.MEMBER);
		comboBoxModel.addElement(MemberType.GUEST);
		comboBoxModel.addElement(MemberType.RECIPROCAL_CLUB);
		comboBoxModel.addElement(MemberType.EMPLOYEE);
		comboBoxModel.addElement(MemberType.NON_MEMBER);
		cbRectype.setModel(comboBoxModel);
		((JLabel) cbRectype.getRenderer()).setHorizontalAlignment(JLabel.CENTER);

		btnKeyboard.setPreferredSize(searchButtonSize);
		btnSearch.setPreferredSize(searchButtonSize);

		searchPanel.add(new JLabel(Messages.getString("ClubMemberSelectionPane.15")), "");
		searchPanel.add(cbRectype, "grow");
		searchPanel.add(tfSearch, "grow");
		searchPanel.add(btnKeyboard, "growy");
		searchPanel.add(btnSearch, "growy");

		JPanel centerPanel = new JPanel(new BorderLayout(5, 5));

		memberTable.setModel(tableModel);
		memberTable.setFocusable(false);
		memberTable.setRowHeight(50);
		memberTable.getTableHeader().setPreferredSize(new Dimension(0, 30));
		memberTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Index 2 is the unlabeled colorPrefs column, drawn as a coloured circle instead of text.
		memberTable.getColumn(2).setCellRenderer(new ColoredCircleRenderer());
		memberTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent me) {
				// A double click selects the member and closes the dialog; any other click only
				// refreshes the picture and info panel for the row under the selection.
				if (me.getClickCount() == 2) {
					doSelectMember();
				}else {
					memberSelected();
				}
			}

		});

		JPanel midPane = new JPanel(new BorderLayout(5, 5));
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, 50));
		scrollPane.setFocusable(false);
		scrollPane.setViewportView(memberTable);
		JPanel customerListPanel = new JPanel(new BorderLayout(5, 5));
		midPane.add(searchPanel, BorderLayout.NORTH);
		midPane.add(scrollPane, BorderLayout.CENTER);
		qwertyKeyPad = new QwertyKeyPad();
		// Starts expanded so the on-screen keyboard is ready for typing, but the initial search
		// from the constructor collapses it straight away.
		qwertyKeyPad.setCollapsed(false);

		qwertyKeyPad.setPreferredSize(new Dimension(200, 280));
		midPane.add(qwertyKeyPad, BorderLayout.SOUTH);
		customerListPanel.add(midPane);
		JPanel centerRightPanel = new JPanel();
		centerRightPanel.setLayout(new MigLayout("wrap 1, ins 0 5 1 0, fill", "fill", "fill"));
		centerRightPanel.setPreferredSize(new Dimension(230, 0));

		JPanel picturePanel = new JPanel(new MigLayout("wrap 1, ins 0, fill", "fill", "fill"));
		picturePanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		lblPicture.setHorizontalAlignment(JLabel.CENTER);
		memberInfo.setHorizontalAlignment(JLabel.CENTER);
		lblMinimubBalance.setHorizontalAlignment(JLabel.CENTER);

		picturePanel.add(lblPicture);
		picturePanel.add(memberInfo);
		picturePanel.add(lblMinimubBalance);

		centerRightPanel.add(picturePanel);

		centerRightPanel.add(btnPrefferences);
		centerRightPanel.add(btnHistory);
		centerRightPanel.add(btnHouseHoldMembers);

		customerListPanel.add(centerRightPanel, BorderLayout.EAST);

		centerPanel.add(customerListPanel, BorderLayout.CENTER);

		btnHistory.addActionListener(e -> {
			// History opens only after checkSelectedMember passes, which can ask for confirmation
			// on inactive or restricted members.
			if (!checkSelectedMember()) {
				return;
			}

			openMemberHistory();
		});

		btnPrefferences.addActionListener(ev -> {
			doOpenPrefferences();
		});

		btnHouseHoldMembers.addActionListener(e -> {

			doSelectHouseHoldMember();
		});

		contentPanel.add(centerPanel, BorderLayout.CENTER);

		add(contentPanel);

		PosButton btnSelect = new PosButton(POSConstants.SELECT.toUpperCase());
		PosButton btnDetail = new PosButton(Messages.getString("ClubMemberSelectionDialog.49"));
		btnCancel = new PosButton(POSConstants.CANCEL.toUpperCase());

		btnSelect.addActionListener(e -> doSelectMember());
		btnDetail.addActionListener(e -> showMemberDetail());
		btnCancel.addActionListener(e -> {
			// Listener is told first; the search text is cleared so the next opening starts blank,
			// and the dialog closes marked as canceled.
			if (clubMemberSelectionListener != null) {
				clubMemberSelectionListener.memberSelectionCanceled();
			}
			tfSearch.setText("");
			closeDialog(true);
		});

		btnNext = new PosButton(POSConstants.CAPITAL_NEXT);
		btnPrevious = new PosButton(Messages.getString("ClubMemberSelectionPane.16"));

		btnNext.addActionListener(e -> {
			// Moves the model's row index to the next page and re-runs the query with the same
			// text and type filter, then refreshes the label and the enabled state of both paging
			// buttons.
			tableModel.setCurrentRowIndex(tableModel.getNextRowIndex());
			doSearchMember();
			setItemNumberText();
			btnPrevious.setEnabled(tableModel.hasPrevious());
			btnNext.setEnabled(tableModel.hasNext());
		});

		btnPrevious.addActionListener(e -> {
			tableModel.setCurrentRowIndex(tableModel.getPreviousRowIndex());
			doSearchMember();
			setItemNumberText();
			btnPrevious.setEnabled(tableModel.hasPrevious());
			btnNext.setEnabled(tableModel.hasNext());
		});

		lblNumberOfItem = new JLabel();

		PosButton btnSyncMember = new PosButton(Messages.getString("ClubMemberSelectionPane.17"));
		btnSyncMember.setPreferredSize(new Dimension(224, 0));
		btnSyncMember.addActionListener(e -> {
			// After the sync dialog closes, the list is reloaded from the first page so synced
			// members appear.
			doSyncCustomer();
			tableModel.setCurrentRowIndex(0);
			doSearchMember();
		});

		JPanel leftPanel = new JPanel(new MigLayout("fillx, ins 0 0 0 10", "", ""));

		btnCreateNewCustomer = new PosButton(Messages.getString("CustomerSelectionDialog.25")); //$NON-NLS-1$
		btnCreateNewCustomer.setFocusable(false);
		btnCreateNewCustomer.addActionListener(e -> doCreateNewCustomer());

		// "split 4" keeps the four action buttons in one cell; "split 3" later does the same for
		// the counter label and the two fixed-width paging buttons.
		leftPanel.add(btnCreateNewCustomer, "align right, split 4");
		leftPanel.add(btnSelect, "");
		leftPanel.add(btnDetail, "");
		leftPanel.add(btnCancel, "");
		leftPanel.add(lblNumberOfItem, "gapleft 20, align right,split 3");
		leftPanel.add(btnPrevious, "w 100!");
		leftPanel.add(btnNext, "w 100!");

		JPanel rightPanel = new JPanel(new MigLayout("insets 0 0 0 0,fill", "grow,sg,fill", ""));
		rightPanel.add(btnSyncMember, "grow");

		JPanel footerPanel = new JPanel(new BorderLayout());
		footerPanel.add(leftPanel, BorderLayout.CENTER);
		footerPanel.add(rightPanel, BorderLayout.EAST);
		add(footerPanel, BorderLayout.SOUTH);

		// Sets the starting state before any search: the generic picture, the counter text and
		// paging buttons from the empty model, and the column widths.
		setDefaultMemberPicture();
		setItemNumberText();
		btnPrevious.setEnabled(tableModel.hasPrevious());
		btnNext.setEnabled(tableModel.hasNext());
		resizeColumnWidth(memberTable);
	}

	/**
	 * Any exception from the preference action is reported in an error dialog over the focused
	 * window instead of propagating to the button handler.
	 */
	private void doOpenPrefferences() {
		try {
			if (!checkSelectedMember()) {
				return;
			}
			Customer member = getSelectedMember();

			MemberPreferenceAction preferenceAction = new MemberPreferenceAction(member);
			preferenceAction.execute();

		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * Looks up the full member record through SFUtil and opens the household dialog for its
	 * AccountId; a member with no account gets an information message instead.
	 */
	private void doSelectHouseHoldMember() {
		if (!checkSelectedMember()) {
			return;
		}

		try {
			JSONObject fullMember = SFUtil.getMemberById(memberTable.getSelectedMember().getId(), 1);
			Object accountId = fullMember.get("AccountId");
			// a JSON null value equals null
			if (accountId.equals(null)) {
				POSMessageDialog.showMessage(Messages.getString("ClubMemberSelectionPane.18"));
			} else {
				HouseHoldMembersDialog dialog = new HouseHoldMembersDialog(fullMember.get("AccountId").toString());
				dialog.setSize(Application.getPosWindow().getSize());
				dialog.open();
			}

		} catch (SFConnectionException e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		} catch (SFException e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	/**
	 * Sets preferred widths by column position from getColumnWidth, so that list needs at least as
	 * many entries as the table has columns, or get(column) throws IndexOutOfBoundsException.
	 */
	public void resizeColumnWidth(JTable table) {
		final TableColumnModel columnModel = table.getColumnModel();

		int columnCount = table.getColumnCount();
		for (int column = 0; column < columnCount; column++) {
			columnModel.getColumn(column).setPreferredWidth(getColumnWidth().get(column));
		}
	}

	/**
	 * Ten widths in table column order, one per column added in initUI; the last four narrow
	 * columns are the boolean flags.
	 */
	private List<Integer> getColumnWidth() {
		List<Integer> columnWidth = new ArrayList<Integer>();
		columnWidth.add(40);
		columnWidth.add(70);
		columnWidth.add(70);
		columnWidth.add(200);
		columnWidth.add(200);

		columnWidth.add(100);
		columnWidth.add(10);
		columnWidth.add(10);

		columnWidth.add(10);
		columnWidth.add(10);

		return columnWidth;
	}

	/**
	 * Shows a 1-based range for the current page, capping the end at the total. Example: current
	 * index 50, next index 100, total 73 gives start 51, end capped from 100 to 73, so "Showing 51
	 * to 73 of 73".
	 */
	private void setItemNumberText() {
		int startNumber = tableModel.getCurrentRowIndex() + 1;
		int endNumber = tableModel.getNextRowIndex();
		int totalNumber = tableModel.getNumRows();

		if (endNumber > totalNumber) {
			endNumber = totalNumber;
		}

		lblNumberOfItem.setText(String.format("Showing %s to %s of %s", startNumber, endNumber, totalNumber));
	}

	/**
	 * Only closes when the pane sits inside a POSDialog; the canceled flag lets the dialog's
	 * opener tell a cancel from a selection. Inside any other window this does nothing.
	 */
	private void closeDialog(boolean canceled) {
		Window windowAncestor = SwingUtilities.getWindowAncestor(this);
		if (windowAncestor instanceof POSDialog) {
			((POSDialog) windowAncestor).setCanceled(canceled);
			windowAncestor.dispose();
		}
	}

	/**
	 * On save, the new customer is appended to the rows already shown rather than triggering a new
	 * search, so it appears at once even if it does not match the current filter.
	 */
	protected void doCreateNewCustomer() {
		boolean setKeyPad = true;
		QuickCustomerForm form = new QuickCustomerForm(setKeyPad);
		form.enableCustomerFields(true);
		BeanEditorDialog dialog = new BeanEditorDialog(form);
		dialog.setResizable(false);
		dialog.open();
		if (!dialog.isCanceled()) {
			Customer newCustomer = form.getBean();
			tableModel.addRow(newCustomer);
		}
	}

	/**
	 * Returns false if no row is selected (after a message), or if the user declines either the
	 * inactive-member or the restricted-from-POS confirmation. A member who is both inactive and
	 * restricted is asked twice. OK_OPTION has the same value as YES_OPTION, so a Yes answer
	 * passes.
	 */
	private boolean checkSelectedMember() {
		Customer selectedMember = getSelectedMember();
		if (selectedMember == null) {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("ClubMemberSelectionPane.19"));
			return false;
		}

		if (!selectedMember.isActive()) {
			String message = Messages.getString("ClubMemberSelectionPane.20");
			int option = POSMessageDialog.showYesNoQuestionDialog(this, message, POSConstants.CONFIRM);
			if (option != JOptionPane.OK_OPTION) {
				return false;
			}
		}

		if (selectedMember.isRestrictedFromPOS()) {
			String message = Messages.getString("ClubMemberSelectionPane.21");
			int option = POSMessageDialog.showYesNoQuestionDialog(this, message, POSConstants.CONFIRM);
			if (option != JOptionPane.OK_OPTION) {
				return false;
			}
		}

		return true;
	}

	/**
	 * If no ticket is pending, a new one is created with the inherited orderType and this member
	 * and registered in DataProvider before the history view opens. The finally block clears the
	 * pending ticket on every exit, including a ticket set before this call.
	 */
	private void openMemberHistory() {
		try {
			Customer selectedMember = memberTable.getSelectedMember();
			if (DataProvider.get().getTicketToBeCreated() == null) {
				Ticket ticket = new Ticket(true);
				ticket.setOrderType(orderType);
				ticket.setCustomer(selectedMember);
				DataProvider.get().setTicketToBeCreated(ticket);
			}
			MemberHistoryView historyView = new MemberHistoryView(selectedMember.getId());
			POSDialog posDialog = new POSDialog();
			posDialog.setTitle(Messages.getString("ClubMemberSelectionPane.22"));
			posDialog.getContentPane().add(historyView);
			posDialog.openFullScreen();
			// When the history view reports a reorder, the selection dialog is closed as canceled,
			// since the member choice itself was not made here.
			if (historyView.isTicketReordered()) {
				closeDialog(true);
			}

		} finally {
			DataProvider.get().setTicketToBeCreated(null);
		}
	}

	private void setDefaultMemberPicture() {
		lblPicture.setIcon(IconFactory.getIcon("/images/", "generic-profile-pic-v2.png"));
	}

	/**
	 * Clears the icon first, then loads the stored image scaled to 210 by 260 when the member has
	 * an image id. If the id does not resolve, it falls back to the generic picture.
	 */
	private void setMemberPicture() {
		lblPicture.setIcon(null);
		Customer member = memberTable.getSelectedMember();
		if (member.getImageId() != null) {
			ImageResource imageResource = ImageResourceDAO.getInstance().findById(member.getImageId());
			if (imageResource != null) {
				lblPicture.setIcon(imageResource.getScaledImage(210, 260));
			} else {
				lblPicture.setIcon(IconFactory.getIcon("/images/", "generic-profile-pic-v2.png"));
			}
		}
	}

	/**
	 * findCustomer gets tableModel rather than returning a list; the label and paging buttons are
	 * then refreshed from the model. The wait cursor is restored in finally even when the query
	 * fails.
	 */
	protected void doSearchMember() {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String name = tfSearch.getText();
			Object memberTypeObj = cbRectype.getSelectedItem();
			MemberType memberType = null;

			// The first combo entry is a label string, not a MemberType, so it leaves memberType
			// null for an unfiltered search.
			if (memberTypeObj instanceof MemberType) {
				memberType = (MemberType) memberTypeObj;
			}

			Store store = DataProvider.get().getStore();
			// Reads the store's hideRestrictedMembers flag, defaulting to false when unset, and
			// passes it on as the hide-inactive argument.
			boolean hideInactiveMembers = store.getBooleanProperty("hideRestrictedMembers", false);

			IxbedexCustomerDAO.getInstance().findCustomer(name, memberType, tableModel, hideInactiveMembers);

			setItemNumberText();
			btnPrevious.setEnabled(tableModel.hasPrevious());
			btnNext.setEnabled(tableModel.hasNext());

			qwertyKeyPad.setCollapsed(true);

		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public Customer getSelectedMember() {
		return memberTable.getSelectedMember();
	}

	/**
	 * Links the syncable and its dialog in both directions before opening, so the sync can report
	 * progress to the dialog.
	 */
	private void doSyncCustomer() {
		try {
			MemberSyncable memberSyncable = new MemberSyncable();

			SyncDialog memberSyncDialog = new SyncDialog(memberSyncable);
			memberSyncable.setSyncView(memberSyncDialog);
			memberSyncDialog.pack();
			memberSyncDialog.open();
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * Hides or shows the title panel together with the cancel button.
	 */
	public void setCancelButtonVisible(boolean visible) {
		btnCancel.setVisible(visible);
		titlePanel.setVisible(visible);
	}

	/**
	 * Clears the search text and the rows without querying again, unlike clearSelection, which
	 * re-runs the search.
	 */
	protected void reset() {
		tfSearch.setText("");
		tableModel.setRows(new ArrayList<>());
	}

	/**
	 * Updates the side panel for the selected row. The balance and name come from a fresh
	 * CustomerDAO lookup by id, not from the table row, so they reflect current stored values. The
	 * picture still uses the table row's image id.
	 */
	private void memberSelected() {
		Customer selectedMember = memberTable.getSelectedMember();

		if (selectedMember != null) {
			setMemberPicture();

			selectedMember = CustomerDAO.getInstance().findById(selectedMember.getId());
			String memberBalance = NumberUtil.formatNumberAcceptNegative(selectedMember.getBalance());
			// An empty formatted balance is shown as 0.0.
			if (StringUtils.isEmpty(memberBalance)) {
				memberBalance = "0.0";

			}
			lblMinimubBalance
					.setText("<html><center>Current balance: " + CurrencyUtil.getCurrencySymbol() + memberBalance + "<br></center><html>");

			// Null id or name parts become empty strings so the HTML never shows the word null.
			String memberId = selectedMember.getMemberId() != null ? selectedMember.getMemberId() : "";
			String firstName = selectedMember.getFirstName() != null ? selectedMember.getFirstName() : "";
			String lastName = selectedMember.getLastName() != null ? selectedMember.getLastName() : "";

			memberInfo.setText("<html> <center> <h3> " + firstName + " " + lastName + "</h3>" + memberId + "</center></html>");

		} else {
			setDefaultMemberPicture();
			lblMinimubBalance.setText("");
			memberInfo.setText("");
		}
	}

	/**
	 * Selects the current ticket's customer in the table. If that customer is not among the rows,
	 * the ticket's customer is put first, ahead of the existing rows, and row 0 is selected. Then
	 * the view is refreshed.
	 */
	@Override
	public void redererCustomers() {
		memberTable.clearSelection();

		if (ticket != null) {
			String customerId = ticket.getCustomerId();

			if (StringUtils.isNotEmpty(customerId)) {
				boolean existsCustomer = false;

				List<Customer> rows = tableModel.getRows();

				if (rows != null) {
					for (int i = 0; i < rows.size(); i++) {
						Customer member = rows.get(i);
						// Stops at the first row whose id matches, so only one row is selected
						// even if the same id appears twice.
						if (member.getId().equals(customerId)) {
							existsCustomer = true;
							memberTable.getSelectionModel().addSelectionInterval(i, i);
							break;
						}
					}
				}

				if (!existsCustomer) {

					List<Customer> customers = new ArrayList<>();

					Customer addedCustomer = ticket.getCustomer();
					if (addedCustomer != null) {
						customers.add(addedCustomer);
						if (rows != null) {
							customers.addAll(rows);
						}
						tableModel.removeAll();
						tableModel.setRows(customers);
						memberTable.repaint();

						memberTable.getSelectionModel().addSelectionInterval(0, 0);
					}
				}
			}
		}

		// Runs in every case, including when there is no ticket or customer id.
		updateView(true);
	}

	public void setFocus() {
		tfSearch.requestFocus();
	}

	/**
	 * Returns the member stored by setCustomer in doSelectMember, not whatever row is selected in
	 * the table right now.
	 */
	@Override
	public Customer getSelectedCustomer() {
		return getCustomer();
	}

	/**
	 * The update argument is not used. The create-member button follows the store permission, and
	 * the search restarts from the first page with the current text and filter.
	 */
	@Override
	public void updateView(boolean update) {
		Store store = Application.getInstance().getStore();
		btnCreateNewCustomer.setVisible(store.hasCreateMemberPermission());
		tableModel.setCurrentRowIndex(0);
		doSearchMember();
	}

	/**
	 * Empties the search text and rows, then reloads the first page of the unfiltered-by-text
	 * search through updateView.
	 */
	public void clearSelection() {
		tfSearch.setText("");
		tableModel.removeAll();
		updateView(true);
	}

	@Override
	public String getViewName() {
		return MEMBER_SELECTION_VIEW;
	}

	@Override
	public Component getViewComponent() {
		return this;
	}

	@Override
	public void refresh() {

	}

	@Override
	public DataChangeListener getDataChangeListener() {
		return null;
	}

	private void doSelectMember() {
		try {

			if (!checkSelectedMember()) {
				return;
			}
			// The member is stored before the listener is notified, so a listener calling
			// getSelectedCustomer already sees it. The dialog then closes as not canceled.
			setCustomer(getSelectedMember());
			if (clubMemberSelectionListener != null) {
				clubMemberSelectionListener.clubMemberSelected(getSelectedMember());
			}
			tfSearch.setText("");
			closeDialog(false);

		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		}
	}

	/**
	 * Opens the detail view at the POS window's size, only for a member that passes
	 * checkSelectedMember.
	 */
	private void showMemberDetail() {
		try {
			if (!checkSelectedMember()) {
				return;
			}

			MemberDetailView dialog = new MemberDetailView(memberTable.getSelectedMember());
			dialog.setSize(Application.getPosWindow().getSize());
			dialog.open();
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		}
	}
}
