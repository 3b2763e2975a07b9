/*
 * Holds one page of messages: the paging fields inherited from PageBean plus that page's message
 * list.
 */
package com.ralsarex.lejia.biz.json;

import com.ralsarex.lejia.biz.bean.MessageBean;
import java.util.ArrayList;

/**
 * Page of messages.
 */
public class MessageJson extends PageBean {

	private ArrayList<MessageBean> content;

	public ArrayList<MessageBean> getContent() {
		return content;
	}
}
