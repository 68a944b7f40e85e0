package com.telritec.mobile.news.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telritec.mobile.common.exception.ExternalStorageUnmountedException;
import com.telritec.mobile.common.util.FileUtils;
import com.telritec.mobile.common.util.ZipUtils;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.manager.replica.DBNewspapersManager;
import com.telritec.mobile.news.manager.replica.DownloadManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;
import com.telritec.mobile.news.manager.replica.ReaderManager;
import com.telritec.mobile.news.receiver.DownloadBroadcastReceiver;

import java.io.File;
import java.io.IOException;

/**
 * File handling for downloaded newspapers: zip, unzipped folder, full PDF and failed-unzip copies.
 */
public class NewspaperFilesHelper {

    private static final String TAG = NewspaperFilesHelper.class.getSimpleName();

    /**
     * <p>Check if newspaper is on storage. Check both unzipped directory and zip file.</p>
     *
     * @param context      the application context
     * @param newspaper    the newspaper
     * @return             {@code true} if the newspaper is neither downloading, pending nor the last cancelled one,
     *                     and its unzipped directory or zip file exists, {@code false} otherwise
     * @throws ExternalStorageUnmountedException
     *                     in case external storage is not mounted
     */
    public static boolean isOnDisk(Context context, REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        boolean isOnDisk = false;

        // A newspaper being downloaded or queued never counts as on disk, even if files exist.
        if (DownloadManager.isDownloading(context, newspaper) == false && DownloadManager.isPending(newspaper) == false) {
            REPNewspaper newspaperLastCancelled = DownloadManager.getLastNewspaperCancelled();
            // The last cancelled newspaper counts as absent regardless of its files.
            if (newspaperLastCancelled == null || newspaperLastCancelled.getId().equals(newspaper.getId()) == false) {
                // existsUnzipDirectory is true when the unzip path is null, so a null path makes
                // this true even without a zip.
                if (existsUnzipDirectory(newspaper) || existsZip(newspaper)) {
                    isOnDisk = true;
                }
            }
        }

        return isOnDisk;
    }

    /**
     * Retrieve the zip file name for a failure
     *
     * @param context Context
     * @param newspaper Newspaper
     * @param failure Failure number
     * @return Zip file of unzipping failure
     * @throws ExternalStorageUnmountedException
     */
    private static File getNewspaperZipFailed(Context context, REPNewspaper newspaper, int failure) throws ExternalStorageUnmountedException {

        // The zip name must contain a dot; with none, lastIndexOf gives -1 and substring throws.
        final String zipFileName = new File(newspaper.getZipAbsolutePath()).getName();
        final String suffixlessName = zipFileName.substring(0, zipFileName.lastIndexOf('.'));
        // Example: zip "1234.zip" and failure 3 give "<filesDir>/1234-3.zip". These copies live in
        // the app files dir, not beside the zip.
        final File directory = context.getFilesDir();

        return new File(directory, String.format(AppManager.getLocale(), "%s-%d.zip", suffixlessName, failure));
    }

    /**
     * Unzip replica
     *
     * @param newspaper Replica to unzip
     * @return {@code true} if the newspaper was unzipped, {@code false} otherwise
     */
    public static boolean unzipNewspaper(REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        boolean unzipResult = true;

        try {
            // The zip is not deleted here, whatever the result.
            ZipUtils.unzip(newspaper.getZipAbsolutePath(), newspaper.getUnzippedFilesFolderAbsolutePath(), false, true);
        } catch (IOException e) {
            // The failure is reported to Crashlytics with a message and returned as false.
            ExceptionHelper.handleException(TAG, e, true, "Exception: cannot unzip newspaper.");
            unzipResult = false;
        }
        return unzipResult;
    }

    /**
     * @param newspaper
     * @return {@code true} if the zip file exists, {@code false} if it doesn't
     */
    public static boolean existsZip(REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        File file = new File(newspaper.getZipAbsolutePath());
        return file.exists();
    }

    /**
     * @param newspaper
     * @return {@code true} if the full PDF exists, {@code false} if it doesn't
     */
    private static boolean existsFullPdf(REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        // A null path means no full PDF.
        return (newspaper.getFullPdfAbsolutePath() != null && new File(newspaper.getFullPdfAbsolutePath()).exists());
    }

    /**
     * @param newspaper
     * @return {@code true} if there is no unzip directory path or the unzip directory exists, {@code false} otherwise
     */
    public static boolean existsUnzipDirectory(REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        // A null path counts as existing.
        return (newspaper.getUnzippedFilesFolderAbsolutePath() == null || new File(newspaper.getUnzippedFilesFolderAbsolutePath()).exists());
    }


