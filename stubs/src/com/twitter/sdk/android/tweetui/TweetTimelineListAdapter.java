// Stand-in for Twitter Kit's TweetTimelineListAdapter: Twitter Kit is not served by any registry
// here. A plain list adapter: it loads its timeline's tweets off the main thread, then shows one
// row per tweet (author and text) and tells its list.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the timeline once on a worker thread and swaps the rows in on the main looper; a failed
 * load is only logged, which leaves the list empty.
 */
public class TweetTimelineListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<String[]> mTweets = new ArrayList<>();

    private TweetTimelineListAdapter(Context context, final TwitterListTimeline timeline) {
        mContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<String[]> tweets = timeline.loadTweets();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mTweets = tweets;
                            notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    Log.w("TweetTimelineListAdapter", "the list's tweets could not be read", e);
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return mTweets.size();
    }

    @Override
    public String[] getItem(int position) {
        return mTweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            // Each row is the platform's two-line item holding author and text, unlike Twitter
            // Kit, which draws each tweet in a tweet view.
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position)[0]);
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position)[1]);
        return view;
    }

    public static class Builder {

        private final Context mContext;
        private TwitterListTimeline mTimeline;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTimeline(TwitterListTimeline timeline) {
            mTimeline = timeline;
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(mContext, mTimeline);
        }
    }
}
