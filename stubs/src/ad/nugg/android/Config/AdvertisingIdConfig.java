// Stand-in for the nugg.ad SDK's AdvertisingIdConfig: the SDK is not served by any registry here.
// Only the exception type that NuggAdPrediction tests for. The stand-in tasks never read the
// advertising id (that needs Google Play services), so nothing here throws it.
package ad.nugg.android.Config;

public class AdvertisingIdConfig {

    /**
     * The user has limited ad tracking, so no prediction may be asked for.
     */
    public static class InterestBasedAdsDisabledException extends Exception {
    }
}
