package com.ralsarex.lejia.biz.bean;

/**
 * Withdrawal limits, in fen as strings.
 */
public class ConstantConfig {

	/**
	 * Fen as text, so "5000" means 50.00 yuan.
	 */
	private String drawmoneyLimit;
	private String drawmoneyLimitFee;

	public String getDrawmoneyLimit() {
		return drawmoneyLimit;
	}

	public String getDrawmoneyLimitFee() {
		return drawmoneyLimitFee;
	}
}
