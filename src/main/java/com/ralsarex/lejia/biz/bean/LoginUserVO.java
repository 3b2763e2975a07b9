package com.ralsarex.lejia.biz.bean;

/**
 * The shop that is logged in, returned after login.
 */
public class LoginUserVO {

	private String shopId;
	private String shopName;

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}
}
