/*
 * Drives a purchased replica newspaper through a sequence of steps: check the zip, unzip it, parse
 * the pages in a background loader, store the result in two DB collections, delete the zip, then
 * hand the newspaper to the hosting activity. The last completed step is saved per newspaper in
 * shared preferences, so a later call to startNewspaperWorkflow picks up from there. A static lock
 * stops a second run from starting while one is in progress. The success and failure helpers each
 * hide the progress dialog, notify the activity through IReaderManager and clear the lock, so the
 * activity passed in must implement that interface.
 */
package com.telritec.mobile.news.manager.replica;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.exception.ExternalStorageUnmountedException;
import com.telritec.mobile.common.exception.ParseException;
import com.telritec.mobile.common.helper.WindowHelper;
import com.telritec.mobile.common.util.ParsingUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.NewspaperFilesHelper;
import com.telritec.mobile.news.interfaces.manager.IReaderManager;
import com.telritec.mobile.news.parser.replica.REPNewspaperParser;
import com.radaee.pdf.Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.SortedMap;

public class ReaderManager {

    private static final String TAG = ReaderManager.class.getSimpleName();

    /**
     * Workflow steps in the order they complete. The stored value is the last finished step.
     * STATUS_DELETED marks a newspaper whose files were wiped after a failure, and STATUS_NO is 0,
     * the value deleteAllFiles compares against.
     */
    public static final int STATUS_DELETED = -1;
    private static final int STATUS_NO = 0;
    private static final int STATUS_DOWNLOADED = 1;
    private static final int STATUS_UNZIP = 2;
    private static final int STATUS_SERIALIZED = 3;
    public static final int STATUS_OK = 4;

    /**
     * Each code is formatted into the localized toast of the matching failure helper.
     */
    private static final String ERROR_CODE_DOWNLOAD = "0121";
    private static final String ERROR_CODE_UNZIP = "0122";
    private static final String ERROR_CODE_PARSING = "0123";
    private static final String ERROR_CODE_UNKNOWN = "0127";
    /**
     * Shared between showProgressView and hideProgressView. It is a single static instance, so
     * hideProgressView only sees the dialog created last.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Status read when the current run took the lock. deleteAllFiles skips its cleanup when this
     * is STATUS_NO (0).
     */
    private static int mInitialNewspaperWorkflowStatus;

    /**
     * Set when a run starts and cleared by workflowSuccess, the four failure helpers and the catch
     * in deleteZip. While it is set, startNewspaperWorkflow only reads the status and returns.
     */
    private static boolean mLock;

    /**
     * Initializes the Radaee PDF Global with the licence company, email and key that AppManager
     * supplies for this activity.
     */
    public static void startReader(Activity activity) {
        Global.Init(activity,
                AppManager.getReaderRadaeeLicenceCompany(activity),
                AppManager.getReaderRadaeeLicenceEmail(activity),
                AppManager.getReaderRadaeeLicenceKey(activity));
    }

    /**
     * Returns the parsed copy that serialize stored in the full-newspapers collection, pages
     * included.
     */
    public static REPNewspaper getNewspaperToRead(final String newspaperId) {
        return DBNewspapersManager.get(DBNewspapersManager.DB.PURCHASES_FULL_NEWSPAPERS, newspaperId);
    }

    /**
     * Removes the newspaper's files only. Unlike the private deleteAllFiles, it leaves the stored
     * status and the DB entries alone. If storage is unmounted, it shows the storage notice and
     * logs the exception.
     */
    public static void deleteNewspaper(final Activity activity, REPNewspaper newspaper) {
        try {
            NewspaperFilesHelper.deleteAllFiles(activity, newspaper);
        } catch (ExternalStorageUnmountedException e) {
            ExceptionHelper.handleExternalStorageUnmountedException(activity);
            ExceptionHelper.handleException(TAG, e, true);
        }
    }

