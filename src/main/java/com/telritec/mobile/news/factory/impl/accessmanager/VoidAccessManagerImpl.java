/*
 * No-op access policy with no pass, no section checks and no logo; article and download checks
 * never restrict anything.
 */
package com.telritec.mobile.news.factory.impl.accessmanager;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.interfaces.IAccessManagerFactory;
import com.telritec.mobile.news.interfaces.fragment.IArticleDetailFragment;

public class VoidAccessManagerImpl implements IAccessManagerFactory {

    public VoidAccessManagerImpl() {}

    @Override
    public boolean usePass() {
        return false;
    }

    @Override
    public boolean checkPaidArticleBySection() {
        return false;
    }

    @Override
    public PaidArticleLogo getPaidArticleLogo() {
        return PaidArticleLogo.NONE;
    }

    /**
     * Empty, so this policy neither shows nor hides the fragment's authentication view.
     */
    @Override
    public void canReadArticle(Context context, LoaderManager loaderManager, DPIArticle article,
            IArticleDetailFragment articleDetailFragment) {}

    @Override
    public boolean canDownloadNewspaper(Context context, REPNewspaper newspaper) {
        // Every newspaper may be downloaded, and no authentication screen is launched.
        return true;
    }

}
