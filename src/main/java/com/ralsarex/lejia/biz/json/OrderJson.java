/*
 * Adds to the members inherited from PageBean a content list of OrderBean items; the setter stores
 * the given list reference as is.
 */
package com.ralsarex.lejia.biz.json;

import com.ralsarex.lejia.biz.bean.OrderBean;

import java.util.ArrayList;

public class OrderJson extends PageBean{


	private ArrayList<OrderBean> content;

	public ArrayList<OrderBean> getContent() {
		return content;
	}

	public void setContent(ArrayList<OrderBean> content) {
		this.content = content;
	}
}
