package com.ralsarex.lejia.biz.bean;

/**
 * Whether the shop has unread messages.
 */
public class MessageUnreadBean {

	private boolean flag;

	public boolean getFlag() {
		return flag;
	}
}
