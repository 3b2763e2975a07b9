/*
 * Getter-only coupon record that links a coupon to its customer, with int prices and with the
 * validity and use times kept as strings.
 */
package com.ralsarex.lejia.biz.bean;

/**
 * One coupon. Prices are in fen.
 */
public class LejiaquanBean extends BaseBean {

	/**
	 * Changing this value stops earlier serialized forms of the class from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private String couponId;
	private String couponName;
	private String customerId;
	private String customerName;
	private String phone;
	private int amount;
	/**
	 * In fen, e.g. 1999 stands for 19.99 yuan; an int holds amounts up to about 21 million yuan.
	 */
	private int settlementPrice;
	private String effectTime;
	private String deadTime;
	private String useTime;

	public String getCouponId() {
		return couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getPhone() {
		return phone;
	}

	public int getAmount() {
		return amount;
	}

	public int getSettlementPrice() {
		return settlementPrice;
	}

	public String getEffectTime() {
		return effectTime;
	}

	public String getDeadTime() {
		return deadTime;
	}

	public String getUseTime() {
		return useTime;
	}
}
