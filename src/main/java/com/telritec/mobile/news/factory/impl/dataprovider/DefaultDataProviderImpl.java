/*
 * Supplies the defaults shared by the data providers: menu and article lookups that report nothing
 * (false or null) unless overridden, and one article-list download that both providers shown use
 * as is. The menu file name is package-visible so each subclass can resolve it its own way, as a
 * stored file or as a bundled asset.
 */
package com.telritec.mobile.news.factory.impl.dataprovider;

import android.content.Context;

import com.telritec.mobile.common.exception.HttpRequestException;
import com.telritec.mobile.common.util.HttpUtils;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.factory.interfaces.IDataProviderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

abstract class DefaultDataProviderImpl implements IDataProviderFactory
{
	static final String FILE_NAME__MENU = "menu.json";
	private static final String TAG = DefaultDataProviderImpl.class.getSimpleName();

	@Override
	public boolean downloadMenu(Context context)
	{
		return false;
	}

	@Override
	public boolean downloadArticles(Context context, DPISection section, int page)
	{
		boolean ok;
		try
		{
			// The target file name is built by ArticlesManager from the same feed and page that
			// form the URL, so what is stored follows the page that was requested, under the app's
			// files directory.
			ok = HttpUtils.download(context,
				UrlBuilderFactory.getInstance().getArticlesUrl(section.getFeed(), page),
				new File(context.getFilesDir(), ArticlesManager.getArticlesFeedFilename(section.getFeed(), page)));
		}
		catch (IOException | HttpRequestException | NoSuchAlgorithmException e)
		{
			ExceptionHelper.handleException(TAG, e, true);
			ok = false;
		}
		return ok;
	}

	@Override
	public List<DPISection> getMenu(Context context)
	{
		return null;
	}

	@Override
	public DPIArticle getArticle(Context context, String nid)
	{
		return null;
	}
}
