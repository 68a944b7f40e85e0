package com.telritec.mobile.common.interfaces;

import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.telritec.mobile.common.model.WSCallbackResult;

/**
 * This callback permit to easy error & success management
 */
public interface IVolleyCallback {
    /**
     * Called when the request failed
     *
     * @param requestId identifier
     * @param result    WSCallbackResult of the request
     * @param error     Volley Error
     */
    void onError(int requestId, WSCallbackResult result, @Nullable VolleyError error);

    /**
     * Called when the request succeeded
     *
     * @param requestId identifier
     * @param result    WSCallbackResult of the request
     */
    void onSuccess(int requestId, WSCallbackResult result);
}
