package com.telritec.mobile.news.manager.replica;

import android.content.Context;
import android.widget.Toast;

import com.telritec.mobile.common.exception.ExternalStorageUnmountedException;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.NewspaperFilesHelper;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.receiver.DownloadBroadcastReceiver;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class DownloadManager
{
	private static final String TAG = DownloadManager.class.getSimpleName();

	private static final int MAX_DOWNLOADING_NEWSPAPERS = 1;
	private static final int MAX_PENDING_NEWSPAPERS = 5;
	private static ArrayBlockingQueue<REPNewspaper> mQueuePendingDownloads;
	private static REPNewspaper mLastNewspaperCancelled;

	public static void init()
	{
		mQueuePendingDownloads = new ArrayBlockingQueue<>(MAX_PENDING_NEWSPAPERS);
	}

	public static synchronized boolean download(Context context, DownloadBroadcastReceiver receiver, REPNewspaper newspaper)
	{
		boolean result = false;

		// Check if the download is not already started for this newspaper
		if (isDownloading(context, newspaper))
		{
			Toast.makeText(context, context.getString(R.string.toast__store__newspaper_downloading), Toast.LENGTH_LONG).show();
		}
		// Check if the newspaper already is in the queue to be downloaded
		else if (isPending(newspaper))
		{
			Toast.makeText(context, context.getString(R.string.toast__store__newspaper_pending), Toast.LENGTH_LONG).show();
		}
		// Check if the user can download this newspaper
		else if (!AccessManagerFactory.getInstance().canDownloadNewspaper(context, newspaper))
		{
			Toast.makeText(context, context.getString(R.string.toast__store__download_denied), Toast.LENGTH_LONG).show();
		}
		// Check if the user is online
		else if (!AppHelper.isNetworkConnection(context))
		{
			Toast.makeText(context, context.getString(R.string.toast__network__no_connection), Toast.LENGTH_LONG).show();
		}
		// Check the external storage is writable
		else if (!AppHelper.isExternalStorageWritable())
		{
			Toast.makeText(context, context.getString(R.string.toast__store__error_storage), Toast.LENGTH_LONG).show();
		}
		else
		{
			// Download the newspaper or add it in the queue if there are too much simultaneous downloads
			if (PreferencesManager.sizeAllPrefsReaderDownloadingNewspaper(context) < MAX_DOWNLOADING_NEWSPAPERS)
			{
				start(context, receiver, newspaper);
			}
			else
			{
				if (mQueuePendingDownloads.size() >= MAX_PENDING_NEWSPAPERS)
				{
					Toast.makeText(context, context.getString(R.string.toast__store__newspaper_pending_max), Toast.LENGTH_LONG).show();
					return result;
				}

				mQueuePendingDownloads.add(newspaper);
			}

			result = true;
		}

		return result;
	}

	private static synchronized void start(Context context, DownloadBroadcastReceiver receiver, REPNewspaper newspaper)
	{
		try
		{
			long downloadReference = receiver.startDownload(newspaper);

			newspaper.setDownloadReference(downloadReference);
			PreferencesManager.addPrefsReaderDownloadingNewspaper(context, newspaper.getId(), new Gson().toJson(newspaper));
		}
		catch (ExternalStorageUnmountedException e)
		{
			ExceptionHelper.handleException(TAG, e, true);
		}
	}

	public static synchronized void cancel(Context context, DownloadBroadcastReceiver receiver, REPNewspaper newspaper)
	{
		mLastNewspaperCancelled = newspaper;

		try
		{
			// Cancel the current download
			if (isDownloading(context, newspaper))
			{
				long downloadReference = getDownloadReference(context, newspaper);

				if (downloadReference != 0)
				{
					receiver.cancelDownload(downloadReference);
				}

				downloadComplete(context, receiver, newspaper);

				NewspaperFilesHelper.deleteAllFiles(context, newspaper);
			}

			// Remove the newspaper from the pending downloads
			else if (isPending(newspaper))
			{
				mQueuePendingDownloads.remove(newspaper);
			}
		}
		catch (ExternalStorageUnmountedException e)
		{
			ExceptionHelper.handleException(TAG, e, true);
		}
	}

	public static void downloadComplete(Context context, DownloadBroadcastReceiver receiver, REPNewspaper newspaper)
	{
		PreferencesManager.removePrefsReaderDownloadingNewspaper(context, newspaper.getId());

		// If other downloads are in the queue, take the first one here and download it immediately
		if (null != receiver && !mQueuePendingDownloads.isEmpty())
		{
			REPNewspaper nextDownload = mQueuePendingDownloads.element();
			mQueuePendingDownloads.remove(nextDownload);
			start(context, receiver, nextDownload);
		}
	}

	public static void handleDownloadsEnded(Context context, DownloadBroadcastReceiver receiver)
	{
		List<REPNewspaper> tmpList = PreferencesManager.getAllPrefsReaderDownloadingNewspaper(context);

		// Parse all newspapers downloaded to see if the state must be changed
		for (REPNewspaper newspaper : tmpList)
		{
			// Check if newspaper download is finished
			if (!DownloadBroadcastReceiver.isNewspaperDownloading(context, newspaper))
			{
				// Get tmp zip and rename it when download finished
				File tmpDir = new File(DownloadBroadcastReceiver.getNewspaperTempZipPath(newspaper));
				DownloadBroadcastReceiver.renameZipOnDownloadFinished(tmpDir.getAbsolutePath());

				downloadComplete(context, receiver, newspaper);
				ReaderManager.onDownloadFinished(context, newspaper);
			}
		}
	}

	public static boolean isDownloading(Context context, REPNewspaper newspaper)
	{
		return PreferencesManager.containsPrefsReaderDownloadingNewspaper(context, newspaper.getId());
	}

	public static boolean isPending(REPNewspaper newspaper)
	{
		return mQueuePendingDownloads.contains(newspaper);
	}

	/**
	 * Returns the last cancelled newspaper
	 *
	 * @return the last cancelled newspaper
	 */
	public static REPNewspaper getLastNewspaperCancelled()
	{
		return mLastNewspaperCancelled;
	}

	/**
	 * retrieves the download reference of the given newspaper, from the download preferences
	 *
	 * @return the download reference, 0 if the newspaper is not in the download preferences
	 */
	private static long getDownloadReference(Context context, REPNewspaper newspaper)
	{
		REPNewspaper cacheNewspaper = PreferencesManager.getPrefsReaderDownloadingNewspaper(context, newspaper.getId());
		return cacheNewspaper != null ? cacheNewspaper.getDownloadReference() : 0L;
	}
}
