// Stand-in for the nugg.ad SDK's UTProduct: the SDK is not served by any registry here.
// One product to report in UT feedback: TTL (null lets the server decide), AIDA and ad source.
package ad.nugg.android;

public class UTProduct {

    private final Integer mTtl;
    private final Integer mAida;
    private final String mData;

    public UTProduct(Integer ttl, Integer aida, String data) {
        mTtl = ttl;
        mAida = aida;
        mData = data;
    }
}
