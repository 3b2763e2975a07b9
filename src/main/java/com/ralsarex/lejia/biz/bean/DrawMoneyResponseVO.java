package com.ralsarex.lejia.biz.bean;

/**
 * Withdrawal request (bank and amount in fen) and its reply, which adds the order number.
 */
public class DrawMoneyResponseVO extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String bankName;
	private String bankNo;
	/**
	 * Fen as an int, which caps the amount at 2147483647 fen.
	 */
	private int amount;
	private String orderNo;

	public DrawMoneyResponseVO() {
	}

	/**
	 * Request form. orderNo stays null until a reply fills it.
	 */
	public DrawMoneyResponseVO(String bankName, String bankNo, int amount) {
		this.bankName = bankName;
		this.bankNo = bankNo;
		this.amount = amount;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public int getAmount() {
		return amount;
	}

	public String getOrderNo() {
		return orderNo;
	}
}
