/*
 * Exercises the article pager ArticlesNewsActivity through the shared steps of ArticleScreens. It
 * covers opening from the home list or by link, swiping, the stored font size, the sign-in wall on
 * paid sections, and the pictures, video and share actions. Each page is reached with page(),
 * which waits for the current fragment's view. body() then reads the HTML last loaded into that
 * page's WebView.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPIVideo;
import com.telritec.mobile.news.fragment.AbstractArticleDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

public class ArticlesNewsActivityTest extends ArticleScreens {

    private static String body(View page) throws Exception {
        // The loaded HTML is decoded from URL encoding as UTF-8 before the tests search it for
        // text.
        return URLDecoder.decode(shadowOf((WebView) page.findViewById(R.id.webView_body)).getLastLoadData().data, "UTF-8");
    }

    @Test
    public void tappingAnArticleOfTheHomeListShowsItAndSwipesToTheNext() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ArticlesNewsActivity detail = openFromList(home, "Le nouveau tramway entre en service");

        View page = page(detail);
        // endsWith, so text shown ahead of the title in the same view does not break the check.
        assertTrue(text(page, R.id.textView_title).endsWith("Le nouveau tramway entre en service"));
        assertTrue(body(page).contains("La ligne dessert douze stations en vingt minutes."));

        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 is the article that follows the tapped one in the list.
        assertEquals("Trafic perturbé sur l'autoroute", text(page(detail), R.id.textView_title));
    }

    @Test
    public void theSavedFontSizeAppliesToTheBodyAndAChangeRedrawsIt() throws Exception {
        // The size stored under prefs_user / prefs_user_typoSize becomes a CSS rule in the body,
        // so 20 gives "body {font-size: 20px}".
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_user", 0).edit().putInt("prefs_user_typoSize", 20).commit();
        View page = page(openByLink(BASE + "1004/x"));
        assertTrue(body(page).contains("body {font-size: 20px}"));

        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_user", 0).edit().putInt("prefs_user_typoSize", 25).commit();
        // After the stored size changes to 25, this local broadcast and an idle of the main looper
        // redraw the same page view with the new rule.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(AbstractArticleDetailFragment.BROADCAST__FONT_SIZE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(body(page).contains("body {font-size: 25px}"));
    }

    @Test
    public void anArticleOfAPaidSectionIsCoveredByTheSignInWall() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = page(openFromList(home, "Marché de Noël : affluence record"));
        // The wall container becomes visible only after a wait, so the test polls for it before
        // asserting.
        idleUntil(() -> page.findViewById(R.id.frameLayout_fragment).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.frameLayout_fragment).getVisibility());
    }

    /**
     * A down event and an up event 50 ms later at the same point, sent straight to onTouchEvent,
     * act as a tap on the inner pagers.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void picturesVideoAndShareOpenTheirScreens() {
        ArticlesNewsActivity detail = openByLink(BASE + "1003/x");
        View page = page(detail);

        touch(page.findViewById(R.id.insideViewPager_pictures));
        SlideshowActivity slideshow = start(SlideshowActivity.class, nextStarted(detail));
        assertShown(slideshow, "La joie des joueurs");

        touch(page.findViewById(R.id.insideViewPager_videos));
        Intent video = nextStarted(detail);
        PlayerActivity player = start(PlayerActivity.class, video);
        // The video travels as a parcelable DPIVideo extra, and the player must load that exact
        // URL into its WebView.
        String url = ((DPIVideo) video.getParcelableExtra(PlayerActivity.EXTRA__VIDEO)).getUrl();
        assertTrue(url.contains("local-demo"));
        assertEquals(url, shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());

        // Share starts a chooser whose EXTRA_INTENT carries the article link as its text.
        shadowOf(detail).clickMenuItem(R.id.actionShare);
        Intent share = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(BASE + "1003/"));
    }
}
