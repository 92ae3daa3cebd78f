package com.welritro.cms.front.and.error;

// Fixed information about an error: its code and text
public class ErrorDetail {
	int code;
	String message;

	/**
	 * err is stored as the message. code can be read only from within this package.
	 */
	public ErrorDetail(int code, String err) {
		this.code = code;
		this.message = err;
	}

	public String getMessage() {
		return message;
	}
}
