// Stand-in for Twitter Kit's TweetUi kit: Twitter Kit is not served by any registry here.
// Only the kit handed to Fabric.with().
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}
