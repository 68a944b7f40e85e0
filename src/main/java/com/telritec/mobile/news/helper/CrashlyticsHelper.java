/*
 * Attaches user, device and subscription details to crash reports through the CrashlyticsCore
 * singleton, and passes handled exceptions and log lines to it. updateUserInformation reads
 * CredentialsManager, DeviceUtils and SSOManager each time it runs, so the reported keys show the
 * state at its latest call. logException and logMessage are package-private and are reached
 * through ExceptionHelper.handleException.
 */
package com.telritec.mobile.news.helper;

import android.content.Context;

import com.telritec.mobile.common.util.DeviceUtils;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Date;

public class CrashlyticsHelper {

    private static final String TAG = CrashlyticsHelper.class.getSimpleName();

    private static final String IN_APP_PURCHASE__ACTIVE = "in_app_purchase__active";

    private static final String USER_TIME = "user_date";
    private static final String DEVICE_ID = "device_id";
    private static final String LOGIN_TOKEN = "login_token";
    private static final String LOGIN_TOKEN_VALIDITY = "login_token_validity";

    private static final String VALID_SUBSCRIPTION = "valid_subscription";

    /**
     * Throws a NullPointerException on every call, because trim is called on a null reference.
     */
    public static void crash() {
        String nullString = null;
        nullString.trim();
    }

    public static void updateUserInformation(Context context) {
        CrashlyticsCore.getInstance().setUserEmail(CredentialsManager.getLogin());
        CrashlyticsCore.getInstance().setUserName(CredentialsManager.getDisplayedUserName());
        CrashlyticsCore.getInstance().setUserIdentifier(CredentialsManager.getLoginId());

        // Only report that a token exists, never its value
        if(CredentialsManager.getLoginToken() != null) {
            CrashlyticsCore.getInstance().setString(LOGIN_TOKEN, "set");
        } else {
            // Writes null under the key rather than skipping it, so a value set by an earlier call
            // is replaced.
            CrashlyticsCore.getInstance().setString(LOGIN_TOKEN, null);
        }

        if(CredentialsManager.getLoginTokenValidity() != null) {
            // Unlike the token, the validity value itself is sent as returned by
            // CredentialsManager.
            CrashlyticsCore.getInstance().setString(LOGIN_TOKEN_VALIDITY, CredentialsManager.getLoginTokenValidity());
        } else {
            CrashlyticsCore.getInstance().setString(LOGIN_TOKEN_VALIDITY, null);
        }

        // Date.toString gives the device's current time in its default time zone.
        CrashlyticsCore.getInstance().setString(USER_TIME, new Date().toString());
        CrashlyticsCore.getInstance().setString(DEVICE_ID, DeviceUtils.getDeviceId(context));

        CrashlyticsCore.getInstance().setBool(VALID_SUBSCRIPTION, SSOManager.hasAccessRights());
        // Both branches store the same boolean that isInAppPurchaseActive returned.
        if (SSOManager.isInAppPurchaseActive(context)) {
            CrashlyticsCore.getInstance().setBool(IN_APP_PURCHASE__ACTIVE, true);
        } else {
            CrashlyticsCore.getInstance().setBool(IN_APP_PURCHASE__ACTIVE, false);
        }
    }

    static void logException(Throwable t) {
        CrashlyticsCore.getInstance().logException(t);
    }

    static void logMessage(String message) {
        CrashlyticsCore.getInstance().log(message);
    }

}
