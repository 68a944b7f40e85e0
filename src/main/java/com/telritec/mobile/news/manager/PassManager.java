/*
 * Tracks how many passes the user has left and lets them spend one on a newspaper, running the
 * remote calls to SSOManager in loaders so they stay off the main thread. Callers first inject a
 * LoaderManager, FragmentManager and IPassManager through the static setters. updateNumberOfPass
 * restarts the count loader, whose callback stores the result in a static field and sends a local
 * broadcast so listeners can reread getNumberOfPassAvailable. usePass shows a confirmation dialog;
 * confirming restarts the use-pass loader, which consumes the pass, adds the newspaper and its
 * supplements to the in-app purchase store, refreshes the count and reports the outcome to the
 * IPassManager. All state is static, so every caller shares it.
 */
package com.telritec.mobile.news.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.util.AlertDialogUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.enums.SSOResult;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.interfaces.manager.IPassManager;
import com.telritec.mobile.news.manager.replica.DBNewspapersManager;

public class PassManager {
    //--------------------------------------------------
    // Broadcast
    //--------------------------------------------------
    public static final String BROADCAST__NUMBER_OF_PASS_UPDATED = "broadcast.number_of_pass_updated";

    //--------------------------------------------------
    // Loaders id
    //--------------------------------------------------
    private static final int LOADER_GET_NUMBER_OF_PASS = 1283;
    private static final int LOADER_USE_PASS = 1285;

    //--------------------------------------------------
    // Number of pass
    //--------------------------------------------------
    public static final int NUMBER_OF_PASS_AVAILABLE__NOT_RECEIVED = -1;

    //--------------------------------------------------
    // Private constants
    //--------------------------------------------------
    private static final String ARG__NEWSPAPER = "arg.newspaper";

    private static final String FRAGMENT__USE_PASS = "fragment.use_pass";

    //--------------------------------------------------
    // Private vars
    //--------------------------------------------------
    private static int mNumberOfPassAvailable = NUMBER_OF_PASS_AVAILABLE__NOT_RECEIVED;

    /**
     * Fallback loader manager used when updateNumberOfPass gets null and by every usePass dialog;
     * it must be set before either call, or those calls dereference null.
     */
    private static LoaderManager mLoaderManager;
    private static FragmentManager mFragmentManager;

    /**
     * Listener handed to each use-pass dialog and then to its loader callback, which reports
     * success or failure to it.
     */
    private static IPassManager mIPassManager;


    //--------------------------------------------------
    // Setters
    //--------------------------------------------------
    public static void setLoaderManager(LoaderManager pLoaderManager) {
        mLoaderManager = pLoaderManager;
    }

    public static void setFragmentManager(FragmentManager pFragmentManager) {
        mFragmentManager = pFragmentManager;
    }

    public static void setIPassManager(IPassManager pIPassManager) {
        mIPassManager = pIPassManager;
    }

    //--------------------------------------------------
    // Getters
    //--------------------------------------------------
    public static int getNumberOfPassAvailable() {
        return mNumberOfPassAvailable;
    }

    //--------------------------------------------------
    // Resets
    //--------------------------------------------------
    public static void resetNumberOfPass() {
        // Makes the next read return the not-received sentinel until a new count load finishes.
        mNumberOfPassAvailable = NUMBER_OF_PASS_AVAILABLE__NOT_RECEIVED;
    }


    //--------------------------------------------------
    // Updates
    //--------------------------------------------------
    public static void updateNumberOfPass(Context pContext, @Nullable LoaderManager pLoaderMananger) {
        // Offline, nothing is requested: the count keeps its previous value and no broadcast is
        // sent.
        if (AppHelper.isNetworkConnection(pContext)) {
            if (pLoaderMananger != null) {
                // A caller-supplied loader manager takes priority, tying the load to that caller's
                // lifecycle.
                pLoaderMananger.restartLoader(LOADER_GET_NUMBER_OF_PASS, null, new CountPassLoaderCallback(pContext));
            }
            else {
                // Reached from UsePassLoaderCallback, which passes null after a successful
                // purchase.
                mLoaderManager.restartLoader(LOADER_GET_NUMBER_OF_PASS, null, new CountPassLoaderCallback(pContext));
            }
        }
    }

