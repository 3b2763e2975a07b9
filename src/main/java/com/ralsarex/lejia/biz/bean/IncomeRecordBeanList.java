/*
 * Adds content, the income records of one page, to the fields inherited from PageBean; it stays
 * null until filled.
 */
package com.ralsarex.lejia.biz.bean;

import com.ralsarex.lejia.biz.json.PageBean;
import java.util.ArrayList;

/**
 * Page of income records.
 */
public class IncomeRecordBeanList extends PageBean {

	private ArrayList<IncomeRecordVO> content;

	public ArrayList<IncomeRecordVO> getContent() {
		return content;
	}
}
