package com.telritec.mobile.news.factory.interfaces;

import android.content.Context;

import com.telritec.mobile.news.entity.dpi.DPIArticle;

import java.io.UnsupportedEncodingException;

/**
 * Builds the server URLs the app requests. init is the only method here that stores a Context, so
 * call it before any getter whose URL depends on that Context. getArticlesUrl pages by section nid
 * and page number, in the same way as IDataProviderFactory.downloadArticles. getWallyTagsUrl is
 * the only getter that declares a checked exception. UnsupportedEncodingException comes from
 * encoding its text into the URL, and every caller must catch or rethrow it.
 * formatArticlePictureUrl and formatArticleFullUrl take a picture or body string and return a URL
 * built from it, not formatted content. getLocateCityUrl takes raw latitude and longitude values.
 * getFacebookCommentsUrl takes the whole article plus a count of comments to request. Purchases
 * use separate insert and update URLs, so a purchase that is already recorded goes to the update
 * one.
 */
public interface IUrlBuilderFactory {

    /**
     * Init the Url builder
     * @param pContext
     */
    public void init(Context pContext);

    /**
     * Get base Url from which others are built upon
     * @return
     */
    public String getBaseUrl();

    /**
     * Get menu url
     * @return
     */
    public String getMenuUrl();

    /**
     * Get articles url
     * @return
     */
    public String getArticlesUrl(String pSectionNid, int pPage);

    /**
     * Get articles af rtl
     * @param pArticleNid
     * @return
     */
    public String getRtlUrl(String pArticleNid);

    /**
     * Get nb most read articles
     * @return
     */
    public String getMostReadUrl();

    /**
     * get the url to format an article image
     * @return
     */
    public String formatArticlePictureUrl(String pPicture);

    /**
     * get the url to format an article
     * @return
     */
    public String formatArticleFullUrl(String pBody);

    /**
     * get the url to comment an article
     * @param pArticleNid
     * @return
     */
    public String getAddCommentUrl(String pArticleNid);
    /**
     * get the url to get all comments of an article
     * @param pArticleNid
     * @return
     */
    public String getCommentsUrl(String pArticleNid);


    /**
     * Get newspapers url
     * @return
     */
    public String getNewspapersUrl();

    /**
     * Get newspaper numeric edition url
     * @return
     */
    public String getNumericEditionUrl();

    /**
     * Get url of locating city
     * @param pLatitude
     * @param pLongitude
     * @return
     */
    public String getLocateCityUrl(double pLatitude, double pLongitude);


    /**
     * Get url of citySearching
     * @param cityName
     * @return
     */
    public String getCitySearchUrl(String cityName);

    /**
     * Get wally url
     * @param pContext
     * @param pStreamPath
     * @param pStreamId
     * @param pStreamType
     * @param pStreamPage
     * @return
     */
    public String getWallyTagsUrl(Context pContext, String pStreamPath, String pStreamId, String pStreamType, String pStreamPage) throws UnsupportedEncodingException;

    /**
     * Get feed last updated for a location
     * @param pLocation
     * @return
     */
    public String composeFeedForLocation(String pLocation);

    /**
     * Get gallery url
     * @return
     */
    public String getGalleryUrl();

    /**
     * Get url for registration form
     * @return
     */
    public String getRegistrationUrl();

    /**
     * Get url for login form
     * @return
     */
    public String getLoginUrl();
    
    /**
     * Get url for login id form
     * @return
     */
    public String getLoginIdUrl();
    
    /**
     * Get server time identifier form
     * @return
     */
    public String getLoginServerTimeUrl();
    
    /**
     * Get url for Logout
     * @return
     */
    public String getLogoutUrl();
    
    /**
     * Get url for Profile
     * @return
     */
    public String getProfileUrl();
    
   

    /**
     * Get url for lost password form
     * @return
     */
    public String getLostPasswordUrl();

    /**
     * Get url related to Youtube videos
     * @param pVideoId
     * @return
     */
    public String getYoutubeUrl(String pVideoId);


    /**
     * Get url related to Daily Motion videos
     * @param pVideoId
     * @return
     */
    public String getDailymotionUrl(String pVideoId);

    /**
     * Get url related to MyVideoPlace videos
     * @param pVideoId
     * @return
     */
    public String getMyVideoPlaceUrl(String pVideoId);

    /**
     * get services url
     * @return
     */
    public String getServicesUrl();

    /**
     * Get idAlgo ranking url
     * @param pNid
     * @return
     */
    public String getIdalgoRankingUrl(String pNid);

    /**
     * Get idAlgo results url
     * @param pNid
     * @return
     */
    public String getIdalgoResultsUrl(String pNid);

    /**
     * get url to see RSS Credits
     * @return
     */
    public String getCreditsUrl();

    /**
     * get article url
     * @param pNid
     * @return
     */
    public String getArticleUrlFromNid(String pNid);

    /**
     * get url for facebook comments
     * @param pDPIArticle
     * @param pNbItems
     * @return
     */
    public String getFacebookCommentsUrl(DPIArticle pDPIArticle, int pNbItems);

    /**
     * get url for thematic pushs
     * @return
     */
    public String getThematicsPushsUrl();

    /**
     * get url for inserting a purchase
     * @return
     */
    public String getInsertPurchaseUrl();
    
    /**
     * get url for updating a purchase
     * @return
     */
    public String getUpdatePurchaseUrl();

}
