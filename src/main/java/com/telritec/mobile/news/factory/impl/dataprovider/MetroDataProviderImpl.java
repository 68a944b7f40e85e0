/*
 * Serves a menu bundled in the app's assets instead of a downloaded one, so there is nothing to
 * fetch and downloadMenu always reports success.
 */
package com.telritec.mobile.news.factory.impl.dataprovider;

import android.content.Context;

import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.helper.DataProviderHelper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.parser.dpi.DPIMenuParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MetroDataProviderImpl extends DefaultDataProviderImpl
{
	private static final String TAG = MetroDataProviderImpl.class.getSimpleName();

	@Override
	public boolean downloadMenu(Context context)
	{
		return true;
	}

	@Override
	public List<DPISection> getMenu(Context context)
	{
		List<DPISection> menu = null;
		try
		{
			InputStream inputStream = context.getAssets().open(FILE_NAME__MENU);
			menu = DataProviderHelper.parse(inputStream, new DPIMenuParser(context));
		}
		catch (IOException e)
		{
			// Unlike the downloading provider, a read failure here leaves the menu null rather
			// than an empty list, so callers must check for null.
			ExceptionHelper.handleException(TAG, e, true);
		}
		return menu;
	}
}
