package com.ralsarex.framework.exception;

/**
 * Checked error passed up from data calls. Type 1 marks a message meant for the user; type 0
 * (the default) is a plain error, shown only in debug builds.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 unless it is set through the two-argument constructor.
	 */
	private int type;

	public AppException(String message) {
		super(message);
	}

	/**
	 * Pass type 1 for a message the user should see.
	 */
	public AppException(int type, String message) {
		super(message);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
