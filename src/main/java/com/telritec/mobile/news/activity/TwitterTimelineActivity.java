/*
 * Shows the tweets of a Twitter list inside the app's drawer layout. onCreate inflates the content
 * into the drawer and builds a TwitterListTimeline from two string resources. It gives the
 * timeline to a TweetTimelineListAdapter on the ListView, which fetches the tweets, then sets the
 * toolbar title and the drawer toggle. getMenuContext reports TWITTER for the menu.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;

public class TwitterTimelineActivity extends AbstractBaseActivity {

	/* Debugging */
	public static String TAG = TwitterTimelineActivity.class.getSimpleName();

	/***********************************************************************************************
	 * Lifecycle
	 **********************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Inflate layout for content view
        View view = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_twitter_timeline, false);
        // Index 0 makes the content the DrawerLayout's first child, the position it uses for the
        // main content.
        mDrawerLayout.addView(view, 0);

        // Build list timeline
		final TwitterListTimeline timeline = new TwitterListTimeline.Builder()
                .slugWithOwnerScreenName(getString(R.string.conf_social_twitter_screenName), getString(R.string.conf_social_twitter_ownerScreenName))
                .build();

		// Adapter
		final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter.Builder(this).setTimeline(timeline).build();
		// conf_social_twitter_screenName is passed as the list slug and
		// conf_social_twitter_ownerScreenName as the owner's screen name. The adapter requests
		// that list's tweets through the timeline.
		final ListView listTweet = (ListView) findViewById(R.id.listView);
		listTweet.setAdapter(adapter);

		// Set universal toolbar theme
		ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.menu_twitter));

		// Adapt actionbar view
		displayActionBarDrawerToggleIcon();
	}

	@Override
	protected MenuManager.MenuContext getMenuContext() {
		// The Twitter menu context is used for this screen.
		return MenuManager.MenuContext.TWITTER;
	}
}
