/*
 * Calls AnalyticsManager's four entry points twice through measure, each time with a context whose
 * resources override some conf_feature_analytics_* booleans, and reads what each tracker recorded.
 * The GA and XiTi hit lists are fetched once, before either round, and read again after the
 * second, so their counts are cumulative across both rounds. Gemius shows up as a started service
 * intent, which the test runs through the MobilePlugin service to get the formatted hit.
 */
package com.telritec.mobile.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.atinternet.tag.ATTag;
import com.gemius.sdk.MobilePlugin;
import com.google.android.gms.analytics.Tracker;
import com.telritec.mobile.common.helper.GoogleAnalyticsHelper;
import com.telritec.mobile.common.helper.XiTiHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * Each tracker follows its own conf_feature_analytics_* flag only: GA and Gemius on with XiTi
     * off, then the other way round.
     */
    @Test
    public void eachMeasurementRunsOnlyWithItsFlag() {
        Context app = RuntimeEnvironment.getApplication();
        List<Map<String, String>> gaHits = GoogleAnalyticsHelper.getTracker().getHits();
        // The XiTi tag is a private static field of XiTiHelper, read by reflection; its hit list
        // is kept and read again after both rounds.
        List<Map<String, String>> xitiHits = ((ATTag) ReflectionHelpers.getStaticField(XiTiHelper.class, "sATTag")).getHits();

        measure(TestFlags.with(app, R.bool.conf_feature_analytics_xiti_enabled, false));
        // Two GA hits, in call order: the screen view from sendGAView, then the event from
        // sendGAEvent.
        assertEquals(2, gaHits.size());
        Map<String, String> view = gaHits.get(0);
        assertEquals("screenview", view.get("&t"));
        assertEquals("news/home/Sports", view.get("&cd"));
        assertEquals("abonne", view.get("&cd1"));
        // The null argument of sendGAView leaves &cd2 out of the hit entirely instead of sending
        // an empty value; "42" ends up both as &cd4 and as the user id &uid.
        assertFalse(view.containsKey("&cd2"));
        assertEquals("/sports", view.get("&cd3"));
        assertEquals("42", view.get("&cd4"));
        assertEquals("42", view.get("&uid"));
        assertEquals("event", gaHits.get(1).get("&t"));
        assertEquals(0, xitiHits.size());
        // With Gemius enabled the manager starts a service. Running that intent through a real
        // MobilePlugin service appends the formatted hit to MobilePlugin.HITS, whose last entry is
        // the one just produced.
        Intent gemius = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MobilePlugin.class, gemius).create().startCommand(0, 1);
        assertEquals("gemius-prefix|gemius-identifier|section=home/sports|lang=fr|key=gemius-key|subs=news",
                MobilePlugin.HITS.get(MobilePlugin.HITS.size() - 1));

        measure(TestFlags.with(app, R.bool.conf_feature_analytics_googleAnalytics_enabled, false,
                R.bool.conf_feature_analytics_gemius_enabled, false));
        // Still 2 because GA is off in this round: the list holds only the first round's hits.
        assertEquals(2, gaHits.size());
        assertEquals(1, xitiHits.size());
        assertEquals("news/home/Sports", xitiHits.get(0).get("page"));
        assertEquals("100", xitiHits.get(0).get("level2"));
        // This intent queue was already drained by the earlier getNextStartedService, so null
        // means the second round started no Gemius service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * The same four calls, in the same order and with the same arguments each round, so any
     * difference between rounds comes only from the flags.
     */
    private static void measure(Context context) {
        AnalyticsManager.sendGAView(context, "news/home/Sports", "42", "abonne", null, "/sports");
        AnalyticsManager.sendGAEvent(context, "home", "refresh", "refresh");
        AnalyticsManager.trackXitiPage(context, "news/home/Sports");
        AnalyticsManager.trackGemiusPage(context, "home/sports");
    }
}
