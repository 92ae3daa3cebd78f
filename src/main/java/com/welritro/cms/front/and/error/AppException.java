package com.welritro.cms.front.and.error;

//Extended from common Exception class
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the message null.
	 */
	public AppException() {}
	public AppException(String message) {
		super(message);
	}
}
