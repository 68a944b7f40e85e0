/*
 * Shows a swipeable slideshow of pictures passed in the launching intent, one SlideshowFragment
 * per page, with a circle indicator bound to the same ViewPager. onCreate reads the picture list,
 * the replica flag and the start index from the extras, and lets a saved index take the place of
 * that start index. It then sets the adapter, start page and fade transformer on the pager and
 * attaches the indicator. The inner adapter reads the activity's mIsReplica each time it builds a
 * page. When the intent has no extras, the layout is shown but nothing is bound.
 */
package com.telritec.mobile.news.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telritec.mobile.common.animation.AlphaPageTransformer;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.fragment.SlideshowFragment;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class SlideshowActivity extends AbstractBaseActivity {

    /* Debugging */
    public static String TAG = SlideshowActivity.class.getSimpleName();

    /* Extras */
    public static final String EXTRA__PICTURES = "extra.pictures";
    public static final String EXTRA__IS_REPLICA = "extra.is_replica";

    /* States */
    private static final String STATE__SELECTED_PICTURE_ID = "state.selected_picture_id";

    /**
     * Starts true but is overwritten in onCreate whenever extras exist; Bundle.getBoolean returns
     * false when the key is absent.
     */
    private boolean mIsReplica = true;
    /**
     * Page index to open: first from the extra, then from saved state if present, and the value
     * written by onSaveInstanceState.
     */
    private int mSelectedPicture;

    /***********************************************************************************************
     * Lifecycle
     **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow);
        CirclePageIndicator pageIndicatorPicture = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Extract intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            List<DPIPicture> pictures = bundle.getParcelableArrayList(EXTRA__PICTURES);
            mIsReplica = bundle.getBoolean(EXTRA__IS_REPLICA);
            // With no such extra, getInt returns 0, so the slideshow opens on the first picture.
            mSelectedPicture = bundle.getInt("extra.selected_picture");

            // Adapters
            PictureVisibilityFragmentPagerAdapter pagerAdapter = new PictureVisibilityFragmentPagerAdapter(getSupportFragmentManager(), pictures);

            // Recover instance
            if (savedInstanceState != null) {
                // Saved state takes priority over the intent extra, so a recreated screen reopens
                // the stored index.
                if (savedInstanceState.containsKey(STATE__SELECTED_PICTURE_ID)) {
                    mSelectedPicture = savedInstanceState.getInt(STATE__SELECTED_PICTURE_ID);
                }
            }

            // Set universal toolbar theme
            ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true);

            // Set up the pager
            viewPager.setAdapter(pagerAdapter);
            // Called after setAdapter, so the index refers to this adapter's pages.
            viewPager.setCurrentItem(mSelectedPicture);
            viewPager.setPageTransformer(true, new AlphaPageTransformer());

            // Hide if only one picture
            if(pictures != null && pictures.size() == 1) {
                // With one picture there is nothing to page through, so the dots are removed; the
                // indicator is still bound below.
                pageIndicatorPicture.setVisibility(View.GONE);
            }

            // Set the list of pictures for paging
            pageIndicatorPicture.setViewPager(viewPager);
            // The indicator is bound first and then moved to the same index as the pager, so the
            // dots and the page agree from the start.
            pageIndicatorPicture.setCurrentItem(mSelectedPicture);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE__SELECTED_PICTURE_ID, mSelectedPicture);
    }

    /***********************************************************************************************
     * Adapter
     **********************************************************************************************/

    /**
     * The fragment pager adapter for the slideshow
     */
    private class PictureVisibilityFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Kept as the reference given by the activity; a null list counts as zero pages.
         */
        private List<DPIPicture> mPictures;

        PictureVisibilityFragmentPagerAdapter(FragmentManager fm,
                                              List<DPIPicture> pictures) {
            super(fm);
            mPictures = pictures;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each requested position, because
            // FragmentStatePagerAdapter may destroy and later recreate pages as the user swipes.
            return SlideshowFragment.newInstance(mPictures.get(position), mIsReplica);
        }

        @Override
        public int getCount() {
            // A null list gives a count of 0, so the pager shows nothing instead of failing on
            // size().
            return mPictures != null ? mPictures.size() : 0;
        }
    }
}
