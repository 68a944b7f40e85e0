/*
 * Lists a newspaper's pages as expandable groups, with each page's articles as rows, and opens the
 * article pager when a row is tapped. onCreate looks the newspaper up by the id in the launch
 * intent and copies its pages into a list that it hands to the inner adapter. It also queues a
 * task that expands the groups once that list is in place. The adapter reads only its own list,
 * while the click listener reads pages from the activity's newspaper by the same group index. The
 * two agree because the copy keeps the newspaper's page order.
 */
package com.telritec.mobile.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.util.ImageResizerUtils;
import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.replica.REPArticle;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.entity.replica.REPPage;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.replica.ReaderManager;

import java.util.ArrayList;

public class ArticlesReaderActivity extends AppCompatActivity {

    public static String TAG = ArticlesReaderActivity.class.getSimpleName();

    private ExpandableListView mExpandableListView;
    private ArticlesAdapter mArticlesAdapter;
    /**
     * Set in onCreate from ReaderManager and null when no newspaper is returned; in that case the
     * list stays empty and no row can be tapped.
     */
    private REPNewspaper mNewspaper;


    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_articles_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // get newspaper
        String newspaperId = getIntent().getExtras().getString("extra.newspaper_id");
        // getNewspaperToRead may return null here, and the page setup below is skipped in that
        // case.
        mNewspaper = ReaderManager.getNewspaperToRead(newspaperId);

        // set adapter
        mArticlesAdapter = new ArticlesAdapter(this);

