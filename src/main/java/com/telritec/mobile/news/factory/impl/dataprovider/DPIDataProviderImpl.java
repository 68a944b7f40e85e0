/*
 * Fetches the navigation menu over the network and keeps it as a JSON file in app storage, then
 * parses that file into sections on demand. It also downloads a single article by identifier.
 * getMenu reads only the stored file, so it yields an empty list until downloadMenu has succeeded
 * at least once. Article lists come from the download inherited from the parent class.
 */
package com.telritec.mobile.news.factory.impl.dataprovider;

import android.content.Context;

import com.telritec.mobile.common.exception.HttpRequestException;
import com.telritec.mobile.common.exception.WebserviceException;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.util.FileUtils;
import com.telritec.mobile.common.util.HttpUtils;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.DataProviderHelper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.parser.dpi.DPIArticleSubParser;
import com.telritec.mobile.news.parser.dpi.DPIMenuParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DPIDataProviderImpl extends DefaultDataProviderImpl
{
	private static final String TAG = DPIDataProviderImpl.class.getSimpleName();

	@Override
	public boolean downloadMenu(Context context)
	{
		try
		{
			if (AppHelper.isNetworkConnection(context))
			{
				// Downloading into a separate file first means a failed or partial transfer never
				// touches the last good menu.json, which is replaced only after download returns
				// true.
				File tempFile = new File(context.getFilesDir(), "menu_tmp");
				if (HttpUtils.download(context, UrlBuilderFactory.getInstance().getMenuUrl(), tempFile))
				{
					File file = new File(context.getFilesDir(), FILE_NAME__MENU);
					try
					{
						FileUtils.copy(tempFile, file);
						return true;
					}
					catch (IOException ioe)
					{
						ExceptionHelper.handleException(TAG, ioe, true, "Exception: cannot copy menu file.");
					}
				}
			}
		}
		catch (IOException | HttpRequestException e)
		{
			ExceptionHelper.handleException(TAG, e, true);
		}

		return false;
	}

	@Override
	public List<DPISection> getMenu(Context context)
	{
		File file = new File(context.getFilesDir(), FILE_NAME__MENU);
		List<DPISection> list;
		try
		{
			// A missing file, as before the first successful downloadMenu, gives an empty list
			// rather than null, and the parse failures caught below do the same.
			if (!file.exists())
			{
				list = new ArrayList<>();
			}
			else
			{
				list = DataProviderHelper.loadFileAndParse(file.getAbsolutePath(), new DPIMenuParser(context));
			}
		}
		catch (IOException | ClassCastException | WebserviceException e)
		{
			ExceptionHelper.handleException(TAG, e, true);
			list = new ArrayList<>();
		}
		return list;
	}

	@Override
	public DPIArticle getArticle(Context context, String nid)
	{
		DPIArticle dpiArticle;
		try
		{
			dpiArticle = DataProviderHelper.downloadAndParse(
				context,
				UrlBuilderFactory.getInstance().getArticleUrlFromNid(nid),
				new DPIArticleSubParser(context, null, "")
			);
		}
		catch (WebserviceException e)
		{
			ExceptionHelper.handleException(TAG, e, true);
			// Callers must handle null, which is returned whenever the download or parse raises
			// WebserviceException.
			dpiArticle = null;
		}

		return dpiArticle;
	}
}
