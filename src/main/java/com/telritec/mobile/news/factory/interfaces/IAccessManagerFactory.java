package com.telritec.mobile.news.factory.interfaces;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.interfaces.fragment.IArticleDetailFragment;

/**
 * Access rules for paid content. canReadArticle returns nothing, so its answer reaches the caller
 * only through pListener.
 */
public interface IAccessManagerFactory {

    /**
     * NONE means no paid-article logo is shown.
     */
    public static enum PaidArticleLogo {
        NONE,
        LE_SOIR,
        UNION,
        EST_ECLAIR
    }


    /**
     * Can read any article
     *
     * @param data
     * @param loaderManager
     * @param article
     * @param pListener
     */
    void canReadArticle(Context data, LoaderManager loaderManager, DPIArticle article, IArticleDetailFragment pListener);

    /**
     * Unlike canReadArticle, this answers directly with a boolean.
     */
    public boolean canDownloadNewspaper(Context pContext, REPNewspaper pNewspaper);

    
    /**
     * Use a pass if exists
     *
     * @return true if should use pass even if account have logged in, false otherwise
     */
    public boolean usePass();
    
    /**
     * Check if article is restricted, depending on its section
     * @return true if activated
     */
    public boolean checkPaidArticleBySection();
    
    /**
     * return which logo should be used
     * @return the logo to use, NONE if no logo
     */
    public PaidArticleLogo getPaidArticleLogo();
    
}
