/*
 * Lets the user find cities either by typing a name or by using the device location, lists the
 * matching sections and opens CityActivity for the one tapped. Text changes and the keyboard
 * search action go through searchCity, while the geolocation button passes a permission check
 * before reaching loadCitiesForLocation. Both paths restart the single loader id LOADER__CITY with
 * a fresh CitiesLoaderCallback, which builds a CitiesLoaderAsync that calls DataProvider on a
 * background thread. The result returns to onLoadFinished, which fills CitiesAdapter. hideAllViews
 * clears the instructions, no-result, progress and list views before the code makes the one it
 * needs visible again.
 */
package com.telritec.mobile.news.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.util.KeyboardUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.helper.ToolbarHelper;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.LocatorManager;
import com.telritec.mobile.news.manager.dpi.MenuManager;
import com.telritec.mobile.news.webservice.DataProvider;

import java.util.List;

/**
 * City search activity
 */
public class CitySearchActivity extends AbstractBaseActivity {

    public static String TAG = CitySearchActivity.class.getSimpleName();

    // Loaders
    private static final int LOADER__CITY = 1;

    // Request codes
    private static final int REQUEST_CODE__GEOLOCATION = 1;

    // View handlers
    private View mViewNoResult;
    /**
     * The instructions view also serves as the list's empty view, so it is shown both by ListView
     * itself whenever the adapter count is 0 and explicitly by CitiesAdapter.empty.
     */
    private View mViewInstructions;
    private View mViewProgress;
    private EditText mEditText;
    private ListView mListView;

    // Adapter
    private CitiesAdapter mCitiesAdapter;

    // Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call parent and set content
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and then inserted at index 0 of the inherited
        // mDrawerLayout, so it comes before any children that layout already holds.
        View mainView = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_city_search, false);
        mDrawerLayout.addView(mainView, 0);

        // Get common views
        mViewInstructions = findViewById(R.id.textView_instructions);
        mViewNoResult = findViewById(R.id.textView_no_result);
        mViewProgress = findViewById(R.id.frameLayout_progress_screen);
        mListView = (ListView) findViewById(R.id.listView);
        mEditText = (EditText) findViewById(R.id.editText);
        Button buttonGeolocation = (Button) findViewById(R.id.button);

        // Adapter initialisation
        mCitiesAdapter = new CitiesAdapter();

        // View initialisation
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_citySearchActivity));
        displayActionBarDrawerToggleIcon();
        mListView.setAdapter(mCitiesAdapter);
        // With the empty view set, ListView switches between the list and the instructions on its
        // own when getCount changes; hideAllViews and the explicit setVisibility calls act on
        // these same two views.
        mListView.setEmptyView(mViewInstructions);
        mListView.setOnItemClickListener(new OnCityClickListener());
        mEditText.addTextChangedListener(new OnSearchTextChangedListener());
        mEditText.setOnEditorActionListener(new OnSearchEditorActionListener());
        buttonGeolocation.setOnClickListener(new OnGeolocationClickListener());
    }

    // -----------------------------------------------------------------------
    // Lifecycle methods
    // -----------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // Reported in onStart rather than onCreate, so every return to this screen sends a view to
        // both analytics trackers, using the login id, status and role currently held by
        // CredentialsManager.
        AnalyticsManager.sendGAView(this, getString(R.string.analytics_screen_commune), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(this, getString(R.string.analytics_screen_commune));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the activity leaves the foreground; loadCitiesForLocation
        // calls LocatorManager.init again before each location read.
        LocatorManager.unregisterLocationListener();
    }

    // -----------------------------------------------------------------------
    // onRequestPermissionsResult
    // -----------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE__GEOLOCATION:
                // Fine and coarse location are requested together, so two results are expected and
                // both must be granted; a denial of either one, or the empty array Android
                // delivers for a cancelled request, shows the toast and loads nothing.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    loadCitiesForLocation();
                } else {
                    Toast.makeText(this, R.string.toast__geolocation__permission_required, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Request codes not issued by this activity go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // -----------------------------------------------------------------------
    // Abstract methods
    // -----------------------------------------------------------------------

    @Override
    protected MenuManager.MenuContext getMenuContext() {
        // Tells the base activity which menu context applies to this screen.
        return MenuManager.MenuContext.CITY_SEARCH;
    }

    // -----------------------------------------------------------------------
    // Internal Classes
    // -----------------------------------------------------------------------

    // --- Async loader ---

    private static class CitiesLoaderAsync extends AbstractAsyncTaskLoader<List<DPISection>> {

        // Member variables
        private Context mContext;
        /**
         * Only one of mSearch and mLocation is set, depending on which constructor built the
         * loader; the other stays null.
         */
        private String mSearch;
        private Location mLocation;

        CitiesLoaderAsync(Context context, String search) {
            super(context);
            mContext = context;
            mSearch = search;
        }

        CitiesLoaderAsync(Context context, Location location) {
            super(context);
            mContext = context;
            mLocation = location;
        }

        @Override
        public List<DPISection> loadInBackground() {
            // Load
            List<DPISection> sections;
            // A non-null location takes priority, so a loader built with a Location queries by
            // latitude and longitude, and any other loader queries by the search text. This runs
            // on the loader's worker thread, which keeps the DataProvider call off the main
            // thread.
            if (mLocation != null) {
                sections = DataProvider.getCitiesForLocation(mContext, mLocation.getLatitude(), mLocation.getLongitude());
            } else {
                sections = DataProvider.getCitiesForSearchTerm(mContext, mSearch);
            }

            return sections;
        }

        @Override
        public void deliverResult(List<DPISection> data) {
            super.deliverResult(data);
        }
    }

    // --- Async loader callbacks ---

    private class CitiesLoaderCallback implements LoaderManager.LoaderCallbacks<List<DPISection>> {

        // Member variables
        private Context mContext;
        /**
         * The callback stores the same query that it later hands to the loader, because
         * onCreateLoader is where the CitiesLoaderAsync is built.
         */
        private String mSearch;
        private Location mLocation;

        CitiesLoaderCallback(Context context, String search) {
            mContext = context;
            mSearch = search;
        }

        CitiesLoaderCallback(Context context, Location location) {
            mContext = context;
            mLocation = location;
        }

        @Override
        public Loader<List<DPISection>> onCreateLoader(int id, Bundle bundle) {
            // Show progress screen
            mViewProgress.setVisibility(View.VISIBLE);
            // The progress view is made visible before the loader exists and is hidden again by
            // hideAllViews in onLoadFinished. The same location-over-search choice is made here,
            // so the loader gets the matching constructor.
            return mLocation != null ? new CitiesLoaderAsync(mContext, mLocation) : new CitiesLoaderAsync(mContext, mSearch);
        }

        @Override
        public void onLoadFinished(Loader<List<DPISection>> loader, List<DPISection> sections) {
            // Hide progress screen
            hideAllViews();
            // Null and an empty list both count as no result. For example, a search that matches
            // nothing leaves only the no-result view visible; otherwise setSections replaces the
            // adapter data and shows the list.
            if (sections != null && sections.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mCitiesAdapter.setSections(sections);
            } else {
                mViewNoResult.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Nothing is released on reset, so the adapter keeps the last list it was given.
         */
        @Override
        public void onLoaderReset(Loader<List<DPISection>> loader) {

        }
    }

    // --- Adapter ---

    private static class ViewHolder {
        /**
         * Stored in each row's tag so that a recycled row reaches its title without another
         * findViewById.
         */
        private TextView textViewTitle;
    }

    /**
     * Backs mListView. mSections stays null until the first successful load, and getCount, getItem
     * and getItemId treat null as an empty list.
     */
    private class CitiesAdapter extends BaseAdapter {

        // Member variables
        private List<DPISection> mSections;

        // Manipulation
        void setSections(List<DPISection> sections) {
            // The list is kept by reference, not copied, so a later empty() clears this same list
            // object.
            mSections = sections;
            notifyDataSetChanged();
            hideAllViews();
            mListView.setVisibility(View.VISIBLE);
        }

        /**
         * Runs before every text change. It does nothing before the first load; after that it
         * clears the rows and brings the instructions back until a new result arrives.
         */
        public void empty() {
            if (mSections != null) {
                mSections.clear();
                notifyDataSetChanged();
                hideAllViews();
                mViewInstructions.setVisibility(View.VISIBLE);
            }
        }

        // Adapter methods
        @Override
        public int getCount() {
            return mSections != null ? mSections.size() : 0;
        }

        @Override
        public DPISection getItem(int position) {
            return mSections != null ? mSections.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from each section's hashCode widened to long; with no data the id is 0.
            return mSections != null ? mSections.get(position).hashCode() : 0l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Get DPI Section at position
            DPISection section = getItem(position);

            // ViewHolder optimisation
            ViewHolder viewHolder;
            // A new item_city_search row is inflated only when ListView has no view to reuse; a
            // reused view already carries its ViewHolder in its tag.
            if (convertView == null) {
                // Inflate view
                convertView = getLayoutInflater().inflate(R.layout.item_city_search, parent, false);

                // Capture view holder
                viewHolder = new ViewHolder();
                viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textView);

                // Save view holder
                convertView.setTag(viewHolder);
            } else {
                // Get view holder
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Add values to view
            if (!TextUtils.isEmpty(section.getLabel())) {
                // Labels may carry HTML markup, so they are rendered through fromHtml. A null or
                // empty label clears the text so that a recycled row does not keep an earlier
                // city's name.
                viewHolder.textViewTitle.setText(APIUpgradeHelper.fromHtml(section.getLabel()));
            } else {
                viewHolder.textViewTitle.setText(null);
            }

            // Add reference to section for click actions
            viewHolder.textViewTitle.setTag(section);

            return convertView;
        }
    }

    // -----------------------------------------------------------------------
    // Callbacks
    // -----------------------------------------------------------------------

    // --- List view onItemClickListener ---

    private class OnCityClickListener implements AdapterView.OnItemClickListener {
        /**
         * The section is looked up by position in the adapter, and the new CityActivity receives
         * it as a parcelable along with its label as the title.
         */
        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            // Get DPI Section at position
            DPISection section = mCitiesAdapter.getItem(position);

            // create an intent for city activity
            Intent intent = new Intent(CitySearchActivity.this, CityActivity.class);

            // extras for section and label
            Bundle extras = new Bundle();
            extras.putParcelable("extra.section", section);
            extras.putString("extra.city_title", section.getLabel());

            // add extra to intent and launch
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    // --- Search EditText onTextChangedListener ---

    public class OnSearchTextChangedListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke searches with the whole field text, not only the changed range, and
            // restartLoader replaces the previous query's loader; clearing the field goes to
            // destroyLoader instead.
            searchCity(mEditText.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before each edit, so the old results disappear as soon as the text starts to
            // change.
            mCitiesAdapter.empty();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // --- Search EditText Editor Listener ---

    public class OnSearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            // Only the keyboard's search action is consumed. It hides the keyboard, runs the same
            // search that typing does and logs the search to both trackers; any other action
            // returns false and falls back to default handling.
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                KeyboardUtils.hideKeyboard(CitySearchActivity.this);
                searchCity(mEditText.getText().toString());
                AnalyticsManager.sendGAEvent(v.getContext(), getString(R.string.analytics_event_category_home), getString(R.string.analytics_event_home_communeRecherche), getString(R.string.analytics_event_home_communeRecherche));
                AnalyticsManager.trackXitiPage(v.getContext(), getString(R.string.analytics_event_home_communeRecherche));
                handled = true;
            }

            return handled;
        }
    }

    // --- Geolocation OnClickListener ---

    public class OnGeolocationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Location is read immediately only if both permissions are already held; otherwise
            // both are requested together and the answer arrives in onRequestPermissionsResult
            // under REQUEST_CODE__GEOLOCATION. The analytics below are sent on either branch.
            if (ActivityCompat.checkSelfPermission(v.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(v.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                loadCitiesForLocation();
            } else {
                ActivityCompat.requestPermissions(CitySearchActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE__GEOLOCATION);
            }

            // GA TRACK
            AnalyticsManager.sendGAEvent(v.getContext(), getString(R.string.analytics_event_category_home), getString(R.string.analytics_event_home_communeGeoloc), getString(R.string.analytics_event_home_communeGeoloc));

            // XITI TRACK
            AnalyticsManager.trackXitiPage(v.getContext(), getString(R.string.analytics_event_home_communeGeoloc));
        }
    }

    // -----------------------------------------------------------------------
    // Force reload
    // -----------------------------------------------------------------------

    private void loadCitiesForLocation() {
        // LocatorManager is initialised with the application context before every lookup. If no
        // location is available, nothing is loaded and no message is shown; otherwise the loader
        // restarts, and the callback receives the application context rather than the activity.
        LocatorManager.init(getApplicationContext());
        if (LocatorManager.getLocation(this) != null) {
            getSupportLoaderManager().restartLoader(LOADER__CITY, null, new CitiesLoaderCallback(getApplicationContext(), LocatorManager.getLocation(this)));
        }
    }

    /**
     * Non-empty text restarts LOADER__CITY, replacing any running search or location load. A null
     * or empty string destroys the loader and hides progress; for example, deleting the last
     * character after a previous result leaves the instructions view that empty() showed.
     */
    public void searchCity(String search) {
        if (search != null && search.length() > 0) {
            getSupportLoaderManager().restartLoader(LOADER__CITY, null, new CitiesLoaderCallback(this, search));
        } else {
            getSupportLoaderManager().destroyLoader(LOADER__CITY);
            mViewProgress.setVisibility(View.GONE);
        }
    }

    // -----------------------------------------------------------------------
    // Content visibility
    // -----------------------------------------------------------------------

    public void hideAllViews() {
        // Hides all four content views at once; callers then make visible only the one they need.
        mViewInstructions.setVisibility(View.GONE);
        mViewNoResult.setVisibility(View.GONE);
        mViewProgress.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }
}
