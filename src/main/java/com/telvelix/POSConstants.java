/*
 * Holds shared English labels for buttons, dialogs, table headers and report columns as
 * compile-time constants, which screens such as the back office use directly instead of looking
 * them up through Messages. Each carries the NON-NLS marker so Eclipse's string externalization
 * check skips it.
 */
package com.telvelix;

public class POSConstants {
	public static final String ALL = "All"; //$NON-NLS-1$
	public static final String CANCEL = "Cancel"; //$NON-NLS-1$
	public static final String CAPITAL_NEXT = "NEXT"; //$NON-NLS-1$
	public static final String CASH = "CASH"; //$NON-NLS-1$
	public static final String CLOSE = "Close"; //$NON-NLS-1$
	public static final String CONFIRM = "Confirm"; //$NON-NLS-1$
	/**
	 * Used together with DELETE in the same yes/no call before a promotion is deleted.
	 */
	public static final String CONFIRM_DELETE = "Delete the selected item?"; //$NON-NLS-1$
	public static final String COST = "Cost"; //$NON-NLS-1$
	public static final String COST_PERCENTAGE = "Cost %"; //$NON-NLS-1$
	public static final String CUSTOMER = "Customer"; //$NON-NLS-1$
	public static final String DELETE = "Delete"; //$NON-NLS-1$
	public static final String DISCOUNT = "Discount"; //$NON-NLS-1$
	/**
	 * Generic text the back office shows along with the exception when a configuration view, save
	 * or report fails.
	 */
	public static final String ERROR_MESSAGE = "An unexpected error occurred."; //$NON-NLS-1$
	public static final String GRAND_TOTAL = "Grand total"; //$NON-NLS-1$
	public static final String GROSS_TOTAL = "Gross total"; //$NON-NLS-1$
	public static final String GROUP_TOTAL = "Group total"; //$NON-NLS-1$
	public static final String ID = "ID"; //$NON-NLS-1$
	public static final String MENU_CATEGORY = "Menu category"; //$NON-NLS-1$
	public static final String NAME = "Name"; //$NON-NLS-1$
	public static final String NET_TOTAL = "Net total"; //$NON-NLS-1$
	public static final String ORDER_TYPE = "Order type"; //$NON-NLS-1$
	public static final String QTY = "Qty"; //$NON-NLS-1$
	public static final String SALES = "Sales"; //$NON-NLS-1$
	/**
	 * Also the label of the single Save button on the back office Configuration tab.
	 */
	public static final String SAVE_BUTTON_TEXT = "Save"; //$NON-NLS-1$
	public static final String SELECT = "Select"; //$NON-NLS-1$
	public static final String SKU = "SKU"; //$NON-NLS-1$
	public static final String S_C = "S/C"; //$NON-NLS-1$
	public static final String TAX = "Tax"; //$NON-NLS-1$
	/**
	 * The ticket list column titles are in upper case, unlike the mixed-case labels above.
	 */
	public static final String TICKET_LIST_COLUMN_CREATE_DATE = "CREATED"; //$NON-NLS-1$
	public static final String TICKET_LIST_COLUMN_DUE = "DUE"; //$NON-NLS-1$
	/**
	 * Same text as ID but a separate constant, so the ticket list header can change without
	 * affecting other ID labels.
	 */
	public static final String TICKET_LIST_COLUMN_ID = "ID"; //$NON-NLS-1$
	public static final String TICKET_LIST_COLUMN_SERVER = "SERVER"; //$NON-NLS-1$
	public static final String TICKET_LIST_COLUMN_TABLE = "TABLE"; //$NON-NLS-1$
	public static final String TICKET_LIST_COLUMN_TOTAL = "TOTAL"; //$NON-NLS-1$
	public static final String UNIT = "Unit"; //$NON-NLS-1$
}