    /**
     * Offline, only a toast is shown and no dialog appears, so the listener is not called at all.
     */
    public static void usePass(Activity pActivity, REPNewspaper pNewspaper) {
        if (AppHelper.isNetworkConnection(pActivity)) {
            DialogFragment dialog = new UsePassDialogFragment();
            Bundle args = new Bundle();
            // The newspaper goes into the argument bundle, which the fragment keeps when the
            // framework recreates it, unlike the values passed through the setters below.
            args.putParcelable(ARG__NEWSPAPER, pNewspaper);
            dialog.setArguments(args);

            ((UsePassDialogFragment) dialog).setActivity(pActivity);
            ((UsePassDialogFragment) dialog).setLoaderManager(mLoaderManager);
            ((UsePassDialogFragment) dialog).registerIPassManager(mIPassManager);

            // Requires setFragmentManager to have been called beforehand.
            dialog.show(mFragmentManager, FRAGMENT__USE_PASS);
        }
        else {
            Toast.makeText(pActivity, pActivity.getString(R.string.toast__network__no_connection), Toast.LENGTH_LONG).show();
        }

    }

    //--------------------------------------------------
    // Custom fragments
    //--------------------------------------------------
    public static class UsePassDialogFragment extends DialogFragment {
        //--------------------------------------------------
        // ARGUMENT Constants
        //--------------------------------------------------
        public static final String ARG__NEWSPAPER = "arg.newspaper";
        //--------------------------------------------------
        // Variables
        //--------------------------------------------------
        private Activity mActivity;
        private LoaderManager mLoaderManager;
        private IPassManager mIPassManager;

