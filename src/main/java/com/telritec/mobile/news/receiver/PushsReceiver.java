package com.telritec.mobile.news.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telritec.mobile.news.activity.ArticleNewsSingleActivity;
import com.telritec.mobile.news.activity.HomeActivity;
import com.telritec.mobile.news.entity.MenuElement;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.manager.Ad4ScreenManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import java.util.Map;

/**
 * Opens a screen from the extras of a push notification. Only the first non-empty key is used,
 * checked in the order view, newsUrl, sectionId, editionCode.
 */
public class PushsReceiver extends BroadcastReceiver {

    private static final String TAG = PushsReceiver.class.getSimpleName();
    
    private static final String EXTRA__SCREEN = "view";
    private static final String EXTRA__SECTION = "sectionId";
    private static final String EXTRA__NEWS = "newsUrl";
    private static final String EXTRA__NEWSPAPER = "editionCode";
    
    @Override
    public void onReceive(Context context, Intent in) {
        Bundle extra = in.getExtras();

        // A broadcast without extras does nothing.
        if (null != extra) {
            // Any exception is caught and logged, so a malformed push does not escape onReceive.
            try {
                if (extra.containsKey(EXTRA__SCREEN) && !TextUtils.isEmpty(extra.getString(EXTRA__SCREEN))) {
                    // App launch from the push screen
                    Ad4ScreenManager.setApplicationOpenedFromNotification(true);
                    pushScreen(context, extra.getString(EXTRA__SCREEN));
                } else if (extra.containsKey(EXTRA__NEWS) && !TextUtils.isEmpty(extra.getString(EXTRA__NEWS))) {
                    // App launch a specific news
                    Ad4ScreenManager.setApplicationOpenedFromNotification(true);
                    pushNews(context, extra.getString(EXTRA__NEWS));
                } else if (extra.containsKey(EXTRA__SECTION) && !TextUtils.isEmpty(extra.getString(EXTRA__SECTION))) {
                    // App launch a specific section
                    Ad4ScreenManager.setApplicationOpenedFromNotification(true);
                    pushSection(context, extra.getString(EXTRA__SECTION));
                }else if (extra.containsKey(EXTRA__NEWSPAPER) && !TextUtils.isEmpty(extra.getString(EXTRA__NEWSPAPER))) {
                    // App launch a specific newspaper
                    Ad4ScreenManager.setApplicationOpenedFromNotification(true);
                    // editionCode still marks the app as opened from a notification, even though
                    // pushNewspaper does nothing.
                    pushNewspaper(context, extra.getString(EXTRA__NEWSPAPER));
                }
            } catch (Exception e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
    }

    /**
     * Push a specific screen
     * 
     * @param context
     *            the context
     * @param extraData
     *            the extra data
     */
    private void pushScreen(Context context, String extraData) {
        // The first menu element whose push screen name equals the value wins.
        boolean screenFound = false;
        
        // For a specific screen, found the corresponding clazz
        for(MenuElement element : MenuManager.getMenu(context)) {
            if (extraData.equals(element.getPushScreenName())) {
                final Intent intent = new Intent(context, element.getActivityToLaunch());
                if (null != element.getExtras()) {
                    intent.putExtras(element.getExtras());
                }
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context,
                // which is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                screenFound = true;
                break;
            }
        }
        // In case of no screen is found with the push data
        if (!screenFound) {
            // An unknown screen name falls back to the home screen.
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Push a specific news
     * 
     * @param context
     *            the context
     * @param extraData
     *            the extra data
     */
    private void pushNews(Context context, String extraData) {
        Intent intent = new Intent(context, ArticleNewsSingleActivity.class);

        // FLAG_ACTIVITY_NEW_TASK : create a new task if none
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle extras = new Bundle();
        extras.putBoolean("extra.come_from_notification", true);
        extras.putString("extra.article_url", extraData);
        // FLAG_ACTIVITY_SINGLE_TOP : reuse the activity if it is already at the top
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
    
    /**
     * Push a specific section.
     * 
     * @param context
     * @param extraData
     */
    private void pushSection(Context context, String extraData) {
        Intent intent = new Intent(context, HomeActivity.class);
        
        // Each entry of the map is put as an Integer extra on the home intent.
        Map<String, Integer> extras = MenuManager.getBundleNewsActivityForId(context, extraData);
        for(String key : extras.keySet()) {
            intent.putExtra(key, extras.get(key));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * Push a specific newspaper. Newspaper pushes are currently ignored.
     * 
     * @param context
     * @param extraData
     */
    private void pushNewspaper(Context context, String extraData) {
    }
}
