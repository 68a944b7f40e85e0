// Stand-in for Twitter Kit's TwitterAuthConfig: Twitter Kit is not served by any registry here.
// Holds the consumer key and secret; nothing signs in.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String mConsumerKey;
    private final String mConsumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }
}
