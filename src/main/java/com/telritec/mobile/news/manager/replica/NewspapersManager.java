package com.telritec.mobile.news.manager.replica;

import android.content.Context;

import com.telritec.mobile.common.exception.ExternalStorageUnmountedException;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.EditionType;
import com.telritec.mobile.news.entity.NewspaperIdLabel;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.NewspaperFilesHelper;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.webservice.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Newspapers have a dictionary structure
 */
public class NewspapersManager
{
	private static final String TAG = NewspapersManager.class.getSimpleName();

	private static Map<String, List<REPNewspaper>> mNewspapers = new HashMap<>();
	public static final String BROADCAST__NEWSPAPERS_UPDATED = "broadcast.newspapers_updated";
	private static boolean mForceRefreshCache;

	public static synchronized Map<String, List<REPNewspaper>> getNewspapers(Context context, boolean isFromCache)
	{
		if (isFromCache && !needToForceRefreshCache(context) && !mNewspapers.isEmpty())
		{
			// If from cache, get newspapers from local database
			mNewspapers = DataProvider.getNewspapers(context);
		}
		else if (AppHelper.isNetworkConnection(context))
		{
			// If not from cache, or from cache but newspaper aren't in cache yet, download and parse file
			DataProvider.downloadNewspapers(context, UrlBuilderFactory.getInstance().getNewspapersUrl());

			// Download finished, read content
			mNewspapers = DataProvider.getNewspapers(context);

			// If the favorite edition ID inside preferences is no longer sent by the server,
			// fall back to another available edition
			ensureValidFavoriteEditionId(context);

			PreferencesManager.clearPrefsReaderEditions(context);
			for (NewspaperIdLabel label : getEditions())
			{
				PreferencesManager.addPrefsReaderEdition(context, label.getId(), label.getLabel());
			}

			updateDailyNewspaperInfoCache(context);
			mForceRefreshCache = false;
		}

		return new HashMap<>(mNewspapers);
	}

	public static void setForceRefreshCache()
	{
		mForceRefreshCache = true;
	}

	public static boolean needToForceRefreshCache(Context context)
	{
		return AppHelper.isNetworkConnection(context) && mForceRefreshCache;
	}

	/**
	 * If favorite edition ID read from preferences is not in the newspapers list anymore,
	 * change it to the default edition, or to the first edition found in list
	 *
	 * @param context the context
	 */
	private static void ensureValidFavoriteEditionId(Context context)
	{
		Runnable myRunnable = new Runnable()
		{
			@Override
			public void run()
			{

				String favoriteEditionId = PreferencesManager.getPrefsReaderFavoriteEditionId(context);
				if (!mNewspapers.containsKey(favoriteEditionId))
				{
					String defaultEditionId = AppManager.getReaderEditionDefaultId(context);
					if (mNewspapers.containsKey(defaultEditionId))
					{
						PreferencesManager.setPrefsReaderFavoriteEditionId(context, defaultEditionId);
					}
					else
					{
						// No usable default edition, so get the first element.
						Set<String> editions = mNewspapers.keySet();
						if (editions.size() > 0)
						{
							String firstEditionFound = editions.iterator().next();
							PreferencesManager.setPrefsReaderFavoriteEditionId(context, firstEditionFound);
						}
					}
				}
			}
		};
		myRunnable.run();
	}

	/**
	 * Get the list of newspapers of a specific type.
	 *
	 * @param editionId the type we want to retrieve the list
	 * @return the list of newspapers
	 */
	public static List<REPNewspaper> getNewspapersForEditionId(String editionId)
	{
		List<REPNewspaper> newspapers;
		if (mNewspapers.containsKey(editionId))
		{
			newspapers = mNewspapers.get(editionId);
		}
		else
		{
			newspapers = new ArrayList<>();
		}

		return newspapers;
	}

	/**
	 * Get a newspaper from edition type and date.
	 *
	 * @param editionId the edition attached to the newspaper
	 * @param date      the date attached to the newspaper
	 * @return the newspaper or null if no item found
	 */
	public static REPNewspaper getNewspaper(String editionId, Date date)
	{
		if (mNewspapers.containsKey(editionId))
		{
			for (REPNewspaper newspaper : mNewspapers.get(editionId))
			{
				if (newspaper.getDate().equals(date))
				{
					return newspaper;
				}
			}
		}

		return null;
	}

	/**
	 * Retrieves the list of newspapers edition ids and labels.
	 *
	 * @return the list of newspapers edition ids and labels
	 */
	public static List<NewspaperIdLabel> getEditions()
	{
		List<NewspaperIdLabel> idsNames = new ArrayList<>();

		for (Map.Entry<String, List<REPNewspaper>> listNewspapers : mNewspapers.entrySet())
		{
			if (listNewspapers.getValue().size() >= 1)
			{
				REPNewspaper edition = listNewspapers.getValue().get(0);

				if (null != edition)
				{
					idsNames.add(new NewspaperIdLabel(edition.getEditionId(), edition.getEditionName()));
				}
			}
		}

		Collections.sort(idsNames);

		return idsNames;
	}

