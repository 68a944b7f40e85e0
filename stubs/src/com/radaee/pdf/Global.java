// Stand-in for the Radaee PDF SDK's Global: the SDK (a native PDF renderer) is not served by any
// registry here. A licence cannot be verified here, so Init always refuses (returns false).
package com.radaee.pdf;

import android.content.Context;

public class Global {

    /**
     * Takes the licence the app was given. Returns whether it was accepted: never, since no
     * licence check can run here.
     */
    public static boolean Init(Context context, String company, String email, String key) {
        return false;
    }
}
