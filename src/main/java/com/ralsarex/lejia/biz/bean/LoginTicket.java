package com.ralsarex.lejia.biz.bean;

/**
 * Login ticket from the portal; val is sent with the credentials.
 */
public class LoginTicket {

	private String code;
	private String message;
	private String val;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getVal() {
		return val;
	}
}
