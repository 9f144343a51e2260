/*
 * Shows inventory menu items as a paged two-level tree table: each product row sits under a hidden
 * root, and its variants are its children. The filter fields (name, group, vendors, status) and
 * the back/forward buttons all lead to showInventoryItems, which records the page offset in the
 * tree model and then rebuilds the tree from InventoryDAO. The tree model holds the paging state
 * (current offset, page size, total rows) across rebuilds, and the load call receives it. The
 * bottom buttons work on the selected row: they open item, stock-in or stock-adjust editors, set
 * the stock amount or delete the item, and most of them reload the first page afterwards. init
 * must finish before the first build, because the build reads every filter component and the
 * paging controls that init creates.
 */
package com.ralvelor.inventory.ui;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.bo.ui.BOMessageDialog;
import com.telvelix.bo.ui.explorer.ExplorerButtonPanel;
import com.telvelix.model.InventoryTransaction;
import com.telvelix.model.InventoryTransactionType;
import com.telvelix.model.InventoryUnit;
import com.telvelix.model.InventoryVendor;
import com.telvelix.model.MenuGroup;
import com.telvelix.model.MenuItem;
import com.telvelix.model.dao.InventoryVendorDAO;
import com.telvelix.model.dao.MenuGroupDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.MenuItemInventoryStatusDAO;
import com.telvelix.swing.MultiSelectComboBox;
import com.telvelix.swing.OverflowCombobox;
import com.telvelix.swing.PaginationSupport;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.PosTableRenderer;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.inv.InventoryStockInForm;
import com.telvelix.ui.inv.InventoryTransactionEntryForm;
import com.telvelix.ui.model.MenuItemForm;
import com.telvelix.util.POSUtil;
import com.ralvelor.inventory.InvMessages;
import com.ralvelor.inventory.dao.InventoryDAO;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class InventoryItemExplorer extends TransparentPanel {
	
	private JXTreeTable treeTable;
	
	/**
	 * Created on the first build and reused after that, so the paging offset and total survive
	 * each time the root is replaced.
	 */
	private InventoryTreeTableModel treeTableModel;
	
	private JComboBox<MenuGroup> cbGroups;
	
	private MultiSelectComboBox<InventoryVendor> cbVendors;
	
	private JTextField tfName;

	private JButton btnBack;

	private JButton btnForward;

	private JLabel lblNumberOfItem;

	/**
	 * Holds the plain strings from statusOptions; buildInventoryTree turns "Active" and "Inactive"
	 * into a Boolean filter.
	 */
	private JComboBox<String> cbStatus;

	private JButton btnUpdateStockAmount;

	private JButton btnInventoryIn;

	private JButton btnInventoryOut;

	private JButton btnInventoryTransfer;

	/**
	 * init has to come first because buildInventoryTree reads cbGroups, cbStatus, cbVendors,
	 * tfName and the paging controls, and init creates all of them.
	 */
	public InventoryItemExplorer() {

		init();

		buildInventoryTree(0);

		// Expanding and then collapsing leaves every product row closed, so its variants appear
		// only when the user opens it.
		treeTable.expandAll();
		treeTable.collapseAll();

	}

	/**
	 * The first call creates the model and attaches it to the tree table; later calls only swap in
	 * a fresh root, so the model's current offset carries over. The hidden root's MenuItem is a
	 * placeholder only, because setRootVisible(false) keeps it off screen.
	 */
	private void buildInventoryTree(int rowIndex) {
		
		MenuItem dummy = new MenuItem();
		dummy.setId("0"); 
		dummy.setName("Root"); 
		
		DefaultMutableTreeTableNode root = new DefaultMutableTreeTableNode(dummy);
		root.setUserObject(dummy);
		
		if(treeTableModel == null) {
			treeTableModel = new InventoryTreeTableModel(root);
			treeTable.setTreeTableModel(treeTableModel);
			
		}else {
			treeTableModel.setRoot(root);
		}
		
		Object selectedGroup = cbGroups.getSelectedItem();
		Object selectedStatus = cbStatus.getSelectedItem();
		List<InventoryVendor> vendors = cbVendors.getSelectedItems();
		String nameFilter = tfName.getText();

		// A null status means no status filter; it stays null when POSConstants.ALL is selected.
		Boolean status = null;
		MenuGroup menuGroup = null;
		
		// The empty first entry of cbGroups is not a MenuGroup, so it leaves menuGroup null and no
		// group filter applies.
		if (selectedGroup instanceof MenuGroup) {
			menuGroup = (MenuGroup) selectedGroup;
		}
		
		if(selectedStatus.equals("Active")) {
			status = true;
		}
		
		if(selectedStatus.equals("Inactive")) {
			status = false;
		}
		
		
		// The model is handed to the load call together with the filters; setNumRows is never
		// called in this class, so the total used below comes only from what that call stores in
		// the model.
		List<MenuItem> loadInventoryItems = InventoryDAO.getInstance().loadInventoryItems(treeTableModel, menuGroup, nameFilter, vendors, status);
		for (MenuItem menuItem : loadInventoryItems) {
			
			DefaultMutableTreeTableNode inventoryNode = new DefaultMutableTreeTableNode(menuItem);
			// The item is initialized before getVariants so its variant list is loaded; each
			// variant becomes a child node of its product node.
			MenuItemDAO.getInstance().initialize(menuItem);
			
			List<MenuItem> variants = menuItem.getVariants();
			
			for (MenuItem variant : variants) {
				DefaultMutableTreeTableNode variantNode = new DefaultMutableTreeTableNode(variant);
				inventoryNode.add(variantNode);
			}
			
			root.add(inventoryNode);
		}
		
		// Example: offset 50, page size 50, 73 rows gives start 51 and end 100, clamped to 73, so
		// the label reads 51 to 73 of 73; back is enabled (50 > 0) and forward is disabled (100 is
		// not below 73). With 0 rows, getNextRowIndex returns 0, so the label shows 1 to 0 of 0.
		int startNumber = treeTableModel.getCurrentRowIndex() + 1;
		int endNumber = treeTableModel.getNextRowIndex();
		int totalNumber = treeTableModel.getNumRows();
		if (endNumber > totalNumber) {
			endNumber = totalNumber;
		}
		lblNumberOfItem.setText(String.format(Messages.getString("UserExplorer.17"), startNumber, endNumber, totalNumber));
		btnBack.setEnabled(treeTableModel.hasPrevious());
		btnForward.setEnabled(treeTableModel.hasNext());
	}

	/**
	 * Sets the offset before rebuilding, because buildInventoryTree and the load call read the
	 * offset from the model.
	 */
	private void showInventoryItems(int rowIndex) {
		treeTableModel.setCurrentRowIndex(rowIndex);
		buildInventoryTree(rowIndex);
		treeTable.expandAll();
		treeTable.collapseAll();
	}

	/**
	 * Tree model that also carries the paging state; every node built in this class holds a
	 * MenuItem as its user object.
	 */
	class InventoryTreeTableModel extends DefaultTreeTableModel implements PaginationSupport {

		private final String[] COLUMN_NAMES = new String[] { POSConstants.SKU.toUpperCase(), POSConstants.NAME.toUpperCase(), POSConstants.COST.toUpperCase(),
				InvMessages.getString("Inventory.IE.0"), InvMessages.getString("Inventory.IE.1"),
				InvMessages.getString("Inventory.IE.2"), InvMessages.getString("Inventory.IE.4"),
				"vendorNames" };
		private int numRows;
		private int currentRowIndex;
		
		/**
		 * Maps columns 0 to 6 onto MenuItem getters; any other column index, and any node that is
		 * not a DefaultMutableTreeTableNode, falls through to null.
		 */
		public Object getValueAt(Object node, int column) {
			
			if(node instanceof DefaultMutableTreeTableNode) {
				
				MenuItem menuItem = (MenuItem) ((DefaultMutableTreeTableNode) node).getUserObject();
				
				// A node with no user object shows an empty string instead of throwing.
				if (menuItem == null) return "";
				
				switch (column) {
				case 0:
					return menuItem.getSku();
					
				case 1:
					return menuItem.getName();
					
				case 2:
					return menuItem.getCost();
					
				case 3:
					return menuItem.getAvailableUnit();
					
				case 4:
					return menuItem.getUnitOnHand();
					
				case 5:
					return menuItem.getUnit();
					
				case 6:
					return menuItem.getVendorNames();
				default:
					break;
				}
				
				
			}
			return null;
		}
		
		/**
		 * Default page of 50 rows; getNextRowIndex, getPreviousRowIndex and hasNext are all
		 * computed from it.
		 */
		private int pageSize = 50;
		private List rows;

		public InventoryTreeTableModel(DefaultMutableTreeTableNode rootLocation) {
			super(rootLocation);
		}


		@Override
		public void setRoot(TreeTableNode root) {
			super.setRoot(root);
		}

		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public boolean isCellEditable(Object node, int column) {
			return false;
		}

		public int getNumRows() {
			return numRows;
		}

		public void setNumRows(int numRows) {
			this.numRows = numRows;
		}

		public int getCurrentRowIndex() {
			return currentRowIndex;
		}

		public void setCurrentRowIndex(int currentRowIndex) {
			this.currentRowIndex = currentRowIndex;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/**
		 * Example: offset 0, page 50 and 120 rows gives true; offset 100 gives false because 150
		 * is not below 120.
		 */
		public boolean hasNext() {
			return (currentRowIndex + pageSize < numRows);
		}

		public boolean hasPrevious() {
			return (currentRowIndex > 0);
		}

		/**
		 * With no rows at all, this returns 0 rather than the offset plus one page.
		 */
		public int getNextRowIndex() {
			if (numRows == 0) {
				return 0;
			}
			return getCurrentRowIndex() + getPageSize();
		}

		/**
		 * Clamped at zero. Example: offset 30 with page 50 gives -20, which becomes 0, so back
		 * always lands on a valid first page.
		 */
		public int getPreviousRowIndex() {
			int i = getCurrentRowIndex() - getPageSize();
			if (i < 0) {
				i = 0;
			}
			return i;
		}

		public void setRows(List rows) {
			this.rows = rows;
		}

		public List getRows() {
			return rows;
		}
	}

	/**
	 * btnBack, btnForward and lblNumberOfItem are created before createButtonPanel runs, because
	 * that method places them in the navigation panel.
	 */
	private void init() {
		
		treeTable = new JXTreeTable();
		treeTable.setRootVisible(false);
		treeTable.setShowGrid(true, true);
		
		treeTable.setRowHeight(PosUIManager.getSize(30));
		treeTable.setLeafIcon(null);
		treeTable.setOpenIcon(null);
		treeTable.setClosedIcon(null);
		
		treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		treeTable.setDefaultRenderer(Object.class, new PosTableRenderer());
		 
		
		btnBack = new JButton(InvMessages.getString("IVIE.30"));
		btnForward = new JButton(InvMessages.getString("IVIE.31"));
		lblNumberOfItem = new JLabel();
		
		// Each button moves the offset one page and rebuilds with the current filters.
		btnBack.addActionListener(e -> showInventoryItems(treeTableModel.getPreviousRowIndex()));
		btnForward.addActionListener(e -> showInventoryItems(treeTableModel.getNextRowIndex()));
		
		setLayout(new BorderLayout(5, 5));

		add(new JScrollPane(treeTable));
		add(createButtonPanel(), BorderLayout.SOUTH);
		add(buildSearchForm(), BorderLayout.NORTH);
		
		// Rows whose item reports variants get their in, out and transfer buttons disabled, so
		// stock moves are entered only on rows without variants.
		treeTable.addTreeSelectionListener(new TreeSelectionListener() {
			
			@Override
			public void valueChanged(TreeSelectionEvent event) {
				int index = treeTable.getSelectedRow();
				if (index < 0) {
					return;
				}
				TreePath treePath = treeTable.getPathForRow(index);
				DefaultMutableTreeTableNode lastPathComponent = (DefaultMutableTreeTableNode) treePath.getLastPathComponent();
				MenuItem menuItem = (MenuItem) lastPathComponent.getUserObject();
				
				btnInventoryIn.setEnabled(!menuItem.isHasVariant()); 
				btnInventoryOut.setEnabled(!menuItem.isHasVariant()); 
				btnInventoryTransfer.setEnabled(!menuItem.isHasVariant()); 
				
				
			}
		});
		
		treeTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {

				int col = treeTable.columnAtPoint(me.getPoint());

				

				// A double click on the first column expands the selected row, and a double click
				// on any other column opens the editor; both read the selection that the first
				// click set.
				if (me.getClickCount() == 2 && col == 0) {
					treeTable.expandPath(treeTable.getPathForRow(treeTable.getSelectedRow()));
				}

				else if (me.getClickCount() == 2 && col != 0) {
					editSelectedRow();
				}

			}
		});
		
	}

	private JPanel buildSearchForm() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[][]15[][]15[][]15[]", "[]5[]"));
		try {
			JLabel lblGroup = new JLabel(InvMessages.getString("IVIE.32"));
			cbGroups = new OverflowCombobox();
			
			// The null first entry means "all groups"; Clear selects it again.
			cbGroups.addItem(null);
			cbGroups.addItemListener(e -> showInventoryItems());
			
			List<MenuGroup> menuGroups = MenuGroupDAO.getInstance().findAll();
			for (MenuGroup menuGroup : menuGroups) {
				cbGroups.addItem(menuGroup);
			}
			
			cbVendors = new MultiSelectComboBox<>();
			cbVendors.addItemListener(e -> showInventoryItems());
			List<InventoryVendor> inventoryVendors = InventoryVendorDAO.getInstance().findAll();
			cbVendors.setItems(inventoryVendors);
			
			// Index 0 is POSConstants.ALL; Clear resets to it, and it maps to a null status
			// filter.
			final String[] statusOptions = new String[] {POSConstants.ALL, "Active", "Inactive"};
			
			JLabel lblStatus = new JLabel(InvMessages.getString("IVIE.33"));
			cbStatus = new JComboBox<String>(statusOptions);
			cbStatus.addItemListener(event -> showInventoryItems());
			
			JLabel lblName = new JLabel(InvMessages.getString("IVIE.0"));
			tfName = new JTextField(15);
			
			final JButton searchBttn = new JButton(InvMessages.getString("IVIS.22"));
			JButton btnClear = new JButton(InvMessages.getString("IVIE.34"));
			
			// All filters are reset before a single explicit reload to page 0.
			btnClear.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					tfName.setText("");
					cbGroups.setSelectedItem(null);
					cbVendors.setSelectedItem(null);
					cbVendors.unselectAllItems();
					cbStatus.setSelectedItem(statusOptions[0]);
					showInventoryItems();
				}
			});
			
			panel.add(lblName, "align label");
			panel.add(tfName);
			panel.add(lblGroup);
			panel.add(cbGroups,"width 200!");
			panel.add(new JLabel(InvMessages.getString("Inventory.IE.10")));
			panel.add(cbVendors,"width 150!");
			panel.add(lblStatus,"split 2");
			panel.add(cbStatus);
			panel.add(searchBttn);
			panel.add(btnClear);
			
			Border loweredetched = BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED);
			TitledBorder title = BorderFactory.createTitledBorder(loweredetched, InvMessages.getString("IVIS.22"));
			title.setTitleJustification(TitledBorder.LEFT);
			
			panel.setBorder(title);
			searchBttn.addActionListener(e -> showInventoryItems());
			
			// Pressing Enter reloads whatever the text length.
			tfName.addActionListener(e -> showInventoryItems());
			
			tfName.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					String searchItem = tfName.getText();
					// Live search starts only from three characters. Example: "ab" does not
					// reload, while "abc" reloads page 0 on every key release.
					if(StringUtils.isNotEmpty(searchItem) && searchItem.length() > 2) {
						showInventoryItems();
					}
				}
			});
		} catch (Throwable x) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, x);
		}
		return panel;
	}
	
	/**
	 * Starts again at offset 0, because a change of filter can make the old page offset point past
	 * the new result.
	 */
	private void showInventoryItems() {
		showInventoryItems(0);
	}
	
	private JPanel createButtonPanel(){
		ExplorerButtonPanel explorerButtonPanel = new ExplorerButtonPanel();
		
		final JButton editButton = explorerButtonPanel.getEditButton();
		JButton addButton = explorerButtonPanel.getAddButton();
		JButton deleteButton = explorerButtonPanel.getDeleteButton();
		
		addButton.setText(InvMessages.getString("IVIE.17"));
		editButton.setText(InvMessages.getString("IVIE.18"));
		deleteButton.setText(InvMessages.getString("IVIE.19"));
		
		btnUpdateStockAmount = new JButton(InvMessages.getString("IVIE.20"));
		btnUpdateStockAmount.addActionListener(e -> doUpdateStockAmount());
		
		addButton.addActionListener(e -> doAddMenuItem());
		editButton.addActionListener(e -> editSelectedRow());
		deleteButton.addActionListener(e -> doDeleteMenuItem());
		
		JPanel bottomPanel = new JPanel(new MigLayout("fillx", "[][fill]"));
		
		TransparentPanel actionButtonPanel = new TransparentPanel();
		
		// The add button is shown only when POSUtil.isAllowLocalItem() is true; edit and delete
		// are always present.
		if (POSUtil.isAllowLocalItem())
			actionButtonPanel.add(addButton);
		
		actionButtonPanel.add(editButton);
		actionButtonPanel.add(deleteButton);
		
		addInventoryButtonActions(actionButtonPanel);
		actionButtonPanel.add(btnUpdateStockAmount);
		
		bottomPanel.add(actionButtonPanel, "");
		
		JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		navigationPanel.add(lblNumberOfItem);
		navigationPanel.add(btnBack);
		navigationPanel.add(btnForward);
		
		bottomPanel.add(navigationPanel, "grow");
		
		return bottomPanel;
	}
	
	private void addInventoryButtonActions(JPanel panel) {
		btnInventoryIn = new JButton(InvMessages.getString("IVIE.35"));
		btnInventoryOut = new JButton(InvMessages.getString("IVIE.36"));
		btnInventoryTransfer = new JButton(InvMessages.getString("IVIE.37"));
		
		// IN opens the stock-in form, OUT opens the entry form, and Transfer reuses the entry form
		// with type UNCHANGED and reason "TRANSFER".
		btnInventoryIn.addActionListener(e -> doShowStockInDialog(InventoryTransactionType.IN));
		btnInventoryOut.addActionListener(e -> doAdjustStock(InventoryTransactionType.OUT, false));
		btnInventoryTransfer.addActionListener(e -> doAdjustStock(InventoryTransactionType.UNCHANGED, true));
		
		panel.add(btnInventoryIn);
		panel.add(btnInventoryOut);
		panel.add(btnInventoryTransfer);
	}
	@SuppressWarnings("unchecked")
	private boolean doAdjustStock(InventoryTransactionType type, boolean transfer) {
		
		// An empty table and a missing selection each get their own message, and no dialog opens
		// for either.
		if (treeTable.getRowCount() == 0) {
			String message = InvMessages.getString("InventoryItemExplorer.0"); 
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), message);
			return false;
		}
		int index = treeTable.getSelectedRow();
		if (index < 0) {
			String message = InvMessages.getString("InventoryItemExplorer.1"); 
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), message);
			return false;
		}
		
		index = treeTable.convertRowIndexToModel(index);
		
		TreePath treePath = treeTable.getPathForRow(index);
		DefaultMutableTreeTableNode lastPathComponent = (DefaultMutableTreeTableNode) treePath.getLastPathComponent();
		MenuItem menuItem = (MenuItem) lastPathComponent.getUserObject();
		
		if (menuItem == null) {
			return false;
		}

		// An item without a unit gets an error and no transaction form.
		if (menuItem.getUnit() == null) {
			POSMessageDialog.showError(this, InvMessages.getString("InventoryItemExplorer.2"));
			return false;
		}

		// The item is initialized before it is handed to the entry form.
		MenuItemDAO.getInstance().initialize(menuItem);
		
		InventoryTransaction inventoryTransaction = new InventoryTransaction();
		inventoryTransaction.setTransactionType(type);
		if (transfer) {
			inventoryTransaction.setReason("TRANSFER");
		}
		
		inventoryTransaction.setMenuItem(menuItem);
		
		InventoryTransactionEntryForm inventoryTransactionEntryForm = new InventoryTransactionEntryForm(inventoryTransaction);
		
		BeanEditorDialog dialog = new BeanEditorDialog(inventoryTransactionEntryForm);
		dialog.setPreferredSize(PosUIManager.getSize(500, 500));
		dialog.open();
		
		// The page is reloaded to offset 0 only when the dialog was not canceled, and true is
		// returned only in that case.
		if (dialog.isCanceled())
			return false;
		
		showInventoryItems();
		
		return true;
	
	}
	
	@SuppressWarnings("unchecked")
	private boolean doShowStockInDialog(InventoryTransactionType type) {
		
		
		int index = treeTable.getSelectedRow();
		MenuItem menuItem = null;
		// A selection is optional here; with none, the stock-in form opens with an empty
		// transaction and the user picks the item there.
		if (index >= 0) {
			index = treeTable.convertRowIndexToModel(index);
			
			TreePath treePath = treeTable.getPathForRow(index);
			DefaultMutableTreeTableNode lastPathComponent = (DefaultMutableTreeTableNode) treePath.getLastPathComponent();
			menuItem = (MenuItem) lastPathComponent.getUserObject();
			MenuItemDAO.getInstance().initialize(menuItem);
		}
		
		InventoryTransaction inventoryTransaction = new InventoryTransaction();
		inventoryTransaction.setTransactionType(type);

		InventoryStockInForm editor = null;
		if (menuItem == null) {
			editor = new InventoryStockInForm(inventoryTransaction);
		} else {
			inventoryTransaction.setMenuItem(menuItem);
			
			// A selected item must have a unit, because its unique code fills the transaction's
			// unit.
			InventoryUnit unit = menuItem.getUnit();
			if (unit == null) {
				POSMessageDialog.showError(this, InvMessages.getString("IVIE.38"));
				return false;
			}
			
			inventoryTransaction.setUnit(unit.getUniqueCode());
			// The quantity defaults to the replenish level and the total to quantity times cost.
			// Example: level 20 and cost 2.5 give a total of 50.
			Double replenishLevel = menuItem.getReplenishLevel();
			inventoryTransaction.setQuantity(replenishLevel);
			
			Double cost = menuItem.getCost();
			inventoryTransaction.setUnitCost(cost);
			inventoryTransaction.setTotal(replenishLevel * cost);
			
			editor = new InventoryStockInForm(inventoryTransaction);
		}
		
		BeanEditorDialog dialog = new BeanEditorDialog(POSUtil.getBackOfficeWindow(), editor);
		dialog.openWithScale(830, 630);
		if (dialog.isCanceled())
			return false;
		
		showInventoryItems();
		
		return true;
	
	}

	/**
	 * Sets preferred widths by column index from getColumnWidth, so the table can have at most 14
	 * columns; the width list is rebuilt for each column.
	 */
	public void resizeColumnWidth(JTable table) {
		final TableColumnModel columnModel = table.getColumnModel();
		for (int column = 0; column < table.getColumnCount(); column++) {
			columnModel.getColumn(column).setPreferredWidth(getColumnWidth().get(column));
		}
	}

	private List<Integer> getColumnWidth() {
		List<Integer> columnWidth = new ArrayList<Integer>();
		columnWidth.add(100);
		columnWidth.add(250);
		columnWidth.add(60);
		columnWidth.add(70);
		columnWidth.add(70);
		columnWidth.add(80);
		columnWidth.add(80);
		columnWidth.add(50);
		columnWidth.add(140);
		columnWidth.add(70);
		columnWidth.add(70);
		columnWidth.add(100);
		columnWidth.add(100);
		columnWidth.add(200);
		return columnWidth;
	}

	private void doAddMenuItem() {
		try {
			MenuItem menuItem = new MenuItem();
			// The new item is flagged as an inventory item before the form opens.
			menuItem.setInventoryItem(true);
			BeanEditorDialog dialog = new BeanEditorDialog(POSUtil.getBackOfficeWindow(), new MenuItemForm(menuItem), true);
			dialog.openFullScreen();
			// Runs even when the dialog is canceled, so vendors created inside the form still join
			// the vendor filter.
			addNewVendors();
			if (!dialog.isCanceled())
				showInventoryItems();
		} catch (Throwable x) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, x);
		}
	}

	/**
	 * Vendors that the item form created join the vendor filter.
	 */
	private void addNewVendors() {
		// getIndexOf compares by equals, so vendors already in the combo model are not added a
		// second time.
		for (InventoryVendor vendor : InventoryVendorDAO.getInstance().findAll()) {
			if (((DefaultComboBoxModel<InventoryVendor>) cbVendors.getModel()).getIndexOf(vendor) < 0)
				cbVendors.addItem(vendor);
		}
	}

	private void editSelectedRow() {
		try {
			int index = treeTable.getSelectedRow();
			if (index < 0) {
				POSMessageDialog.showError(this, Messages.getString("SelectToEdit")); 
				return;
			}
			
			TreePath treePath = treeTable.getPathForRow(index);
			DefaultMutableTreeTableNode lastPathComponent = (DefaultMutableTreeTableNode) treePath.getLastPathComponent();
			MenuItem menuItem = (MenuItem) lastPathComponent.getUserObject();
			
			// The editor gets a freshly initialized copy of the item, looked up by id, rather than
			// the object held in the tree node.
			menuItem = MenuItemDAO.getInstance().getInitialized(menuItem.getId());

			MenuItemForm editor = new MenuItemForm(menuItem);

			BeanEditorDialog dialog = new BeanEditorDialog(POSUtil.getBackOfficeWindow(), editor, true);
			dialog.openFullScreen();
			addNewVendors();
			if (dialog.isCanceled())
				return;
			
			// Puts the saved item into the existing node, so the row shows the new values without
			// reloading the page or losing its place.
			treeTableModel.valueForPathChanged(treePath, menuItem);

		} catch (Throwable x) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, x);
		}
	}

	@SuppressWarnings("deprecation")
	private void doUpdateStockAmount() {
		try {
			
			if (treeTable.getRowCount() == 0) {
				String message = InvMessages.getString("InventoryItemExplorer.5");
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), message);
				return;
			}
			int index = treeTable.getSelectedRow();
			if (index < 0) {
				String message = InvMessages.getString("InventoryItemExplorer.1");
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), message);
				return;
			}
			
			TreePath treePath = treeTable.getPathForRow(index);
			DefaultMutableTreeTableNode lastPathComponent = (DefaultMutableTreeTableNode) treePath.getLastPathComponent();
			MenuItem menuItem = (MenuItem) lastPathComponent.getUserObject();
			
			// The input box is prefilled with the item's current available units.
			String amountString = JOptionPane.showInputDialog(POSUtil.getBackOfficeWindow(), InvMessages.getString("IVIE.8"), menuItem.getAvailableUnit());
			
			// Cancel or an empty answer leaves stock unchanged.
			if (amountString == null || amountString.equals("")) {
				return;
			}
			// Example: "12.5" sets 12.5 available units; "abc" throws NumberFormatException and
			// shows the invalid-number error; "-3" parses but is rejected below.
			double stockAmount = Double.parseDouble(amountString);
			
			if (stockAmount < 0) {
				POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), InvMessages.getString("IVIE.10")); 
				return;
			}
			
			menuItem.setAvailableUnit(stockAmount);
			// Only the item's stock status record is saved, and then the tree reloads from page 0.
			MenuItemInventoryStatusDAO.getInstance().saveOrUpdate(menuItem.getStockStatus());
			treeTable.repaint();
			
			showInventoryItems();
			
		} catch (NumberFormatException nfe) {
			POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), InvMessages.getString("IVIE.11")); 
		} catch (Exception ex) {
			BOMessageDialog.showError(POSUtil.getBackOfficeWindow(), POSConstants.ERROR_MESSAGE, ex);
		}
	}

	private void doDeleteMenuItem() {
		try {
			
			if (treeTable.getRowCount() == 0) {
				String message = InvMessages.getString("InventoryItemExplorer.7"); 
				
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), message);
				return;
			}

			int index = treeTable.getSelectedRow();
			if (index < 0) {
				String message = InvMessages.getString("InventoryItemExplorer.1"); 
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), message);
				
				return;
			}
			
			index = treeTable.convertRowIndexToModel(index);
			
			// Nothing is deleted unless the user answers Yes.
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getBackOfficeWindow(), POSConstants.CONFIRM_DELETE, POSConstants.DELETE);
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			
			TreePath treePath = treeTable.getPathForRow(index);
			DefaultMutableTreeTableNode lastPathComponent = (DefaultMutableTreeTableNode) treePath.getLastPathComponent();
			MenuItem item = (MenuItem) lastPathComponent.getUserObject();
			
			MenuItemDAO menuItemDAO = new MenuItemDAO();
			// The item is initialized so its discount list is loaded; when that list is not empty,
			// releaseParentAndDelete is used instead of a plain delete.
			menuItemDAO.initialize(item);
			
			
			if (item.getDiscounts().size() > 0) {
				menuItemDAO.releaseParentAndDelete(item);
			}
			else {
				menuItemDAO.delete(item);
			}		
			showInventoryItems();
		} catch (Throwable x) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, x);
		}
	}
}
