package com.telritec.mobile.common.exception;

/**
 * Exception Secure Request Header: Exception when the signed headers of a secure request could
 * not be made
 */
public class SecureRequestHeaderException extends Exception {

	public SecureRequestHeaderException(String message) {
		super(message);
	}
}
