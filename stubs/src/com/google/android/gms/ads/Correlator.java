// Stand-in for Google Play services ads' Correlator: play-services-ads is not served by any
// registry here. It only holds a random group value that reset() renews.
package com.google.android.gms.ads;

import java.util.Random;

public class Correlator {

    private static final Random RANDOM = new Random();

    private long mValue = RANDOM.nextLong();

    /**
     * Starts a new correlation group.
     */
    public void reset() {
        mValue = RANDOM.nextLong();
    }
}
