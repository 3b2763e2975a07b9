package com.ralsarex.lejia.biz.bean;

/**
 * Status reply of the portal: code "0000" means success, message explains any other code.
 */
public class ResponseStatusBean {

	/**
	 * "0000".equals(code) also works when code is null.
	 */
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
