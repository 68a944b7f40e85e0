/*
 * Exercises the replica side against the local server: the kiosk list, an edition download and its
 * failure, a queued download, the editions dialog, the paywall for closed editions, the reader
 * with its article tap and article list, supplements and purchases. Robolectric's DownloadManager
 * only records requests, so completeDownloads plays the host's part by fetching each URI and
 * broadcasting completion. Most tests start from openKiosk, which waits for the older NORD
 * thumbnail, and they reach controls and text through find and shows. Each test runs with Wi-Fi
 * connected, external storage mounted and the cached downloads folder cleared.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telritec.mobile.news.AppStart;
import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.NewspaperIdLabel;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.entity.replica.REPPage;
import com.telritec.mobile.news.fragment.ReaderFragment;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.manager.replica.DBNewspapersManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

/**
 * Kiosk, edition reader and purchases against the local server's replica service:
 * NORD editions are open, LITTORAL ones closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class KioskActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new process: the app caches the external downloads folder, which Robolectric moves per test.
        ReflectionHelpers.setStaticField(AppHelper.class, "sDownloadsDirectory", null);
    }

    @After
    public void settle() throws Exception {
        AppStart.settle();
    }


    /** The shown view with this id whose tag is a newspaper that fits. */
    static View find(View v, int viewId, Predicate<REPNewspaper> fits) {
        // Depth-first, a parent before its children and children in index order, so the first
        // match wins; unlike shows it ignores visibility, and it returns null when nothing fits.
        if (v.getId() == viewId && v.getTag() instanceof REPNewspaper && fits.test((REPNewspaper) v.getTag())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a leaf ends the loop at once and the
        // cast is reached only for groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), viewId, fits);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean shows(View v, String text) {
        // The TextView must be shown and its whole text must equal the argument; text that merely
        // contains it does not count.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** NORD's editions: the daily one (with a supplement) heads the kiosk, the older one is in its list. */
    static final Predicate<REPNewspaper> NORD_DAILY = n -> n.getId().startsWith("NORD-") && !n.getSupplements().isEmpty(),
            NORD_OLDER = n -> n.getId().startsWith("NORD-") && n.getSupplements().isEmpty() && !n.isSupplement();

    static KioskActivity openKiosk() throws InterruptedException {
        return openKioskScreen().get();
    }

    /** The kiosk as its controller, once its list shows. */
    static ActivityController<KioskActivity> openKioskScreen() throws InterruptedException {
        // setup takes the activity through create, start and resume, and the explicit intent
        // carries no extras.
        ActivityController<KioskActivity> kiosk = Robolectric.buildActivity(KioskActivity.class, new Intent(RuntimeEnvironment.getApplication(), KioskActivity.class)).setup();
        // The older NORD thumbnail is the sign that the list has loaded; callers then find both
        // NORD editions in the tree.
        TestWait.until(() -> find(kiosk.get().getWindow().getDecorView(), R.id.imageView_thumbnail, NORD_OLDER) != null);
        return kiosk;
    }

    /** Android's download service, the host's part: fetch each enqueued URI into its destination, then tell the app. */
    static void completeDownloads(Context context) throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Request ids are taken as 0 up to the count, and every call goes over all of them, so a
        // request completed by an earlier call is fetched and broadcast again.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            // The URI is opened directly, here on the local server; REPLACE_EXISTING lets a
            // repeated pass overwrite the file.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The status is set before the broadcast, so a lookup made on receipt already finds
            // the request successful.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** Chooses the older NORD edition in the kiosk and lets it download; returns the reader intent that follows. */
    static Intent downloadOpenEdition() throws Exception {
        KioskActivity kiosk = openKiosk();
        find(kiosk.getWindow().getDecorView(), R.id.imageView_thumbnail, NORD_OLDER).performClick();
        completeDownloads(kiosk);
        // peek leaves the intent in the queue, so the wait does not consume it; the get below then
        // takes it.
        TestWait.until(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        return shadowOf(kiosk).getNextStartedActivity();
    }

    @Test
    public void kioskDownloadsAnOpenEditionStoresItAndOpensTheReader() throws Exception {
        Intent reader = downloadOpenEdition();

        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        String id = reader.getStringExtra(ReaderActivity.EXTRA__NEWSPAPER_ID);
        // The reader receives the second edition listed for NORD, and the stored copy of it has
        // two pages.
        assertEquals(NewspapersManager.getNewspapersForEditionId("LOCAL,nord").get(1).getId(), id);
        assertEquals(2, DBNewspapersManager.get(DBNewspapersManager.DB.PURCHASES_FULL_NEWSPAPERS, id).getPages().size());
    }

    @Test
    public void aBrokenDownloadIsReportedAsAnUnzipError() throws Exception {
        KioskActivity kiosk = openKiosk();
        find(kiosk.getWindow().getDecorView(), R.id.imageView_thumbnail, NORD_OLDER).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) kiosk.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // Instead of a fetch, the only request's destination receives plain text, followed by the
        // same completion a real download gets.
        Files.write(new File(request.getDestination().getPath()).toPath(), "not a zip".getBytes());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        kiosk.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));

        // The expected toast is built from the same string resource with the argument "0122".
        String unzipError = kiosk.getString(R.string.toast__store__workflow_error_unzip, "0122");
        TestWait.until(() -> unzipError.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDownloadWaitingBehindAnotherStartsWhenTheKioskFindsTheFirstEnded() throws Exception {
        ActivityController<KioskActivity> kiosk = openKioskScreen();
        find(kiosk.get().getWindow().getDecorView(), R.id.imageView_thumbnail, NORD_OLDER).performClick();
        // The daily edition has supplements, so its download button starts the supplements screen,
        // whose intent is taken next.
        find(kiosk.get().getWindow().getDecorView(), R.id.button_download, NORD_DAILY).performClick();
        ActivityController<SupplementsActivity> supplements = Robolectric.buildActivity(SupplementsActivity.class, shadowOf(kiosk.get()).getNextStartedActivity()).setup();
        TestWait.until(() -> find(supplements.get().getWindow().getDecorView(), R.id.imageView_thumbnail, REPNewspaper::isSupplement) != null);
        find(supplements.get().getWindow().getDecorView(), R.id.imageView_thumbnail, REPNewspaper::isSupplement).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) kiosk.get().getSystemService(Context.DOWNLOAD_SERVICE));
        // Only the older edition's request exists; the supplement chosen meanwhile is waiting
        // behind it.
        assertEquals(1, downloads.getRequestCount());

        // The first download ends while no store screen is open; the kiosk finds it at its next start.
        supplements.pause().stop().destroy();
        kiosk.pause().stop().destroy();
        completeDownloads(RuntimeEnvironment.getApplication());
        openKiosk();
        // Reopening the kiosk is enough to enqueue the waiting supplement.
        assertEquals(2, downloads.getRequestCount());
    }

    @Test
    public void theEditionsDialogOutlivesARotationAndClosesOnOkWithNoEditionChecked() throws Exception {
        ActivityController<KioskActivity> kiosk = openKioskScreen();
        // The favorite is an edition id the server does not list, so no row of the dialog is
        // checked.
        PreferencesManager.setPrefsReaderFavoriteEditionId(kiosk.get(), "LOCAL,gone");
        shadowOf(kiosk.get()).clickMenuItem(R.id.actionEditions);
        // Idling lets the dialog fragment show before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        kiosk.recreate();
        // After recreation the dialog fragment is looked up by its tag in the new activity's
        // fragment manager.
        DialogFragment editions = (DialogFragment) kiosk.get().getSupportFragmentManager().findFragmentByTag(KioskActivity.FRAGMENT__EDITIONS);
        android.app.AlertDialog dialog = (android.app.AlertDialog) editions.getDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // No edition is checked: OK only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aClosedEditionStopsAtThePaywall() throws Exception {
        KioskActivity kiosk = openKiosk();
        // indexOf compares with equals, so a label built from the id alone finds the LITTORAL
        // entry; the kiosk is then switched to it directly.
        int littoral = kiosk.getListNewspaperIdLabel().indexOf(new NewspaperIdLabel("LOCAL,littoral"));
        kiosk.onEditionSelected(littoral);
        shadowOf(Looper.getMainLooper()).idle();
        REPNewspaper daily = NewspapersManager.getNewspapersForEditionId("LOCAL,littoral").get(0);
        // The daily LITTORAL edition is the first of its list, matched by equals against the
        // button's tag.
        find(kiosk.getWindow().getDecorView(), R.id.button_download, daily::equals).performClick();

        // The closed edition starts the sign-in screen carrying that same edition, and no download
        // is enqueued.
        Intent paywall = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(daily.getId(), ((REPNewspaper) paywall.getParcelableExtra(AuthenticationActivity.EXTRA__NEWSPAPER)).getId());
        assertEquals(0, shadowOf((DownloadManager) kiosk.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void thePaywallOffersOnlyClosedEditionsStartingOnTheFirstWhenTheFavoriteIsAllOpen() throws Exception {
        // The sign-in screen as the menu opens it; the favorite edition (NORD) has nothing left to buy.
        AuthenticationActivity paywall = Robolectric.buildActivity(AuthenticationActivity.class, new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)).setup().get();
        // The screen comes from a bare intent with no newspaper extra; the wait covers the edition
        // spinner receiving its adapter.
        Spinner editions = paywall.findViewById(R.id.spinner_editions), dates = paywall.findViewById(R.id.spinner_dates);
        TestWait.until(() -> editions.getAdapter() != null);

        // Only LITTORAL is offered, since the favorite NORD is all open; the dates spinner lists
        // two editions and selects the newest, formatted with the app's locale.
        assertEquals(1, editions.getAdapter().getCount());
        assertEquals("Édition Littoral", editions.getSelectedItem());
        assertEquals(2, dates.getAdapter().getCount());
        Date newest = NewspapersManager.getNewspapersForEditionId("LOCAL,littoral").get(0).getDate();
        assertEquals("Édition du " + new SimpleDateFormat("d MMMM yyyy", AppManager.getLocale()).format(newest), dates.getSelectedItem());
    }

    @Test
    public void theReaderOpensOnPageOneAndATapOnAnArticleOpensIt() throws Exception {
        // The reader is built from the intent the kiosk started after the download.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, downloadOpenEdition()).setup().get();
        ViewPager pager = reader.findViewById(R.id.pdfViewPager);
        TestWait.until(() -> pager.getChildCount() > 0);
        assertEquals(0, pager.getCurrentItem());
        // The first fragment held is page one, read from its serialized page argument.
        ReaderFragment page = (ReaderFragment) reader.getSupportFragmentManager().getFragments().get(0);
        assertEquals("1", ((REPPage) page.getArguments().getSerializable(ReaderFragment.ARG__PAGE)).getPageNumber());

        // A tap in the lower article's area (y from 0.60 to 0.95 of the page).
        View pdf = page.getView().findViewById(R.id.pdfReader);
        // The tap lands at the horizontal center and at 0.8 of the page height, inside the lower
        // article's band; for a view 1000 pixels high at window y 200, y is 200 + 800 = 1000.
        int[] at = new int[2];
        pdf.getLocationInWindow(at);
        float x = at[0] + pdf.getWidth() / 2f, y = at[1] + pdf.getHeight() * 0.8f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, dispatched through the decor
        // view like a real touch.
        reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent article = shadowOf(reader).getNextStartedActivity();
        assertEquals(ArticlesReaderPageActivity.class.getName(), article.getComponent().getClassName());
        ArticlesReaderPageActivity articles = Robolectric.buildActivity(ArticlesReaderPageActivity.class, article).setup().get();
        // Item 1 is the second article, the lower one that was tapped.
        assertEquals(1, ((ViewPager) articles.findViewById(R.id.viewPager)).getCurrentItem());
        TestWait.until(() -> shows(articles.getWindow().getDecorView(), "Le budget régional adopté"));

        // The articles list of the edition, from the reader's menu: each page with its articles.
        shadowOf(reader).clickMenuItem(R.id.actionArticles);
        ArticlesReaderActivity list = Robolectric.buildActivity(ArticlesReaderActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // The list is ready once the "Page 2" heading shows; the tramway article is then checked
        // in the same tree.
        TestWait.until(() -> shows(list.getWindow().getDecorView(), "Page 2"));
        assertTrue(shows(list.getWindow().getDecorView(), "Le nouveau tramway entre en service"));
    }

    @Test
    public void theDailyEditionOpensItsSupplements() throws Exception {
        KioskActivity kiosk = openKiosk();
        find(kiosk.getWindow().getDecorView(), R.id.button_download, NORD_DAILY).performClick();

        SupplementsActivity supplements = Robolectric.buildActivity(SupplementsActivity.class, shadowOf(kiosk).getNextStartedActivity()).setup().get();
        // Waits for a supplement's thumbnail, then checks that its title is visible.
        TestWait.until(() -> find(supplements.getWindow().getDecorView(), R.id.imageView_thumbnail, REPNewspaper::isSupplement) != null);
        assertTrue(shows(supplements.getWindow().getDecorView(), "Supplément week-end"));
    }

    @Test
    public void purchasesListTheStoredEdition() throws Exception {
        // The download stores the edition, which the purchases screen then lists as its only row.
        downloadOpenEdition();

        PurchasesActivity purchases = Robolectric.buildActivity(PurchasesActivity.class, new Intent(RuntimeEnvironment.getApplication(), PurchasesActivity.class)).setup().get();
        TestWait.until(() -> find(purchases.getWindow().getDecorView(), R.id.imageView_thumbnail, NORD_OLDER) != null);
        assertEquals(1, ((ListView) purchases.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
