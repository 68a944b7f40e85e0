package com.telritec.mobile.common.exception;

/**
 * Exception http request
 */
public class HttpRequestException extends Exception {

	/**
	 * Stays 0 until setStatusCode is called; the constructor does not set it.
	 */
	private int mStatusCode;

	public HttpRequestException(String message) {
		super(message);
	}

	/**
	 * Get status code
	 * 
	 * @return Integer
	 */
	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * set status code
	 * 
	 * @param statusCode
	 */
	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	/**
	 * Get the message, never null
	 * 
	 * @return message, or an empty string if there is none
	 */
	@Override
	public String getMessage() {
		// Callers can use the message without a null check.
		return super.getMessage() != null ? super.getMessage() : "";
	}
}
