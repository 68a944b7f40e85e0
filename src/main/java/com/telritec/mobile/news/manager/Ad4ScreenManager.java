/*
 * Static wrapper around the A4S SDK that ties its tracking, lifecycle and list-subscription calls
 * to the app. enable turns tracking on and sends user attributes read from CredentialsManager;
 * disable turns tracking off. Activity resume and pause are forwarded as start and stop calls.
 * Subscription status is queried with one StaticList per ThematicPushList id, and the answer is
 * rebuilt as ThematicPushList copies handed to an IAd4ScreenManager. A static flag records whether
 * the app was opened from a notification.
 */
package com.telritec.mobile.news.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.StaticList;
import com.telritec.mobile.news.entity.ThematicPushList;
import com.telritec.mobile.news.interfaces.manager.IAd4ScreenManager;

import java.util.ArrayList;
import java.util.List;

public class Ad4ScreenManager {

	protected static final String	TAG								= Ad4ScreenManager.class.getSimpleName();
    private static boolean          mIsApplicationOpenedFromNotification;

    /**
     * The attributes are whatever CredentialsManager holds at the moment of the call, so they stay
     * as sent until enable runs again.
     */
    public static void enable(Context context) {
		A4S.setDoNotTrackEnabled(context, false);
		Bundle info = new Bundle();
		info.putString("userStatus", CredentialsManager.getStatus());
		info.putString("userRole", CredentialsManager.getRole());
		info.putString("userId", CredentialsManager.getLoginId());
		A4S.get(context).updateDeviceInfo(info);
	}

	public static void disable(Context context) {
		A4S.setDoNotTrackEnabled(context, true);
	}

	/**
	 * Only obtains the A4S instance for this context; the return value is discarded.
	 */
	public static void onCreate(Context context) {
		A4S.get(context);
	}

	/**
	 * Meant to pair with onPause, so every startActivity is matched by a stopActivity for the same
	 * activity.
	 */
	public static void onResume(Activity activity) {
		A4S.get(activity).startActivity(activity);
	}

	public static void onPause(Activity activity) {
		A4S.get(activity).stopActivity(activity);
	}

	public static void setPushNotificationLocked(Context context, boolean isPushNotificationLocked) {
		A4S.get(context).setPushNotificationLocked(isPushNotificationLocked);
	}
	
    /**
     * The flag is static, so it keeps its value until it is set again.
     */
    public static void setApplicationOpenedFromNotification(boolean isApplicationOpenedFromNotification) {
        mIsApplicationOpenedFromNotification = isApplicationOpenedFromNotification;
    }

    public static boolean isApplicationOpenedFromNotification() {
        return mIsApplicationOpenedFromNotification;
    }

	public static void subscribeToThematicList(Context context, String listId) {
		A4S.get(context).subscribeToLists(new StaticList(listId));
	}
	
	public static void unsubscribeToThematicList(Context context, String listId) {
		A4S.get(context).unsubscribeFromLists(new StaticList(listId));
	}

	/**
	 * Answers only through the callback; the input list is never modified, and the ids are sent in
	 * its order.
	 */
	public static void getSubscriptionsThematicsLists(Context context, final IAd4ScreenManager iAd4ScreenManager, final List<ThematicPushList> thematicPushLists) {
		List<StaticList> staticsLists = new ArrayList<StaticList>(thematicPushLists.size());
		for (ThematicPushList thematicPushList : thematicPushLists) {
			staticsLists.add(new StaticList(thematicPushList.getId()));
		}

		A4S.get(context).getSubscriptionStatusForLists(staticsLists, new A4S.Callback<List<StaticList>>() {
			@Override
			public void onResult(List<StaticList> staticsLists) {
				List<ThematicPushList> pushLists = new ArrayList<ThematicPushList>(thematicPushLists.size());
				// A null answer leaves pushLists empty, so the caller gets an empty list rather
				// than entries with unknown status.
				if (staticsLists != null) {
					for (ThematicPushList thematicPushListFromList : thematicPushLists) {
						ThematicPushList pushList = new ThematicPushList(thematicPushListFromList.getId(),
								thematicPushListFromList.getLabel());
						// When several returned lists share an id, the last one decides the
						// subscribed state. An entry with no match keeps whatever subscribed value
						// the ThematicPushList constructor gives it.
						for (StaticList staticList : staticsLists) {
							if (staticList.getListId().equals(thematicPushListFromList.getId())) {
								pushList.setSubscribed(staticList.isSubscribed());
							}
						}
						pushLists.add(pushList);
					}
				}
				iAd4ScreenManager.onGetSubscriptionsLists(pushLists);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e(TAG, String.format("A4SService Error Code : %d. Error Message : %s", errorCode, errorMessage));
				// The error is logged and an empty list is delivered, so the callback always
				// fires, but the caller cannot tell an error from an empty answer.
				iAd4ScreenManager.onGetSubscriptionsLists(new ArrayList<ThematicPushList>());
			}
		});

	}
}
