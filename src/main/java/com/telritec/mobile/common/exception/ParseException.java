package com.telritec.mobile.common.exception;

/**
 * Exception Parse: Exception when a stream could not be parsed
 */
public class ParseException extends Exception {

}
