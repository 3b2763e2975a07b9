package com.ralsarex.lejia.biz.bean;

import java.io.Serializable;

/**
 * Serializable root for beans that travel in intents or bundles.
 */
public class BaseBean implements Serializable {

	/**
	 * Keep this fixed so that serialized subclasses still read back after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
}