        //--------------------------------------------------
        // LIFECYCLE
        //--------------------------------------------------
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle pSavedState) {
            // Read on each dialog creation, so it is available even after recreation; it is
            // captured by the positive-button listener.
            REPNewspaper newspaper = getArguments().getParcelable(ARG__NEWSPAPER);
            // The framework recreates fragments through the no-argument constructor, so after
            // recreation the injected fields are null and are refilled from the host activity and
            // PassManager's static listener.
            if (mActivity == null) {
                mActivity = getActivity();
            }
            if (mLoaderManager == null) {
                mLoaderManager = getActivity().getSupportLoaderManager();
            }
            if (mIPassManager == null) {
                mIPassManager = PassManager.mIPassManager;
            }

            // With setCancelable(false) the dialog cannot be dismissed by back or by touching
            // outside, so the user must pick a button; the negative button has no listener and
            // only closes the dialog.
            AlertDialog.Builder builder = AlertDialogUtils.getCustomThemeAlertDialogBuilder(getActivity())
                    .setTitle(getString(R.string.dialog__usePass__title))
                    .setMessage(getString(R.string.dialog__usePass__message))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.dialog__usePass__negativeButton), null)
                    .setPositiveButton(getString(R.string.dialog__usePass__positiveButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming starts the purchase; the callback receives the activity,
                            // the newspaper and the listener captured in this dialog.
                            mLoaderManager.restartLoader(LOADER_USE_PASS, null, new UsePassLoaderCallback(mActivity, newspaper, mIPassManager));
                        }
                    });

            return builder.create();
        }

        //--------------------------------------------------
        // SETTERS
        //--------------------------------------------------
        public void setActivity(Activity pActivity) {
            mActivity = pActivity;
        }

        public void setLoaderManager(LoaderManager pLoaderManager) {
            mLoaderManager = pLoaderManager;
        }

        public void registerIPassManager(IPassManager pIPassManager) {
            mIPassManager = pIPassManager;
        }

    }

    //--------------------------------------------------
    // Loaders
    //--------------------------------------------------
    private static class CountPassLoaderAsync extends AbstractAsyncTaskLoader<SSOResult> {
        CountPassLoaderAsync(Context pContext) {
            super(pContext);
        }

        @Override
        public SSOResult loadInBackground() {
            // The result's integer value is read as the pass count when the status is SUCCESS.
            return SSOManager.getCredits(getContext());
        }
    }

    private static class UsePassLoaderAsync extends AbstractAsyncTaskLoader<SSOResult> {
        /**
         * The newspaper whose pass is consumed, handed in by UsePassLoaderCallback.
         */
        private REPNewspaper mNewspaper;

        UsePassLoaderAsync(Context pContext, REPNewspaper pNewspaper) {
            super(pContext);
            mNewspaper = pNewspaper;
        }

        @Override
        public SSOResult loadInBackground() {
            // The result is treated as successful only when the status is SUCCESS and the boolean
            // value is true.
            return SSOManager.consumePass(getContext(), mNewspaper);
        }
    }

    //--------------------------------------------------
    // Loaders callbacks
    //--------------------------------------------------
    private static class CountPassLoaderCallback implements LoaderManager.LoaderCallbacks<SSOResult> {
        //--------------------------------------------------
        // Attributes
        //--------------------------------------------------
        private Context mContext;

        CountPassLoaderCallback(Context pContext) {
            mContext = pContext;
        }

        @Override
        public Loader<SSOResult> onCreateLoader(int id, Bundle args) {
            return new CountPassLoaderAsync(mContext);
        }

        @Override
        public void onLoadFinished(Loader<SSOResult> loader, SSOResult ssoResult) {
            // Reset to 0 first so any non-success result reads as zero passes rather than the
            // previous count; e.g. an error status after a count of 3 leaves 0.
            mNumberOfPassAvailable = 0;
            if (SSOResult.Status.SUCCESS == ssoResult.getStatus()) {
                mNumberOfPassAvailable = ssoResult.getIntegerValue();
            }

            // Sent on every outcome so listeners stop waiting even when the load failed.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BROADCAST__NUMBER_OF_PASS_UPDATED));
        }

        @Override
        public void onLoaderReset(Loader<SSOResult> loader) {
        }
    }

    private static class UsePassLoaderCallback implements LoaderManager.LoaderCallbacks<SSOResult> {
        private Activity mActivity;

        private REPNewspaper mNewspaper;

        private IPassManager mIPassManager;

        /**
         * Created in onCreateLoader and dismissed in onLoadFinished, so it stays visible for the
         * whole background call.
         */
        private ProgressDialog mProgressDialog;

        UsePassLoaderCallback(Activity pActivity, REPNewspaper pNewspaper, IPassManager pIPassManager) {
            mActivity = pActivity;
            mNewspaper = pNewspaper;
            mIPassManager = pIPassManager;
        }

        @Override
        public Loader<SSOResult> onCreateLoader(int id, Bundle args) {
            // Shown here rather than in the dialog so the spinner appears exactly when the loader
            // is created.
            mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.toast__paying__activation), true);
            return new UsePassLoaderAsync(mActivity, mNewspaper);
        }

        @Override
        public void onLoadFinished(Loader<SSOResult> loader, SSOResult result) {
            mProgressDialog.dismiss();
            // Both checks must hold: a SUCCESS status with a false boolean value takes the failure
            // branch.
            if ((SSOResult.Status.SUCCESS == result.getStatus()) && result.getBooleanValue()) {
                // Tells user-info listeners to refresh after the pass was consumed.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("broadcast.user_info"));

                // The newspaper is added first, then each of its supplements, all under the in-app
                // purchase database.
                DBNewspapersManager.add(DBNewspapersManager.DB.IN_APP_PURCHASE, mNewspaper);
                for (REPNewspaper supplement : mNewspaper.getSupplements()) {
                    DBNewspapersManager.add(DBNewspapersManager.DB.IN_APP_PURCHASE, supplement);
                }

                Toast.makeText(mActivity, R.string.toast__iap__success_until_5h, Toast.LENGTH_LONG).show();
                // Passing null makes the refresh use the static loader manager set through
                // setLoaderManager.
                PassManager.updateNumberOfPass(mActivity, null);
                mIPassManager.onUsePassListener(true, mNewspaper);
            }
            else {
                // On failure a fresh login with the stored credentials runs on its own thread,
                // since onLoadFinished runs on the main thread; its result is not waited for.
                Thread mThreadLoginSSO = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SSOManager.login(mActivity, CredentialsManager.getLogin(), CredentialsManager.getPassword(), null);
                    }
                });
                mThreadLoginSSO.start();

                // The user sees a generic error whatever the cause, and the listener is told the
                // pass was not used.
                Toast.makeText(mActivity, R.string.toast__error__unknown, Toast.LENGTH_LONG).show();
                mIPassManager.onUsePassListener(false, mNewspaper);
            }
        }

        @Override
        public void onLoaderReset(Loader<SSOResult> loader) {
        }
    }
}
