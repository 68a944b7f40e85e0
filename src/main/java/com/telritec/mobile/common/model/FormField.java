package com.telritec.mobile.common.model;

/**
 * Form field class containing the id, the message and its error state.
 */
public class FormField {

	// The error message
	private String mErrorMessage;

	// The id of the field
	private int mId;
	
	// the value
	private String mValue;

	/**
	 * Constructor
	 * @param id Id of the field
	 * @param value value
	 */
	public FormField(int id, String value) {
		mId = id;
		mValue = value;
		// A new field starts without an error. Setting the message to null later clears it again.
		mErrorMessage = null;
	}

	/**
	 * Gets the id of the field
	 * @return Id of the field
	 */
	public int getId() {
		return mId;
	}
	
	/**
	 * Returns the value
	 * @return value
	 */
	public String getValue() {
		return mValue;
	}
	
	/**
	 * Returns the error message
	 * @return null if no error for this field else return the error message
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Sets the error message for this field
	 * @param errorMessage The error message
	 */
	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	/**
	 * Checks if field has an error
	 * @return TRUE if field has an error else FALSE
	 */
	public boolean hasError() {
		return this.mErrorMessage != null;
	}

}
