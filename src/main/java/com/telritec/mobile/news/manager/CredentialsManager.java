/*
 * In-memory cache of the SSO account data, mirrored in PreferencesManager. init loads every field
 * from preferences, and each package-private setter updates its static field and then persists it,
 * so getters need no Context. init must run first; until then the getters return null, false or 0.
 * The class also derives the display name and the role and status strings that Ad4ScreenManager
 * sends as user attributes.
 */
package com.telritec.mobile.news.manager;

import android.content.Context;
import android.text.TextUtils;

import com.telritec.mobile.common.util.DeviceUtils;

public class CredentialsManager {

	private static String	mLogin;
	private static String	mPassword;
	private static String	mFullName;
	private static String	mDeviceId;
	private static String	mLoginId;
	private static String	mLoginToken;
	private static String	mLoginTokenValidity;
	private static boolean	mHasAccessRights;
	private static int		mNumberFreemiumArticles;

	public static void init(Context context) {
		mLogin = PreferencesManager.getPrefsSSOLogin(context);
		mPassword = PreferencesManager.getPrefsSSOPassword(context);
		mFullName = PreferencesManager.getPrefsSSOFullName(context);
		mDeviceId = PreferencesManager.getPrefsSSODeviceId(context);
		mLoginId = PreferencesManager.getPrefsSSOLoginId(context);
		mLoginToken = PreferencesManager.getPrefsSSOLoginToken(context);
		mLoginTokenValidity = PreferencesManager.getPrefsSSOLoginTokenValidity(context);
		mHasAccessRights = PreferencesManager.getPrefsSSOHasAccessRights(context);
		mNumberFreemiumArticles = PreferencesManager.getPrefsSSONumberFreemiumArticles(context);
	}

	public static String getLogin() {
		return mLogin;
	}

	static void setLogin(Context context, String newLogin) {
		mLogin = newLogin;
		PreferencesManager.setPrefsSSOLogin(context, newLogin);
	}

	public static String getPassword() {
		return mPassword;
	}

	static void setPassword(Context context, String newPassword) {
		mPassword = newPassword;
		PreferencesManager.setPrefsSSOPassword(context, newPassword);
	}

	public static String getFullName() {
		return mFullName;
	}

	static void setFullName(Context context, String newFullName) {
		mFullName = newFullName;
		PreferencesManager.setPrefsSSOFullName(context, newFullName);
	}

	/**
	 * Lazily filled: when nothing was stored, the id comes from DeviceUtils and is persisted right
	 * away, so later calls and later init runs return that same value.
	 */
	public static String getDeviceId(Context context) {
        if (mDeviceId == null) {
            mDeviceId = DeviceUtils.getDeviceId(context);
            PreferencesManager.setPrefsSSODeviceId(context, mDeviceId);
        }
		return mDeviceId;
	}
	
	public static String getLoginId() {
		return mLoginId;
	}

	static void setLoginId(Context context, String newLoginId) {
		mLoginId = newLoginId;
		PreferencesManager.setPrefsSSOLoginId(context, newLoginId);
	}

	public static String getLoginToken() {
		return mLoginToken;
	}

	/**
	 * Despite the parameter name, the value is stored as the login token.
	 */
	static void setLoginToken(Context context, String newBookmarkToken) {
		mLoginToken = newBookmarkToken;
		PreferencesManager.setPrefsSSOLoginToken(context, newBookmarkToken);
	}

	public static String getLoginTokenValidity() {
		return mLoginTokenValidity;
	}

	static void setLoginTokenValidity(Context context, String newBookmarkTokenValidity) {
		mLoginTokenValidity = newBookmarkTokenValidity;
		PreferencesManager.setPrefsSSOLoginTokenValidity(context, newBookmarkTokenValidity);
	}
	
	public static boolean hasAccessRights() {
		return mHasAccessRights;
	}

	static void setHasAccessRights(Context context, boolean newHasAccessRights) {
		mHasAccessRights = newHasAccessRights;
		PreferencesManager.setPrefsSSOHasAccessRight(context, newHasAccessRights);
	}

	public static int getNumberFreemiumArticles() {
		return mNumberFreemiumArticles;
	}

	static void setNumberFreemiumArticles(Context context, int newNumberFreemiumArticles) {
		mNumberFreemiumArticles = newNumberFreemiumArticles;
		PreferencesManager.setPrefsSSONumberFreemiumArticles(context, newNumberFreemiumArticles);
	}

	/**
	 * Clears every account field except the device id. Strings become null, access rights become
	 * false and the freemium count becomes 0, and each change is persisted through its setter.
	 */
	static void emptyCredentials(Context context) {
		setLogin(context, null);
		setPassword(context, null);
		setFullName(context, null);
		setLoginId(context, null);
		setLoginToken(context, null);
		setLoginTokenValidity(context, null);
		setHasAccessRights(context, false);
		setNumberFreemiumArticles(context, 0);
	}

	/**
	 * An empty or null full name falls back to the login. For example, a full name of "" with
	 * login "user1" gives "user1", and if the login is also null the result is null.
	 */
	public static String getDisplayedUserName() {
		return TextUtils.isEmpty(getFullName()) ? getLogin() : getFullName();
	}

	public static String getRole() {
		// Access rights are checked first, so a user with rights is "abonne" even when SSOManager
		// reports invalid credentials. Otherwise valid credentials give "sans_pass", and anything
		// else gives "anonyme".
		return hasAccessRights() ? "abonne" : SSOManager.hasValidCredentials() ? "sans_pass" : "anonyme";
	}

	/**
	 * Depends only on SSOManager, not on the cached fields, so it can say "connecte" while
	 * hasAccessRights is false.
	 */
	public static String getStatus() {
		return SSOManager.hasValidCredentials() ? "connecte" : "anonyme";
	}

}
