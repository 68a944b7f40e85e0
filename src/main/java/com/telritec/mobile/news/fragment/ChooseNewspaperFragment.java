/*
 * Lets the user pick a newspaper edition and date to pay for, using two spinners filled from
 * newspapers loaded in the background. onCreateView wires the pay button to one of three flows:
 * using an owned pass, buying a pass, or a direct in-app purchase. onResume starts the newspapers
 * loader when the user lacks access rights and is online. When loading ends, newspapers the user
 * already owns are dropped, the edition spinner is filled and preselected from the saved
 * favourite, and the date spinner follows the edition. Every selection change rebuilds
 * mSelectedNewspaper by parsing the two spinner labels back; the pass listeners receive it, and
 * the purchase listener reads it at click time.
 */
package com.telritec.mobile.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.AuthenticationActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.interfaces.IInAppPurchase;
import com.telritec.mobile.news.interfaces.IOnPayButtonClick;
import com.telritec.mobile.news.listener.OnPayingBuyPassClickListener;
import com.telritec.mobile.news.listener.OnPayingUsePassClickListener;
import com.telritec.mobile.news.loader.async.NewspapersLoaderAsync;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.InAppPurchaseManager;
import com.telritec.mobile.news.manager.PassManager;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("InflateParams")
public class ChooseNewspaperFragment extends Fragment {

    /**
     * Name For logging.
     */
    public static String TAG = ChooseNewspaperFragment.class.getSimpleName();

    /**
     * Choice of the {@link ChooseNewspaperFragment} context.
     */
    public enum ChooseNewspaperFragmentContext {
        /**
         * Order matters: newInstance stores the ordinal of the
         * AuthenticationActivity.AuthenticationContext constant with the same name, and onCreate
         * indexes values() of this enum with it, so shared names must sit at the same positions in
         * both.
         */
        AUTHENTICATION, ARTICLE
    }

    /**
     * {@link AuthenticationActivity.AuthenticationContext} key.
     */
    public static final String ARG__CHOOSE_NEWSPAPER_FRAGMENT_CONTEXT = "arg.choose_newspaper_fragment_context";

    /**
     * Newspapers loader identifier.
     */
    private static final int LOADER__NEWSPAPERS = 1;

    /**
     * Prefixes put in front of spinner labels; getSelectedNewspaper strips them with replace to
     * recover the raw edition name and date text.
     */
    private static final String LABEL_EDITION_NAME = "Édition de ";
    private static final String LABEL_DATE = "Édition du ";

    /**
     * One formatter both builds the date labels and parses them back, so the label text must
     * round-trip through this pattern (unpadded day, full month name, four-digit year) in the app
     * locale.
     */
    private static final DateFormat sDateFormat = new SimpleDateFormat("d MMMM yyyy", AppManager.getLocale());

    /**
     * Views.
     */
    private Spinner mSpinnerDates;
    private Spinner mSpinnerEditions;
    private View mViewLoadingActivity;

    /**
     * At most one of the two pass listeners is created in onCreateView, and none when passes are
     * not used; updateFreemiumListeners updates whichever one exists.
     */
    private View.OnClickListener mUsePassListener;
    private View.OnClickListener mBuyPassListener;

    /**
     * Choice of the {@link ChooseNewspaperFragment} context.
     */
    private ChooseNewspaperFragmentContext mChooseNewspaperFragmentContext;

    /**
     * Helper for the IAPs, handed to the pass listeners of the transaction {@link Button}.
     */
    private IInAppPurchase mIInAppPurchase;

    /**
     * The newspaper selected by the user.
     */
    private REPNewspaper mSelectedNewspaper;

    /**
     * Local storage of the newspapers, used for further transactions.
     */
    private static Map<String, List<REPNewspaper>> mNewspapersCopy;

    /**
     * Constructor. Needed by system.
     */
    public ChooseNewspaperFragment() {
    }

