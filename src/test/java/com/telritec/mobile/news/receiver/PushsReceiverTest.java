/*
 * Sends push broadcasts to PushsReceiver the way the push SDK would, and checks which activity it
 * starts and with what extras. push builds the intent from key and value pairs and runs the main
 * looper so the receiver handles it. It then returns the next started activity, or null when none
 * was started. screen and name reduce that result to the activity's short class name. The main
 * test loads the menu first, because a section push is turned into drawer positions.
 */
package com.telritec.mobile.news.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import com.telritec.mobile.news.manager.Ad4ScreenManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push broadcast opens the screen, article or section that its extras name. */
@RunWith(RobolectricTestRunner.class)
public class PushsReceiverTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    /** Sends the push as the push SDK hands it; gives the screen it opens, if any. */
    private static Intent push(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent().setClass(app, PushsReceiver.class);
        // Extras are read in pairs, key then value: ("view", "twitter") puts view=twitter.
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also takes the intent off the shadow's queue, so each push sees
        // only what it started itself.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(String... extras) {
        return name(push(extras));
    }

    private static String name(Intent intent) {
        // Strips the activity package, so tests compare short names such as HomeActivity.
        return intent.getComponent().getClassName().replace("com.telritec.mobile.news.activity.", "");
    }

    /**
     * A new process starts not opened from a notification; the flag is static.
     */
    @After
    public void forgetNotification() {
        Ad4ScreenManager.setApplicationOpenedFromNotification(false);
    }

    @Test
    public void eachExtraOpensItsScreen() {
        TestDevice.connectWifi();
        MenuManager.getMenuNews(RuntimeEnvironment.getApplication(), false); // as the app's start downloads it

        assertEquals("TwitterTimelineActivity", screen("view", "twitter"));
        Intent article = push("newsUrl", "http://127.0.0.1:8765/news/webservices/node/1001");
        assertEquals("ArticleNewsSingleActivity", name(article));
        // The URL is passed on unchanged in extra.article_url.
        assertEquals("http://127.0.0.1:8765/news/webservices/node/1001", article.getStringExtra("extra.article_url"));
        Intent section = push("sectionId", "culture-Culture"); // DPIMenuParser names a section "<id>-<label>"
        assertEquals("HomeActivity", name(section));
        // culture is the second group (1) and its first child (0) in the menu loaded above.
        assertEquals(1, section.getIntExtra("extra.group_position", -1));
        assertEquals(0, section.getIntExtra("extra.child_position", -1));
    }

    @Test
    public void extrasAreTakenInTheCodesOrder() {
        // With all three extras present, view=twitter wins over newsUrl, and newsUrl over
        // sectionId. An empty view falls through to the article, while an unknown view on its own
        // still opens HomeActivity.
        assertEquals("TwitterTimelineActivity", screen("sectionId", "x", "newsUrl", "u", "view", "twitter"));
        assertEquals("ArticleNewsSingleActivity", screen("sectionId", "x", "newsUrl", "u", "view", ""));
        assertEquals("HomeActivity", screen("view", "unknown"));
        // editionCode and unknown keys start no activity, so push returns null.
        assertNull(push("editionCode", "E1"));
        assertNull(push("other", "x"));
    }
}
