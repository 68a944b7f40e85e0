/*
 * Builds the settings screen from R.xml.fragment_settings and trims or wires its entries in
 * onCreate. The edition list appears only when more than one edition is stored. The information
 * category is filled with support references and removed if it ends up empty. Between onResume and
 * onPause the fragment listens to shared preference changes: an edition change updates the summary
 * and is saved through PreferencesManager, and the notifications switch enables or disables
 * Ad4ScreenManager. Font, storage and NuggAd entries open sub-screens through the host, which has
 * to be a SettingsActivity.
 */
package com.telritec.mobile.news.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.InfoActivity;
import com.telritec.mobile.news.activity.SettingsActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.NewspaperIdLabel;
import com.telritec.mobile.news.manager.Ad4ScreenManager;
import com.telritec.mobile.news.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /* PROPERTIES. */
    public static final String TAG = SettingsFragment.class.getSimpleName();
    // PreferenceCategory
    private PreferenceCategory mPreferenceCategorySettings;
    /**
     * Category that ends up holding the NuggAd entry, if kept, and the support reference links; it
     * is removed when empty.
     */
    private PreferenceCategory mPreferenceCategoryInformation;
    // ListPreference
    private ListPreference mListPreferencesEditions;
    // Utils
    private List<NewspaperIdLabel> mEditionsIdsNames = new ArrayList<>();
    /**
     * Read before configurePreferenceEdition, which uses it to preselect the list, and updated
     * when the edition preference changes.
     */
    private String mFavoriteEditionId = null;

    /* METHODS. */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    // Events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the main preferences.
        addPreferencesFromResource(R.xml.fragment_settings);

        // Initialize the screen
        mPreferenceCategorySettings = (PreferenceCategory) findPreference(getString(R.string.settings__category__settings));
        // Both categories are looked up by key before the configure methods run, because those
        // methods remove or add preferences through them.
        mPreferenceCategoryInformation = (PreferenceCategory) findPreference(getString(R.string.settings__category__information));
        mListPreferencesEditions = (ListPreference) findPreference(getString(R.string.settings__preference__editionId));

        // The current edition id
        mFavoriteEditionId = PreferencesManager.getPrefsReaderFavoriteEditionId(getActivity());

        // Init
        configurePreferenceEdition();
        // The configure calls run in this order: NuggAd handling comes before the extra
        // information step, so that step's emptiness check sees whether the NuggAd entry was
        // removed.
        configurePreferenceFont();
        configurePreferenceStorage();
        configurePreferenceNuggAd();
        configurePreferencesExtraInformation();
    }

    @Override
    public void onResume() {
        // The change listener is active only while the screen is resumed and is unregistered in
        // onPause.
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    // Implémentation de SharedPreferences.OnSharedPreferenceChangeListener

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Favorite edition
        if (key.equals(getString(R.string.settings__preference__editionId))
                && mEditionsIdsNames != null
                && !mEditionsIdsNames.isEmpty()) {

            // Get the new value.
            mFavoriteEditionId = sharedPreferences.getString(key, null);

            // Update the summary.
            int index = mEditionsIdsNames.indexOf(new NewspaperIdLabel(mFavoriteEditionId));
            // The saved id is found with a NewspaperIdLabel built from the id alone; if it is not
            // among the loaded editions (-1) the summary keeps its old text, but the id is still
            // saved below.
            if (index != -1) {
                mListPreferencesEditions.setSummary(mEditionsIdsNames.get(index).getLabel());
            }

            // Save the preference
            PreferencesManager.setPrefsReaderFavoriteEditionId(getActivity(), mFavoriteEditionId);
        }

        // Notification is enabled
        if (key.equals(getString(R.string.settings__preference__notificationsEnabled))) {
            // Runs on every change of the notifications key, whichever way the switch moved.
            configurePreferenceNotification(sharedPreferences, key);
        }
    }

    // My methods

    /**
     * Tune the ability to receive the notifications
     */
    private void configurePreferenceNotification(SharedPreferences sharedPreferences, String key) {
        // Get the new value.
        boolean notificationsEnabled = sharedPreferences.getBoolean(key, false);

        if (notificationsEnabled) {
            // The switch value, read with false as the default, decides whether Ad4ScreenManager
            // is enabled or disabled.
            Ad4ScreenManager.enable(getActivity());
        } else {
            Ad4ScreenManager.disable(getActivity());
        }
    }

    /**
     * Access to the preferences Font
     */
    private void configurePreferenceFont() {
        Preference preference = findPreference(getString(R.string.settings__preference__font));
        // Opens the font screen inside SettingsActivity instead of starting a new activity.
        preference.setOnPreferenceClickListener(new OnOpenScreenPreferenceClickListener(SettingsActivity.SettingsScreen.FONT));
    }

    /**
     * Access to the preferences NuggAd
     */
    private void configurePreferenceNuggAd() {

        Preference preference = findPreference(getString(R.string.settings__preference__nuggAdDisabled));

        // With the NuggAd feature off, the entry is removed from the information category;
        // otherwise it opens its sub-screen.
        if (!AppManager.isFeatureAdvertisingNuggAdEnabled(getActivity())) {
            mPreferenceCategoryInformation.removePreference(preference);
        } else {
            preference.setOnPreferenceClickListener(new OnOpenScreenPreferenceClickListener(SettingsActivity.SettingsScreen.NUGG_AD));
        }
    }

    /**
     * Tune the preference Edition
     */
    private void configurePreferenceEdition() {
        // Get the editions
        Map<String, ?> editions = PreferencesManager.getPrefsReaderEditions(getActivity());

        // If there are more than 1 edition
        int totalEditions = 0;
        // A null map counts as zero editions.
        if (editions != null) {
            totalEditions = editions.size();
        }

        // Examples: three stored editions give a three-entry list; one edition or none removes the
        // edition preference altogether.
        if (totalEditions > 1) {
            // Get the list of newspapers
            for (String editionID : editions.keySet()) {
                // Each map value is cast to String to serve as the edition label, with the map key
                // as its id.
                mEditionsIdsNames.add(new NewspaperIdLabel(editionID, (String) editions.get(editionID)));
            }

            // Display the content of list preferences
            mListPreferencesEditions.setEntries(NewspaperIdLabel.toArray(mEditionsIdsNames));
            mListPreferencesEditions.setEntryValues(NewspaperIdLabel.toArrayIds(mEditionsIdsNames));

            // Define the actual value chosen
            mListPreferencesEditions.setValue(mFavoriteEditionId);

            // Detect if the value saved still exist
            int index = mEditionsIdsNames.indexOf(new NewspaperIdLabel(mFavoriteEditionId));
            // The summary shows the saved edition's label only when that id is still among the
            // current editions.
            if (index != -1) {
                mListPreferencesEditions.setSummary(mEditionsIdsNames.get(index).getLabel());
            }

        } else {
            // With at most one edition there is nothing to choose, so the preference is removed
            // from the settings category.
            mPreferenceCategorySettings.removePreference(findPreference(getString(R.string.settings__preference__editionId)));
        }
    }

    /**
     * Tune the preference Storage
     */
    private void configurePreferenceStorage() {
        Preference preference = findPreference(getString(R.string.settings__preference__storage));
        preference.setOnPreferenceClickListener(new OnOpenScreenPreferenceClickListener(SettingsActivity.SettingsScreen.STORAGE));
    }

    /**
     * Tune the extra information preferences from the support references
     */
    private void configurePreferencesExtraInformation() {
        // Each entry maps a label to the URL that InfoActivity receives under "extra.url".
        final Map<String, String> info = AppManager.getSupportReferences(getActivity());

        for (final String label : info.keySet()) {
            // One preference per support reference; the final label captured by the click handler
            // ties each entry to its own URL.
            Preference preference = new Preference(getActivity());
            preference.setTitle(label);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), InfoActivity.class);
                    intent.putExtra("extra.label", label);
                    intent.putExtra("extra.url", info.get(label));
                    startActivity(intent);
                    return true;
                }
            });
            // Added after any NuggAd removal, so the count below includes these links.
            mPreferenceCategoryInformation.addPreference(preference);
        }

        // If the information category is empty
        if (mPreferenceCategoryInformation.getPreferenceCount() == 0){
            // The category is removed only when neither the NuggAd entry nor any support reference
            // remains in it.
            getPreferenceScreen().removePreference(mPreferenceCategoryInformation);
        }
    }

    // Listeners

    private class OnOpenScreenPreferenceClickListener implements Preference.OnPreferenceClickListener {

        // Propriétés
        private SettingsActivity.SettingsScreen mSettingsScreen;

        // Constructeur
        OnOpenScreenPreferenceClickListener(SettingsActivity.SettingsScreen settingsScreen) {
            mSettingsScreen = settingsScreen;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The cast requires the host activity to be a SettingsActivity; any other host throws
            // ClassCastException on click.
            SettingsActivity activity = (SettingsActivity) getActivity();
            activity.displayScreen(mSettingsScreen);
            return true;
        }
    }

}
