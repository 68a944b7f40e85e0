package com.telritec.mobile.news.receiver;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.LoaderManager;

import com.telritec.mobile.common.exception.ExternalStorageUnmountedException;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.helper.DataProviderHelper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.manager.replica.ReaderManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * Handles DownloadManager completion broadcasts for the activity it was built with. It matches the
 * finished download id against the newspapers stored as downloading, renames the downloaded .tmp
 * file, and reports the result. It also starts and cancels newspaper downloads.
 */
public class DownloadBroadcastReceiver extends BroadcastReceiver {
    /** TAG */
    private static final String TAG = DownloadBroadcastReceiver.class.getSimpleName();
    /** The activity object. */
    private Activity mActivity;
    /** The loader manager. */
    private LoaderManager mLoaderManager;

    /**
     * Instantiates a new download broadcast receiver.
     * 
     * @param activity
     *            the activity
     * @param loaderManager
     *            the loader manager
     */
    public DownloadBroadcastReceiver(Activity activity, LoaderManager loaderManager) {
        super();
        this.mActivity = activity;
        this.mLoaderManager = loaderManager;
    }

    /**
     * Start a Newspaper download, creates a download Request and add it to Download Service.
     * 
     * @param newspaper
     *            The newspaper to download
     * @return The download id reference
     * @throws ExternalStorageUnmountedException
     *             the external storage unmounted exception
     */
    public long startDownload(REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        // Prepare DownloadRequest
        final Uri uri = Uri.parse(newspaper.getZipUrl());
        // The date is a full weekday, day, month and year in the app locale. It is capitalised
        // because some locales give the weekday in lower case.
        DateFormat dateformat = new SimpleDateFormat("EEEE dd MMMM yyyy", AppManager.getLocale());
        String dateStr = dateformat.format(newspaper.getDate());
        dateStr = StringUtils.capitalize(dateStr);

        String title = String.format(AppManager.getLocale(), "%s - %s", newspaper.getEditionName(), dateStr);
        // Supplements are titled with the supplement name instead of the edition name. The date
        // part is the same.
        if (newspaper.isSupplement()) {
            title = String.format(AppManager.getLocale(), "%s - %s", newspaper.getSupplementName(), dateStr);
        }

        final DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Only the file name of the temp path is kept. The file is written to the app's external
        // Downloads directory, not to the directory of the zip path. Its .tmp suffix is what
        // renameZipOnDownloadFinished looks for.
        final File file = new File(getNewspaperTempZipPath(newspaper));
        String path = file.getName();
        request.setDestinationInExternalFilesDir(this.mActivity, Environment.DIRECTORY_DOWNLOADS, path);
        request.setMimeType("application/zip");

        // Add headers to DownloadRequest
        Map<String, String> requestHeadersMap = DataProviderHelper.getDownloadHttpRequestHeaders(this.mActivity);
        // A null header map means the request is sent without extra headers.
        if (null != requestHeadersMap) {
            for (String headerName : requestHeadersMap.keySet()) {
                request.addRequestHeader(headerName, requestHeadersMap.get(headerName));
            }
        }

        // Delete the previously downloaded newspaper before creating a new download
        ReaderManager.deleteNewspaper(this.mActivity, newspaper);

        // Add DownloadRequest to the Download Manager
        final DownloadManager manager = getDownloadManager(this.mActivity);
        // onReceive matches completions against getDownloadReference, so the returned id has to be
        // stored on the newspaper by the caller.
        final long enqueue = manager.enqueue(request);
        return enqueue;
    }

