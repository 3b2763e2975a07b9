/*
 * Adds to the members inherited from PageBean a content list of LejiaquanBean items, read and
 * replaced through plain accessors.
 */
package com.ralsarex.lejia.biz.json;

import com.ralsarex.lejia.biz.bean.LejiaquanBean;

import java.util.ArrayList;

public class LejiaquanJson extends PageBean{


	private ArrayList<LejiaquanBean> content;

	public ArrayList<LejiaquanBean> getContent() {
		return content;
	}

	public void setContent(ArrayList<LejiaquanBean> content) {
		this.content = content;
	}
	
	
}
