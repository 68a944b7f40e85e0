package com.telritec.mobile.news.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.util.DataProviderUtils;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.manager.CredentialsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the HTTP headers sent when downloading replica files.
 */
public class DataProviderHelper extends DataProviderUtils {

    private static final String TAG = DataProviderHelper.class.getSimpleName();

    /**
     * Get the HTTP Headers needed for a download of replica
     *
     * @param context Context
     * @return HTTPHeader list
     */
    public static Map<String, String> getDownloadHttpRequestHeaders(Context context) {
        // A new map on every call, so callers can add or change headers.
        Map<String, String> xHeaders = new HashMap<>();

        // Headers
        xHeaders.put("Cookie", formatRequestHeaderCookies(context));
        xHeaders.put("User-Agent", formatRequestHeaderUserAgent(context));

        return xHeaders;
    }

    /**
     * Compute http request header cookie:
     * the login token cookie if a login token is known, the device id as "externalId" otherwise.
     *
     * @param context Context
     * @return cookie string for header
     */
    private static String formatRequestHeaderCookies(Context context) {

        StringBuilder builder = new StringBuilder();

        if (CredentialsManager.getLoginToken() != null) {
            // A known login token always takes precedence; giving "<cookie name>=<token>". Without
            // one the cookie is "externalId=<device id>".
            builder.append(String.format(AppManager.getLocale(), "%s=%s",
                    AppManager.getWebserviceSsoV2CookieLoginToken(context),
                    CredentialsManager.getLoginToken()));
        } else {
            // Uses the default locale, unlike the branch above; with only %s placeholders the
            // result is the same.
            builder.append(String.format("%s=%s", "externalId", CredentialsManager.getDeviceId(context)));
        }

        return builder.toString();
    }

    /**
     * Device type;Manufacturer Model;Android;OS Version (SDK);Package name;Version name (Version code)
     *
     * @param context Context
     * @return user agent format
     */
    private static String formatRequestHeaderUserAgent(Context context) {
        // Defaults kept when package info cannot be read: "Unknown" and 0.
        String app_ver = "Unknown";
        int app_ver_code = 0;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_ver_code = pinfo.versionCode;
            // A null versionName is formatted as "null".
            app_ver = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is reported with a message, and the header is still built with the
            // defaults.
            ExceptionHelper.handleException(TAG, e, true, "Can't retrieve package info");
        }

        // Tablet only for large or xlarge screens.
        String deviceCategory = "Smartphone";
        if (AppHelper.isLargeOrXLargeScreen(context)) {
            deviceCategory = "Tablet";
        }

        // Shape: "<category>;<MANUFACTURER> <MODEL>;Android;<RELEASE>
        // (<SDK_INT>);<package>;<versionName> (<versionCode>)".
        return String.format(AppManager.getLocale(), "%s;%s %s;Android;%s (%s);%s;%s (%d)",
                deviceCategory,
                android.os.Build.MANUFACTURER,
                android.os.Build.MODEL,
                android.os.Build.VERSION.RELEASE,
                android.os.Build.VERSION.SDK_INT,
                context.getPackageName(),
                app_ver,
                app_ver_code);
    }

}
