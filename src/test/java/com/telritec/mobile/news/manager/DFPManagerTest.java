/*
 * Checks how DFPManager turns an ad type and position into a PublisherAdRequest when Wally Tags is
 * off, and how AppManager reads the reader's interstitial pages. TestFlags wraps the application
 * context with overridden resources, and DFPManager.init is called with that context before its
 * loadAd calls. Requests are read back from the static PublisherAdRequest.LOADED list, counting
 * from its end. NuggAdManager's extras are static too, so the test clears them when it is done.
 */
package com.telritec.mobile.news.manager;

import static com.telritec.mobile.news.manager.DFPManager.AdPosition;
import static com.telritec.mobile.news.manager.DFPManager.AdType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.telritec.mobile.common.helper.WindowHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestFlags;
import com.telritec.mobile.news.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DFPManagerTest {

    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * Without Wally Tags a banner gets an ad view of its size and a native ad fills its template,
     * from the configured unit; in STAGE each type asks for its test unit. NuggAd targeting is
     * added only with its flag.
     */
    @Test
    public void withoutWallyTagsAdsUseTheConfiguredUnits() {
        // Wally Tags is off and the environment is left as configured, so ads are taken from the
        // configured unit.
        Context prod = TestFlags.with(mApp, R.bool.conf_feature_advertising_wallyTags_enabled, false);
        DFPManager.init(prod);
        // The NuggAd extra set here shows up as nuggad=7 in the targeting of both requests below.
        NuggAdManager.setExtras(Collections.singletonMap("nuggad", "7"));
        FrameLayout banner = new FrameLayout(mApp);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The banner is passed as parent only so that the layout's params are resolved;
        // attachToRoot false keeps the native view detached.
        ViewGroup nativeAd = (ViewGroup) LayoutInflater.from(mApp).inflate(R.layout.item_section_template_smart_nativead, banner, false);
        Object bannerView = DFPManager.loadAd(prod, null, AdType.BANNER, AdPosition.BANNER_INDEX, true, banner, "/");
        DFPManager.loadAd(prod, null, AdType.NATIVE_AD, AdPosition.NATIVE_AD_1, true, nativeAd, "/");
        // Ad views are attached through the main looper, so its queued work is run before the
        // views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(bannerView, banner.getChildAt(0));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A banner is 50 dp high, converted to pixels for the screen density.
        assertEquals(WindowHelper.convertDpToPixel(mApp, 50), banner.getLayoutParams().height);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals(View.GONE, nativeAd.findViewById(R.id.imageView_picture).getVisibility());
        // Counting back from the end, 2 is the banner request and 1 the native one; both use the
        // configured unit with lang and the NuggAd extra.
        assertRequest(2, "/1234/news/app", "{lang=fr, nuggad=7}");
        assertRequest(1, "/1234/news/app", "{lang=fr, nuggad=7}");

        // STAGE environment with NuggAd disabled: each ad type asks for its own test unit, and the
        // targeting loses the nuggad key.
        Context stage = TestFlags.with(mApp, R.string.conf_environment_advertising, "stage",
                R.bool.conf_feature_advertising_nuggAd_enabled, false);
        DFPManager.init(stage);
        // The interstitial overload takes no container, and the IMU and second native ad get null
        // containers, so only their requests are checked.
        DFPManager.loadAd(stage, null, AdType.INTERSTITIAL, AdPosition.INTERSTITIAL_SPLASH, true, "/");
        DFPManager.loadAd(stage, null, AdType.IMU, AdPosition.IMU_INDEX, true, null, "/");
        DFPManager.loadAd(stage, null, AdType.NATIVE_AD, AdPosition.NATIVE_AD_2, true, null, "/");
        // In send order: 3 is the interstitial, 2 the IMU, which shares the banner test unit, and
        // 1 the native ad.
        assertRequest(3, "/6499/example/interstitial", "{lang=fr}");
        assertRequest(2, "/6499/example/banner", "{lang=fr}");
        assertRequest(1, "/6499/example/native", "{lang=fr}");
        // Resets the static extras so that later tests do not send them.
        NuggAdManager.setExtras(null);
    }

    /** conf_advertising_dfp_formats_reader "interstitial_N" puts an interstitial on page N (0-based key N-1). */
    @Test
    public void readerFormatsNameTheInterstitialPages() {
        assertEquals("{2=interstitial_3, 7=interstitial_8}", AppManager.getAdvertisingDfpFormatsReader(mApp).toString());
    }

    /**
     * fromLast counts back from the newest request in LOADED: 1 is the last one sent, 2 the one
     * before it. Targeting is compared through the map's toString, so the key order matters too.
     */
    private static void assertRequest(int fromLast, String unitId, String targeting) {
        PublisherAdRequest request = PublisherAdRequest.LOADED.get(PublisherAdRequest.LOADED.size() - fromLast);
        assertEquals(unitId, request.getAdUnitId());
        assertEquals(targeting, request.getCustomTargeting().toString());
    }
}
