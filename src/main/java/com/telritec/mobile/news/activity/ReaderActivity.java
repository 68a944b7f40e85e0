/*
 * Shows one newspaper edition as a swipeable pager of page fragments, with a side drawer holding a
 * summary of pages grouped by theme. onCreate reads the newspaper id from the intent extras and
 * fetches the newspaper through ReaderManager. If the newspaper is found, it builds the page
 * adapter and the summary adapter, and a summary tap moves the pager to the tapped page. Each
 * selected page may trigger an interstitial ad through loadAd. Two saved-state flags keep an ad
 * from being requested again after the activity is recreated. The home button and back press both
 * close the open drawer first, and only otherwise leave the screen.
 */
package com.telritec.mobile.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.common.animation.DepthPageTransformer;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.DrawableHelper;
import com.telritec.mobile.common.util.ImageResizerUtils;
import com.telritec.mobile.common.widget.RegisteredFragmentVisibilityStatePagerAdapter;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.entity.replica.REPPage;
import com.telritec.mobile.news.fragment.ReaderFragment;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.DFPManager;
import com.telritec.mobile.news.manager.ThemeManager;
import com.telritec.mobile.news.manager.replica.ReaderManager;
import com.telritec.mobile.news.widget.PDFViewPager;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Displays the content of the newspaper edition
 */
public class ReaderActivity extends AppCompatActivity {
    /**
     * Key under which callers pass the newspaper id; PurchasesActivity sets it, and menuArticles
     * forwards it to ArticlesReaderActivity.
     */
    public static final String EXTRA__NEWSPAPER_ID = "extra.newspaper_id";

    /**
     * Saved-state flag telling whether the first page's ad has already been handled, so recreation
     * does not request it again.
     */
    private static final String STATE__AD_FIRST_PAGE_DISPLAYED = "state.ad_first_page_displayed";
    /**
     * Saved-state flag that makes the next loadAd call after recreation do nothing.
     */
    private static final String STATE__ROTATED = "state.rotated";

