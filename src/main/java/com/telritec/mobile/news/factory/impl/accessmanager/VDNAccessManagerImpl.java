/*
 * Access policy that uses a pass and checks paid articles per section. canReadArticle runs ordered
 * checks: free article, article already recorded by FreemiumManager, no network (refused), then
 * CredentialsManager rights. Only after all of them fail does it start an asynchronous SSO check
 * through a loader. The callback shows a remaining-freemium toast, records the article and updates
 * a static last-result cache, which later calls use to show the authentication view before their
 * own check finishes. Downloads follow the same access rule as the default policy.
 */
package com.telritec.mobile.news.factory.impl.accessmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.AuthenticationActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.enums.SSOResult;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.interfaces.IAccessManagerFactory;
import com.telritec.mobile.news.interfaces.fragment.IArticleDetailFragment;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.dpi.FreemiumManager;

public class VDNAccessManagerImpl implements IAccessManagerFactory {

    /* Attributes */
    private static final int LOADER__ACCESS_ARTICLE = 1286;
    /**
     * Value for the last asynchronous result; -1 means no check has completed since the class was
     * loaded.
     */
    private static final int STATE__NOT_INITIALIZED = -1;
    private static final int STATE__CANNOT_READ_ARTICLE = 0;
    private static final int STATE__CAN_READ_ARTICLE = 1;
    /**
     * Static, so every instance and every article share one cached result; only onLoadFinished
     * writes it.
     */
    private static int mCanReadArticleCacheResponse = STATE__NOT_INITIALIZED;

    public VDNAccessManagerImpl() {}

    @Override
    public boolean usePass() {
        return true;
    }

    @Override
    public boolean checkPaidArticleBySection() {
        return true;
    }

    @Override
    public PaidArticleLogo getPaidArticleLogo() {
        return PaidArticleLogo.NONE;
    }

    @Override
    public void canReadArticle(Context context, LoaderManager loaderManager, DPIArticle article,
            IArticleDetailFragment articleDetailFragment) {
        if(article.isFreeAccess()) {
            articleDetailFragment.hideAuthenticationView();
            return;
        }

        // Placed before the network check, so an article already recorded stays readable offline.
        if(FreemiumManager.hasReadArticle(context, article.getId())) {
            articleDetailFragment.hideAuthenticationView();
            return;
        }

        // Offline and not yet read means refused, even if credentials would grant rights, because
        // that check comes later.
        if(!AppHelper.isNetworkConnection(context)) {
            cannotReadArticle(articleDetailFragment);
            return;
        }

        // Local rights skip the SSO round trip and leave the cache untouched.
        if(CredentialsManager.hasAccessRights()){
            articleDetailFragment.hideAuthenticationView();
            return;
        }

        // Show the authentication view right away if the last check was refused, then check again
        if(mCanReadArticleCacheResponse == STATE__CANNOT_READ_ARTICLE) {
            // Only a cached refusal is acted on early; a cached grant or -1 leaves the view as it
            // is until the loader returns.
            cannotReadArticle(articleDetailFragment);
        }

        // Each call replaces any earlier loader with this id, so a fresh check runs for this
        // article.
        loaderManager.restartLoader(LOADER__ACCESS_ARTICLE, null, new ResourceAccessLoaderCallback(context, article, articleDetailFragment));
    }

    @Override
    public boolean canDownloadNewspaper(Context context, REPNewspaper newspaper) {
        if(newspaper.hasAccess()) {
            return true;
        } else {
            startsAuthenticationActivity(context, newspaper);
            return false;
        }
    }

    /* Private Methods */
    private void cannotReadArticle(IArticleDetailFragment articleDetailFragment) {
        articleDetailFragment.displayAuthenticationView();
    }

    /**
     * Builds the same kiosk-context intent as DefaultAccessManagerImpl; the force flag is always
     * false when canDownloadNewspaper calls this.
     */
    private void startsAuthenticationActivity(Context context, REPNewspaper newspaper) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra.authentication_context", AuthenticationActivity.AuthenticationContext.valueOf(AuthenticationActivity.AuthenticationContext.KIOSK.name()).ordinal());
        intent.putExtra("extra.force_has_right_access", newspaper.hasAccess());
        Bundle b = new Bundle();
        b.putParcelable("extra.newspaper", newspaper);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /* Inner Classes */
    private static class ResourceAccessLoaderAsync extends AbstractAsyncTaskLoader<SSOResult> {

        /**
         * Article URL whose access is checked against SSOManager.
         */
        private String mUrl;

        ResourceAccessLoaderAsync(Context context, String url) {
            super(context);

            mUrl = url;
        }

        /**
         * Runs on a loader worker thread, so the SSO call does not block the UI thread.
         */
        @Override
        public SSOResult loadInBackground() {
            super.commitContentChanged();
            return SSOManager.hasAccessToResourceUrl(getContext(), mUrl);
        }

    }

    /**
     * Inner rather than static so it can call cannotReadArticle on the enclosing instance.
     */
    private class ResourceAccessLoaderCallback implements LoaderManager.LoaderCallbacks<SSOResult> {

        /* Attributes */
        private Context mContext;
        private DPIArticle mArticle;
        private IArticleDetailFragment mIArticleDetailFragment;

        /* Constructors */
        ResourceAccessLoaderCallback(Context context, DPIArticle article, IArticleDetailFragment articleDetailFragment) {
            mContext = context;
            mArticle = article;
            mIArticleDetailFragment = articleDetailFragment;
        }

        @Override
        public Loader<SSOResult> onCreateLoader(int id, Bundle args) {
            // Ignores id and args (canReadArticle passes null args); the URL comes from the
            // captured article.
            return new ResourceAccessLoaderAsync(mContext, mArticle.getUrl());
        }

        @Override
        public void onLoadFinished(Loader<SSOResult> loader, SSOResult ssoResult) {
            if(ssoResult.getBooleanValue()) {
                // The remaining count picks the toast: 0 and 1 have fixed texts, and any other
                // value, such as 3, is inserted into the plural string using the app locale.
                int nbFreemium = CredentialsManager.getNumberFreemiumArticles();
                switch (nbFreemium) {
                    case 0:
                        Toast.makeText(mContext, mContext.getString(R.string.toast__freemium__noRemainingArticles), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(mContext, mContext.getString(R.string.toast__freemium__oneRemainingArticles), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mContext, String.format(AppManager.getLocale(), mContext.getString(R.string.toast__freemium__severalRemainingArticles), nbFreemium), Toast.LENGTH_SHORT).show();
                        break;
                }

                // Recording the article lets the next canReadArticle call for it return at the
                // FreemiumManager check without network.
                FreemiumManager.addArticleSeen(mContext, mArticle.getId());
                mCanReadArticleCacheResponse = STATE__CAN_READ_ARTICLE;
                mIArticleDetailFragment.hideAuthenticationView();
            } else {
                // Caching the refusal makes the next unread paid article show the authentication
                // view before its own check completes.
                mCanReadArticleCacheResponse = STATE__CANNOT_READ_ARTICLE;
                cannotReadArticle(mIArticleDetailFragment);
            }
        }

        @Override
        public void onLoaderReset(Loader<SSOResult> loader) {}

    }

}
