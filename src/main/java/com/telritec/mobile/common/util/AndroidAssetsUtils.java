package com.telritec.mobile.common.util;

import android.content.res.AssetManager;

import com.telritec.mobile.common.helper.ExceptionHelper;

import java.io.InputStream;

/**
 * Util class for android assets management.
 */
public class AndroidAssetsUtils {

	// Tag
	private static final String TAG = AndroidAssetsUtils.class.getSimpleName();

	/**
	 * Retrieves the String corresponding to an assets file. 
	 * @param assetsManager AssetManager
	 * @param path filename of the asset to load
	 * @return The String corresponding to this asset, or null if it could not be read.
	 */
	public static String getStringFromAsset(AssetManager assetsManager, String path) {
		InputStream inputStreamCss;
		String strCss = null;
		// Any failure, including a missing asset, is logged, and null is returned instead of
		// throwing.
		try {
			inputStreamCss = assetsManager.open(path);
			strCss = FileUtils.convertStreamToString(inputStreamCss);
			inputStreamCss.close();
		} catch (Exception e) {
			ExceptionHelper.handleException(TAG, e);
		}
		return strCss;
	}
}