    /**
     * Logger tag.
     */
    public static String TAG = ReaderActivity.class.getSimpleName();
    private DrawerLayout mDrawerLayout;
    private REPNewspaper mNewspaper;
    private View mViewNavigationDrawer;
    /**
     * Set from saved state; loadAd clears it on its first call and skips the ad for that call.
     */
    private boolean mHasRotated = false;
    /**
     * Becomes true once loadAd(0) has run in onCreate, or when restored from saved state.
     */
    private boolean mIsAdFirstPageDisplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader);

        // Initialise toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mViewNavigationDrawer = findViewById(R.id.linearLayout_right_drawer);
        final ExpandableListView expandableListViewSummary = (ExpandableListView) findViewById(R.id.expandableListView);
        //Bundle Parameter management
        String newspaperId = getIntent().getExtras().getString(EXTRA__NEWSPAPER_ID);
        //Acquiring possibly a newspaper to display
        mNewspaper = ReaderManager.getNewspaperToRead(newspaperId);

        if (savedInstanceState != null) {
            // The flags are read only when the rotation key exists. onSaveInstanceState always
            // writes both keys, so they are either both present or both absent.
            if (savedInstanceState.containsKey(STATE__ROTATED)) {
                mIsAdFirstPageDisplayed = savedInstanceState.getBoolean(STATE__AD_FIRST_PAGE_DISPLAYED);
                mHasRotated = savedInstanceState.getBoolean(STATE__ROTATED);
            }
        }

        setSupportActionBar(toolbar);
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), toolbar, false, true);

        // With no newspaper found, the screen keeps only its toolbar: no pager, summary or ads are
        // set up.
        if (mNewspaper != null) {

            //Overview Summary / List of Books
            // Init Summary adapter
            final SummaryAdapter summaryAdapter = new SummaryAdapter(this);

            //Pager and page adapter creation
            final PDFViewPager viewPager = (PDFViewPager) findViewById(R.id.pdfViewPager);
            // Each page fragment loads its files from the newspaper's unzipped folder, which is
            // handed to the adapter once here.
            final NewspaperPageVisibilityFragmentAdapter newspaperPageFragmentAdapter = new NewspaperPageVisibilityFragmentAdapter(getSupportFragmentManager(), new File(mNewspaper.getUnzippedFilesFolderAbsolutePath()));
            // Pages are set before the adapter is attached to the pager, so the pager sees the
            // full count from the start.
            newspaperPageFragmentAdapter.setItems(mNewspaper);

            // Report to reader manager that the reader is started
            ReaderManager.startReader(this);

            viewPager.setAdapter(newspaperPageFragmentAdapter);
            viewPager.setPageTransformer(true, new DepthPageTransformer());

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The pager position is zero-based and is passed to loadAd unchanged; loadAd
                    // adds 1 only for the ad context string.
                    loadAd(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            viewPager.setOnPagerListener(new PDFViewPager.OnPagerListener() {

                @Override
                public boolean canChangePage() {
                    // Swiping is blocked when there are no pages, when the current fragment is not
                    // registered yet, or when it is zoomed, so a pan inside a zoomed page is not
                    // taken as a page change.
                    boolean canChange = false;
                    if (newspaperPageFragmentAdapter.getCount() > 0) {
                        final ReaderFragment newspaperReaderPageFragment = (ReaderFragment) newspaperPageFragmentAdapter.getRegisteredFragment(viewPager
                                .getCurrentItem());
                        canChange = newspaperReaderPageFragment != null && !newspaperReaderPageFragment.isZoomed();
                    }
                    return canChange;
                }
            });

            summaryAdapter.setNewspaper(mNewspaper);
            expandableListViewSummary.setAdapter(summaryAdapter);
            expandableListViewSummary.setDivider(null);
            expandableListViewSummary.setChildDivider(null);
            // Expand all the groups for the summary.
            expandableListViewSummary.post(new Runnable() {
                @Override
                public void run() {
                    int numGroup = summaryAdapter.getGroupCount();
                    for (int group = 0; group < numGroup; group++) {
                        expandableListViewSummary.expandGroup(group);
                    }
                }
            });
            expandableListViewSummary.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // The drawer is closed first so the chosen page is shown right away.
                    if (mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
                        mDrawerLayout.closeDrawer(mViewNavigationDrawer);
                    }

                    // The summary orders pages by theme, so the child's position is turned into
                    // the pager position by finding the same page in the newspaper's flat page
                    // list.
                    int pageNum = mNewspaper.getPages().indexOf(summaryAdapter.getChild(groupPosition, childPosition));
                    viewPager.setCurrentItem(pageNum);
                    return true;
                }
            });

            // Runs on first creation only; selecting page 0 at start does not fire onPageSelected,
            // so the first page's ad is requested here.
            if (!mIsAdFirstPageDisplayed) {
                mIsAdFirstPageDisplayed = true;
                loadAd(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is dropped when the activity is destroyed.
        mNewspaper = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Create the menu
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_reader, menu);

        // Tint the summary menu item icon
        Drawable summaryDrawable = APIUpgradeHelper.getDrawable(this, R.drawable.ic_menu_toolbar_summary, null);
        int color = ThemeManager.getToolbarMenuItemBackgroundColor(this);
        DrawableHelper.tintMenuItemIcon(summaryDrawable, color, menu.findItem(R.id.actionSummary));

        //Display Article Menu Item only If there are articles into the newspaper
        boolean needToDisplayMenuItem = false;
        // The articles item is shown only when the feature is enabled and at least one page has
        // articles; the loop stops at the first such page.
        if (AppManager.isMenuReaderArticlesEnabled(this)) {

            if (mNewspaper != null) {
                for (REPPage page : mNewspaper.getPages()) {
                    if (page.getArticles().size() > 0) {
                        needToDisplayMenuItem = true;
                        break;
                    }
                }
            }

            if (!needToDisplayMenuItem) {
                menu.findItem(R.id.actionArticles).setVisible(false);
            } else {
                // Tint the articles menu item icon
                Drawable articlesDrawable = APIUpgradeHelper.getDrawable(this, R.drawable.ic_menu_toolbar_articles, null);
                DrawableHelper.tintMenuItemIcon(articlesDrawable, ThemeManager.getToolbarMenuItemBackgroundColor(this), menu.findItem(R.id.actionArticles));
            }
        } else {
            menu.findItem(R.id.actionArticles).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, articles and summary are handled here; any other item returns false.
        if (item.getItemId() == android.R.id.home) {
            return menuHome();
        }
        if (item.getItemId() == R.id.actionArticles) {
            return menuArticles();
        } else if (item.getItemId() == R.id.actionSummary) {
            return menuSummary();
        }
        return false;
    }


    /**
     * menu event to manage when "Home" Menu Item is tapped
     *
     * @return true if the event is successful
     */
    private boolean menuHome() {
        // With the summary drawer open, home and back only close it. Otherwise the default back
        // behaviour ends the activity.
        if (mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
            mDrawerLayout.closeDrawer(mViewNavigationDrawer);
        } else {
            super.onBackPressed();
        }
        return true;
    }


    /**
     * menu event to manage when "Articles" Menu Item is tapped
     *
     * @return true if the event is successful
     */
    private boolean menuArticles() {
        // Opens the article view for the same newspaper. This item is visible only when a
        // newspaper with articles is loaded, so mNewspaper is set when it is tapped.
        Intent articlesReaderIntent = new Intent(this, ArticlesReaderActivity.class);
        Bundle articlesReaderExtras = new Bundle();
        articlesReaderExtras.putString(EXTRA__NEWSPAPER_ID, mNewspaper.getId());
        articlesReaderIntent.putExtras(articlesReaderExtras);
        startActivity(articlesReaderIntent);
        return true;
    }

    /**
     * menu event to manage when "Summary" Menu Item is tapped
     *
     * @return true if the event is successful
     */
    private boolean menuSummary() {
        // Toggles the summary drawer open or closed.
        if (mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
            mDrawerLayout.closeDrawer(mViewNavigationDrawer);
        } else {
            mDrawerLayout.openDrawer(mViewNavigationDrawer);
        }
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are always saved as true. After any recreation the first-page ad is therefore
        // not requested again, and the next page selection shows no ad.
        outState.putBoolean(STATE__ROTATED, true);
        outState.putBoolean(STATE__AD_FIRST_PAGE_DISPLAYED, true);
    }

    @Override
    public void onBackPressed() {
        // Routed through menuHome so back closes an open drawer before leaving.
        menuHome();
    }


    /**
     * This adapter push pages of the newspaper edition to fill the reader
     */
    private static class NewspaperPageVisibilityFragmentAdapter extends RegisteredFragmentVisibilityStatePagerAdapter {

        private File mUnzipDirectory;
        // Pages of the edition to be displayed on the reader
        private List<REPPage> mPages;

        NewspaperPageVisibilityFragmentAdapter(FragmentManager fragmentManager, File unzipDirectory) {
            super(fragmentManager);
            this.mUnzipDirectory = unzipDirectory;
        }

        @Override
        public Fragment getItem(int position) {
            // A new ReaderFragment is built for each position from the page and the unzip folder.
            // The parent adapter keeps track of the created fragments, which canChangePage reads
            // through getRegisteredFragment.
            return ReaderFragment.newInstance(mPages.get(position), mUnzipDirectory);
        }

        @Override
        public int getCount() {
            // Until setItems runs the list is null, and the pager sees zero pages.
            return mPages == null ? 0 : mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The page title is the edition name of the page at that position.
            return mPages.get(position).getEditionName();
        }

        /**
         * Takes the newspaper's page list itself and tells the pager to rebuild.
         */
        public void setItems(REPNewspaper newspaper) {
            mPages = newspaper.getPages();
            notifyDataSetChanged();
        }

    }

    /**
     * The summary list located in the menu on the reader activity
     */
    private class SummaryAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<REPNewspaper.REPNewspaperTheme> mThemes;
        private ImageResizerUtils mImageResizer;
        private REPNewspaper mNewspaper;

        SummaryAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(context);
            this.mImageResizer = new ImageResizerUtils(mContext, 0);
        }

        public void setNewspaper(REPNewspaper currentNewspaper) {
            this.mNewspaper = currentNewspaper;
            if (mNewspaper != null) {
                // Themes are taken only for a non-null newspaper. With a null newspaper the
                // previous themes stay, and with none set at all the group methods report zero
                // groups.
                mThemes = currentNewspaper.getPageByThemes();
            }
            notifyDataSetChanged();
        }

        @Override
        public String getGroup(int groupPosition) {
            return mThemes != null ? mThemes.get(groupPosition).getTheme() : null;
        }

        @Override
        public int getGroupCount() {
            return (mThemes != null) ? mThemes.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids come from the theme object's hashCode, and child ids from the page id's
            // hashCode. These back the stable ids declared in hasStableIds.
            return mThemes != null ? mThemes.get(groupPosition).hashCode() : -1L;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;

            // View-holder pattern: a new row is inflated only when there is no recycled view, and
            // the holder stored in its tag avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_reader_summary_book, parent, false);

                holder = new GroupViewHolder();
                convertView.setTag(holder);

                holder.label = (TextView) convertView.findViewById(R.id.textView_book_label);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Set Values
            holder.label.setText(getGroup(groupPosition));

            return convertView;
        }

        @Override
        public REPPage getChild(int groupPosition, int childPosition) {
            // Child lookups index directly into the theme list, so they are only valid after
            // setNewspaper has set the themes.
            return mThemes.get(groupPosition).getPages().get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mThemes.get(groupPosition).getPages().size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            REPPage page = getChild(groupPosition, childPosition);
            return page != null ? page.getId().hashCode() : -1L;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
            REPPage currentPage = getChild(groupPosition, childPosition);
            final ChildViewHolder viewHolder;
            if (convertView == null) {
                convertView = APIUpgradeHelper.inflate(mLayoutInflater, R.layout.item_reader_summary_page);

                viewHolder = new ChildViewHolder();
                viewHolder.thumb = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.pageNumber = (TextView) convertView.findViewById(R.id.textView_page_number);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }


            // Set Values
            viewHolder.pageNumber.setText(String.format(AppManager.getLocale(), "%d", currentPage.getAbsoluteIndex()));


            // A thumbnail is loaded from the JPEG in the unzipped folder when the page names one.
            // Otherwise the old image is cleared and the view hidden, so a recycled row does not
            // show another page's picture.
            if (currentPage.getJpgFileName() != null) {

                File newspaperUnzipedDirectory = new File(mNewspaper.getUnzippedFilesFolderAbsolutePath());
                File jpegFile = new File(newspaperUnzipedDirectory, currentPage.getJpgFileName());
                // A recycled view may have had its thumbnail hidden
                viewHolder.thumb.setVisibility(View.VISIBLE);
                mImageResizer.loadFileImage(jpegFile.getPath(), viewHolder.thumb);
            } else {
                viewHolder.thumb.setImageURI(null);
                viewHolder.thumb.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        private class GroupViewHolder {
            private TextView label;
        }

        private class ChildViewHolder {
            private ImageView thumb;
            private TextView pageNumber;
        }
    }

    /**
     * Shows an interstitial only when advertising is enabled and the page is a key of the map
     * returned by getAdvertisingInterstitial. The first call after recreation is skipped and
     * clears mHasRotated. For position 2 the context string is "/Newspaper/Page/3".
     */
    private void loadAd(int pageNumber) {
        if (AppManager.isFeatureAdvertisingEnabled(this)) {
            if (mHasRotated) {
                mHasRotated = false;
            } else {
                // Ad
                Map<Integer, String> adSquares = ReaderManager.getAdvertisingInterstitial(this);
                if (adSquares.containsKey(pageNumber)) {
                    final String wtContext = String.format(AppManager.getLocale(), "/Newspaper/Page/%d", pageNumber + 1);
                    DFPManager.loadAd(this, getSupportLoaderManager(), DFPManager.AdType.INTERSTITIAL, DFPManager.AdPosition.INTERSTITIAL_READER, true, wtContext);
                }
            }
        }
    }
}
