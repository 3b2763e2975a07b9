/*
 * One message with title, content, time, a read flag and an action; setMessageStatus is the only
 * setter, so the read flag is the one field that can change after the bean is built.
 */
package com.ralsarex.lejia.biz.bean;

/**
 * One message of the message list.
 */
public class MessageBean {

	private int msgId;
	private String messageTitle;
	private String messageContent;
	private String createTime;
	/** 2002 unread, 2001 read. */
	private String messageStatus;
	/** o1 opens an app page (appPage, openAppArgs JSON), o2 opens url. */
	private String operateType;
	private String url;
	private String appPage;
	/**
	 * Kept as raw JSON text; parsing is left to whatever code opens the page.
	 */
	private String openAppArgs;

	public int getMsgId() {
		return msgId;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getOperateType() {
		return operateType;
	}

	public String getUrl() {
		return url;
	}

	public String getAppPage() {
		return appPage;
	}

	public String getOpenAppArgs() {
		return openAppArgs;
	}
}
