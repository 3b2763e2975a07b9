/*
 * Holds three order counts, one each for needing feedback, in service and settlement, as plain
 * ints with accessors.
 */
package com.ralsarex.lejia.biz.json;

import com.ralsarex.lejia.biz.bean.BaseBean;

public class OrderNumOfTypeJson extends BaseBean {

	/**
	 * Each count is 0 until its setter runs, so an unset count looks the same as a real zero.
	 */
	private int needFeedBack;
	
	private int inService;
	
	private int settleMent;

	public int getNeedFeedBack() {
		return needFeedBack;
	}

	public void setNeedFeedBack(int needFeedBack) {
		this.needFeedBack = needFeedBack;
	}

	public int getInService() {
		return inService;
	}

	public void setInService(int inService) {
		this.inService = inService;
	}

	public int getSettleMent() {
		return settleMent;
	}

	public void setSettleMent(int settleMent) {
		this.settleMent = settleMent;
	}
	
}
