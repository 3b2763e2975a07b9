package com.ralsarex.lejia.biz.bean;

import java.util.ArrayList;

/**
 * One withdrawal record. money is in fen.
 */
public class DrawMoneyRecordVO extends BaseBean {

	private static final long serialVersionUID = 1L;

	/** 1 in progress, 2 done. */
	private String drawMoneyStatus;
	private String time;
	/**
	 * Fen as text, so "2500" means 25.00 yuan.
	 */
	private String money;
	/** Steps: applied, then arrived (or expected). */
	private ArrayList<DrawMoneyNodeVO> stateList;

	public String getDrawMoneyStatus() {
		return drawMoneyStatus;
	}

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}

	public ArrayList<DrawMoneyNodeVO> getStateList() {
		return stateList;
	}
}