	/**
	 * Retrieves the list of dates for the given edition.
	 *
	 * @param editionId the edition we want to retrieves the dates
	 * @return the list of dates of the edition passed in parameter
	 */
	public static List<Date> getDates(Map<String, List<REPNewspaper>> newspapers, String editionId)
	{
		List<Date> dates = new ArrayList<>();

		if (newspapers.containsKey(editionId))
		{
			for (REPNewspaper np : newspapers.get(editionId))
			{
				if (null != np)
				{
					dates.add(np.getDate());
				}
			}
		}

		return dates;
	}

	/**
	 * Retrieves the list of newspapers edition names.
	 *
	 * @return the list of newspapers edition names
	 */
	public static List<String> getEditionNames(Map<String, List<REPNewspaper>> newspapers)
	{
		List<String> labels = new ArrayList<>();

		for (Map.Entry<String, List<REPNewspaper>> listNewspapers : newspapers.entrySet())
		{
			if (listNewspapers.getValue().size() >= 1)
			{
				REPNewspaper edition = listNewspapers.getValue().get(0);

				if (null != edition)
				{
					labels.add(edition.getEditionName());
				}
			}
		}

		Collections.sort(labels);

		return labels;
	}

	/**
	 * Retrieves the list of edition types from all newspapers
	 *
	 * @return the sorted list of edition types from all newspapers
	 */
	private static List<EditionType> getEditionTypes(Map<String, List<REPNewspaper>> newspapers)
	{
		List<EditionType> types = new ArrayList<>();

		for (Map.Entry<String, List<REPNewspaper>> listNewspapers : newspapers.entrySet())
		{
			if (listNewspapers.getValue().size() >= 1)
			{
				REPNewspaper edition = listNewspapers.getValue().get(0);

				if (null != edition)
				{
					EditionType ed = new EditionType();
					ed.setId(edition.getEditionId());
					ed.setLabel(edition.getEditionName());
					types.add(ed);
				}
			}
		}

		Collections.sort(types);

		return types;
	}

	/**
	 * Find an edition name from its Id
	 *
	 * @param editionId the edition Id
	 * @return the edition name found from its id, null if not found
	 */
	public static String findEditionName(Map<String, List<REPNewspaper>> newspapers, String editionId)
	{
		for (EditionType edType : getEditionTypes(newspapers))
		{
			if (edType.getId().equals(editionId))
			{
				return edType.getLabel();
			}
		}

		return null;
	}

	/**
	 * Find an edition Id from its name
	 *
	 * @param editionLabel the edition name
	 * @return the edition Id found from its name, null if not found
	 */
	public static String findEditionId(Map<String, List<REPNewspaper>> newspapers, String editionLabel)
	{
		for (EditionType edType : getEditionTypes(newspapers))
		{
			if (edType != null && edType.getLabel().equals(editionLabel))
			{
				return edType.getId();
			}
		}

		return null;
	}

	/**
	 * Update the daily newspaper information cache
	 *
	 * @param context the context
	 */
	public static void updateDailyNewspaperInfoCache(Context context)
	{
		REPNewspaper newspaper = getMostRecentNewspaper(context);
		if (newspaper != null)
		{
			PreferencesManager.setPrefsNewspapersDailyNewspaperFullUrl(context, newspaper.getThumbnailFullUrl());
			PreferencesManager.setPrefsNewspapersDailyNewspaperHalfUrl(context, newspaper.getThumbnailHalfUrl());
			PreferencesManager.setPrefsNewspapersDailyNewspaperDate(context, newspaper.getDate().getTime());
			PreferencesManager.setPrefsNewspapersDailyNewspaperIsPurchased(context, newspaper.hasAccess());
			try
			{
				PreferencesManager.setPrefsNewspapersDailyNewspaperIsOnDisk(context, NewspaperFilesHelper.isOnDisk(context, newspaper));
			}
			catch (ExternalStorageUnmountedException e)
			{
				ExceptionHelper.handleException(TAG, e, true);
			}
		}
	}

	/**
	 * Retrieve the most recent newspaper for the favorite edition
	 *
	 * @param context the context
	 * @return the most recent newspaper for the favorite edition
	 */
	private static REPNewspaper getMostRecentNewspaper(Context context)
	{
		REPNewspaper newspaper = null;

		String defaultEdition = PreferencesManager.getPrefsReaderFavoriteEditionId(context);
		List<REPNewspaper> newspapers = getNewspapersForEditionId(defaultEdition);

		if (null != newspapers && newspapers.size() > 0)
		{
			newspaper = newspapers.get(0);
		}

		return newspaper;
	}

}
