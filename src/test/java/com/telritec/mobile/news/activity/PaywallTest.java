/*
 * Checks the access rules of the article and edition screens against the local server. Articles
 * are opened the way the section list opens them: the menu section is found by id prefix, its
 * articles are fetched, and ArticlesNewsActivity starts with both as extras, after which page and
 * closed read the fragment on the pager's current item. InAppPurchaseManager's static mNewspaper
 * is reset and read by reflection to detect a purchase attempt. Login goes either through
 * SSOManager directly or through the screen's form.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telritec.mobile.common.widget.RegisteredFragmentVisibilityStatePagerAdapter;
import com.telritec.mobile.news.AppStart;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.app.AppBinder;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.manager.InAppPurchaseManager;
import com.telritec.mobile.news.manager.PassManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;
import com.telritec.mobile.news.manager.dpi.FreemiumManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The access rules against the local server, where no one has rights and the billing
 * stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    /**
     * The application context, set before each test.
     */
    private Context mContext;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** The screens' loaders end here, so none delivers into the next test's start. */
    @After
    public void settle() throws Exception {
        AppStart.settle();
    }

    /**
     * Depth-first over the menu tree; a section matches when its id starts with the given id plus
     * a dash, so "une" matches "une-…" but not a longer id that merely begins with "une". A null
     * child list is skipped.
     */
    private static DPISection find(List<DPISection> sections, String id) {
        for (DPISection section : sections) {
            DPISection found = section.getId().startsWith(id + "-") ? section
                    : section.getChildren() == null ? null : find(section.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the detail screen on a section's articles as the section list does, then shows the
     * article of the given id.
     */
    private ArticlesNewsActivity open(String sectionId, String articleId) {
        DPISection section = find(MenuManager.getMenuNews(mContext, false), sectionId);
        // The first page of articles is fetched up front, with a plain activity as context, and
        // passed in the intent together with the section.
        ArrayList<DPIArticle> articles = ArticlesManager.getArticles(Robolectric.buildActivity(Activity.class).get(), section, 0, false);
        Intent intent = new Intent(mContext, ArticlesNewsActivity.class)
                .putExtra(ArticlesNewsActivity.EXTRA__SECTION, (Parcelable) section)
                .putParcelableArrayListExtra(ArticlesNewsActivity.EXTRA__ARTICLES, articles);
        ArticlesNewsActivity activity = Robolectric.buildActivity(ArticlesNewsActivity.class, intent).setup().get();
        show(activity, articleId);
        return activity;
    }

    private static void show(ArticlesNewsActivity activity, String articleId) {
        // Every index whose id matches is selected, so with duplicates the last one wins; an
        // unknown id leaves the pager where it was.
        ArrayList<DPIArticle> articles = activity.getIntent().getParcelableArrayListExtra(ArticlesNewsActivity.EXTRA__ARTICLES);
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId().equals(articleId)) {
                ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(i);
            }
        }
    }

    /**
     * The view of the page shown.
     */
    private static View page(ArticlesNewsActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // getRegisteredFragment can give null, and then page does too; callers that may run before
        // the page exists wait on page != null first.
        Fragment fragment = ((RegisteredFragmentVisibilityStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
        return fragment == null ? null : fragment.getView();
    }

    private static boolean closed(ArticlesNewsActivity activity) {
        // Closed means the fragment frame over the page is shown; this throws if the page does not
        // exist yet.
        return page(activity).findViewById(R.id.frameLayout_fragment).isShown();
    }

    private static String accessDenied(ArticlesNewsActivity activity) {
        return ((TextView) page(activity).findViewById(R.id.textView_cannotReadArticle)).getText().toString();
    }

    /**
     * The newspaper of the last purchase flow started (null until one starts).
     */
    private static REPNewspaper purchaseAttempt() {
        // mNewspaper is reset by tests before a flow, so a non-null value here marks an attempt
        // made by the current test.
        return ReflectionHelpers.getStaticField(InAppPurchaseManager.class, "mNewspaper");
    }

    @Test
    public void paidArticleStaysClosedFreeOneOpensPurchaseEndsUnpaid() throws Exception {
        SSOManager.login(mContext, "demo@example.org", "demo1234", null);
        // Cleared so the later wait sees this test's purchase and not one left by an earlier test.
        ReflectionHelpers.setStaticField(InAppPurchaseManager.class, "mNewspaper", null);

        ArticlesNewsActivity paid = open("filinfo", "1002");
        // Signed in but without a subscription, the paid article shows the buy-pass offer with its
        // no-subscription message.
        TestWait.until("buy pass offer", () -> closed(paid) && page(paid).findViewById(R.id.linearLayout_freemium_buy_pass).isShown());
        assertEquals(mContext.getString(R.string.authenticationFragment_text_accessDenied_freemium_no_subscription), accessDenied(paid));

        page(paid).findViewById(R.id.button_freemium_buy_pass).performClick();
        // The edition chooser is in place once its dates spinner exists and has a selection.
        TestWait.until("edition chooser", () -> page(paid).findViewById(R.id.spinner_dates) != null
                && ((Spinner) page(paid).findViewById(R.id.spinner_dates)).getSelectedItem() != null);
        page(paid).findViewById(R.id.button).performClick();
        TestWait.until("purchase attempt", () -> purchaseAttempt() != null);
        // After the unpaid answer, the user has no rights and no active in-app purchase, and the
        // article stays closed.
        shadowOf(Looper.getMainLooper()).idle(); // the billing answer
        // The purchase was attempted for the LITTORAL edition, the one the chooser had selected.
        assertEquals("Édition Littoral", purchaseAttempt().getEditionName());
        assertFalse(SSOManager.hasAccessRights());
        assertFalse(SSOManager.isInAppPurchaseActive(mContext));
        assertTrue(closed(paid));

        ArticlesNewsActivity free = open("une", "1001");
        TestWait.until("free article", () -> page(free) != null);
        assertFalse(closed(free));
        // endsWith allows for text placed before the title.
        assertTrue(((TextView) page(free).findViewById(R.id.textView_title)).getText().toString().endsWith("Le nouveau tramway entre en service"));
    }

    @Test
    public void freemiumArticleGrantedByTheServerStaysOpenOffline() throws Exception {
        // Without a login, the paid article is closed with the not-authenticated freemium message.
        ArticlesNewsActivity activity = open("filinfo", "1002");
        TestWait.until("paid article closed", () -> closed(activity));
        assertEquals(mContext.getString(R.string.authenticationFragment_text_accessDenied_freemium_article_not_authenticated), accessDenied(activity));

        // the server opens 1004 (not marked paid) although its section is paid
        show(activity, "1004");
        // The grant shows first in FreemiumManager's record of read articles and then in the page
        // opening; the toast says no free article remains.
        TestWait.until("free article granted", () -> FreemiumManager.hasReadArticle(mContext, "1004"));
        TestWait.until("its page", () -> !closed(activity));
        assertEquals(mContext.getString(R.string.toast__freemium__noRemainingArticles), ShadowToast.getTextOfLatestToast());

        // Every network the shadow knows is marked disconnected, so the device stays offline for
        // the rest of the test.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo networkInfo : cm.getAllNetworkInfo()) {
            shadowOf(networkInfo).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        show(activity, "1005");
        TestWait.until("paid article closed offline", () -> closed(activity));
        // 1005 closes while offline, whereas 1004, already read, still opens without the server.
        show(activity, "1004");
        TestWait.until("seen article open offline", () -> !closed(activity));
    }

    @Test
    public void paidEditionOpensTheKioskAuthenticationWherePassesAreCountedAndAPassWithoutCreditIsRefused() throws Exception {
        SSOManager.login(mContext, "demo@example.org", "demo1234", null);
        Map<String, List<REPNewspaper>> newspapers = NewspapersManager.getNewspapers(mContext, false);
        // The first NORD edition may be downloaded; the first LITTORAL one may not.
        assertTrue(AccessManagerFactory.getInstance().canDownloadNewspaper(mContext, newspapers.get("LOCAL,nord").get(0)));
        REPNewspaper littoral = newspapers.get("LOCAL,littoral").get(0);
        assertFalse(AccessManagerFactory.getInstance().canDownloadNewspaper(mContext, littoral));

        // The refused check left a started activity on the application, the authentication screen,
        // which is then built from that intent.
        Intent kiosk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, kiosk).setup().get();
        TestWait.until("pass count", () -> activity.findViewById(R.id.linearLayout_freemium_buy_pass).isShown());
        // The screen shows no pass left, together with the no-subscription message.
        assertEquals(0, PassManager.getNumberOfPassAvailable());
        assertEquals(mContext.getString(R.string.authenticationFragment_text_accessDenied_freemium_no_subscription),
                ((TextView) activity.findViewById(R.id.textView_cannotReadArticle)).getText().toString());

        // what the use-pass button does when the count is above 0
        PassManager.usePass(activity, littoral);
        TestWait.until("use pass dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the dialog asks for the pass; with no credit it is refused with the generic
        // error toast, the screen stays open and no rights appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWait.until("refusal", () -> mContext.getString(R.string.toast__error__unknown).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(SSOManager.hasAccessRights());
    }

    @Test
    public void offersOfATitleWithoutPassesEndUnpaid() throws Exception {
        // Rebinding the factories switches the app to another title, one without passes.
        AppBinder.bindFactoriesForUnion(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(InAppPurchaseManager.class, "mNewspaper", null);
        ArticlesNewsActivity activity = open("une", "1002");
        // Before login a single offer is shown, with the not-authenticated message.
        TestWait.until("offers", () -> closed(activity) && page(activity).findViewById(R.id.linearLayout_offers).isShown());
        LinearLayout offers = (LinearLayout) page(activity).findViewById(R.id.linearLayout_paying_buttons);
        assertEquals(1, offers.getChildCount());
        assertEquals(mContext.getString(R.string.authenticationFragment_text_accessDenied_not_authenticated), accessDenied(activity));

        ((EditText) page(activity).findViewById(R.id.editText_email)).setText("demo@example.org");
        ((EditText) page(activity).findViewById(R.id.editText_password)).setText("demo1234");
        // Logging in through the form adds a second offer and shows the logout area, while the
        // article stays closed.
        page(activity).findViewById(R.id.button_login).performClick();
        TestWait.until("day access offer", () -> offers.getChildCount() == 2 && page(activity).findViewById(R.id.linearLayout_logout).isShown());
        assertTrue(closed(activity));
        assertEquals("Accès à tout le contenu pendant 24 heures", ((TextView) offers.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        // The first offer, 24-hour access, starts a purchase that ends unpaid like the others.
        offers.getChildAt(0).findViewById(R.id.button).performClick();
        TestWait.until("purchase attempt", () -> purchaseAttempt() != null);
        shadowOf(Looper.getMainLooper()).idle(); // the billing answer
        assertFalse(SSOManager.hasAccessRights());
        assertTrue(closed(activity));

        // The second offer starts a web screen whose URL is the one held in its button's tag.
        View subscribe = offers.getChildAt(1).findViewById(R.id.button);
        subscribe.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(subscribe.getTag(), web.getStringExtra("extra.url"));
    }
}
