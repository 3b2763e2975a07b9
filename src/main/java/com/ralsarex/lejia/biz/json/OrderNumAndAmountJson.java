package com.ralsarex.lejia.biz.json;

/**
 * Order count and total amount (fen) of a period.
 */
public class OrderNumAndAmountJson {

	private int number;
	/**
	 * Fen: an amount of 2550 is 25.50 yuan.
	 */
	private int amount;

	public int getNumber() {
		return number;
	}

	public int getAmount() {
		return amount;
	}
}
