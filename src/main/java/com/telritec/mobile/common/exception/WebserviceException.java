package com.telritec.mobile.common.exception;

/**
 * Exception Webservice: Exception when a webservice answer or its cached file could not be
 * obtained or parsed
 */
public class WebserviceException extends Exception {

}
