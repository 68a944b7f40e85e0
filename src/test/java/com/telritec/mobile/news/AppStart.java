/*
 * Launches the app as the launcher does, against the local stub server, and prints what the home
 * screen shows: toolbar, menu entries, drawer groups with their children, section tabs and the
 * first section's article titles. launchHome starts the server and sets the device state, resolves
 * the launch intent to its activity, lets the main looper run two seconds, then builds whichever
 * activity that one started. firstSectionList waits until the pager's first page has an article
 * list with an adapter; settle waits until the support library's loader pool is idle.
 */
package com.telritec.mobile.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telritec.mobile.common.widget.RegisteredFragmentVisibilityStatePagerAdapter;
import com.telritec.mobile.news.entity.dpi.DPISection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app as the launcher does and prints what the home screen shows (the README's start
 * command): mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppCompatActivity home = launchHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        RecyclerView list = firstSectionList(pager);
        // The adapter can be set before any rows exist; waiting for child views means the server's
        // articles have been bound.
        TestWait.until(() -> list.getChildCount() > 0);

        boolean logo = home.findViewById(R.id.imageView_logo).getVisibility() == View.VISIBLE;
        // The cast assumes the toolbar's background is a plain ColorDrawable. Masking with
        // 0xFFFFFF drops the alpha, so 0xFF1A2B3C prints as #1a2b3c.
        int colour = ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor();
        // The action bar's title is printed only when the logo is not visible.
        System.out.println("Screen: " + home.getClass().getSimpleName() + ", toolbar: " + (logo ? "logo" : home.getSupportActionBar().getTitle())
                + String.format(" on #%06x", colour & 0xFFFFFF));
        System.out.println("Menu: " + texts(home.findViewById(R.id.linearLayout_menu_main), R.id.textView));
        ExpandableListAdapter drawer = ((ExpandableListView) home.findViewById(R.id.expandableListView_menu_sections)).getExpandableListAdapter();
        // Every drawer group and child is cast to DPISection, so the adapter must hold only those.
        for (int g = 0; g < drawer.getGroupCount(); g++) {
            List<String> children = new ArrayList<>();
            for (int c = 0; c < drawer.getChildrenCount(g); c++) {
                children.add(((DPISection) drawer.getChild(g, c)).getLabel());
            }
            System.out.println("Drawer: " + ((DPISection) drawer.getGroup(g)).getLabel() + " " + children);
        }
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            // Each tab's label comes from the DPISection stored under "arg.section" in its
            // fragment's arguments.
            tabs.add(((DPISection) pages.getItem(i).getArguments().getParcelable("arg.section")).getLabel());
        }
        System.out.println("Section tabs: " + tabs);
        // tabs.get(0) throws if the pager has no pages; that page's list was already awaited
        // above.
        System.out.println("Articles of " + tabs.get(0) + ": " + texts(list, R.id.textView_title));
    }

    /** The local server, then the launcher intent: Splash, and the Home it starts. */
    public static AppCompatActivity launchHome() throws Exception {
        TestServer.ensureStarted();
        TestDevice.connectWifi();
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, and start loads
        // that activity's class by name.
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The activity the splash started is read only after this, so work it schedules on the
        // main looper within two seconds gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // If the splash started nothing, getNextStartedActivity gives null and start fails on it.
        return (AppCompatActivity) start(shadowOf(splash).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass makes a component that isn't an Activity fail here, with a
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The article list of the pager's first section, once it holds the server's articles. */
    public static RecyclerView firstSectionList(ViewPager pager) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        TestWait.until(() -> {
            // The adapter may be missing, the first fragment not yet registered, or its view not
            // yet created; each case gives null and the wait goes on. The one-element array lets
            // the lambda hand the found list back.
            Fragment page = pager.getAdapter() == null ? null : ((RegisteredFragmentVisibilityStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(0);
            list[0] = page == null || page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.recyclerView);
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }


    /** Waits (at most 20 s) until no loader runs in the background, so that none outlives the test. */
    public static void settle() throws Exception {
        // The executor is a static field of ModernAsyncTask, read by reflection because it isn't
        // public.
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        TestWait.until(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
        // A loader that ended after the last run of the looper has posted its result: deliver it here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the root's direct children are visited; findViewById matches each child itself or one
     * of its descendants, and children without that id are skipped. The cast fails if root is not
     * a ViewGroup.
     */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }
}