    /**
     * The status is read before the lock check, but it is only recorded and acted on when the lock
     * is free. Example: with status DOWNLOADED and the zip present, the run goes unzip, then
     * STATUS_UNZIP, then the loader, then serialize (STATUS_SERIALIZED), then deleteZip
     * (STATUS_OK), and ends in workflowSuccess with STATUS_SERIALIZED.
     */
    public static void startNewspaperWorkflow(final Activity activity, LoaderManager loaderManager, REPNewspaper newspaper) {
        int status = getNewspaperWorkflowStatus(activity, newspaper);
        if (!mLock) {
            mLock = true;
            // Recorded only once the lock is taken, so it is the status that deleteAllFiles checks
            // for the run in progress.
            mInitialNewspaperWorkflowStatus = status;
            showProgressView(activity);
            switch (status) {
                // A failed earlier run already wiped this newspaper, so it is reported as an
                // unknown error. deleteAllFiles runs again here because -1 is not 0.
                case STATUS_DELETED:
                    deleteAllFiles(activity, newspaper);
                    unknownError(activity, newspaper);
                    break;
                // STATUS_NO shares this branch, so a newspaper with no recorded status but an
                // existing unzip directory goes straight to parsing. Without the directory, it
                // fails as an unzip error.
                case STATUS_NO:
                case STATUS_UNZIP:
                    try {
                        if (NewspaperFilesHelper.existsUnzipDirectory(newspaper)) {
                            loadPages(activity, loaderManager, newspaper);
                        } else {
                            unzipFailed(activity, newspaper);
                        }
                    } catch (ExternalStorageUnmountedException e) {
                        ExceptionHelper.handleExternalStorageUnmountedException(activity);
                        unzipFailed(activity, newspaper);
                        ExceptionHelper.handleException(TAG, e, true);
                    }
                    break;
                // After a download, the zip must still be on storage before unzipping can start.
                case STATUS_DOWNLOADED:
                    try {
                        if (NewspaperFilesHelper.existsZip(newspaper)) {
                            unzip(activity, loaderManager, newspaper);
                        } else {
                            downloadFailed(activity, newspaper);
                        }
                    } catch (ExternalStorageUnmountedException e) {
                        ExceptionHelper.handleExternalStorageUnmountedException(activity);
                        downloadFailed(activity, newspaper);
                        ExceptionHelper.handleException(TAG, e, true);
                    }
                    break;
                // Parsing finished earlier. If the full copy is in the DB, only deleting the zip
                // is left. Otherwise the parse result is treated as lost.
                case STATUS_SERIALIZED:
                    if (DBNewspapersManager.contains(DBNewspapersManager.DB.PURCHASES_FULL_NEWSPAPERS, newspaper.getId())) {
                        deleteZip(activity, newspaper);
                    } else {
                        parsingFailed(activity, newspaper);
                    }
                    break;
                // Already complete. The callback gets STATUS_OK here, while a run that has just
                // parsed reports STATUS_SERIALIZED.
                case STATUS_OK:
                    if (DBNewspapersManager.contains(DBNewspapersManager.DB.PURCHASES_FULL_NEWSPAPERS, newspaper.getId())) {
                        workflowSuccess(activity, newspaper, STATUS_OK);
                    } else {
                        unknownError(activity, newspaper);
                    }
                    break;
            }
        }
    }

    /**
     * STATUS_UNZIP is committed before parsing starts, so an interrupted parse resumes from the
     * unzip directory and does not unzip again.
     */
    private static void unzip(final Activity activity, LoaderManager loaderManager, REPNewspaper newspaper) {
        try {
            if (NewspaperFilesHelper.unzipNewspaper(newspaper)) {
                updateNewspaperWorkflowStatus(activity, newspaper, STATUS_UNZIP);
                loadPages(activity, loaderManager, newspaper);
            } else {
                unzipFailed(activity, newspaper);
            }
        } catch (ExternalStorageUnmountedException e) {
            ExceptionHelper.handleExternalStorageUnmountedException(activity);
            unzipFailed(activity, newspaper);
            ExceptionHelper.handleException(TAG, e, true);
        }
    }

