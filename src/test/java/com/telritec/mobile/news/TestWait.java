package com.telritec.mobile.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for the app's loaders (background threads delivering on the main looper).
 */
public final class TestWait {

    private TestWait() {
    }

    /**
     * Runs the main looper until the condition holds; fails after about 20 s.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        until("a condition", condition);
    }

    /**
     * Runs the main looper until the condition holds; fails after about 20 s.
     */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
