package com.telritec.mobile.news.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.activity.ArticleNewsSingleActivity;
import com.telritec.mobile.news.activity.HomeActivity;
import com.telritec.mobile.news.activity.TwitterTimelineActivity;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J19: a push broadcast opens the screen, article or section that its extras name.
 */
@RunWith(RobolectricTestRunner.class)
public class PushsReceiverTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    /** Sends the push as the push SDK hands it and gives the screen it opens, if any. */
    private static Intent push(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent().setClass(app, PushsReceiver.class);
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachExtraOpensItsScreen() {
        TestDevice.connectWifi();
        // The news menu, as the start of the app downloads it.
        MenuManager.getMenuNews(RuntimeEnvironment.getApplication(), false);

        assertEquals(TwitterTimelineActivity.class.getName(), push("view", "twitter").getComponent().getClassName());

        Intent article = push("newsUrl", "http://127.0.0.1:8765/news/webservices/node/1001");
        assertEquals(ArticleNewsSingleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/news/webservices/node/1001", article.getStringExtra("extra.article_url"));

        // The app names a section "<id>-<label>" (DPIMenuParser).
        Intent section = push("sectionId", "culture-Culture");
        assertEquals(HomeActivity.class.getName(), section.getComponent().getClassName());
        assertEquals(1, section.getIntExtra("extra.group_position", -1));
        assertEquals(0, section.getIntExtra("extra.child_position", -1));
    }

    @Test
    public void extrasAreTakenInTheCodesOrder() {
        assertEquals(TwitterTimelineActivity.class.getName(), push("sectionId", "culture", "newsUrl", "u", "view", "twitter").getComponent().getClassName());
        assertEquals(ArticleNewsSingleActivity.class.getName(), push("sectionId", "culture", "newsUrl", "u", "view", "").getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), push("view", "unknown").getComponent().getClassName());
        assertNull(push("editionCode", "E1"));
        assertNull(push("other", "x"));
    }
}