        // activity title
        setSupportActionBar(toolbar);
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), toolbar, false, true);

        // The adapter starts with no pages, so getGroupCount is 0 until setPages runs further
        // down.
        mExpandableListView.setAdapter(mArticlesAdapter);
        mExpandableListView.setOnChildClickListener(new OnArticleClickListener(this));

        // configure newspaper layout
        if (mNewspaper != null) {
            // Copies the pages into the ArrayList type that setPages takes, in the same order, so
            // group N in the adapter is page N of mNewspaper.getPages() as the click listener
            // expects.
            ArrayList<REPPage> pages = new ArrayList<>();
            for (REPPage page : mNewspaper.getPages()) {
                pages.add(page);
            }

            // The posted task runs only after onCreate returns, so setPages below has filled the
            // adapter by then. For a newspaper of 12 pages, getGroupCount gives 12 and groups 0 to
            // 11 are expanded. Expanding directly at this point would find 0 groups.
            mExpandableListView.post(new Runnable() {
                @Override
                public void run() {
                    int nbrGroups = mArticlesAdapter.getGroupCount();
                    for (int groupIndex = 0; groupIndex < nbrGroups; groupIndex++) {
                        mExpandableListView.expandGroup(groupIndex);
                    }
                }
            });

            mArticlesAdapter.setPages(pages);
        }
    }

    @Override
    protected void onStart() {
        // Both analytics calls report the text-mode screen each time the activity becomes visible,
        // not only when it is created.
        super.onStart();

        // analytics
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_journalTexteMode), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_journalTexteMode));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clean attributes
        mNewspaper = null;
        mArticlesAdapter = null;
        mExpandableListView = null;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the toolbar home item is handled, by closing the screen. Returning false for any
        // other item lets the framework continue its default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                result = menuHome();
                break;
            default:
                result = false;
        }

        return result;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private boolean menuHome() {
        // Up navigation just finishes and returns to whichever screen started this one, rather
        // than launching a parent activity.
        finish();
        return true;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Inner Classes
    ///////////////////////////////////////////////////////////////////////////

    private class ArticlesAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        /**
         * Pages shown as groups. This is null until setPages, and every count and lookup below
         * treats null as empty.
         */
        private ArrayList<REPPage> mPages;
        private LayoutInflater mLayoutInflater;
        /**
         * Loads the first picture of each article row into its image view.
         */
        private ImageResizerUtils mImageResizer;

        ArticlesAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);

            mImageResizer = new ImageResizerUtils(context, 0);
        }

        @Override
        public REPPage getGroup(int groupPosition) {
            // Returns null when no pages are set; otherwise it returns the page at groupPosition,
            // and an index past the end throws from ArrayList.get.
            return (mPages == null) ? null : mPages.get(groupPosition);
        }

        @Override
        public REPArticle getChild(int groupPosition, int childPosition) {
            // Null when pages are unset or the page has no article list; otherwise it returns the
            // article at childPosition within that page.
            return (mPages != null && mPages.get(groupPosition).getArticles() != null) ? mPages.get(groupPosition).getArticles().get(childPosition) : null;
        }

        @Override
        public int getGroupCount() {
            return (mPages == null) ? 0 : mPages.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A page whose article list is null counts as having 0 children, so its group shows no
            // rows.
            return (mPages != null && mPages.get(groupPosition).getArticles() != null) ? mPages.get(groupPosition).getArticles().size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are taken from hashCode, and two pages can share a hash.
            return (mPages == null) ? 0 : mPages.get(groupPosition).hashCode();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return (mPages != null && mPages.get(groupPosition).getArticles() != null) ? mPages.get(groupPosition).getArticles().get(childPosition).hashCode() : 0;
        }

        @Override
        public boolean hasStableIds() {
            // False tells the list not to rely on the hashCode ids to match items across data
            // changes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            REPPage page = getGroup(groupPosition);
            GroupViewHolder holder;

            // Only new rows are inflated, with their two text views cached in a holder. Recycled
            // rows get the same holder back from the view tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_reader_articles_navigation_page, parent, false);

                holder = new GroupViewHolder();
                convertView.setTag(holder);

                holder.pageNumber = (TextView) convertView.findViewById(R.id.textView_page_number);
                holder.pageName = (TextView) convertView.findViewById(R.id.textView_page_name);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // The page number fills the placeholder of the itemNpArticleNavigationPage_page format
            // string, formatted with the app's locale rather than the device default. page is
            // expected to be non-null.
            holder.pageNumber.setText(String.format(AppManager.getLocale(), getString(R.string.itemNpArticleNavigationPage_page), page.getPageNumber()));
            holder.pageName.setText(page.getFolderName());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // getChild can return null, yet the code below dereferences article for every row
            // listed.
            REPArticle article = getChild(groupPosition, childPosition);
            ChildViewHolder viewHolder;

            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.item_reader_articles_navigation_article, parent, false);

                viewHolder = new ChildViewHolder();
                viewHolder.pictureContainer = convertView.findViewById(R.id.linearLayout);
                viewHolder.picture = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.title = (TextView) convertView.findViewById(R.id.textView_title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }

            // Title
            if (article.getArticle() != null && !TextUtils.isEmpty(article.getArticle().getTitle())) {
                // The title is upper-cased on its first character and then parsed as HTML, so
                // markup in it is rendered rather than shown as text.
                viewHolder.title.setText(APIUpgradeHelper.fromHtml(StringUtils.firstLetterToUppercase(article.getArticle().getTitle())));
            } else {
                // Clearing the text matters because a recycled row would otherwise keep the
                // previous article's title.
                viewHolder.title.setText(null);
            }

            // picture
            if (article.getArticle() != null && article.getArticle().getPictures().size() > 0) {
                // Only the first picture's medium URL is loaded. The size check above requires the
                // article's picture list to be non-null.
                mImageResizer.loadFileImage(article.getArticle().getPictures().get(0).getUrlMedium(), viewHolder.picture);
                viewHolder.pictureContainer.setVisibility(View.VISIBLE);
            } else {
                // Hiding the whole container keeps a recycled row from showing an earlier
                // article's picture and removes its space from the row.
                viewHolder.pictureContainer.setVisibility(View.GONE);
            }

            return convertView;
        }


        ///////////////////////////////////////////////////////////////////////////
        // Setter getters
        ///////////////////////////////////////////////////////////////////////////

        public void setPages(ArrayList<REPPage> pages) {
            // Stores the given list reference as is and notifies the view so that group counts and
            // rows are rebuilt.
            mPages = pages;
            notifyDataSetChanged();
        }


        ///////////////////////////////////////////////////////////////////////////
        // Private Inner Classes
        ///////////////////////////////////////////////////////////////////////////

        private class ChildViewHolder {
            private View pictureContainer;
            private ImageView picture;
            private TextView title;
        }

        private class GroupViewHolder {
            TextView pageNumber;
            TextView pageName;
        }
    }

    /**
     * Opens the pager activity on the tapped article's page, at the tapped article's index.
     */
    private class OnArticleClickListener implements ExpandableListView.OnChildClickListener {

        private Context mContext;

        OnArticleClickListener(Context context) {
            mContext = context;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // start new article list activity
            Intent intent = new Intent(mContext, ArticlesReaderPageActivity.class);
            Bundle bundle = new Bundle();
            // The page is taken from mNewspaper, not from the adapter, and is cast to Parcelable
            // so it can go into the bundle. For example, tapping group 2, child 5 sends the third
            // page with position 5.
            bundle.putParcelable("arg.page", (Parcelable) mNewspaper.getPages().get(groupPosition));
            bundle.putInt("arg.position", childPosition);

            // Page and position are nested in one bundle under EXTRA__BUNDLE, and
            // ArticlesReaderPageActivity unpacks them with the same "arg.page" and "arg.position"
            // keys.
            intent.putExtra(ArticlesReaderPageActivity.EXTRA__BUNDLE, bundle);
            startActivity(intent);

            // Returning true marks the click as handled.
            return true;
        }
    }
}