    private static void loadPages(Activity activity, LoaderManager loaderManager, REPNewspaper newspaper) {
        // The loader id comes from the newspaper id's hashCode, and restartLoader replaces any
        // loader with that id, so each run parses again. Two ids with equal hashes would share a
        // loader id.
        loaderManager.restartLoader(newspaper.getId().hashCode(), null, new NewspaperPagesLoaderCallback(activity, newspaper));
    }

    /**
     * Stores the same instance twice, changing it in between: first with pages and an empty
     * supplement list into the full collection, then with pages emptied into the empty collection.
     * Afterwards the in-memory newspaper holds no pages or supplements, and that object is what
     * workflowSuccess later passes to the activity.
     */
    private static void serialize(Activity activity, REPNewspaper newspaper) {
        //删除newspaper里还原一份新的空增刊列表
        newspaper.setSupplements(null);
        newspaper.setSupplements(new ArrayList<>());
        DBNewspapersManager.add(DBNewspapersManager.DB.PURCHASES_FULL_NEWSPAPERS, newspaper);
        //删除newspaper里还原一份新的空page
        newspaper.setPages(null);
        newspaper.setPages(new ArrayList<>());
        DBNewspapersManager.add(DBNewspapersManager.DB.PURCHASES_EMPTY_NEWSPAPERS, newspaper);

        updateNewspaperWorkflowStatus(activity, newspaper, STATUS_SERIALIZED);
        deleteZip(activity, newspaper);
    }

    /**
     * A missing zip is accepted, and the step still moves to STATUS_OK. If storage is unmounted,
     * the status stays SERIALIZED and no files are wiped, so the next run retries only this step.
     */
    private static void deleteZip(Activity activity, REPNewspaper newspaper) {
        try {
            if (NewspaperFilesHelper.existsZip(newspaper)) {
                NewspaperFilesHelper.deleteZip(activity, newspaper);
            }
            updateNewspaperWorkflowStatus(activity, newspaper, STATUS_OK);
            workflowSuccess(activity, newspaper, STATUS_SERIALIZED);
        } catch (ExternalStorageUnmountedException e) {
            ExceptionHelper.handleExternalStorageUnmountedException(activity);
            hideProgressView(activity);
            ((IReaderManager) activity).onNewspaperWorkflowError();
            mLock = false;
            ExceptionHelper.handleException(TAG, e, true);
        }
    }

    /**
     * Records a finished download without starting the workflow and without needing an Activity or
     * LoaderManager.
     */
    static void onDownloadFinished(Context context, REPNewspaper newspaper) {
        updateNewspaperWorkflowStatus(context, newspaper, STATUS_DOWNLOADED);
    }

