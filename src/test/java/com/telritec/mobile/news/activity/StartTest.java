/*
 * Follows a cold start from the launcher intent to a filled home screen. It checks the application
 * object and the singletons it sets up, then waits for the splash screen's preload to broadcast
 * updated newspapers. It then lets the splash hand over to HomeActivity and checks its pager,
 * drawer and first section list. The test server starts once per class, and AppStart.settle runs
 * after each test whether it passed or failed.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.AppStart;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.app.NewsApplication;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.factory.builder.DataProviderFactory;
import com.telritec.mobile.news.factory.builder.RegistrationFactory;
import com.telritec.mobile.news.factory.impl.accessmanager.VDNAccessManagerImpl;
import com.telritec.mobile.news.factory.impl.dataprovider.DPIDataProviderImpl;
import com.telritec.mobile.news.factory.impl.registration.FRRegistrationFactoryImpl;
import com.telritec.mobile.news.manager.replica.NewspapersManager;
import com.telritec.mobile.news.webservice.DataProvider;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void settle() throws Exception {
        AppStart.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void launcherLeadsToHome() throws Exception {
        TestDevice.connectWifi();
        Application app = RuntimeEnvironment.getApplication();
        // The running application must be NewsApplication, and by now the image loader is
        // initialised and the three factories hold the implementations the app selects.
        assertTrue(app instanceof NewsApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(DataProviderFactory.getInstance() instanceof DPIDataProviderImpl);
        assertTrue(AccessManagerFactory.getInstance() instanceof VDNAccessManagerImpl);
        assertTrue(RegistrationFactory.getInstance() instanceof FRRegistrationFactoryImpl);

        // The preload tells of updated newspapers once the editions are fetched.
        AtomicReference<Boolean> editionsWhenTold = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // compareAndSet keeps only the first broadcast's answer, whether newspapers were
                // already present when it came; later broadcasts leave it unchanged, and null
                // means none has come.
                editionsWhenTold.compareAndSet(null, !DataProvider.getNewspapers(context).isEmpty());
            }
        }, new IntentFilter(NewspapersManager.BROADCAST__NEWSPAPERS_UPDATED));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splashScreen = Robolectric.buildActivity(SplashActivity.class, launcher).create();
        // The splash starts the preload; its broadcast is handled as soon as it is posted.
        for (long end = System.nanoTime() + 20_000_000_000L; editionsWhenTold.get() == null && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, editionsWhenTold.get());
        SplashActivity splash = splashScreen.start().postCreate(null).resume().visible().get();
        // The package's launch intent must target SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // Advancing the main looper's clock by 2 seconds runs the splash's delayed steps; after
        // that it must be finishing and must have started HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Home is built from the splash's own intent; its pager must reach 6 pages, the drawer 2
        // groups and the main menu 14 views, and the first section's list must hold items.
        TestWait.until(() -> pager.getAdapter().getCount() == 6);
        ExpandableListView drawer = home.findViewById(R.id.expandableListView_menu_sections);
        assertEquals(2, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals(14, ((ViewGroup) home.findViewById(R.id.linearLayout_menu_main)).getChildCount());
        assertTrue(AppStart.firstSectionList(pager).getAdapter().getItemCount() > 0);
    }
}
