// Stand-in for the nugg.ad SDK's LocalStorage: the SDK is not served by any registry here.
// Keeps the disclaimer approval in SharedPreferences.
package ad.nugg.android.Config;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {

    private static final String PREFS = "nuggad_stand_in";
    private static final String KEY_DISCLAIMER_APPROVED = "disclaimerApproved";

    public static boolean isDisclaimerApproved(Context context) {
        return context != null && prefs(context).getBoolean(KEY_DISCLAIMER_APPROVED, false);
    }

    public static void setDisclaimerApproved(Context context) {
        prefs(context).edit().putBoolean(KEY_DISCLAIMER_APPROVED, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
