/*
 * Checks the Wally Tags path of the ads. UrlBuilderFactory builds the script URL for a page and a
 * position, and DataProvider fetches it from the local server into a WallyTagsInfo. DFPManager
 * then uses such info to fill article ad containers with PublisherAdView instances. The second
 * test asks for two ads at once and polls the main looper until both containers have a child,
 * since the fetch finishes asynchronously.
 */
package com.telritec.mobile.news.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestFlags;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.entity.WallyTagsInfo;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.webservice.DataProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallyTagsManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    /**
     * The script URL names the site, the edition (smart, or tab on a large screen), the page type,
     * the context and the position; the context is sent encoded and comes back whole.
     */
    @Test
    public void urlNamesSiteEditionPageContextAndPosition() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // %s takes the edition, and %% keeps the literal %2F of the already-encoded context intact
        // through String.format.
        String url = "http://127.0.0.1:8765/Wally-Tags/rest/wally/script/detail?scriptType=DFPMob&site=news&domain=android"
                + "&edition=%s&pageType=details&context=%%2Factu%%2Fune&position=article_banniere";
        // The context is passed pre-encoded and put into the URL unchanged; on the default screen
        // the edition is smart.
        assertEquals(String.format(url, "smart"), UrlBuilderFactory.getInstance().getWallyTagsUrl(app, "DFPMob", "details", "%2Factu%2Fune", "article_banniere"));
        // With is_LargeScreen forced to true, the same call gives edition tab.
        assertEquals(String.format(url, "tab"), UrlBuilderFactory.getInstance().getWallyTagsUrl(
                TestFlags.with(app, R.bool.is_LargeScreen, true), "DFPMob", "details", "%2Factu%2Fune", "article_banniere"));

        TestDevice.connectWifi();
        // Here the context is passed raw, and the server sends it back whole in the ctx extra,
        // slashes included.
        WallyTagsInfo info = DataProvider.getWallyTagsInfo(app, "NuggAdMob", "index", "/actu/une", "index");
        assertEquals("/0000/local/news/smart/index", info.getUnitId());
        assertEquals("/actu/une", info.getExtras().getString("ctx"));
        assertEquals("NUGG_AD_TG_CONTENT_NONE", info.getNuggAdContent());
    }

    /**
     * Article ads ask Wally for the "details" page at their own position; a banner and an IMU asked
     * for at once are both shown.
     */
    @Test
    public void articleAdsAreEachFilledFromTheirWallyTags() throws Exception {
        TestDevice.connectWifi();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewGroup banner = container(activity);
        ViewGroup imu = container(activity);
        // LOADED is static and shared across tests; clearing it drops the requests recorded before
        // this point.
        PublisherAdRequest.LOADED.clear();
        DFPManager.loadAd(activity, activity.getSupportLoaderManager(), DFPManager.AdType.BANNER, DFPManager.AdPosition.BANNER_ARTICLE, true, banner, "/actu/une");
        DFPManager.loadAd(activity, activity.getSupportLoaderManager(), DFPManager.AdType.IMU, DFPManager.AdPosition.IMU_ARTICLE, true, imu, "/actu/une");
        // Polls up to 100 times at 100 ms, about 10 s, running the main looper's tasks each round,
        // until both containers hold a view.
        for (int i = 0; i < 100 && (banner.getChildCount() == 0 || imu.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(banner.getChildAt(0) instanceof PublisherAdView);
        assertTrue(imu.getChildAt(0) instanceof PublisherAdView);
        String positions = "";
        // Only this test's two positions: an earlier test's section may still ask for its ads.
        for (PublisherAdRequest request : PublisherAdRequest.LOADED) {
            String position = request.getCustomTargeting().get("pos");
            if ("article_banniere".equals(position) || "article_pave".equals(position)) {
                // Both article positions use the details unit, not the index unit seen in the
                // other test.
                assertEquals("/0000/local/news/smart/details", request.getAdUnitId());
                positions += position + " ";
            }
        }
        // The matched positions are joined into one string, which also serves as the failure
        // message.
        assertTrue(positions, positions.contains("article_banniere") && positions.contains("article_pave"));
    }

    /**
     * Gives each ad a container with full-width, wrap-content layout params, as a view placed in a
     * layout would have.
     */
    private static ViewGroup container(Context context) {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }
}
