/*
 * Drives the settings screen under Robolectric as a user would. Each test opens it from the home
 * drawer and taps entries by their titles. It then checks that a choice is stored, takes effect
 * elsewhere (an open article's font size, the push SDK's tracking flag, the loading of ad
 * predictions, downloaded edition folders) and shows again on the next visit. The test server
 * starts once per class, and each test begins connected with the push SDK singleton cleared.
 * openSettings and tap wait through TestWait, while webView and bodyHtml find an article's WebView
 * and decode the HTML last loaded into it.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ad4screen.sdk.A4S;
import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.ScreenText;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.manager.NuggAdManager;
import com.telritec.mobile.news.manager.replica.DBNewspapersManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
        // A fresh process: the push SDK keeps the storage of the first application.
        ReflectionHelpers.setStaticField(A4S.class, "sInstance", null);
    }

    /**
     * Reaches settings the way the drawer does: the home activity is built first, and the intent
     * that ScreenText.fromDrawer gives for the settings entry builds the SettingsActivity. It
     * returns only once android.R.id.list is in the view tree, since tap reads its entries from
     * that list.
     */
    private static SettingsActivity openSettings() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                ScreenText.fromDrawer(home, R.string.menu_settings, SettingsActivity.class)).setup().get();
        TestWait.until(() -> settings.findViewById(android.R.id.list) != null);
        return settings;
    }

    /** Taps the settings entry with this title, as the user does; gives the entry. */
    private static Preference tap(SettingsActivity settings, int title) throws InterruptedException {
        // Compares each adapter item that is a Preference with the resolved title string and
        // clicks the first match through the list, so the entry's normal click handling runs;
        // items of other kinds are skipped. The already-true wait gives TestWait a pass to run
        // work the click posted before the entry is returned, and when no title matches, the
        // AssertionError names the missing text.
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && settings.getString(title).equals(((Preference) item).getTitle())) {
                list.performItemClick(null, i, 0);
                TestWait.until(() -> true);
                return (Preference) item;
            }
        }
        throw new AssertionError("no setting " + settings.getString(title));
    }

    /**
     * Depth-first search in child order: gives the view itself if it is a WebView, else the first
     * WebView found under its children, or null when there is none; the instanceof test in the
     * loop condition makes a plain View skip the loop.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the data of the shadow's last loadData call and URL-decodes it as UTF-8. Plus signs
     * are turned into %2B first so they come back as literal pluses instead of spaces: "a+b%20c"
     * decodes to "a+b c".
     */
    private static String bodyHtml(WebView body) throws Exception {
        return URLDecoder.decode(shadowOf(body).getLastLoadData().data.replace("+", "%2B"), "UTF-8");
    }

    @Test
    public void theNewsEntryOfTheDrawerOpensTheNewsOnly() throws Exception {
        SettingsActivity settings = openSettings();
        // Clearing the started queue first leaves only what the drawer click starts; the news
        // intent must carry group position 0, and the null after it shows no further activity was
        // started.
        shadowOf(settings).clearNextStartedActivities();
        Intent news = ScreenText.fromDrawer(settings, R.string.menu_home, HomeActivity.class);
        assertEquals(0, news.getIntExtra("extra.group_position", -1));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aFontSizeIsKeptAndReachesTheOpenArticle() throws Exception {
        // An article link opens through ArticleNewsSingleActivity, which starts
        // ArticlesNewsActivity; that intent builds the article, whose body, read once its WebView
        // exists, starts at 16px.
        ArticleNewsSingleActivity link = Robolectric.buildActivity(ArticleNewsSingleActivity.class, new Intent()
                .putExtra(ArticleNewsSingleActivity.EXTRA__ARTICLE_URL, "http://www.daily-news.example/actu/1001/tramway")).setup().get();
        TestWait.until(() -> shadowOf(link).peekNextStartedActivity() != null);
        ArticlesNewsActivity article = Robolectric.buildActivity(ArticlesNewsActivity.class, shadowOf(link).getNextStartedActivity()).setup().get();
        TestWait.until(() -> webView(article.getWindow().getDecorView()) != null);
        WebView body = webView(article.getWindow().getDecorView());
        assertTrue(bodyHtml(body).contains("body {font-size: 16px}"));

        SettingsActivity settings = openSettings();
        tap(settings, R.string.settingsFragment_preference_font);
        ((SeekBar) settings.findViewById(R.id.seekBar_typoSize)).setProgress(5);
        TestWait.until(() -> true);
        // Progress 5 gives 21px, five more than the 16px seen before any choice, and the body of
        // the article already open is loaded again at the new size with its text intact.
        assertTrue(bodyHtml(body).contains("body {font-size: 21px}"));
        assertTrue(bodyHtml(body).contains("La ligne dessert douze stations"));

        // A new visit shows the seek bar back at the saved progress 5.
        settings = openSettings();
        tap(settings, R.string.settingsFragment_preference_font);
        assertEquals(5, ((SeekBar) settings.findViewById(R.id.seekBar_typoSize)).getProgress());
    }

    @Test
    public void notificationsAndNuggAdConsentAreKeptAndApplied() throws Exception {
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("a4s_stand_in", 0);
        SettingsActivity settings = openSettings();
        // The first tap on the notifications entry sets doNotTrack in the push SDK's preferences;
        // a tap on a fresh screen clears it again, so the choice is kept across visits and reaches
        // the SDK.
        tap(settings, R.string.settingsFragment_preference_notifications);
        assertTrue(push.getBoolean("doNotTrack", false));
        tap(openSettings(), R.string.settingsFragment_preference_notifications);
        assertFalse(push.getBoolean("doNotTrack", true));

        // With consent, a prediction loads the NuggAd tags; without, nothing is loaded.
        LoaderManager loaders = settings.getSupportLoaderManager();
        NuggAdManager.retrievePrediction(settings, loaders, "/", "/", "index");
        assertTrue(loaders.hasRunningLoaders());
        // Letting the first loader end means the check after the switch sees only what the second
        // request starts.
        TestWait.until(() -> !loaders.hasRunningLoaders());
        tap(settings, R.string.settingsFragment_preference_nuggAd);
        Switch consent = settings.findViewById(R.id.switch_preference);
        assertTrue(consent.isChecked());
        // Consent starts on; one click withdraws it, and the next prediction request then starts
        // no loader.
        consent.performClick();
        NuggAdManager.retrievePrediction(settings, loaders, "/", "/", "index");
        assertFalse(loaders.hasRunningLoaders());

        // A new visit reads back the withdrawn consent.
        settings = openSettings();
        tap(settings, R.string.settingsFragment_preference_nuggAd);
        assertFalse(((Switch) settings.findViewById(R.id.switch_preference)).isChecked());
    }

    @Test
    public void deletingStoredEditionsFreesTheirFolder() throws Exception {
        // Storage is reported mounted for the whole test, before any edition path is read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An edition that the kiosk downloaded and unpacked, as its reader keeps it.
        REPNewspaper edition = NewspapersManager.getNewspapers(RuntimeEnvironment.getApplication(), false).values().iterator().next().get(0);
        File folder = new File(edition.getUnzippedFilesFolderAbsolutePath());
        // mkdirs returning true proves the folder did not exist yet, so its later absence comes
        // from the deletion; it holds a file, so the folder's contents must go with it.
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "page1.pdf").toPath(), new byte[]{1, 2, 3});
        // The edition is also recorded in the PURCHASES_EMPTY_NEWSPAPERS table, which the deletion
        // must empty.
        DBNewspapersManager.add(DBNewspapersManager.DB.PURCHASES_EMPTY_NEWSPAPERS, edition);

        SettingsActivity settings = openSettings();
        // The storage entry opens the screen holding delete-all; tapping delete-all opens a
        // confirm dialog whose positive button starts the deletion.
        tap(settings, R.string.settingsFragment_preference_storage);
        Preference delete = tap(settings, R.string.settingsFragment_preference_deleteAllNewspapers);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once done, nothing is left to delete: the entry is off, here and on the next visit.
        TestWait.until(() -> !delete.isEnabled());
        // The folder is gone along with its file, and the table is empty.
        assertFalse(folder.exists());
        assertEquals(0, DBNewspapersManager.count(DBNewspapersManager.DB.PURCHASES_EMPTY_NEWSPAPERS));
        settings = openSettings();
        tap(settings, R.string.settingsFragment_preference_storage);
        assertFalse(tap(settings, R.string.settingsFragment_preference_deleteAllNewspapers).isEnabled());
    }
}
