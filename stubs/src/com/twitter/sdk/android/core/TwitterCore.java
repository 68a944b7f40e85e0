// Stand-in for Twitter Kit's TwitterCore: Twitter Kit is not served by any registry here.
// A Fabric kit holding the app's auth config; it makes no network call.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    private final TwitterAuthConfig mAuthConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }
}