    /**
     * On receive.
     * 
     * @param context
     *            the context
     * @param intent
     *            the intent
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // This is -1 when the broadcast carries no id. Then only a newspaper whose reference is -1
        // would match.
        final long downloadReference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        
        // Loop on all downloading newspapers from storage to find the ending download Reference
        // Query the db for the downloadId
        // update the status of this downloadId
        final List<REPNewspaper> downloadingNewspapers = PreferencesManager
                .getAllPrefsReaderDownloadingNewspaper(context);
        // Only the first newspaper with a matching reference is handled, because of the break
        // below.
        for (final REPNewspaper newspaper : downloadingNewspapers) {
            if (downloadReference == newspaper.getDownloadReference()) {
                // This runs before the status is checked, so it runs for failed downloads too.
                com.telritec.mobile.news.manager.replica.DownloadManager.downloadComplete(context, this, newspaper);

                boolean isDownloadOK = false;
                // To check if it is ended with success or failure, we have to query the DownloadManager with the right
                // filter (download reference)
                final DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadReference);
                final Cursor cursor = getDownloadManager(context).query(query);
                // If the row no longer exists, for example after cancelDownload removed it,
                // isDownloadOK stays false and the newspaper is reported as failed.
                if (cursor.moveToFirst()) {
                    final int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                        final int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        final String downloadedZipFilePath = cursor.getString(uriIndex);
                        // 1. rename .tmp file
                        final Uri fileUri = Uri.parse(downloadedZipFilePath);
                        renameZipOnDownloadFinished(fileUri.getPath());
                        isDownloadOK = true;
                        
                        // Send analytics on the downloaded newspaper
                        String screenName = String.format("/%s|%s", newspaper.getLExtRef(), newspaper.getId());
                        AnalyticsManager.sendGAEvent(context, context.getString(R.string.analytics_event_category_journal),
                                context.getString(R.string.analytics_event_journal_downloadSuccess), screenName);
                    }
                }

                // 2. update the newspaper with the download result
                ReaderManager.onDownloadFinished(this.mActivity, this.mLoaderManager, newspaper, isDownloadOK);
                cursor.close();
                break;
            }
        }
    }

    /**
     * Register download ended broadcast receiver.
     */
    public void registerDownloadEndedBroadcastReceiver() {
        // The receiver is registered on the activity, so it must be unregistered from that same
        // activity.
        this.mActivity.registerReceiver(this,
                new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    /**
     * Unregister download ended broadcast receiver.
     */
    public void unregisterDownloadEndedBroadcastReceiver() {
        if (null != this.mActivity) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. Catching it lets this be called more than once.
            try {
                this.mActivity.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
    }

    /**
     * Cancel download.
     * 
     * @param downloadingId
     *            the downloading id
     */
    public void cancelDownload(long downloadingId) {
        DownloadManager downloadManager = getDownloadManager(this.mActivity);
        // Remove the file and delete the entry of db
        downloadManager.remove(downloadingId);
    }

    /**
     * Returns the system DownloadManager service for the given context.
     */
    public static DownloadManager getDownloadManager(Context context) {
        DownloadManager downloadManager;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager;
    }

    /**
     * Gets the newspaper zip tmp path.
     * 
     * @param newspaper
     *            the newspaper
     * @return the newspaper zip tmp path
     */
    public static String getNewspaperTempZipPath(final REPNewspaper newspaper) {
        // The temp path is the zip path with ".tmp" appended. For example, "/x/paper.zip" becomes
        // "/x/paper.zip.tmp".
        final File file = new File(newspaper.getZipAbsolutePath());
        return String.format(AppManager.getLocale(), "%s.tmp", file);
    }

    /**
     * Rename zip on download finished.
     * 
     * @param realZipPath
     *            the real zip path
     */
    public static void renameZipOnDownloadFinished(final String realZipPath) {
        // Paths that do not end in ".tmp" are left untouched.
        if (realZipPath.endsWith(".tmp")) {
            final File oldFile = new File(realZipPath);
            String filePath = realZipPath.substring(0, realZipPath.lastIndexOf(".tmp"));
            // strip any suffix appended after the .zip extension
            if (!filePath.endsWith(".zip") && filePath.matches(".*\\.zip.+$")) {
                filePath = filePath.replaceAll("(.*)\\.zip.+$", "$1.zip");
            }
            final File newFile = new File(filePath);
            // delete previous old file
            if (newFile.exists()) {
                newFile.delete();
            }
            oldFile.renameTo(newFile);
        }
    }

    /**
     * Checks if is newspaper downloading.
     * 
     * @param context
     *            the context
     * @param newspaper
     *            the newspaper
     * @return true, if is newspaper downloading
     */
    public static boolean isNewspaperDownloading(final Context context, final REPNewspaper newspaper) {
        boolean isDownloading = false;
        // A reference of 0 is treated as never started, and no query is made.
        if (0 != newspaper.getDownloadReference()) {
            final DownloadManager.Query query2 = new DownloadManager.Query();
            query2.setFilterById(newspaper.getDownloadReference());
            final Cursor cursor2 = getDownloadManager(context).query(query2);
            if (null != cursor2 && cursor2.moveToFirst()) {
                final int status = cursor2.getInt(cursor2.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only STATUS_RUNNING counts as downloading. Pending, paused, failed and finished
                // downloads all return false.
                switch (status) {
                    case DownloadManager.STATUS_RUNNING:
                        isDownloading = true;
                        break;
                    default:
                        // Do nothing
                }
            }
            if (null != cursor2) {
                cursor2.close();
            }
        }
        return isDownloading;
    }
}
