/*
 * Getter-only income record whose fields are all strings.
 */
package com.ralsarex.lejia.biz.bean;

/**
 * One income record. money is in fen.
 */
public class IncomeRecordVO extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String orderNo;
	private String operateType;
	private String time;
	/**
	 * Fen text such as "2500", which PubUtils.getJieSuanAmount shows as "25.00".
	 */
	private String money;

	public String getOrderNo() {
		return orderNo;
	}

	public String getOperateType() {
		return operateType;
	}

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}
}
