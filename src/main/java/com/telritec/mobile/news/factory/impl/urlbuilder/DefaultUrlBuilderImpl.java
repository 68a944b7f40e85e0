/*
 * Builds every web address the app requests. News webservice paths are appended to a base URL read
 * once in init, while login, profile, purchase, advertising, video embed, location and
 * sports-stats URLs are formatted from their own configured or fixed hosts. init must run before
 * any other method, because format relies on mBaseUrl and mLocale and most getters read
 * configuration through mContext. Subclasses change how relative paths are completed by overriding
 * format and init, as the ereader variant does.
 */
package com.telritec.mobile.news.factory.impl.urlbuilder;

import android.content.Context;
import android.text.TextUtils;

import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.factory.interfaces.IUrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.manager.WallyTagsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DefaultUrlBuilderImpl implements IUrlBuilderFactory
{
	protected static final String TAG = DefaultUrlBuilderImpl.class.getSimpleName();

	private static final String IDALGO_BASE_URL = "http://football-stats.example/cache/page";

	protected Context mContext;

	protected Locale mLocale;

	/**
	 * Package-visible so that a subclass in this package can set its own base in init; format
	 * joins it to relative paths.
	 */
	String mBaseUrl;

	protected String format(String extension)
	{
		return String.format(mLocale, "%s%s", mBaseUrl, extension);
	}

	// Collapses duplicate slashes while restoring the scheme separator
	private String clean(String url)
	{
		if (url != null)
		{
			return url.replace("//", "/").replace("http:/", "http://").replace("https:/", "https://");
		}
		return null;
	}

	@Override
	public void init(Context context)
	{
		mContext = context;
		// mContext is assigned first because getBaseUrl reads configuration through it; swapping
		// these lines would hand getBaseUrl a null context.
		mBaseUrl = getBaseUrl();
		mLocale = AppManager.getLocale();
	}


	@Override
	public String getBaseUrl()
	{
		return clean(AppManager.getWebserviceNewsBaseUrl(mContext));
	}

	@Override
	public String getNewspapersUrl()
	{
		return AppManager.getWebserviceReplicaUrl(mContext);
	}

	@Override
	public String getNumericEditionUrl()
	{
		return null;
	}

	@Override
	public String getCitySearchUrl(String search)
	{
		return String.format(mLocale,
			"http://locations.example/?a=autocomplete&r=nord-pas-de-calais&apikey=%s&q=%s",
			AppManager.getWebserviceVdnApiKey(mContext), search);
	}

	@Override
	public String getGalleryUrl()
	{
		return "webservices/feed/dest/3/default_destination_block_photos";
	}

	@Override
	public String getMostReadUrl()
	{
		return "webservices/feed/destmostview/3";
	}

	@Override
	public String getMenuUrl()
	{
		return format(AppManager.getWebserviceNewsMenuUrl(mContext));
	}

	@Override
	public String getArticlesUrl(String feed, int page)
	{
		// A page of 0 or below leaves the feed unpaged. Otherwise the page starts a new query or
		// extends an existing one: "news/list" with page 2 becomes "news/list?page=2", and
		// "news?cat=1" becomes "news?cat=1&page=2".
		if (page > 0)
		{
			String pageKey = "%s?page=%d";
			if (feed.contains("?"))
			{
				pageKey = "%s" + "&" + "page=%d";
			}
			feed = String.format(mLocale, pageKey, feed, page);
		}
		// Feeds that already start with http are absolute and returned as they are; anything else
		// is treated as relative to the base URL.
		if (!feed.startsWith("http"))
		{
			return format(feed);
		}

		return feed;
	}

	@Override
	public String getArticleUrlFromNid(String nid)
	{
		// The configured scheme is a format string whose placeholder receives the nid, and the
		// result is then completed against the base URL.
		return format(String.format(mLocale, AppManager.getWebserviceSingleArticleScheme(mContext), nid));
	}

	@Override
	public String getThematicsPushsUrl()
	{
		return format(AppManager.getWebserviceNewsThematicsPushsUrl(mContext));
	}

	@Override
	public String formatArticleFullUrl(String url)
	{
		return format(url);
	}

	@Override
	public String formatArticlePictureUrl(String url)
	{
		// Only absolute http or https addresses pass through unchanged and a relative picture path
		// is prefixed, unlike formatArticleFullUrl, which always prefixes.
		return !url.startsWith("http://") && !url.startsWith("https://") ? format(url) : url;
	}

	@Override
	public String getCommentsUrl(String nid)
	{
		return format(String.format(mLocale, "webservices/vdnwscomments/get/%s", nid));
	}

	@Override
	public String getAddCommentUrl(String nid)
	{
		return format("webservices/vdnwscomments/post");
	}

	@Override
	public String getFacebookCommentsUrl(DPIArticle article, int numberOfCommentsToDisplay)
	{
		String socialUrl = article.getSocialSharingBaseUrl();
		// When the article has no sharing base, the news webservice base from configuration is
		// used directly, without the slash cleaning that getBaseUrl applies.
		if (TextUtils.isEmpty(article.getSocialSharingBaseUrl()))
		{
			socialUrl = AppManager.getWebserviceNewsBaseUrl(mContext);
		}
		if (socialUrl.endsWith("/"))
		{
			socialUrl = String.format(mLocale, "%snode/%s", socialUrl, article.getId());
		}
		else
		{
			socialUrl = String.format(mLocale, "%s/node/%s", socialUrl, article.getId());
		}
		try
		{
			// Encoding is needed because the whole address travels as the value of the href
			// parameter; if UTF-8 encoding throws, the unencoded address is used.
			socialUrl = URLEncoder.encode(socialUrl, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			ExceptionHelper.handleException(TAG, e, true);
		}
		String url = String.format(mLocale, "https://www.facebook.com/plugins/comments.php?href=%s", socialUrl);
		// A value of -1 leaves the numposts parameter out; any other value, including 0, is sent
		// as the count.
		if (numberOfCommentsToDisplay != -1)
		{
			url = String.format(mLocale, "https://www.facebook.com/plugins/comments.php?href=%s&numposts=%d", socialUrl, numberOfCommentsToDisplay);
		}
		return url;
	}

	@Override
	public String getDailymotionUrl(String id)
	{
		return String.format(mLocale, "http://www.dailymotion.com/embed/video/%s", id);
	}

	@Override
	public String getMyVideoPlaceUrl(String id)
	{
		return String.format(mLocale, "http://player.myvideoplace.tv/?v=%s&autostart=1", id);
	}

	@Override
	public String getRtlUrl(String id)
	{
		return String.format(mLocale, "http://www.rtl.be/videos/page/rtl-video-en-embed/640.aspx?VideoID=%s", id);
	}

	@Override
	public String getYoutubeUrl(String id)
	{
		return String.format(mLocale, "http://www.youtube.com/embed/%s", id);
	}

	@Override
	public String getLoginUrl()
	{
		// The login, logout, registration, login-id and server-time paths all share this same
		// configured login manager base.
		return String.format(mLocale, "%s/services/login", AppManager.getWebserviceSsoV2LoginManagerBaseUrl(mContext));
	}

	@Override
	public String getLogoutUrl()
	{
		return String.format(mLocale, "%s/services/logout", AppManager.getWebserviceSsoV2LoginManagerBaseUrl(mContext));
	}

	@Override
	public String getRegistrationUrl()
	{
		return String.format(mLocale, "%s/services/createUser", AppManager.getWebserviceSsoV2LoginManagerBaseUrl(mContext));
	}

	@Override
	public String getLoginIdUrl()
	{
		return String.format(mLocale, "%s/services/getLoginId", AppManager.getWebserviceSsoV2LoginManagerBaseUrl(mContext));
	}

	@Override
	public String getProfileUrl()
	{
        return String.format(mLocale, "%s/read/get_profile", AppManager.getWebserviceSsoV2ProfileManagerBaseUrl(mContext));
	}

	@Override
	public String getServicesUrl()
	{
		return String.format(mLocale, "%s/dpiSSO_AM_getServicesForLoginId", AppManager.getWebserviceSsoV2AccessManagerBaseUrl(mContext));
	}

	@Override
	public String getCreditsUrl()
	{
		return String.format(mLocale, "%s/read/get_credits", AppManager.getWebserviceSsoV2ProfileManagerBaseUrl(mContext));
	}

	@Override
	public String getInsertPurchaseUrl()
	{
		return String.format(mLocale, "%s/insertPurchases", AppManager.getWebserviceSsoV2PurchaseManagerBaseUrl(mContext));
	}

	@Override
	public String getUpdatePurchaseUrl()
	{
		return String.format(mLocale, "%s/updatePurchases", AppManager.getWebserviceSsoV2PurchaseManagerBaseUrl(mContext));
	}

	@Override
	public String getLostPasswordUrl()
	{
		return AppManager.getWebserviceAccountLostPasswordUrl(mContext);
	}

	@Override
	public String getLoginServerTimeUrl()
	{
		return String.format(mLocale, "%s/sync", AppManager.getWebserviceSsoV2LoginManagerBaseUrl(mContext));
	}

	@Override
	public String getWallyTagsUrl(Context ctx, String scriptType, String wtPageType, String wtContext, String wtPostion) throws UnsupportedEncodingException
	{
		// The edition is looked up with the passed ctx, while the tags host and site come from
		// configuration through mContext; the other arguments are inserted as passed.
		return String.format(mLocale, "%s/Wally-Tags/rest/wally/script/detail?scriptType=%s&site=%s&domain=%s&edition=%s&pageType=%s&context=%s&position=%s",
			AppManager.getAdvertisingWallyTagsUrl(mContext),
			scriptType,
			AppManager.getAdvertisingWallyTagsSite(mContext),
			WallyTagsManager.getWallyTagsDomain(),
			WallyTagsManager.getWallyTagsEdition(ctx),
			wtPageType,
			wtContext,
			wtPostion
			);
	}

	@Override
	public String getLocateCityUrl(double latitude, double longitude)
	{
		// %f follows Locale.US, so the decimal separator is always a dot and six fraction digits are
		// always written. For example, 50.63 gives "50.630000".
		return String.format(Locale.US,
			"http://locations.example/?a=geoloc&r=nord-pas-de-calais&apikey=%s&lat=%f&lng=%f",
			AppManager.getWebserviceVdnApiKey(mContext), latitude, longitude);
	}

	@Override
	public String composeFeedForLocation(String refId)
	{
		return String.format(mLocale, "webservices/wallyjson/%s", refId);
	}

	@Override
	public String getIdalgoResultsUrl(String competitionId)
	{
		// Both sports-stats URLs use the fixed host in IDALGO_BASE_URL rather than configuration,
		// and only the competition id varies.
		return String.format(mLocale, "%s/xml_result.php?txt_competition=%s", IDALGO_BASE_URL, competitionId);
	}

	@Override
	public String getIdalgoRankingUrl(String competitionId)
	{
		return String.format(mLocale, "%s/xml_standing.php?txt_competition=%s", IDALGO_BASE_URL, competitionId);
	}
}
