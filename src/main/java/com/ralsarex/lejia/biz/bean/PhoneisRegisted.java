package com.ralsarex.lejia.biz.bean;

/**
 * Reply to the phone registration check (code/message as ResponseStatusBean).
 */
public class PhoneisRegisted extends ResponseStatusBean {

	private boolean registed;

	public boolean getRegisted() {
		return registed;
	}
}
