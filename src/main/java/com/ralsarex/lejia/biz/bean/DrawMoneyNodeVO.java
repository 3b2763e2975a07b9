package com.ralsarex.lejia.biz.bean;

/**
 * One step of a withdrawal.
 */
public class DrawMoneyNodeVO extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String time;

	public String getTime() {
		return time;
	}
}