    /**
     * On success, the status is committed before the workflow starts, so that run takes the
     * DOWNLOADED branch. The cache refresh and the broadcast happen even when the lock makes the
     * start a no-op.
     */
    public static void onDownloadFinished(Activity activity, LoaderManager loaderManager, REPNewspaper newspaper, boolean isSuccess) {
        if (isSuccess) {
            updateNewspaperWorkflowStatus(activity, newspaper, STATUS_DOWNLOADED);
            startNewspaperWorkflow(activity, loaderManager, newspaper);

            NewspapersManager.updateDailyNewspaperInfoCache(activity);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("broadcast.newspapers_updated"));
        } else {
            downloadFailed(activity, newspaper);
        }
    }

    /**
     * Called with STATUS_SERIALIZED after a fresh parse, or with STATUS_OK when the newspaper was
     * already ready.
     */
    private static void workflowSuccess(Activity activity, REPNewspaper newspaper, int status) {
        hideProgressView(activity);
        ((IReaderManager) activity).onNewspaperWorkflowSuccess(newspaper, status);
        mLock = false;
    }

    /**
     * Reached when the zip is missing after a download, storage is unmounted, or the download
     * reports failure.
     */
    private static void downloadFailed(Activity activity, REPNewspaper newspaper) {
        deleteAllFiles(activity, newspaper);
        hideProgressView(activity);
        String msg = String.format(AppManager.getLocale(), activity.getString(R.string.toast__store__workflow_error_download), ERROR_CODE_DOWNLOAD);
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        ((IReaderManager) activity).onNewspaperWorkflowError();
        mLock = false;
    }

    /**
     * Reached when the unzip directory is missing on resume, unzipping returns false, or storage
     * is unmounted.
     */
    private static void unzipFailed(Activity activity, REPNewspaper newspaper) {
        deleteAllFiles(activity, newspaper);
        hideProgressView(activity);
        String msg = String.format(AppManager.getLocale(), activity.getString(R.string.toast__store__workflow_error_unzip), ERROR_CODE_UNZIP);
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        ((IReaderManager) activity).onNewspaperWorkflowError();
        mLock = false;
    }

    /**
     * Reached when the loader returns false, or when the status says serialized but the full copy
     * is not in the DB.
     */
    private static void parsingFailed(Activity activity, REPNewspaper newspaper) {
        deleteAllFiles(activity, newspaper);
        hideProgressView(activity);
        String msg = String.format(AppManager.getLocale(), activity.getString(R.string.toast__store__workflow_error_parsing), ERROR_CODE_PARSING);
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        ((IReaderManager) activity).onNewspaperWorkflowError();
        mLock = false;
    }

    /**
     * Reached from the DELETED status, or when the status says OK but the DB has no full copy.
     */
    private static void unknownError(Activity activity, REPNewspaper newspaper) {
        deleteAllFiles(activity, newspaper);
        hideProgressView(activity);
        String msg = String.format(AppManager.getLocale(), activity.getString(R.string.toast__store__workflow_error_unknown), ERROR_CODE_UNKNOWN);
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        ((IReaderManager) activity).onNewspaperWorkflowError();
        mLock = false;
    }

    /**
     * When the run began at STATUS_NO, the status, DB entry and files are all left untouched.
     * Otherwise the newspaper is marked DELETED, removed from the full collection (the empty
     * collection is left alone) and its files are deleted. Example: a run starting at DOWNLOADED
     * with no zip ends with the status set to -1, so the next run goes to the DELETED branch.
     */
    private static void deleteAllFiles(Activity activity, REPNewspaper newspaper) {
        if (mInitialNewspaperWorkflowStatus != 0) {
            updateNewspaperWorkflowStatus(activity, newspaper, STATUS_DELETED);
            DBNewspapersManager.remove(DBNewspapersManager.DB.PURCHASES_FULL_NEWSPAPERS, newspaper);
            try {
                NewspaperFilesHelper.deleteAllFiles(activity, newspaper);
            } catch (ExternalStorageUnmountedException e) {
                ExceptionHelper.handleExternalStorageUnmountedException(activity);
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
    }

    /**
     * commit writes synchronously, so the new step is saved before the next one runs. It takes a
     * Context, so callers without an Activity can use it too.
     */
    public static void updateNewspaperWorkflowStatus(Context context, REPNewspaper newspaper, int status) {
        context.getSharedPreferences(context.getString(R.string.prefs_workflow), Context.MODE_PRIVATE).edit()
                .putInt(getNewspaperWorkflowStatusKey(newspaper), status)
                .commit();
    }

    private static int getNewspaperWorkflowStatus(Activity activity, REPNewspaper newspaper) {
        SharedPreferences workflowPrefs = activity.getSharedPreferences(activity.getString(R.string.prefs_workflow), Context.MODE_PRIVATE);
        String key = getNewspaperWorkflowStatusKey(newspaper);
        // A missing key and the getInt default both give STATUS_NO, so a newspaper that was never
        // seen starts at the first branch.
        return workflowPrefs.contains(key) ? workflowPrefs.getInt(getNewspaperWorkflowStatusKey(newspaper), STATUS_NO) : STATUS_NO;
    }

    private static String getNewspaperWorkflowStatusKey(REPNewspaper newspaper) {
        // One key per newspaper id. For example, id "abc" gives "prefs_workflow_npid_abc".
        return String.format(AppManager.getLocale(), "prefs_workflow_npid_%s", newspaper.getId());
    }


    public static SortedMap<Integer, String> getAdvertisingInterstitial(Context activity) {
// Returns the reader's ad formats from AppManager, keyed by an integer in sorted order.
return AppManager.getAdvertisingDfpFormatsReader(activity);
    }

    /**
     * Sends the loader's result on to the next step: serialize on true, parsingFailed on false.
     */
    private static class NewspaperPagesLoaderCallback implements LoaderManager.LoaderCallbacks<Boolean> {

        private Activity mActivity;
        private REPNewspaper mNewspaper;

        NewspaperPagesLoaderCallback(Activity activity, REPNewspaper newspaper) {
            mActivity = activity;
            mNewspaper = newspaper;
        }

        @Override
        public Loader<Boolean> onCreateLoader(int loaderId, Bundle bundle) {
            // The flux compatibility version from AppManager is passed through to
            // REPNewspaperParser.
            return new NewspaperPagesLoaderAsync(mActivity, mNewspaper, AppManager.getReaderFluxCompatibilityVersion(mActivity));
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean status) {
            // The Boolean is unboxed here. loadInBackground only ever returns true or false.
            if (status) {
                serialize(mActivity, mNewspaper);
            } else {
                parsingFailed(mActivity, mNewspaper);
            }
        }
    }

    private static class NewspaperPagesLoaderAsync extends AbstractAsyncTaskLoader<Boolean> {

        private REPNewspaper mNewspaper;
        private int mFluxCompatibilityVersion;

        NewspaperPagesLoaderAsync(Context activity, REPNewspaper newspaper, int fluxCompatibilityVersion) {
            super(activity);
            mNewspaper = newspaper;
            mFluxCompatibilityVersion = fluxCompatibilityVersion;
        }

        @Override
        public Boolean loadInBackground() {
            File unzipFolder = new File(mNewspaper.getUnzippedFilesFolderAbsolutePath());
            File[] indexXml = unzipFolder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.matches("journal.*\\.xml");
                }
            });
            if ((indexXml == null) || (indexXml.length < 1)) {
                Log.e(TAG, "Index file not found.");
            } else if (indexXml.length > 1) {
                Log.e(TAG, "Too many index files found");
            } else {
                try {
                    // The parser writes what it reads into mNewspaper, which is the same instance
                    // serialize later stores.
                    REPNewspaperParser pageParser = new REPNewspaperParser(mNewspaper, unzipFolder, mFluxCompatibilityVersion);
                    ParsingUtils.parse(new BufferedInputStream(new FileInputStream(indexXml[0])), pageParser);
                    return true;
                } catch (FileNotFoundException | ParseException e) {
                    ExceptionHelper.handleException(TAG, e, true);
                }
            }
            return false;
        }
    }

    private static void showProgressView(final Activity activity) {
        // The dialog is built on the UI thread, while the orientation lock and keep-screen-on flag
        // are applied right away on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setOwnerActivity(activity);
                mProgressDialog.setIndeterminate(true);
                // The dialog cannot be cancelled, so only a success or failure helper closes it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                // The content view is set after show, which replaces the default dialog body with
                // the loading layout. The window background is then made transparent.
                mProgressDialog.setContentView(R.layout.loading);
                if (mProgressDialog.getWindow() != null) {
                    mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        });

        // Locking the orientation stops rotation from recreating the activity while a run holds
        // the lock.
        WindowHelper.lockOrientation(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Reverses both window changes from showProgressView. The dialog field is not set to null
     * afterwards.
     */
    private static void hideProgressView(Activity activity) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        WindowHelper.unlockOrientation(activity);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
