/*
 * Fetches recommendation links for an article and caches them per article id in a static map.
 * fetchOutbrainContent picks the tablet or phone widget id. When online, it either answers at once
 * from the cache or requests recommendations. The listener turns each recommendation into an
 * OutbrainLink, caches the list and forwards it. Null, empty or failed responses are only logged:
 * the caller's listener is not called and nothing is cached, so a later call retries.
 */
package com.telritec.mobile.news.manager;

import android.content.Context;

import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.LogsManager;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.OutbrainLink;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPILinksList;
import com.telritec.mobile.news.interfaces.manager.IOutbrainListener;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;

import java.util.HashMap;

/**
 * The OutbrainManager class.
 * 
 * 
 */
public class OutbrainManager {
	public static final String OUTBRAIN_HELP_URL = "http://www.fentario.com/what-is/default/fr";

	/**
	 * Keyed by article id; the shown code never removes entries, so a cached list lasts as long as
	 * the class.
	 */
	private static final HashMap<String, DPILinksList> mRecommendations = new HashMap<>();

	/**
	 * Fetch the OutBrain content.
	 * 
	 * @param context
	 *            the current context.
	 * @param listener
	 *            the listener.
	 * @param article
	 *            the DPI article.
	 */
	public static void fetchOutbrainContent(Context context, IOutbrainListener listener, DPIArticle article) {
		String widgetId;
		// Large and extra-large screens use the tablet widget id; all others use the smartphone
		// one.
		if (AppHelper.isLargeOrXLargeScreen(context)) {
			widgetId = AppManager.getAdvertisingOutbrainWidgetIdTablet(context);
		} else {
			widgetId = AppManager.getAdvertisingOutbrainWidgetIdSmartphone(context);
		}

		// Offline, the call returns without notifying the listener, even when a cached list
		// exists.
		if (AppHelper.isNetworkConnection(context)) {
			// A cache hit calls the listener synchronously on the caller's thread, with no network
			// request.
			if (mRecommendations.containsKey(article.getId())) {
				listener.onGetOutbrainContent(mRecommendations.get(article.getId()));
			} else {
				// The request is built from the article URL and the chosen widget id.
				OBRequest request = new OBRequest(article.getUrl(), 0, widgetId);
				Outbrain.fetchRecommendations(request, new OutbrainListener(context, listener, article));
			}
		}
	}

	private static class OutbrainListener implements RecommendationsListener {
		private Context mContext;
		private IOutbrainListener mIOutbrainListener;
		private DPIArticle mArticle;

		OutbrainListener(Context context, IOutbrainListener listener, DPIArticle article) {
			mContext = context;
			mIOutbrainListener = listener;
			mArticle = article;
		}

		@Override
		public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse recommendations) {
			DPILinksList linksList = new DPILinksList();
			// The list title is set before the response is checked, but the list is used only when
			// recommendations exist.
			linksList.setLabel(mContext.getString(R.string.articleDetailFragment_outbrain_linksListTitle));

			if ((recommendations != null) && recommendations.getAll().size() != 0) {
				LogsManager.log(LogsManager.LogType.ADVERTISING, String.format(AppManager.getLocale(),
						"Outbrain request SUCCESS for article: [Recommendations: %d]   [Title: %s]", recommendations.getAll().size(),
						mArticle.getTitle()));

				// Each recommendation is copied in response order, keeping the SDK object on the
				// link alongside its thumbnail URL and size.
				for (OBRecommendation recommendation : recommendations.getAll()) {
					OutbrainLink link = new OutbrainLink();
					link.setLabel(recommendation.getContent());
					link.setSource(recommendation.getSourceName());
					link.setIsInternalLink(recommendation.isPaid());
					link.setPictureUrl(recommendation.getThumbnail().getUrl());
					link.setWidth(recommendation.getThumbnail().getWidth());
					link.setHeight(recommendation.getThumbnail().getHeight());
					link.setRecommendation(recommendation);

					linksList.addLink(link);
				}

				// Only non-empty results are cached, before the listener is notified.
				mRecommendations.put(mArticle.getId(), linksList);
				mIOutbrainListener.onGetOutbrainContent(linksList);
			} else {
				LogsManager.log(LogsManager.LogType.ADVERTISING, String.format(AppManager.getLocale(),
						"Outbrain request FAILED - recommendations is null or size equals 0 for article: [ID: %s]   [Title: %s]",
						mArticle.getId(), mArticle.getTitle()));
			}
		}

		@Override
		public void onOutbrainRecommendationsFailure(Exception e) {
			// Failures are only logged; no callback reaches the caller.
			LogsManager.log(LogsManager.LogType.ADVERTISING, String.format(AppManager.getLocale(),
					"Outbrain request FAILURE for article: [ID: %s]   [Title: %s]", mArticle.getId(), mArticle.getTitle()));
		}
	}
}
