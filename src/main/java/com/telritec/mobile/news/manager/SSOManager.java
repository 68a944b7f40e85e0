/*
 * Wraps a single sign-on web service for login, logout, registration, resource access, credit
 * lookup and article pass consumption, and reports each outcome as an SSOResult status. Each
 * request except the server time fetch carries headers from getSecureRequestHeader, which signs a
 * timestamp corrected by an offset from the server clock that is cached in a static field. Login
 * runs three calls in a chain: it posts credentials to get a token, exchanges the token for a
 * loginId, and then fetches the profile for a full name. Only after all three succeed does it
 * store the results through CredentialsManager and refresh subscription rights. ensureValidToken
 * and ensureValidSubscription use the stored token validity and a one-hour throttle, kept in
 * static fields, to decide whether to log in again or query the services list again.
 */
package com.telritec.mobile.news.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.telritec.mobile.common.exception.HttpRequestException;
import com.telritec.mobile.common.exception.SecureRequestHeaderException;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.util.CryptographyUtils;
import com.telritec.mobile.common.util.DeviceUtils;
import com.telritec.mobile.common.util.FileUtils;
import com.telritec.mobile.common.util.HttpUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.enums.SSOResult;
import com.telritec.mobile.news.entity.enums.SSOResult.Status;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSOManager {

	public static final String PARAM__EXTERNAL_ID = "externalId";
	private static final String PARAM__LOGIN_ID = "loginId";
	private static final String PARAM__COOKIE_ID = "cookieId";
	private static final String TAG = SSOManager.class.getSimpleName();

	private static final String PARAM__LOGIN_TOKEN = "loginToken";
	public static final String PARAM__UNIT_ID = "unitId";

	/**
	 * Sentinel value for sDifferenceServerTime meaning "offset not known yet". Login resets the
	 * offset to it, so the first signed header after a login fetches the server time once.
	 */
	private static final long DEFAULT_DIFFERENCE_TIME_SERVER = -1000;
	/**
	 * ensureValidSubscription multiplies this by 1000 so it can be compared with Date.getTime()
	 * milliseconds.
	 */
	private static final long TIME_CHECK_SUBSCRIPTION = 60 * 60; // 1 h in
																	// seconds
	private static long sDifferenceServerTime = 0;
	/**
	 * Epoch milliseconds of the last services check that found the valid service, or -1 to force
	 * the next check. It is set only when a match is found, so a check that finds no match is
	 * repeated on every later call.
	 */
	private static long sLastTimeCheckSubscription = -1;

	/**
	 * Log in with pass and login.
	 * 
	 * @param context
	 *            is the {@link Context}
	 * @param pLogin
	 *            is the login
	 * @param pPassword
	 *            is the password
	 * @param pLoaderManager
	 *            is the {@link LoaderManager} to use to register callbacks
	 * @return a {@link SSOResult} which contains a status.
	 */
	public static SSOResult login(Context context, String pLogin, String pPassword, LoaderManager pLoaderManager) {

		SSOResult result;
		// The network check comes first, so an offline device gets NETWORK_ERROR even when the
		// parameters are also empty.
		if (false == AppHelper.isNetworkConnection(context)) {
			result = new SSOResult(Status.NETWORK_ERROR);
		} else if (TextUtils.isEmpty(pLogin) || TextUtils.isEmpty(pPassword)) {
			result = new SSOResult(Status.PARAMETERS_ERROR);
		} else {
			try {
				// Forces getSecureRequestHeader to resync with the server clock before this
				// login's first signed request.
				sDifferenceServerTime = DEFAULT_DIFFERENCE_TIME_SERVER;
				// Only the device name is URL-encoded before it goes into the map; login and
				// password are put in as they are.
				String deviceName = URLEncoder.encode(Build.MODEL, "UTF-8");

				Map<String, String> requestParameters = new HashMap<>();
				requestParameters.put("login", pLogin);
				requestParameters.put("password", pPassword);
				requestParameters.put(PARAM__UNIT_ID, AppManager.getWebserviceSsoV2LoginManagerUnitId(context));
				requestParameters.put("deviceId", DeviceUtils.getDeviceId(context));
				requestParameters.put("deviceName", deviceName);


				//calling url service and getting response
				String urlService = UrlBuilderFactory.getInstance().getLoginUrl();

				// The formatted form body is part of the signature, so every parameter must be in
				// the map before this call; a parameter added later would be posted but not
				// signed.
				InputStream connection = HttpUtils.post(context, urlService, requestParameters, getSecureRequestHeader(context, HttpUtils.formatRequestParameters(context, requestParameters, false)));
				JSONObject jsonObject = new JSONObject(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(connection, "UTF-8"))));

				String loginToken = null;
				String loginTokenValidity = null;

				//extracting the loginToken and the loginTokenValidity
				//from the response
				if (jsonObject.has(PARAM__LOGIN_TOKEN)
						&& jsonObject.has("loginTokenValidity")) {

					loginToken = jsonObject.getString(PARAM__LOGIN_TOKEN);
					loginTokenValidity = jsonObject.getString("loginTokenValidity");
					if ((null == loginToken) || (null == loginTokenValidity)) {
						return new SSOResult(Status.UNKNOWN_ERROR);
					}
				}

				//Getting the loginId and the fullName of the user
				//based on the loginToken
				String loginId = getLoginId(context, loginToken);
				// Each step of the chain can yield null. Any null ends with UNKNOWN_ERROR before
				// CredentialsManager is touched, so a failed login leaves the previously stored
				// credentials as they were.
				if (null == loginId) {
					Log.e(TAG, "loginId is null");
					result = new SSOResult(Status.UNKNOWN_ERROR);
				} else {
					String fullName = getProfile(context, loginId);
					if (null == fullName) {
						Log.e(TAG, "fullName is null");
						result = new SSOResult(Status.UNKNOWN_ERROR);
					} else {
						//storing credentials and the user info
						CredentialsManager.setLogin(context, pLogin);
						CredentialsManager.setPassword(context, pPassword);
						CredentialsManager.setFullName(context, fullName);
						CredentialsManager.setLoginId(context, loginId);
						CredentialsManager.setLoginToken(context, loginToken);
						CredentialsManager.setLoginTokenValidity(context, loginTokenValidity);

						// Clears the throttle so ensureValidSubscription queries the services list
						// right away for this user instead of reusing the previous check time.
						sLastTimeCheckSubscription = -1;
						ensureValidSubscription(context, pLoaderManager);

						result = new SSOResult(Status.SUCCESS, true);
					}
				}

			} catch (Exception e) {
				// Any failure in the chain, including a signature, HTTP or JSON parse error, is
				// mapped to UNKNOWN_ERROR.
				ExceptionHelper.handleException(TAG, e, true);
				result = new SSOResult(Status.UNKNOWN_ERROR);
			}
		}
		return result;
	}

	/**
	 * Logout
	 * 
	 * @param context
	 *            is the {@link Context}
	 * @return a {@link SSOResult} which contains a status.
	 */
	public static SSOResult logout(Context context) {

		SSOResult result;
		if (false == AppHelper.isNetworkConnection(context)) {
			result = new SSOResult(Status.NETWORK_ERROR);
		} else {
			// The token is read before emptyCredentials runs, because that call clears it.
			String loginToken = CredentialsManager.getLoginToken();

			// First empty local data
			CredentialsManager.emptyCredentials(context);

			// With no stored token no request is sent, and the result is UNKNOWN_ERROR even though
			// local data was cleared.
			if (loginToken != null) {
				try {
					// Now send request
					Map<String, String> requestParameters = new HashMap<>();
					requestParameters.put(PARAM__LOGIN_TOKEN, URLEncoder.encode(loginToken, "UTF-8"));

					//create the url and calling the WS
					String urlService = UrlBuilderFactory.getInstance().getLogoutUrl();
					// The response body is not used; closing the stream releases the connection.
					HttpUtils.post(context, urlService, requestParameters, getSecureRequestHeader(context, HttpUtils.formatRequestParameters(context, requestParameters, false))).close();
					return new SSOResult(Status.SUCCESS);
				} catch (Exception e) {
					ExceptionHelper.handleException(TAG, e, true);
				}
			}
			result = new SSOResult(Status.UNKNOWN_ERROR);
		}

		return result;
	}

	/**
	 * Create a new user.
	 * 
	 * @param pContext
	 *            is the {@link Context}
	 * @param pLogin
	 *            is the login
	 * @param pPassword
	 *            is the pass
	 * @param pFirstName
	 *            is the first name
	 * @param pLastName
	 *            is the last name
	 * @param pGender
	 *            is the gender
	 * @param pIsOptInNewsletter
	 *            is the user accepts the Newsletters
	 * @param pIsOptInOffers
	 *            is the user accepts the Newsletters and related offers
	 * @return a {@link SSOResult} which contains a status.
	 */
	public static SSOResult createUser(Context pContext, String pLogin, String pPassword, String pFirstName, String pLastName, String pGender, boolean pIsOptInNewsletter, boolean pIsOptInOffers) {

		SSOResult result;
		if (false == AppHelper.isNetworkConnection(pContext)) {
			result = new SSOResult(Status.NETWORK_ERROR);
		} else if (TextUtils.isEmpty(pLogin) || TextUtils.isEmpty(pPassword) || TextUtils.isEmpty(pGender) || TextUtils.isEmpty(pFirstName) || TextUtils.isEmpty(pLastName)) {
			result = new SSOResult(Status.PARAMETERS_ERROR);
		} else {
			try {
				Map<String, String> requestParameters = new HashMap<>();
				// Only the unitId is URL-encoded here; the user fields go into the signed body as
				// they are.
				requestParameters.put(PARAM__UNIT_ID, URLEncoder.encode(AppManager.getWebserviceSsoV2AccessManagerUnitId(pContext), "UTF-8"));
				requestParameters.put("login", pLogin);
				requestParameters.put("password", pPassword);
				requestParameters.put("firstName", pFirstName);
				requestParameters.put("lastName", pLastName);
				requestParameters.put("gender", pGender);
				requestParameters.put("optinNewsletter", String.valueOf(pIsOptInNewsletter));
				requestParameters.put("optinOffers", String.valueOf(pIsOptInOffers));

				//create the url and calling the WS
				String urlService = UrlBuilderFactory.getInstance().getRegistrationUrl();
				HttpUtils.post(pContext, urlService, requestParameters, getSecureRequestHeader(pContext, HttpUtils.formatRequestParameters(pContext, requestParameters, false))).close();
				return new SSOResult(Status.SUCCESS);
			} catch (HttpRequestException e) {
				// An HTTP 409 or 500 from registration is reported as PARAMETERS_ERROR. Any other
				// HTTP status falls through to UNKNOWN_ERROR without being passed to
				// ExceptionHelper.
				if ((HttpURLConnection.HTTP_CONFLICT == e.getStatusCode()) || (HttpURLConnection.HTTP_INTERNAL_ERROR == e.getStatusCode())) {
					return new SSOResult(Status.PARAMETERS_ERROR);
				}
			} catch (Exception e) {
				ExceptionHelper.handleException(TAG, e, true);
			}
			result = new SSOResult(Status.UNKNOWN_ERROR);
		}

		return result;
	}

	/**
	 * Check if user has rights to access the resource.
	 * 
	 * @param pContext
	 *            is the {@link Context}
	 * @param pUrl
	 *            is the resource's url
	 * @return a {@link SSOResult} which contains a status and a boolean 'true'
	 *         in extra if user has rights and 'false' otherwise.
	 */
	public static SSOResult hasAccessToResourceUrl(Context pContext, String pUrl) {
		SSOResult result;
		if (false == AppHelper.isNetworkConnection(pContext)) {
			result = new SSOResult(Status.NETWORK_ERROR);
		} else {
			// These defaults are also the failure values: any exception still returns SUCCESS with
			// false and resets the freemium count to 0.
			Boolean hasAccess = false;
			int nbFreemium = 0;
			try {
				Uri.Builder uri = Uri.parse(UrlBuilderFactory.getInstance().getServicesUrl()).buildUpon();
				uri.appendQueryParameter("url", pUrl);
				uri.appendQueryParameter(PARAM__UNIT_ID, URLEncoder.encode(AppManager.getWebserviceSsoV2AccessManagerUnitId(pContext), "UTF-8"));
				// The device id is sent as both externalId and cookieId, so the check also works
				// for a user who is not logged in.
				uri.appendQueryParameter(PARAM__EXTERNAL_ID, CredentialsManager.getDeviceId(pContext));
				uri.appendQueryParameter(PARAM__COOKIE_ID, CredentialsManager.getDeviceId(pContext));
				String loginId = CredentialsManager.getLoginId();
				if (loginId != null) {
					uri.appendQueryParameter(PARAM__LOGIN_ID, loginId);
				}

				// A null body means the signature covers "secret;timestamp;". X-Allowed-for is
				// added after signing, so it is not part of the signature.
				Map<String, String> headers = getSecureRequestHeader(pContext, null);
				headers.put("X-Allowed-for", AppManager.getWebserviceSsoV2AccessManagerValidService(pContext));

				InputStream connection = HttpUtils.get(pContext, uri.build().toString(), headers);
				JSONObject jsonObject = new JSONObject(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(connection, "UTF-8"))));

				if (jsonObject.has("hasAccess")) {
					hasAccess = jsonObject.getBoolean("hasAccess");
				}
				if (jsonObject.has("nbFreemium")) {
					nbFreemium = jsonObject.getInt("nbFreemium");
				}
			} catch (Exception e) {
				ExceptionHelper.handleException(TAG, e, true);
			}
			// This runs even after an exception, so a failed check overwrites the stored freemium
			// count with 0.
			CredentialsManager.setNumberFreemiumArticles(pContext, nbFreemium);
			result = new SSOResult(Status.SUCCESS, hasAccess);
		}
		return result;
	}

	/**
	 * Get credits of current user.
	 * 
	 * @param pContext
	 *            is the {@link Context}
	 * @return a {@link SSOResult} which contains a status and an integer
	 */
	static SSOResult getCredits(Context pContext) {
		SSOResult result;
		if (false == AppHelper.isNetworkConnection(pContext)) {
			result = new SSOResult(Status.NETWORK_ERROR);
		} else {
			int creditsPass = 0;

			try {
				String loginId = CredentialsManager.getLoginId();
				if (null == loginId) {
					// With no stored loginId the method returns UNKNOWN_ERROR without making a
					// request.
					return new SSOResult(Status.UNKNOWN_ERROR);
				}

				//create the url and calling the WS
				Uri uri = Uri.parse(UrlBuilderFactory.getInstance().getCreditsUrl()).buildUpon()
						.appendQueryParameter(PARAM__LOGIN_ID, loginId)
						.appendQueryParameter(PARAM__UNIT_ID, URLEncoder.encode(AppManager.getWebserviceSsoV2AccessManagerUnitId(pContext), "UTF-8"))
						.appendQueryParameter(PARAM__EXTERNAL_ID, CredentialsManager.getDeviceId(pContext))
						.appendQueryParameter(PARAM__COOKIE_ID, CredentialsManager.getDeviceId(pContext)).build();

				InputStream connection = HttpUtils.get(pContext, uri.toString(), getSecureRequestHeader(pContext, null));
				JSONObject jsonObject = new JSONObject(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(connection, "UTF-8"))));

				// The response field name comes from a string resource, so the credits key depends
				// on configuration.
				if (jsonObject.has(pContext.getString(R.string.conf_webservice_ssoV2_profileManager_credits_key))) {
					creditsPass = jsonObject.getInt(pContext.getString(R.string.conf_webservice_ssoV2_profileManager_credits_key));
				}
			} catch (Exception e) {
				ExceptionHelper.handleException(TAG, e, true);
			}
			// Errors inside the try still produce SUCCESS with 0, so callers cannot tell "no
			// credits" from a failed request.
			result = new SSOResult(Status.SUCCESS, creditsPass);
		}
		return result;
	}

	/**
	 * Consume 1 article.
	 * 
	 * @param pContext
	 *            is the {@link Context}
	 * @param pNewspaper
	 *            is the newspaper that contains the article we want to consume
	 * @return a {@link SSOResult} which contains a status and a boolean
	 *         indicating if the number of credits has been decreased
	 */
	static SSOResult consumePass(Context pContext, REPNewspaper pNewspaper) {
		SSOResult result;
		if (false == AppHelper.isNetworkConnection(pContext)) {
			result = new SSOResult(Status.NETWORK_ERROR);
		} else {
			try {
				String loginId = CredentialsManager.getLoginId();
				// A null pNewspaper throws inside the try. The catch then handles it, and the
				// result is SUCCESS with false.
				String livrable = pNewspaper.getEditionIdRefLivrable();
				if ((null == loginId) || (null == livrable)) {
					return new SSOResult(Status.UNKNOWN_ERROR);
				}
				// The URL comes from AppManager, not from UrlBuilderFactory like the other calls.
				String urlService = AppManager.getWebserviceSsoV2ConsumePassUrl(pContext);

				//create the url and calling the WS
				Map<String, String> requestParameters = new HashMap<>();
				requestParameters.put("ssoid", loginId);
				requestParameters.put("livrable", livrable);

				InputStream connection = HttpUtils.post(pContext, urlService, requestParameters, getSecureRequestHeader(pContext, null));
				JSONObject jsonObject = new JSONObject(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(connection, "UTF-8"))));

				// Only the exact string "success" counts; any other status, a missing key or an
				// error yields SUCCESS with false.
				if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
					return new SSOResult(Status.SUCCESS, true);
				}
			} catch (Exception e) {
				ExceptionHelper.handleException(TAG, e, true);
			}
			result = new SSOResult(Status.SUCCESS, false);
		}

		return result;
	}

	/**
	 * If the stored token is missing, expired or unparsable, logs in again with the stored login
	 * and password and ignores the result; otherwise it refreshes subscription rights. When
	 * isTokenValid hits a parse error it has already tried to log in, and this method then logs in
	 * a second time.
	 */
	public static void ensureValidToken(Context pContext, LoaderManager pLoaderManager) {
		try {
			if (isTokenValid(pContext, pLoaderManager) == false) {
				login(pContext, CredentialsManager.getLogin(), CredentialsManager.getPassword(), pLoaderManager);
			} else {
				ensureValidSubscription(pContext, pLoaderManager);
			}
		} catch (IOException e) {
			ExceptionHelper.handleException(TAG, e, true);
		}
	}



	/**
	 * Check if current user has valid credentials.
	 * 
	 * @return 'true' if user has valid credentials, 'false otherwise.
	 */
	public static boolean hasValidCredentials() {
		// Only checks that a login and password are stored, not that the server accepts them.
		return (CredentialsManager.getLogin() != null) && (CredentialsManager.getPassword() != null);
	}

	/**
	 * Check if current user has rights.
	 * 
	 * @return 'true' if user has access rights, 'false' otherwise.
	 */
	public static boolean hasAccessRights() {
		return SSOManager.hasValidCredentials() && CredentialsManager.hasAccessRights();
	}

	/**
	 * Check if In-App Purchase subscription is active.
	 * 
	 * @return 'true' if subscription is active, 'false' otherwise.
	 */
	public static boolean isInAppPurchaseActive(Context pContext) {
		long maxValidity = PreferencesManager.getPrefsInAppPurchaseDayAccessMaxValidity(pContext);
		// maxValidity is epoch milliseconds, and 0 means no purchase. The purchase stays active
		// while now is not after the expiry, so it is still active at the exact expiry
		// millisecond.
		return (maxValidity != 0) && !(new Date().after(new Date(maxValidity)));
	}

	/**
	 * Build the API key, timestamp and signature headers; the signature is a
	 * SHA-256 of the secret, the server-adjusted timestamp and the body.
	 */
	static Map<String, String> getSecureRequestHeader(Context pContext, String pSign) throws SecureRequestHeaderException{
		Map<String, String> headersMap = new HashMap<>();
		try {
			// The offset is fetched lazily, at most once per login. If getServerTime fails it
			// returns local time, which gives an offset of 0; that replaces the sentinel, so no
			// retry follows.
			if (DEFAULT_DIFFERENCE_TIME_SERVER == sDifferenceServerTime) {
				// The offset is in seconds. For example, a server time of 5100 and a local time of
				// 5000 give +100, which every later timestamp adds.
				sDifferenceServerTime = (int) (getServerTime(pContext) - System.currentTimeMillis() / 1000);
			}

			String timestamp = String.format(AppManager.getLocale(), "%d", System.currentTimeMillis() / 1000 + sDifferenceServerTime);
			String signature;

			if (null == pSign) {
				// GET requests pass null, which is signed as an empty body.
				pSign = "";
			}

			// The server must rebuild exactly "secret;timestamp;body" to verify the signature, so
			// changing the separator or the field order breaks authentication.
			String rawData = String.format(AppManager.getLocale(), "%s;%s;%s", AppManager.getWebserviceSsoV2ApiSecret(pContext), timestamp, pSign);

			// NO_WRAP keeps the Base64 value on one line, as a header value must be.
			signature = Base64.encodeToString(CryptographyUtils.sha256(rawData), Base64.NO_WRAP);

			headersMap.put("X-Apikey", AppManager.getWebserviceSsoV2ApiKey(pContext));
			headersMap.put("X-Timestamp", timestamp);
			headersMap.put("X-Signature", signature);

		} catch (IOException | NoSuchAlgorithmException e) {
			ExceptionHelper.handleException(TAG, e, true);
			// Signing failures are rethrown, so each caller's catch treats them like a failed
			// request.
			throw new SecureRequestHeaderException("Cannot make signature.");
		}

		return headersMap;
	}

	/**
	 * Expects the response body to be a plain decimal count of seconds. Any failure falls back to
	 * the local clock in seconds.
	 */
	private static long getServerTime(Context pContext) {
		long timestamp = 0;
		try {
			InputStream connection = HttpUtils.get(pContext, Uri.parse(UrlBuilderFactory.getInstance().getLoginServerTimeUrl()).toString());
			timestamp = Long.parseLong(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(connection, "UTF-8"))));
		} catch (Exception e) {
			ExceptionHelper.handleException(TAG, e, true);
			timestamp = new Date().getTime() / 1000;
		}
		return timestamp;
	}

	/**
	 * The narrow catch lets an IOException escape, and login's catch turns it into UNKNOWN_ERROR.
	 */
	private static String getLoginId(Context pContext, String pLoginToken) throws IOException {
		String loginId = null;

		try {
			Uri uri = Uri.parse(UrlBuilderFactory.getInstance().getLoginIdUrl()).buildUpon()
					.appendQueryParameter(PARAM__LOGIN_TOKEN, pLoginToken).build();

			InputStream connection = HttpUtils.get(pContext, uri.toString(), getSecureRequestHeader(pContext, null));
			JSONObject jsonObject = new JSONObject(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(connection, "UTF-8"))));

			if (jsonObject.has(PARAM__LOGIN_ID)) {
				loginId = jsonObject.getString(PARAM__LOGIN_ID);
			}

		} catch (HttpRequestException | JSONException | SecureRequestHeaderException e) {
			ExceptionHelper.handleException(TAG, e, true);
		}

		return loginId;
	}

	private static String getProfile(Context pContext, String pLoginId) throws IOException {
		String fullName = null;
		try {
			Uri uri = Uri.parse(UrlBuilderFactory.getInstance().getProfileUrl()).buildUpon()
					.appendQueryParameter("structured", Boolean.TRUE.toString())
					.appendQueryParameter(PARAM__LOGIN_ID, URLEncoder.encode(pLoginId, "UTF-8"))
					.appendQueryParameter(PARAM__UNIT_ID, URLEncoder.encode(AppManager.getWebserviceSsoV2ProfileManagerUnitId(pContext), "UTF-8")).build();

			InputStream connection = HttpUtils.get(pContext, uri.toString(), getSecureRequestHeader(pContext, null));
			JSONObject jsonObject = new JSONObject(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(connection, "UTF-8"))));

			// The full name is nested inside a "contact" object. If either level is missing the
			// method returns null, which login treats as a failure.
			if (jsonObject.has("contact")) {
				JSONObject contact = jsonObject.getJSONObject("contact");
				if (contact.has("fullName")) {
					fullName = contact.getString("fullName");
				}
			}

		} catch (Exception e) {
			ExceptionHelper.handleException(TAG, e, true);
		}
		return fullName;
	}

	private static void ensureValidSubscription(Context pContext, LoaderManager pLoaderManager) {
		try {
			// isTokenValid can itself trigger a login when the stored validity cannot be parsed.
			if (hasValidCredentials() && isTokenValid(pContext, pLoaderManager)) {
				final long UPDATE_TIME = TIME_CHECK_SUBSCRIPTION * 1000;
				long currentTime = new Date().getTime();

				// Queries when no check has succeeded yet or at least an hour has passed. For
				// example, after a successful check at 1,000,000 ms the next query is allowed from
				// 4,600,000 ms.
				if ((sLastTimeCheckSubscription == -1) || ((sLastTimeCheckSubscription + UPDATE_TIME) <= currentTime)) {
					// Rights are revoked before the request, so a failed or empty response leaves
					// the user without rights until a later check succeeds.
					CredentialsManager.setHasAccessRights(pContext, false);

					Uri uri = Uri.parse(UrlBuilderFactory.getInstance().getServicesUrl()).buildUpon()
							.appendQueryParameter(PARAM__UNIT_ID, URLEncoder.encode(AppManager.getWebserviceSsoV2AccessManagerUnitId(pContext), "UTF-8"))
							.appendQueryParameter(PARAM__LOGIN_ID, CredentialsManager.getLoginId())
							.appendQueryParameter(PARAM__COOKIE_ID, "cookieId")
							.build();

					InputStream connection = HttpUtils.get(pContext, uri.toString(), getSecureRequestHeader(pContext, null));
					JSONObject jsonObject = new JSONObject(FileUtils.readBuffer(new BufferedReader(new InputStreamReader(connection, "UTF-8"))));
					JSONArray jsonServices;
					if (jsonObject.has("services")) {
						jsonServices = jsonObject.getJSONArray("services");
						for (int i = 0; i < jsonServices.length(); i++) {
							String service = jsonServices.getString(i);
							// Matching is by substring, so any service entry containing the
							// configured name grants rights. Later entries cannot revoke them.
							if (service.contains(AppManager.getWebserviceSsoV2AccessManagerValidService(pContext))) {
								CredentialsManager.setHasAccessRights(pContext, true);
								sLastTimeCheckSubscription = currentTime;
							}

						}

					}

				}
			} else {
				// Without stored credentials or a valid token, rights are revoked without any
				// request.
				CredentialsManager.setHasAccessRights(pContext, false);
			}

		} catch (Exception e) {
			ExceptionHelper.handleException(TAG, e, true);
		}

	}

	private static boolean isTokenValid(Context context, LoaderManager loaderManager) throws IOException {
		boolean isTokenValid = false;

		if ((CredentialsManager.getLoginToken() != null) && (CredentialsManager.getLoginTokenValidity() != null)) {
			try {
				// Subtracting 2000 ms means a token that expired up to two seconds ago still
				// counts as valid. For example, a validity of now minus 1 s is after now minus 2
				// s, which gives true.
				long todayTime = new Date().getTime() - 2000;
				// The stored validity must use a numeric zone offset such as +0100 to match this
				// pattern.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", AppManager.getLocale());
				isTokenValid = dateFormat.parse(CredentialsManager.getLoginTokenValidity()).after(new Date(todayTime));
			} catch (Exception e) {
				ExceptionHelper.handleException(TAG, e, true);
				try {
					SSOResult result = login(context, CredentialsManager.getLogin(), CredentialsManager.getPassword(), loaderManager);
					if (SSOResult.Status.SUCCESS != result.getStatus()) {
						ExceptionHelper.handleException(TAG, e, true);
					}
				} catch (Exception exception) {
					ExceptionHelper.handleException(TAG, exception, true);
				}
			}
		}

		// Also false when the token or its validity is not stored.
		return isTokenValid;
	}

}
