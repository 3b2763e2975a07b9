/*
 * Getter-only holder of a product name with its sold count and used count, both plain ints that
 * default to 0.
 */
package com.ralsarex.lejia.biz.bean;

/**
 * Sales count of one coupon product.
 */
public class CommodityStatisticInfo {

	private String name;
	private int saleAmount;
	private int usedAmount;

	public String getName() {
		return name;
	}

	public int getSaleAmount() {
		return saleAmount;
	}

	public int getUsedAmount() {
		return usedAmount;
	}
}
