package com.telritec.mobile.news.entity.enums;

import com.telritec.mobile.news.helper.ExceptionHelper;

/**
 * The result of an SSO call.
 *
 */
public class SSOResult {

    /** TAG */
    private static final String TAG = SSOResult.class.getSimpleName();

    /** The status of the response. */
    private Status mStatus;

    /** The result value as an Object to be able to store a Boolean, a String or an Integer. */
    private Object mResult;

    /** Result statuses. */
    public enum Status {
        SUCCESS,
        NETWORK_ERROR,
        PARAMETERS_ERROR,
        UNKNOWN_ERROR
    }

    public SSOResult(Status status) {
        mStatus = status;
        mResult = null;
    }

    public SSOResult(Status status, Object result) {
        this.mStatus = status;
        this.mResult = result;
    }

    public Status getStatus() {
        return mStatus;
    }

    public Boolean getBooleanValue() {
        Boolean valueBoolean;
        try {
            // Casting null succeeds, so a result built without a value returns null here, not
            // FALSE. Only a value of another type reaches the catch.
            valueBoolean = (Boolean) mResult;
        } catch (Exception e){
            ExceptionHelper.handleException(TAG, e, true);
            valueBoolean = Boolean.FALSE;
        }
        return valueBoolean;
    }

    public String getStringValue() {
        String valueString;
        try {
            valueString = (String) mResult;
        } catch (Exception e){
            // A non-String result is reported and mapped to null.
            ExceptionHelper.handleException(TAG, e, true);
            valueString = null;
        }
        return valueString;
    }

    public Integer getIntegerValue() {
        Integer valueInteger;
        try {
            valueInteger = (Integer) mResult;
        } catch (Exception e){
            ExceptionHelper.handleException(TAG, e, true);
            // A non-Integer result is reported and mapped to 0. A null result is still returned as
            // null.
            valueInteger = 0;
        }
        return valueInteger;
    }
}