    /**
     * Get a new {@link ChooseNewspaperFragment} instance.
     *
     * @return a new {@link ChooseNewspaperFragment}.
     */
    public static ChooseNewspaperFragment newInstance(ChooseNewspaperFragmentContext context) {
        Bundle bundle = new Bundle();
        // valueOf throws IllegalArgumentException if AuthenticationContext has no constant with
        // this name.
        bundle.putInt(ARG__CHOOSE_NEWSPAPER_FRAGMENT_CONTEXT, AuthenticationActivity.AuthenticationContext.valueOf(context.name()).ordinal());
        ChooseNewspaperFragment newFragment = new ChooseNewspaperFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement IInAppPurchase; otherwise this cast throws
        // ClassCastException on attach.
        mIInAppPurchase = (IInAppPurchase) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve context to customize the appearance.
        if (getArguments() != null) {
            // Arguments without the key fall back to AUTHENTICATION. With no arguments at all, the
            // field stays null, so the ARTICLE popup styling below is skipped.
            if (getArguments().containsKey(ARG__CHOOSE_NEWSPAPER_FRAGMENT_CONTEXT)) {
                mChooseNewspaperFragmentContext =
                        ChooseNewspaperFragmentContext.values()[getArguments().getInt(ARG__CHOOSE_NEWSPAPER_FRAGMENT_CONTEXT)];
            } else {
                mChooseNewspaperFragmentContext = ChooseNewspaperFragmentContext.AUTHENTICATION;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_choose_newspaper, container, false);

        mViewLoadingActivity = mainView.findViewById(R.id.progress_view);
        mSpinnerEditions = (Spinner) mainView.findViewById(R.id.spinner_editions);
        mSpinnerDates = (Spinner) mainView.findViewById(R.id.spinner_dates);
        Button buttonTransaction = (Button) mainView.findViewById(R.id.button);

        // Do not retain the instance.
        setRetainInstance(false);

        // Analytics are sent on every view creation, including recreation after a configuration
        // change.
        AnalyticsManager.sendGAView(getActivity(), getString(R.string.analytics_screen_chooseEdition),
                CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
        AnalyticsManager.trackXitiPage(getActivity(), getString(R.string.analytics_screen_chooseEdition));

        // Popup appearance on large screens when opened from an article
        if (AppHelper.isLargeOrXLargeScreen(getActivity()) && ChooseNewspaperFragmentContext.ARTICLE == mChooseNewspaperFragmentContext) {
            int paddingLeftAndRight = (int) getResources().getDimension(R.dimen.chooseNewspaperFragment_dim_paddingLeftAndRight_popup);
            int paddingTopAndBottom = (int) getResources().getDimension(R.dimen.chooseNewspaperFragment_dim_paddingTopAndBottom_popup);

            mainView.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);

            mainView.setBackgroundColor(APIUpgradeHelper.getColor(getActivity(), R.color.ArticleDetailTemplateStandardFragment_bg_popup));
        }

        // In order to pay, the user can either buy a new pass or consume one he already bought.
        // In order to configure the transaction button (by changing its text, or Listener),
        // we check the amount of pass we have.
        if (AccessManagerFactory.getInstance().usePass()) {
            // A positive pass count selects the use-pass flow and relabels the button. A count of
            // zero keeps the layout's label and selects the buy-pass flow.
            if (PassManager.getNumberOfPassAvailable() > 0) {
                buttonTransaction.setText(getString(R.string.chooseNewspaperFragment_btn_use));
                mUsePassListener = new OnPayingUsePassClickListener();
                ((IOnPayButtonClick) mUsePassListener).setActivity(getActivity());
                ((IOnPayButtonClick) mUsePassListener).setIInAppPurchaseHelper(mIInAppPurchase);
                buttonTransaction.setOnClickListener(mUsePassListener);
            } else {
                mBuyPassListener = new OnPayingBuyPassClickListener();
                ((IOnPayButtonClick) mBuyPassListener).setActivity(getActivity());
                ((IOnPayButtonClick) mBuyPassListener).setIInAppPurchaseHelper(mIInAppPurchase);
                buttonTransaction.setOnClickListener(mBuyPassListener);
            }
        } else {
            // Without passes, the button launches a direct purchase. No pass listener is created,
            // so updateFreemiumListeners has nothing to update.
            buttonTransaction.setOnClickListener(new OnBuyAccessClickListener(getActivity(), getLoaderManager()));
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The progress view is shown on every resume and hidden only by onLoadFinished with a
        // non-empty result. With access rights, no network or an empty result, it stays visible.
        mViewLoadingActivity.setVisibility(View.VISIBLE);

        if (!SSOManager.hasAccessRights()) {

            // retrieving newspapers
            if (AppHelper.isNetworkConnection(getActivity())) {
                // initLoader reuses an existing loader with this id, so on later resumes a loader
                // that has already finished delivers its last result to onLoadFinished instead of
                // loading again.
                getLoaderManager().initLoader(LOADER__NEWSPAPERS, null, new NewspapersLoaderCallback(getActivity()));
            } else {
                Toast.makeText(getActivity(), getString(R.string.toast__network__no_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fill the {@link #mSpinnerDates}, using the specified editionName.
     *
     * @param editionName The edition used to populate the View.
     */
    private void revealSpinnerDatesByEdition(String editionName) {
        // The edition name is mapped to its id, and the dates listed are those for that id. A null
        // result leaves the date spinner with its previous adapter.
        List<Date> dates = NewspapersManager.getDates(mNewspapersCopy, NewspapersManager.findEditionId(mNewspapersCopy, editionName));
        if (dates != null) {

            List<String> datesFormatted = new ArrayList<>(dates.size());
            for (Date d : dates) {
                // Each label is LABEL_DATE followed by the capitalized formatted date, which is
                // the exact shape getSelectedNewspaper strips and parses back.
                datesFormatted.add(String.format(AppManager.getLocale(), "%s%s", LABEL_DATE, StringUtils.capitalize(sDateFormat.format(d))));
            }

            ArrayAdapter<String> spinnerDatesAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, datesFormatted);
            spinnerDatesAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            mSpinnerDates.setAdapter(spinnerDatesAdapter);
        }
    }

    /**
     * Return the currently selected {@link REPNewspaper}.
     */
    private REPNewspaper getSelectedNewspaper() {
        // Both spinners must already have a selection, because getSelectedItem is cast and
        // dereferenced directly.
        String editionName = ((String) mSpinnerEditions.getSelectedItem()).replace(LABEL_EDITION_NAME, "");
        String editionDate = ((String) mSpinnerDates.getSelectedItem()).replace(LABEL_DATE, "");

        Date dateBilling = null;
        try {
            // On a parse failure the exception is handled, dateBilling stays null, and the error
            // toast below is shown instead of a lookup.
            dateBilling = sDateFormat.parse(editionDate);
        } catch (ParseException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }

        REPNewspaper newspaper = null;
        if (TextUtils.isEmpty(editionName) || dateBilling == null) {
            Toast.makeText(getActivity(), getString(R.string.toast__iap__error), Toast.LENGTH_LONG).show();
        } else {
            // The result can still be null if no newspaper matches the edition id and date.
            newspaper = NewspapersManager.getNewspaper(NewspapersManager.findEditionId(mNewspapersCopy, editionName), dateBilling);
        }

        return newspaper;
    }

    /**
     * Pushes the current selection into whichever pass listener exists, so a later button click
     * pays for what the spinners show.
     */
    private void updateFreemiumListeners() {
        if (mUsePassListener != null) {
            ((IOnPayButtonClick) mUsePassListener).setNewspaper(mSelectedNewspaper);
        }
        if (mBuyPassListener != null) {
            ((IOnPayButtonClick) mBuyPassListener).setNewspaper(mSelectedNewspaper);
        }
    }

    ///////////////////////////////////////////////////////////
    // Listeners
    ///////////////////////////////////////////////////////////

    /**
     * {@link LoaderManager.LoaderCallbacks} used to get the {@link NewspapersLoaderAsync}'s result
     * and populate the edition and date spinners.
     */
    private class NewspapersLoaderCallback implements LoaderManager.LoaderCallbacks<Map<String, List<REPNewspaper>>> {

        private Activity mActivity;

        NewspapersLoaderCallback(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public Loader<Map<String, List<REPNewspaper>>> onCreateLoader(int id, Bundle args) {
            return new NewspapersLoaderAsync(mActivity, true);
        }

        @Override
        public void onLoadFinished(Loader<Map<String, List<REPNewspaper>>> loader, Map<String, List<REPNewspaper>> newspapers) {
            // An empty result leaves both spinners unfilled and the progress view visible.
            if (!newspapers.isEmpty()) {

                // Only the outer map is copied; the per-edition lists are the loader's own objects
                // and are trimmed in place below.
                mNewspapersCopy = new HashMap<>(newspapers);

                // Keep only the newspapers the user has no access to yet
                Set<String> editionNames = new HashSet<>(mNewspapersCopy.keySet());
                List<REPNewspaper> newspapersByEdition;
                List<String> sortedEditionsLabel;
                for (String edition : editionNames) {
                    newspapersByEdition = mNewspapersCopy.get(edition);
                    // A snapshot is iterated for the same reason, while entries are removed from
                    // the live list.
                    List<REPNewspaper> newspapersSnapshot = new ArrayList<>(newspapersByEdition);
                    for (REPNewspaper n : newspapersSnapshot) {
                        if (n.hasAccess()) {
                            newspapersByEdition.remove(n);
                        }
                    }
                    // An edition whose newspapers are all already owned disappears from the
                    // spinner entirely. For example, an edition with 3 owned newspapers and 0 left
                    // is removed.
                    if (newspapersByEdition.size() == 0) {
                        mNewspapersCopy.remove(edition);
                    }
                }

                // Once the publications have loaded, it loads the last
                // configuration (date + edition name)
                // used by the user. Need to wait for this to be done before
                // being able to start buying.
                sortedEditionsLabel = NewspapersManager.getEditionNames(mNewspapersCopy);
                ArrayAdapter<String> spinnerEditionsNameAdapter = new ArrayAdapter<>(mActivity, R.layout.item_spinner, sortedEditionsLabel);
                spinnerEditionsNameAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                mSpinnerEditions.setAdapter(spinnerEditionsNameAdapter);

                String preferredEditionLabel =
                        NewspapersManager.findEditionName(mNewspapersCopy, PreferencesManager.getPrefsReaderFavoriteEditionId(getActivity()));

                // The loop keeps counting after a match, so if labels repeat the last match wins.
                // With no match, the adapter's default first item stays selected.
                int position = 0;
                for (String s : sortedEditionsLabel) {
                    if (s.equals(preferredEditionLabel)) {
                        mSpinnerEditions.setSelection(position, true);
                    }
                    position++;
                }

                // Dates are filled for the edition selected at this point before any listener is
                // attached, so getSelectedNewspaper below reads a matching date.
                revealSpinnerDatesByEdition((String) mSpinnerEditions.getSelectedItem());
                mSpinnerDates.setOnItemSelectedListener(new OnDateSelectedListener());
                mSpinnerEditions.setOnItemSelectedListener(new OnEditionSelectedListener());

                // End of the loading.
                mViewLoadingActivity.setVisibility(View.GONE);

                // The initial selection is computed directly, once both spinners hold data.
                mSelectedNewspaper = getSelectedNewspaper();

            }
        }

        @Override
        public void onLoaderReset(Loader<Map<String, List<REPNewspaper>>> loader) {
        }
    }

    /**
     * Listener launching the buying of the selected {@link REPNewspaper}.
     */
    private class OnBuyAccessClickListener implements View.OnClickListener {

        private Activity mActivity;
        private LoaderManager mLoaderManager;

        OnBuyAccessClickListener(Activity activity, LoaderManager loaderManager) {
            this.mActivity = activity;
            this.mLoaderManager = loaderManager;
        }

        @Override
        public void onClick(View v) {
            // A click does nothing while nothing is selected, for example during loading or after
            // a failed lookup.
            if (mSelectedNewspaper != null) {
                InAppPurchaseManager.launchPurchase(mActivity, mSelectedNewspaper);
            }
        }
    }

    /**
     * Listener changing the selected newspaper when the selected item is changed.
     * Updating the {@link OnPayingUsePassClickListener} and {@link OnPayingBuyPassClickListener}.
     */
    private class OnEditionSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            //Update available dates
            revealSpinnerDatesByEdition((mSpinnerEditions.getSelectedItem()).toString());

            mSelectedNewspaper = getSelectedNewspaper();
            updateFreemiumListeners();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Listener changing the selected newspaper when the selected item is changed.
     * Updating the {@link OnPayingUsePassClickListener} and {@link OnPayingBuyPassClickListener}.
     */
    private class OnDateSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // A date change keeps the edition, so only the selection has to be rebuilt and passed
            // to the pass listeners.
            mSelectedNewspaper = getSelectedNewspaper();
            updateFreemiumListeners();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
