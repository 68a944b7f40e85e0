/*
 * Opens the app's web page screens and the Twitter timeline the way a user reaches them, from
 * drawer entries of a screen outside the menu or from a settings entry, and checks what each
 * loads. loaded checks the web view's last URL and that the test server answers it with 200. The
 * custom shadow records postUrl so the numeric edition's login post can be compared as a whole.
 * Credentials are set through CredentialsManager's static setters by reflection and cleared after
 * each test.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.ScreenText;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.entity.MenuElement;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.dpi.MenuManager.MenuContext;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.net.URL;

/** The web pages and the Twitter timeline, each opened as the user opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.ShadowPostingWebView.class)
public class WebPagesTest {

    /** Robolectric's WebView keeps no posted page: this one keeps the last. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Null until postUrl runs; then the URL, a "?" and the body decoded with the platform
         * charset, so a URL u with body "a=1" gives "u?a=1" and reads like a GET URL.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = url + "?" + new String(data);
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @After
    public void logOut() {
        // Null login, null password and no rights are written after every test, so each one starts
        // logged out.
        credentials(null, null, false);
    }

    private static void credentials(String login, String password, boolean rights) {
        // ClassParameter fixes each argument's declared type, so callStaticMethod finds the
        // setters by exact signature, with boolean as the primitive type.
        ClassParameter<Context> context = ClassParameter.from(Context.class, RuntimeEnvironment.getApplication());
        ReflectionHelpers.callStaticMethod(CredentialsManager.class, "setLogin", context, ClassParameter.from(String.class, login));
        ReflectionHelpers.callStaticMethod(CredentialsManager.class, "setPassword", context, ClassParameter.from(String.class, password));
        ReflectionHelpers.callStaticMethod(CredentialsManager.class, "setHasAccessRights", context, ClassParameter.from(boolean.class, rights));
    }

    /** Clicks the drawer entry in a screen outside the menu; gives the screen it opens. */
    private static <T extends AbstractBaseActivity> T openFromMenu(MenuContext entry, Class<T> screen) {
        TestDevice.connectWifi();
        // The host is a fresh StoryActivity, and every menu element whose context matches the
        // entry is clicked. The click must start two activities in order, the target screen and
        // then HomeActivity, and the target is built from its own intent.
        StoryActivity host = Robolectric.buildActivity(StoryActivity.class).setup().get();
        for (MenuElement element : com.telritec.mobile.news.manager.dpi.MenuManager.getMenu(host)) {
            if (element.getMenuContext() == entry) {
                element.getView().performClick();
            }
        }
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The URL the screen's web view loads, once the local server has answered it. */
    private static String loaded(AbstractBaseActivity activity) throws Exception {
        // Takes the last URL loaded in R.id.webView and fetches it over HTTP; any status other
        // than 200 fails with the URL as the message.
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        return url;
    }

    @Test
    public void customMenuEntriesLoadTheirPages() throws Exception {
        // Each custom entry loads its own page from the test server; the first also sets its
        // action bar title and keeps its menu context.
        WebViewActivity first = openFromMenu(MenuContext.CUSTOM_1, WebViewActivity.class);
        assertEquals("http://127.0.0.1:8765/custom/infos.html", loaded(first));
        assertEquals("Infos pratiques", first.getSupportActionBar().getTitle());
        assertEquals(MenuContext.CUSTOM_1, first.getMenuContext());
        assertEquals("http://127.0.0.1:8765/custom/meteo.html", loaded(openFromMenu(MenuContext.CUSTOM_2, WebViewActivity.class)));
    }

    @Test
    public void settingsInformationOpensItsPage() throws Exception {
        TestDevice.connectWifi();
        // Settings is built directly here. The entry is found by title in the information category
        // of the preference fragment in content_frame, and its click listener is called directly;
        // the activity it starts must load the legal page under that title.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        PreferenceCategory information = (PreferenceCategory) fragment.findPreference(settings.getString(R.string.settings__category__information));
        for (int i = 0; i < information.getPreferenceCount(); i++) {
            Preference preference = information.getPreference(i);
            if ("Mentions légales".equals(preference.getTitle())) {
                preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            }
        }
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1:8765/infos/legal.html", loaded(info));
        assertEquals("Mentions légales", info.getSupportActionBar().getTitle());
    }

    @Test
    public void numericEditionLogsInOnlyWithAccessRights() {
        NumericEditionActivity refused = openFromMenu(MenuContext.NUMERIC_EDITION, NumericEditionActivity.class);
        // Without credentials the screen hands over to AuthenticationActivity.
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        credentials("lecteur@example.com", "p&ss", true); // only a test grants the rights
        NumericEditionActivity edition = Robolectric.buildActivity(NumericEditionActivity.class).setup().get();
        // With login and rights set, the screen opens directly and posts the login form. The "@"
        // of the login becomes %40, the "&" of the password becomes %26 and the return page is
        // encoded too, so a raw "&" cannot split the form; no other screen is started.
        assertEquals("https://login.daily-news.example/html/login?unitId=YOUR_UNIT_ID&login=lecteur%40example.com&password=p%26ss"
                + "&rememberme=1&returnPage=http%3A%2F%2Fplus.daily-news.example", ((ShadowPostingWebView) Shadow.extract(edition.findViewById(R.id.webView))).posted);
        assertNull(shadowOf(edition).getNextStartedActivity());
    }

    @Test
    public void twitterTimelineOpensWithItsList() throws Exception {
        TwitterTimelineActivity twitter = openFromMenu(MenuContext.TWITTER, TwitterTimelineActivity.class);
        ListView tweets = twitter.findViewById(R.id.listView);
        // The list is backed by the Twitter kit's timeline adapter, under the menu's Twitter
        // title.
        assertTrue(tweets.getAdapter() instanceof TweetTimelineListAdapter);
        assertEquals(twitter.getString(R.string.menu_twitter), twitter.getSupportActionBar().getTitle());
        // The configured list (actualites, owned by redaction): its tweets, newest first.
        TestWait.until(() -> tweets.getChildCount() == 3);
        // Once three rows show, each reads as author, newline, tweet text, newline.
        assertEquals("La Rédaction\nLe nouveau tramway entre en service ce matin entre la gare et le campus.\n"
                + "Service Sports\nVictoire 2-1 du club local, arrachée dans les arrêts de jeu !\n"
                + "La Rédaction\nMarché de Noël : plus de 40 000 visiteurs le premier week-end.\n", ScreenText.of(tweets));
    }
}
