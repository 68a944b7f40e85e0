// Stand-in for Twitter Kit's TwitterListTimeline: Twitter Kit is not served by any registry here.
// It names a list by slug and owner; with no Twitter API to ask, it holds no tweets.
package com.twitter.sdk.android.tweetui;

import java.util.Collections;
import java.util.List;

public class TwitterListTimeline {

    private final String mSlug;
    private final String mOwnerScreenName;

    private TwitterListTimeline(String slug, String ownerScreenName) {
        mSlug = slug;
        mOwnerScreenName = ownerScreenName;
    }

    /**
     * The texts of the list's tweets, newest first: none here, as nothing is fetched.
     */
    List<String> getTweets() {
        return Collections.emptyList();
    }

    public static class Builder {

        private String mSlug;
        private String mOwnerScreenName;

        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
            mSlug = slug;
            mOwnerScreenName = ownerScreenName;
            return this;
        }

        public TwitterListTimeline build() {
            return new TwitterListTimeline(mSlug, mOwnerScreenName);
        }
    }
}
