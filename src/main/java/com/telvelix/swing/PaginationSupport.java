package com.telvelix.swing;

/**
 * A model that shows one page of a larger result; a DAO reads the start index and page size and
 * sets the total row count.
 */
public interface PaginationSupport {
	int getNumRows();

	void setNumRows(int numRows);

	/**
	 * Index of the first row of the current page, counting from 0.
	 */
	int getCurrentRowIndex();

	void setCurrentRowIndex(int currentRowIndex);

	int getPageSize();

	void setPageSize(int pageSize);

	boolean hasNext();

	boolean hasPrevious();

	int getNextRowIndex();

	int getPreviousRowIndex();
}
