package com.telritec.mobile.news.manager;

import ad.nugg.android.NuggAdPrediction;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.telritec.mobile.common.helper.ExceptionHelper;
import com.telritec.mobile.news.entity.WallyTagsInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NuggAdManager class.
 * 
 * 
 */
public class NuggAdManager {
	private static final String TAG = NuggAdManager.class.getSimpleName();

	public static final String WALLY_TAGS__POSITION__NUGG_AD__INDEX = "index";

	private static Map<String, String> mExtras;

	/**
	 * Retrieves the NuggAd prediction.
	 * 
	 * @param context
	 *            the current context.
	 * @param loaderManager
	 *            the LoaderManager to reads Wally Tags.
	 * @param wtContext
	 *            a Wally Tags "page context" constant.
	 * @param wtPageType
	 *            a Wally Tags "page type" constant.
	 * @param wtPosition
	 *            a Wally Tags "position" constant.
	 */
	public static void retrievePrediction(Context context, LoaderManager loaderManager, String wtContext, String wtPageType, String wtPosition) {
		if (PreferencesManager.getPrefsNuggAdEnabled(context)) {
			WallyTagsManager.loadWallyTagsNuggAd(context, loaderManager, wtContext, wtPageType, wtPosition);
		}
	}

	/**
	 * Callback on get WallyTagsInfo.
	 * 
	 * @param context
	 *            the current context.
	 * @param wallyTagsInfo
	 *            a WallyTagsInfo object.
	 */
	static void onGetWallyTagsInfo(Context context, WallyTagsInfo wallyTagsInfo) {
		if ((wallyTagsInfo != null) && (wallyTagsInfo.getNuggAdContent() != null) && (wallyTagsInfo.getNuggAdStyle() != null)) {
			NuggAdPrediction prediction = new NuggAdPrediction(new NuggAdListener());
			NuggAdPrediction.Content content = NuggAdPrediction.Content.valueOf(wallyTagsInfo.getNuggAdContent());
			NuggAdPrediction.Style style = NuggAdPrediction.Style.valueOf(wallyTagsInfo.getNuggAdStyle());

			prediction.retrievePrediction(context, content, style);
		}
	}

	/**
	 * Returns the extras.
	 * 
	 * @return the extras.
	 */
	public static Map<String, String> getExtras() {
		return mExtras;
	}

	/**
	 * Sets the extras.
	 * 
	 * @param extras
	 *            the extras.
	 */
	public static void setExtras(Map<String, String> extras) {
		mExtras = extras;
	}

	private static class NuggAdListener implements NuggAdPrediction.PredictionListener {
		@Override
		public void onResponse(JSONObject response) {
			Iterator<?> iterator = response.keys();
			Map<String, String> map = new HashMap<>();

			while (iterator.hasNext()) {
				try {
					String key = (String) iterator.next();
					Object value = response.get(key);
					if (value != null) {
						map.put(key, value.toString());
					}
				} catch (JSONException e) {
					ExceptionHelper.handleException(TAG, e);
				}
			}

			setExtras(map);
		}

		@Override
		public void onError(Exception e) {
			// Not used.
		}

		@Override
		public void onUTSuccess() {
			// Not used.
		}

		@Override
		public void onUTError(Exception e) {
			// Not used.
		}

		@Override
		public boolean onShowSurvey(String surveyResult) {
			// Not used.
			return false;
		}

		@Override
		public void onPermissionDenied() {
			// Not used.
		}

		@Override
		public boolean onShowDisclaimerDialog() {
			return true;
		}
	}
}
