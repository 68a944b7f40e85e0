/*
 * Callback that receives a list of ThematicPushList subscriptions when they are available.
 */
package com.telritec.mobile.news.interfaces.manager;

import com.telritec.mobile.news.entity.ThematicPushList;

import java.util.List;

public interface IAd4ScreenManager {
    void onGetSubscriptionsLists(List<ThematicPushList> listSubscriptions);
}
