package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.core.CrashlyticsCore;
import com.gemius.sdk.MobilePlugin;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.telritec.mobile.common.helper.GoogleAnalyticsHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
// A tall screen lays out the home list down to its first native ad without scrolling.
@Config(qualifiers = "h2400dp")
public class AdsAndMeasurementTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    /**
     * The splash asks for its interstitial; opening the home section records its screen view
     * and page hit and fills its banner and its first native ad, which comes after 3 articles
     * (configured position 4); an article opened from it fills its banner and IMU, records its view and
     * lists its Outbrain recommendations, which open as articles.
     */
    @Test
    public void sectionAndArticleShowTheirAdsAndRecordTheirViews() throws Exception {
        TestDevice.connectWifi();
        PublisherAdRequest.LOADED.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitFor(() -> splashRequest() != null && shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("hp_interstitiel", splashRequest().getCustomTargeting().get("pos"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> viewHit("news/home/") != null && filled(row(list, 0), PublisherAdView.class));
        row(list, 1).performClick();
        Intent articleIntent = shadowOf(home).getNextStartedActivity();
        int nativeRow = 0;
        int articlesBefore = 0;
        // View types are the adapter's CellType ordinals: 0, 1, 2 and 4 are articles, 7 a native ad.
        for (int type; (type = list.getAdapter().getItemViewType(nativeRow)) != 7; nativeRow++) {
            articlesBefore += (type <= 2 || type == 4) ? 1 : 0;
        }
        assertEquals(3, articlesBefore);
        list.scrollToPosition(nativeRow);
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof NativeContentAdView && list.getChildAt(i).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(gemiusSections().contains("section=home/" + viewHit("news/home/").get("&cd3")));
        assertEquals("false", CrashlyticsCore.getInstance().getKeys().get("valid_subscription"));

        ArticlesNewsActivity article = Robolectric.buildActivity(ArticlesNewsActivity.class, articleIntent).setup().get();
        waitFor(() -> viewHit("/http") != null
                && filled(article.findViewById(R.id.frameLayout_advertising_banner), PublisherAdView.class)
                && filled(article.findViewById(R.id.frameLayout_advertising_imu), PublisherAdView.class));
        assertTrue(gemiusSections().contains("section=article/"));
        // Outbrain: the recommended articles are listed under it, and one opens in the single article screen.
        waitFor(() -> article.findViewById(R.id.linearLayout_container) != null);
        ((ViewGroup) article.findViewById(R.id.linearLayout_container)).getChildAt(0).performClick();
        Intent link = shadowOf(article).getNextStartedActivity();
        assertEquals(ArticleNewsSingleActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("extra.article_url").contains("/news/article/"));
    }

    /** The splash page's ad request; an earlier test's section may still ask for its own ads. */
    private static PublisherAdRequest splashRequest() {
        for (PublisherAdRequest request : PublisherAdRequest.LOADED) {
            if (request.getAdUnitId().endsWith("/splash")) {
                return request;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
    private static boolean filled(View container, Class<?> adClass) {
        return container != null && container.getVisibility() == View.VISIBLE
                && ((ViewGroup) container).getChildCount() > 0 && adClass.isInstance(((ViewGroup) container).getChildAt(0));
    }

    private static Map<String, String> viewHit(String screenPrefix) {
        for (Map<String, String> hit : GoogleAnalyticsHelper.getTracker().getHits()) {
            if ("screenview".equals(hit.get("&t")) && hit.get("&cd").startsWith(screenPrefix)) {
                return hit;
            }
        }
        return null;
    }

    /** The Gemius page hits the app asked its (declared) MobilePlugin service to take. */
    private static String gemiusSections() {
        String sections = "";
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (MobilePlugin.class.getName().equals(intent.getComponent().getClassName())) {
                sections += intent.getStringExtra(MobilePlugin.EXTRAPARAMS) + "\n";
            }
        }
        return sections;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
