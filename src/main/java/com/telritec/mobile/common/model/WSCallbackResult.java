package com.telritec.mobile.common.model;

import com.telritec.mobile.common.helper.ExceptionHelper;

import java.util.List;

/**
 * Wrapper object containing the status of the operation and the parsed value.
 */
public class WSCallbackResult {

	/**
	 * Only used as the log tag when a typed getter is called on a value of another type.
	 */
	private static final String TAG = WSCallbackResult.class.getSimpleName();

	// possible result statuses
	public static enum Status {
		SUCCESS, WEBSERVICE_ERROR, FORM_FIELD, PARAMETER_ERROR, NETWORK_ERROR, UNKNOWN_ERROR
	}

	// The status of the operation
	private Status mStatus;

	// in case of success, the parsedValue
	private Object mSuccessValue;

	// in case of form field result, the list of erroneous form fields
	private List<FormField> mFormFields;


	/**
	 * constructor
	 * @param status status
	 */
	public WSCallbackResult(final Status status) {
		// Form fields stay null here, so getFormFields() returns null for results built with this
		// constructor.
		this.mStatus = status;
		this.mSuccessValue = null;
	}
	
	/**
	 * Constructor
	 * @param status status
	 * @param errorFormFields list of erroneous form fields
	 */
	public WSCallbackResult(final Status status, final List<FormField> errorFormFields) {
		// The success value stays null, so every typed getter returns null for a form-field
		// result.
		mStatus = status;
		mFormFields = errorFormFields;
	}

	/**
	 * constructor
	 * @param status status
	 * @param successValue value
	 */
	public WSCallbackResult(final Status status, final Object successValue) {
		mStatus = status;
		mSuccessValue = successValue;
	}

	/**
	 * returns the status
	 * @return status
	 */
	public Status getStatus() {
		return mStatus;
	}

	public List<FormField> getFormFields() {
		return mFormFields;
	}

	/**
	 * Return the value as a Boolean
	 * @return boolean value
	 */
	public Boolean getBooleanValue() {

		Boolean res;

		// Casting null succeeds, so an empty result gives null rather than false. Only a value of
		// another type reaches the catch.
		try {
			res = (Boolean) mSuccessValue;
		} catch (final Exception e) {
			ExceptionHelper.handleException(TAG, e);
			res = false;
		}

		return res;
	}

	/**
	 * returns the value as a string
	 * @return string value
	 */
	public String getStringValue() {

		String res;

		// A non-String value is logged and turns into null, the same as an empty result.
		try {
			res = (String) mSuccessValue;
		} catch (final Exception e) {
			ExceptionHelper.handleException(TAG, e);
			res = null;
		}

		return res;
	}

	/**
	 * returns the value as an integer
	 * @return Integer value
	 */
	public Integer getIntegerValue() {

		Integer res;

		// A null value comes back as null. Callers that unbox it will throw, unlike the 0 returned
		// for a wrong type.
		try {
			res = (Integer) mSuccessValue;
		} catch (final Exception e) {
			ExceptionHelper.handleException(TAG, e);
			res = 0;
		}

		return res;
	}
}
