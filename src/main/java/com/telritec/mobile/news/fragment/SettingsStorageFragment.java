/*
 * Builds a storage settings screen from a preference XML resource whose cleaning category holds an
 * action that deletes stored newspapers. On creation the category stays usable only if the
 * newspapers database reports a nonzero count for PURCHASES_EMPTY_NEWSPAPERS. Otherwise it is
 * disabled and no click handler is set. A click asks for confirmation, and choosing yes starts a
 * background task. That task purges newspaper files behind a progress dialog and then disables the
 * category.
 */
package com.telritec.mobile.news.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.telritec.mobile.common.util.AlertDialogUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.helper.NewspaperFilesHelper;
import com.telritec.mobile.news.manager.replica.DBNewspapersManager;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

public class SettingsStorageFragment extends PreferenceFragment {
    public static final String TAG = SettingsStorageFragment.class.getSimpleName();

    private PreferenceCategory mPreferenceCategoryCleaning;
    private Preference mPreferenceDeleteAllNewspapers;

    /**
     * The task's pre- and post-execute callbacks share this dialog: it is set when the purge
     * starts and dismissed when it ends.
     */
    private ProgressDialog mProgressDialog;

    public static SettingsStorageFragment newInstance() {
        return new SettingsStorageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_settings_storage);

        mPreferenceCategoryCleaning = (PreferenceCategory) findPreference(getString(R.string.settings__category__cleaning));
        mPreferenceDeleteAllNewspapers = mPreferenceCategoryCleaning.findPreference(getString(R.string.settings__preference__deleteAllNewspapers));

        configurePreferenceDeleteAllNewspapers();
    }

    private void configurePreferenceDeleteAllNewspapers() {
        // A count of zero disables the whole category, which also greys out the delete action, and
        // in that case the click listener is never attached.
        if (DBNewspapersManager.count(DBNewspapersManager.DB.PURCHASES_EMPTY_NEWSPAPERS) == 0) {
            mPreferenceCategoryCleaning.setEnabled(false);
        } else {
            mPreferenceDeleteAllNewspapers.setOnPreferenceClickListener(new OnEmptyNewspapersClickListener());
        }
    }

    private class OnEmptyNewspapersClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder builder = AlertDialogUtils.getCustomThemeAlertDialogBuilder(getActivity());
            builder.setTitle(R.string.dialog__emptyNewspapers__title);
            builder.setMessage(R.string.dialog__emptyNewspapers__message);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DeleteNewspapersAsyncTask().execute();
                }
            });
            // The negative button has no listener, so choosing no only closes the dialog and
            // nothing is deleted.
            builder.setNegativeButton(R.string.no, null);
            builder.show();

            // Returning true reports the click as handled.
            return true;
        }
    }

    /**
     * The purge runs off the UI thread. The progress dialog is shown in onPreExecute and dismissed in
     * onPostExecute, and both of those run on the UI thread.
     */
    private class DeleteNewspapersAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.toast__settings__deleteNewspapersInProgress), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            NewspaperFilesHelper.purgeAllNewspapers(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // The category is disabled after the purge so the action cannot run again, and nothing
            // in this fragment enables it again.
            mPreferenceCategoryCleaning.setEnabled(false);
        }
    }

}
