// Stand-in for the Crashlytics kit: Crashlytics is not served by any registry here. The kit only
// marks that crash reporting is wanted; CrashlyticsCore keeps the reports in memory.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
