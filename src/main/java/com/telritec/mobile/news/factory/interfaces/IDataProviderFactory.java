package com.telritec.mobile.news.factory.interfaces;

import android.content.Context;

import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;

import java.util.List;

/**
 * Reading menu or article data is kept apart from downloading it. Download methods report success
 * only as a boolean. pPage picks which page of a section's articles is fetched.
 */
public interface IDataProviderFactory {

    /**
     * Get the menu from data provider
     * @param pContext
     * @return
     */
	public List<DPISection> getMenu(Context pContext);

    /**
     * Get the article from data provider
     * @param pContext
     * @param pArticleNid
     * @return
     */
    public DPIArticle getArticle(Context pContext, String pArticleNid);

    /**
     * Download menu from data provider
     * @param pContext
     * @return
     */
    public boolean downloadMenu(Context pContext);

    /**
     * Download articles from data provider for a defined section
     * @param pContext
     * @param pDPISection
     * @param pPage
     * @return
     */
    public boolean downloadArticles(Context pContext, DPISection pDPISection, int pPage);

}
