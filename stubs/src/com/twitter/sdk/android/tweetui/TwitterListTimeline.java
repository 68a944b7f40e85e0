// Stand-in for Twitter Kit's TwitterListTimeline: Twitter Kit is not served by any registry here
// and Twitter's API cannot be reached. It names a list by slug and owner; its tweets are asked of
// the list service of the local replacement server (http://tweets.example/, reached through the
// JVM's proxy setting).
package com.twitter.sdk.android.tweetui;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class TwitterListTimeline {

    private static final String LIST_URL = "http://tweets.example/lists/statuses.json?slug=%s&owner_screen_name=%s";

    private final String mSlug;
    private final String mOwnerScreenName;

    private TwitterListTimeline(String slug, String ownerScreenName) {
        mSlug = slug;
        mOwnerScreenName = ownerScreenName;
    }

    /**
     * The list's tweets, newest first, each as {author, text}. Reads the network: call it off the
     * main thread.
     */
    List<String[]> loadTweets() throws Exception {
        URL url = new URL(String.format(LIST_URL, URLEncoder.encode(mSlug, "UTF-8"), URLEncoder.encode(mOwnerScreenName, "UTF-8")));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray statuses = new JSONArray(scanner.useDelimiter("\\A").next());
            List<String[]> tweets = new ArrayList<>();
            for (int i = 0; i < statuses.length(); i++) {
                JSONObject status = statuses.getJSONObject(i);
                tweets.add(new String[]{status.getString("author"), status.getString("text")});
            }
            return tweets;
        } finally {
            connection.disconnect();
        }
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
