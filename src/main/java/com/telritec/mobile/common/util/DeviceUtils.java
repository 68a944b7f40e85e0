package com.telritec.mobile.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telritec.mobile.library.R;

import java.util.UUID;

public class DeviceUtils {

	@SuppressWarnings("unused")
	private static final String TAG = DeviceUtils.class.getSimpleName();

	/**
	 * Returns a unique device id --- kept in preferences.
	 * 
	 * @param context
	 * @return 
	 */
	public static String getDeviceId(Context context) {
		SharedPreferences prefsUser = context.getSharedPreferences(context.getString(R.string.prefs_user), Context.MODE_PRIVATE);
		String prefsKey = context.getString(R.string.prefs_user_deviceId);

		// Is there already an ID for this device in the preferences?
		if (!prefsUser.contains(prefsKey)) {
			prefsUser.edit().putString(prefsKey, generateRandomDeviceId()).commit();
		}

		// The stored id is returned once it exists. The random fallback is only used if the key is
		// somehow absent, and it is not saved.
		return prefsUser.getString(prefsKey, UUID.randomUUID().toString());
	}

	/**
	 * Generate a ramdom unique id
	 * @return device unique id
	 */
	private static String generateRandomDeviceId() {
		return UUID.randomUUID().toString();
	}

}