    /**
     * <p>Delete zip files but keep unzipped files or Full PDF.</p>
     *
     * @param context   the application context
     * @param newspaper the newspaper
     * @return          {@code true} if the zip file was deleted successfully, {@code false} if it wasn't
     * @throws ExternalStorageUnmountedException
     */
    public static boolean deleteZip(Context context, REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        boolean deleteResult = false;
        // Nothing is deleted while isOnDisk is false, such as during download or for the last
        // cancelled newspaper.
        if (isOnDisk(context, newspaper)) {
            File file = new File(newspaper.getZipAbsolutePath());
            if (file.exists()) {
                file.delete();
                // True means a zip existed; the result of delete itself is not checked.
                deleteResult = true;
            }
        }
        return deleteResult;
    }

    /**
     * @param newspaper
     * @return {@code true} if the full PDF was deleted successfully, {@code false} if it wasn't
     */
    private static boolean deleteFullPdf(REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        boolean deleteResult = false;
        if (existsFullPdf(newspaper)) {
            File file = new File(newspaper.getFullPdfAbsolutePath());
            file.delete();
            deleteResult = true;
        }
        return deleteResult;
    }

    /**
     * <p>Delete all newspaper files:</p>
     * <ul>
     * <li>delete all "zip-failed" files</li>
     * <li>delete temp zip file</li>
     * <li>delete zip file</li>
     * <li>delete unzipped directory and all its files</li>
     * <li>Delete Full PDF</li>
     * <li>remove newspaper from {@link DBNewspapersManager.DB#PURCHASES_EMPTY_NEWSPAPERS}</li>
     * <li>remove newspaper from {@link DBNewspapersManager.DB#PURCHASES_FULL_NEWSPAPERS}</li>
     * <li>update newspaper workflow status to -1</li>
     * <li>update daily newspaper since current newspaper might be the Daily Newspaper</li>
     * </ul>
     *
     * @param context   the application context
     * @param newspaper the newspaper to delete
     * @return          {@code true} if the unzipped directory was deleted, {@code false} otherwise
     * @throws ExternalStorageUnmountedException
     */
    public static boolean deleteAllFiles(Context context, REPNewspaper newspaper) throws ExternalStorageUnmountedException {
        boolean deleteResult = false;

        // Remove unzipping failures

        final int maxFailureNumber = 9;

        // Failure numbers 1 to 9 inclusive; higher-numbered copies are left.
        for (int failure = 1; failure < maxFailureNumber + 1; failure++) {
            File file = getNewspaperZipFailed(context, newspaper, failure);
            if (file.exists()) {
                file.delete();
            }
        }

        // Remove temp zip file

        File file = new File(DownloadBroadcastReceiver.getNewspaperTempZipPath(newspaper));
        // The temp zip is removed whatever the download state.
        if (file.exists()) {
            file.delete();
        }

        // Zip and unzipped folder are removed only when isOnDisk holds; the steps below always
        // run.
        if (isOnDisk(context, newspaper)) {
            file = new File(newspaper.getZipAbsolutePath());
            if (file.exists()) {
                file.delete();
            }

            if (newspaper.getUnzippedFilesFolderAbsolutePath() != null
                    && (file = new File(newspaper.getUnzippedFilesFolderAbsolutePath())).exists()) {
                FileUtils.deleteDirectory(file);
                // The return value reflects only the unzipped directory.
                deleteResult = true;
            }
        }

        // The full PDF is removed whatever the download state.
        deleteFullPdf(newspaper);

        // Removed from both purchase lists so neither still lists it.
        DBNewspapersManager.remove(DBNewspapersManager.DB.PURCHASES_EMPTY_NEWSPAPERS, newspaper);
        DBNewspapersManager.remove(DBNewspapersManager.DB.PURCHASES_FULL_NEWSPAPERS, newspaper);

        // reset workflow status
        ReaderManager.updateNewspaperWorkflowStatus(context, newspaper, -1);

        // handle daily newspaper
        NewspapersManager.updateDailyNewspaperInfoCache(context);

        // In-process broadcast sent after files, lists, status and daily info are updated.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast.newspapers_updated"));

        return deleteResult;
    }

    /**
     * <p>Purge all newspapers from disk.</p>
     *
     * <p>For each {@link REPNewspaper}, it will use {@link #deleteAllFiles(Context, REPNewspaper)} to purge newspapers from disk.</p>
     *
     * @param context the application context
     */
    public static void purgeAllNewspapers(Context context) {
        try {
            // Only newspapers in PURCHASES_EMPTY_NEWSPAPERS are purged.
            for (REPNewspaper item : DBNewspapersManager.getAll(DBNewspapersManager.DB.PURCHASES_EMPTY_NEWSPAPERS)) {
                NewspaperFilesHelper.deleteAllFiles(context, item);
            }
        } catch (ExternalStorageUnmountedException e) {
            // An unmounted storage error stops the loop, so the remaining newspapers keep their
            // files.
            ExceptionHelper.handleException(TAG, e, true);
        }
    }

}
