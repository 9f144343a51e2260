/*
 * Modal dialog that lists every gift card from GiftCardDAO in a three-column table, filtered by
 * the typed card number. The editable flag chooses the buttons. In the editable mode, NEW CARD and
 * ADD BALANCE save through GiftCardDAO straight away. In the other mode, SELECT or a double click
 * stores the chosen card, marks the dialog not canceled and closes it, so the caller reads
 * getSelectedGiftCard. Every row lookup goes through getTableSelection, which maps the sorted and
 * filtered view row back to the model row.
 */
package com.telvelix.ui.views;

import com.telvelix.POSConstants;
import com.telvelix.model.GiftCard;
import com.telvelix.model.dao.GiftCardDAO;
import com.telvelix.swing.ListTableModel;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.dialog.DateSelectionDialog;
import com.telvelix.ui.dialog.GlobalInputDialog;
import com.telvelix.ui.dialog.NumberSelectionDialog2;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.NumberUtil;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang.time.DateUtils;

/**
 * Lists the gift cards, found by typing part of the number. With editable set it creates cards and
 * adds balance; otherwise it picks a card (SELECT or a double click).
 */
public class GiftCardManagementView extends POSDialog {
	private final ListTableModel<GiftCard> model;
	private final JTable table;
	/**
	 * Set only by doSelect; it stays null when the dialog is closed another way.
	 */
	private GiftCard selectedGiftCard;

	public GiftCardManagementView(Window parent, Boolean editable) {
		super(parent, true);
		// Captured by the table model below; the renderer reuses this one format for every row.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
		model = new ListTableModel<GiftCard>(new String[] { "CARD NUMBER", "BALANCE", "EXPIRES" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			@Override
			public Object getValueAt(int row, int column) {
				GiftCard card = getRowData(row);
				if (column == 0)
					return card.getCardNumber();
				if (column == 1)
					return NumberUtil.formatAmount(card.getBalance());
				// The expiry column is empty when a card has no date. Otherwise it shows the date
				// as yyyy-MM-dd, with " (expired)" appended when the card reports itself expired.
				return card.getExpiryDate() == null ? "" : dateFormat.format(card.getExpiryDate()) + (card.isExpried() ? " (expired)" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		};
		table = new JTable(model);
		table.setRowHeight(PosUIManager.getSize(35));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The sorter carries the search filter and also lets the user sort by clicking a header,
		// which is why view rows must be converted before use.
		TableRowSorter<ListTableModel<GiftCard>> sorter = new TableRowSorter<>(model);
		table.setRowSorter(sorter);

		JTextField tfSearch = new JTextField(20);
		// Runs on every caret move. Pattern.quote makes characters such as "." or "+" match
		// literally, "(?i)" ignores case, and only column 0 is searched. The match can be anywhere
		// in the number, so "12" keeps both "0012" and "1234". Empty text keeps every row.
		tfSearch.addCaretListener(e -> sorter.setRowFilter(RowFilter.regexFilter("(?i)" + Pattern.quote(tfSearch.getText().trim()), 0))); //$NON-NLS-1$
		JPanel searchPanel = new JPanel();
		searchPanel.add(new JLabel("Card number")); //$NON-NLS-1$
		searchPanel.add(tfSearch);
		add(searchPanel, BorderLayout.NORTH);
		add(new PosScrollPane(table));

		JPanel buttonPanel = new JPanel();
		if (editable) {
			PosButton btnNew = new PosButton("NEW CARD"); //$NON-NLS-1$
			btnNew.addActionListener(e -> doCreateCard());
			PosButton btnRecharge = new PosButton("ADD BALANCE"); //$NON-NLS-1$
			btnRecharge.addActionListener(e -> doAddBalance());
			buttonPanel.add(btnNew);
			buttonPanel.add(btnRecharge);
		}
		else {
			PosButton btnSelect = new PosButton("SELECT"); //$NON-NLS-1$
			btnSelect.addActionListener(e -> doSelect());
			buttonPanel.add(btnSelect);
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						doSelect();
				}
			});
		}
		// The button reads CLOSE in the editable mode and CANCEL in picking mode; either way it
		// closes without marking the dialog not canceled.
		PosButton btnClose = new PosButton(editable ? POSConstants.CLOSE.toUpperCase() : POSConstants.CANCEL.toUpperCase());
		btnClose.addActionListener(e -> dispose());
		buttonPanel.add(btnClose);
		add(buttonPanel, BorderLayout.SOUTH);
		model.setRows(GiftCardDAO.getInstance().findAll());
	}

	private GiftCard getTableSelection() {
		int row = table.getSelectedRow();
		// Without convertRowIndexToModel, a sorted or filtered table would return the card at the
		// same position in the unsorted list, which is a different card.
		return row < 0 ? null : model.getRowData(table.convertRowIndexToModel(row));
	}

	private void doSelect() {
		selectedGiftCard = getTableSelection();
		if (selectedGiftCard == null) {
			POSMessageDialog.showMessage(this, "Please select a gift card."); //$NON-NLS-1$
			return;
		}
		// Marks the pick as completed before closing, which tells it apart from the close button.
		setCanceled(false);
		dispose();
	}

	private void doCreateCard() {
		GlobalInputDialog numberDialog = new GlobalInputDialog(this);
		numberDialog.setCaption("Card number"); //$NON-NLS-1$
		numberDialog.open();
		String cardNumber = numberDialog.getInput().trim();
		if (numberDialog.isCanceled() || cardNumber.isEmpty())
			return;
		// An existing number is rejected before the balance is asked for, so no duplicate card is
		// saved.
		if (GiftCardDAO.getInstance().findByCardNumber(cardNumber) != null) {
			POSMessageDialog.showError(this, "Gift card " + cardNumber + " exists already."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// The default is 0. A negative result ends without saving, while zero is accepted, so a
		// card can start empty.
		double balance = NumberSelectionDialog2.takeDoubleInput("Balance", 0); //$NON-NLS-1$
		if (balance < 0)
			return;
		// The date dialog starts one year from today. The clear-date option allows a null expiry,
		// which the table shows as an empty cell.
		DateSelectionDialog dateDialog = new DateSelectionDialog(DateUtils.addYears(new Date(), 1));
		dateDialog.setCaption("Expiry date"); //$NON-NLS-1$
		dateDialog.setClearDateVisible(true);
		dateDialog.open();
		if (dateDialog.isCanceled())
			return;
		GiftCard card = new GiftCard();
		card.setCardNumber(cardNumber);
		card.setBalance(balance);
		card.setExpiryDate(dateDialog.getSelectedDate());
		GiftCardDAO.getInstance().save(card);
		// The whole list is reloaded so the new card appears in the table.
		model.setRows(GiftCardDAO.getInstance().findAll());
	}

	private void doAddBalance() {
		GiftCard card = getTableSelection();
		if (card == null) {
			POSMessageDialog.showMessage(this, "Please select a gift card."); //$NON-NLS-1$
			return;
		}
		double amount = NumberSelectionDialog2.takeDoubleInput("Amount to add", 0); //$NON-NLS-1$
		// Only a positive amount is added; for example, a balance of 10 plus 5 becomes 15.
		if (amount <= 0)
			return;
		card.setBalance(card.getBalance() + amount);
		GiftCardDAO.getInstance().saveOrUpdate(card);
		// The card is the model's own row object, changed in place, so a redraw is enough and no
		// reload is needed.
		model.fireTableDataChanged();
	}

	public GiftCard getSelectedGiftCard() {
		return selectedGiftCard;
	}
}
