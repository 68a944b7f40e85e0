package com.telritec.mobile.common.exception;

/**
 * Exception Network: Exception when network is not available
 */
public class NetworkException extends Exception {

}
