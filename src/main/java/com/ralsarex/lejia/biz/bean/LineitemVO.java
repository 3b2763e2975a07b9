package com.ralsarex.lejia.biz.bean;

import java.util.ArrayList;

/**
 * Full line item from the order detail request: the order plus its progress nodes.
 */
public class LineitemVO extends OrderBean {

	private static final long serialVersionUID = 1L;

	/**
	 * OrderBean(LineitemVO) does not copy these nodes.
	 */
	private ArrayList<MaintainDetails> maintainDetails;

	public ArrayList<MaintainDetails> getMaintainDetails() {
		return maintainDetails;
	}
}
