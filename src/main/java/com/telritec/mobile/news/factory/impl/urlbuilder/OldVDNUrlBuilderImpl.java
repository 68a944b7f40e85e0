/*
 * Builds ereader-format webservice URLs by adding the API key and device platform as query
 * parameters to every relative path, plus the instance name for any instance other than "vdn". Its
 * init reads these values and the base URL from configuration without calling the parent's init,
 * so the base is used without slash cleaning.
 */
package com.telritec.mobile.news.factory.impl.urlbuilder;

import android.content.Context;

import com.telritec.mobile.news.app.AppManager;

public class OldVDNUrlBuilderImpl extends DefaultUrlBuilderImpl
{
	private String mApiKey;

	private String mShieldPlatform;

	private String mShieldInstance;

	@Override
	public String format(String extension)
	{
		String url = String.format(mLocale, "%s%s", mBaseUrl, extension);
		String format;
		if (mShieldInstance.equals("vdn"))
		{
			format = String.format(mLocale,"format=ereaderjson&apikey=%s&device=%s", mApiKey, mShieldPlatform);
		}
		else
		{
			format = String.format(mLocale, "format=ereaderjson&apikey=%s&instance=%s&device=%s",mApiKey, mShieldInstance, mShieldPlatform);
		}
		// The joining character depends on whether the extension already has a query: "feed?x=1"
		// gets "&format=ereaderjson&...", while "feed" gets "?format=ereaderjson&...".
		if (extension.contains("?"))
		{
			url = String.format(mLocale,"%s&%s", url, format);
		}
		else
		{
			url = String.format(mLocale, "%s?%s", url, format);
		}
		return url;
	}

	@Override
	public void init(Context context)
	{
		mContext = context;
		mBaseUrl = AppManager.getWebserviceNewsBaseUrl(context);
		mApiKey = AppManager.getWebserviceVdnApiKey(context);
		mShieldPlatform = AppManager.getWebserviceVdnShieldPlatform(context);
		mShieldInstance = AppManager.getWebserviceVdnShieldInstance(context);
	}
}
