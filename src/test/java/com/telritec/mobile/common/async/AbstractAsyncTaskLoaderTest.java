package com.telritec.mobile.common.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.telritec.mobile.news.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The base of the app's loaders: a background load delivered to the callbacks, again only on change. */
@RunWith(RobolectricTestRunner.class)
public class AbstractAsyncTaskLoaderTest {

    private final List<String> delivered = new ArrayList<>();
    private int loads;

    private void waitFor(int deliveries) throws InterruptedException {
        TestWait.until("the deliveries", () -> delivered.size() >= deliveries);
        assertEquals(deliveries, delivered.size());
    }

    @Test
    public void resultReachesTheCallbacksAndIsLoadedAgainOnlyWhenChanged() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Loader<String> loader = screen.get().getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<String>() {
            public Loader<String> onCreateLoader(int id, Bundle args) {
                return new AbstractAsyncTaskLoader<String>(screen.get()) {
                    public String loadInBackground() {
                        return (Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ") + ++loads;
                    }
                };
            }

            public void onLoadFinished(Loader<String> l, String data) {
                delivered.add(data);
            }

            public void onLoaderReset(Loader<String> l) {
            }
        });
        waitFor(1);
        assertEquals("worker 1", delivered.get(0));

        screen.pause().stop().restart().start().resume(); // the kept result, no new load
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads);

        loader.onContentChanged();
        waitFor(2);
        assertEquals("worker 2", delivered.get(1));
    }
}
