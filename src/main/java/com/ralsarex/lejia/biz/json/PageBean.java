package com.ralsarex.lejia.biz.json;

/**
 * Paging fields shared by the list replies.
 */
public class PageBean {

	private boolean firstPage;
	private int numberOfElements;

	/**
	 * This boolean getter is named getFirstPage, not isFirstPage. Callers use this name.
	 */
	public boolean getFirstPage() {
		return firstPage;
	}

	public int getNumberOfElements() {
		return numberOfElements;
	}
}
