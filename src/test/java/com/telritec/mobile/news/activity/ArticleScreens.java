package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telritec.mobile.common.widget.RegisteredFragmentVisibilityStatePagerAdapter;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the article screens' tests: the server, the device, and waiting for what the
 * screens load in the background.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ArticleScreens {

    static final String BASE = "http://127.0.0.1:8765/news/article/";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
    }

    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one starts, waiting for it. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("nothing started by " + activity, next[0]);
        return next[0];
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens an article the way a link from outside does: a VIEW intent that Android resolves. */
    static ArticlesNewsActivity openByLink(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(ArticleNewsSingleActivity.class.getName(), target);
        ArticleNewsSingleActivity single = start(ArticleNewsSingleActivity.class, view.setClassName(RuntimeEnvironment.getApplication(), target));
        Intent next = nextStarted(single);
        assertTrue(single.isFinishing());
        return start(ArticlesNewsActivity.class, next);
    }

    /** Opens an article by a tap on its row in the home screen's list. */
    static ArticlesNewsActivity openFromList(Activity list, String title) {
        tap(list, title);
        return start(ArticlesNewsActivity.class, nextStarted(list));
    }

    /** The view of the article page shown, once its comments (or their absence) are known. */
    static View page(ArticlesNewsActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        View[] view = new View[1];
        idleUntil(() -> (view[0] = ((RegisteredFragmentVisibilityStatePagerAdapter) pager.getAdapter())
                .getRegisteredFragment(pager.getCurrentItem()).getView()) != null);
        return view[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view showing text that contains the given words, outside gone views, or null. */
    static View find(View root, String words) {
        if (root.getVisibility() == View.GONE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View waitFor(Activity activity, String words) {
        idleUntil(() -> find(activity.getWindow().getDecorView(), words) != null);
        return find(activity.getWindow().getDecorView(), words);
    }

    static void assertShown(Activity activity, String words) {
        assertNotNull("'" + words + "' not shown", waitFor(activity, words));
    }

    static void assertNotShown(Activity activity, String words) {
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("'" + words + "' shown", find(activity.getWindow().getDecorView(), words));
    }

    /** Taps the row (or list item) that shows the given words, as a user does. */
    static void tap(Activity activity, String words) {
        View row = waitFor(activity, words);
        assertNotNull("'" + words + "' not shown", row);
        while (!row.hasOnClickListeners()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            row = (View) row.getParent();
        }
        row.performClick();
    }
}
