// Stand-in for Twitter Kit's TweetTimelineListAdapter: Twitter Kit is not served by any registry
// here. A plain list adapter showing the text of each tweet its timeline gives, one row each.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mTweets;

    private TweetTimelineListAdapter(Context context, TwitterListTimeline timeline) {
        mContext = context;
        mTweets = timeline.getTweets();
    }

    @Override
    public int getCount() {
        return mTweets.size();
    }

    @Override
    public String getItem(int position) {
        return mTweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (null == view) {
            view = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        view.setText(getItem(position));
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
