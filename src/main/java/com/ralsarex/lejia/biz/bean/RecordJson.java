/*
 * Adds content, the withdrawal records of one page, to the fields inherited from PageBean.
 */
package com.ralsarex.lejia.biz.bean;

import com.ralsarex.lejia.biz.json.PageBean;
import java.util.ArrayList;

/**
 * Page of withdrawal records.
 */
public class RecordJson extends PageBean {

	private ArrayList<DrawMoneyRecordVO> content;

	public ArrayList<DrawMoneyRecordVO> getContent() {
		return content;
	}
}
