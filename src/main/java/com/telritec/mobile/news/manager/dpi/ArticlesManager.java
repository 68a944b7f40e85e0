package com.telritec.mobile.news.manager.dpi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.telritec.mobile.common.exception.WebserviceException;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.interfaces.IParser;
import com.telritec.mobile.common.manager.LogsManager;
import com.telritec.mobile.common.util.CryptographyUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.factory.builder.DataProviderFactory;
import com.telritec.mobile.news.helper.DataProviderHelper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.interfaces.manager.IArticlesManager;
import com.telritec.mobile.news.parser.RSSArticlesParser;
import com.telritec.mobile.news.parser.dpi.DPIArticlesParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Articles feed storage are:
 * <ul>
 *     <li>Local storage (downloaded feed): {@link Context#getFilesDir() }.</li>
 *     <li>UI Cache L1 (pure raw uncompressed parsed object): sCacheL1.</li>
 *     <li>UI Cache L2 (JSON stored in shared prefs): mCacheL2.</li>
 * </ul>
 * This class is responsible of synchronizing these levels of cache with the downloaded feeds.
 */
public class ArticlesManager {
    private static final String TAG = ArticlesManager.class.getSimpleName();

    /**
     * 30 * 1000 ms means a section's first page is considered fresh for 30 seconds after a
     * refresh.
     */
    private static final long CACHE__NEXT_UPDATE = 30 * 1000;
    /**
     * At most 50 sections are tracked. An evicted section comes back with next update 0 and status
     * IDLE.
     */
    private static final int CACHE__NBR_ELEMENTS = 50;

    public static final int ARTICLE_VERSION = 2;

    /**
     * Maps section id to page number to articles. TreeMap keeps pages in ascending order, so
     * getAll returns articles in page order.
     */
    private static HashMap<String, TreeMap<Integer, ArrayList<DPIArticle>>> sCacheL1;
    private static SharedPreferences mCacheL2;
    private static LruCache<String, SectionCacheEntry> sNextUpdate;

    private static IArticlesManager mIArticlesManager;

    /**
     * Must run before any other method, since every static field is null until then.
     */
    public static void init(final Context context) {
        sCacheL1 = new HashMap<>();
        mCacheL2 = context.getSharedPreferences(context.getString(R.string.prefs_article), Context.MODE_PRIVATE);
        sNextUpdate = new LruCache<>(CACHE__NBR_ELEMENTS);
    }

    public static void registerIArticlesManager(IArticlesManager iArticlesManager) {
        mIArticlesManager = iArticlesManager;
    }

    /**
     *
     * @param context Used to get access to any file.
     * @param isForceUsingCache true to only read the articles from the cache.
     */
    public static ArrayList<DPIArticle> getArticles(final Activity context, final DPISection section,
                                                    final int page, boolean isForceUsingCache) {

        // Force Cache
        if (!isForceUsingCache) {

            // Check network connection
            if (!AppHelper.isNetworkConnection(context)) {
                // When offline and not forced to use the cache, this returns null rather than any
                // cached articles.
                return null;
            }

            // Download
            if (downloadArticles(context, section, page)) {

                // Get articles (parsing)
                ArrayList<DPIArticle> articles = parseArticles(context, section, page);

                // When parsing fails, nothing is saved and the cache is read as it stands.
                if (articles != null) {

                    final String newsID = section.getId();

                    // On refresh
                    if (page == 0) {

                        // Clear cache
                        clearCacheL1(newsID);
                    }

                    // Get Articles diff - To keep only the articles not cached yet
                    ArrayList<DPIArticle> articlesDiff = new ArrayList<>(articles.size());
                    // On a refresh, L1 was just cleared, so every parsed article counts as new. On
                    // later pages, articles already on earlier pages are dropped by equals().
                    ArrayList<DPIArticle> articlesAll = getAll(section);
                    for (DPIArticle article : articles) {
                        if (!articlesAll.contains(article)) {
                            articlesDiff.add(article);
                        }
                    }

                    // Save articles to cache
                    saveToCacheL2(context, newsID, page, articlesDiff);
                    // L2 skips an empty diff, but L1 still stores the empty list for this page.
                    saveToCacheL1(newsID, page, articlesDiff);

                    // Save next update
                    putNextUpdate(newsID, page, articlesDiff);
                }
            }
        }

        // Get articles from cache
        ArrayList<DPIArticle> articles = getArticlesFromCache(section.getId(), page);

        return articles;
    }

    /**
     * Returns an {@link ArrayList} of articles from the section downloaded so far.
     * Is empty if no articles has been downloaded or cached prior to that call.
     * You need to call {@link #getArticles(Activity, DPISection, int, boolean)} to get the articles.
     *
     * @return an empty list if no articles can be found.
     */
    public static ArrayList<DPIArticle> getAll(final DPISection section) {

        ArrayList<DPIArticle> articles = new ArrayList<>();

        // Returns an empty list for a null section or a section with no L1 pages.
        if (section != null && sCacheL1.containsKey(section.getId())
                && sCacheL1.get(section.getId()) != null) {

            Set<Integer> keys = sCacheL1.get(section.getId()).keySet();

            // Pages held only in L2 are not visited, because keys come from L1 alone.
            for (Integer pageNumber : keys) {

                ArrayList<DPIArticle> articlesAtPage = getArticlesFromCache(section.getId(), pageNumber);

                if (articlesAtPage != null) {
                    articles.addAll(articlesAtPage);
                }
            }
        }

        return articles;
    }

    /**
     * @see #getAll(DPISection)
     * @return The latest downloaded page, not the latest loaded page or 0 if there are no downloaded article.
     */
    public static int getLatestDownloadedPage(final DPISection section) {
        int latestPage = 0;

        // Only L1 pages count. Pages persisted in L2 but not yet reloaded are ignored.
        if (sCacheL1.containsKey(section.getId()) && sCacheL1.get(section.getId()) != null) {
            for (Map.Entry<Integer, ArrayList<DPIArticle>> entry : sCacheL1.get(section.getId()).entrySet()) {
                int currentPageNumber = entry.getKey();
                if (latestPage < currentPageNumber) {
                    latestPage = currentPageNumber;
                }
            }
        }

        return latestPage;
    }

    public static boolean needToUpdate(final DPISection section) {
        final SectionCacheEntry cache = ArticlesManager.getCacheEntry(section.getId());
        // An entry created on demand has next update 0, so an unknown or evicted section always
        // needs an update.
        return new Date().getTime() >= cache.getNextUpdate();
    }

    public static SectionStatus getStatus(final DPISection section) {
        final SectionCacheEntry cache = ArticlesManager.getCacheEntry(section.getId());
        return cache.getStatus();
    }

    /**
     * @param feedUrl Can be anything has long as its different from other feeds. Don't need to be a URL.
     * @return Filename safe to use on {@link Context#getFilesDir()}, or null if the feed is empty.
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public static String getArticlesFeedFilename(String feedUrl, int page) throws IOException, NoSuchAlgorithmException {
        String filename = null;

        if(!TextUtils.isEmpty(feedUrl)) {
            // The page number is appended with no separator. For example, "feed" with page 3
            // hashes "feed3".
            feedUrl = String.format(AppManager.getLocale(), "%s%d", feedUrl, page);
            filename = CryptographyUtils.sha1ToString(feedUrl);
        }

        return filename;
    }

    /**
     * Will try to retrieve articles in cache L1, and if failing in cache L2.
     *
     * @return null if the articles are in neither cache.
     */
    private static ArrayList<DPIArticle> getArticlesFromCache(String newsID, int page) {
        ArrayList<DPIArticle> result = null;

        // Returns a copy so callers cannot alter the cached list.
        if (sCacheL1.containsKey(newsID) && sCacheL1.get(newsID).containsKey(page)) {
            result = sCacheL1.get(newsID).get(page);
            result = new ArrayList<>(result); // return a copy of the cached list
        } else {
            // An L2 hit also fills L1. Loading page 0 this way resets the section's other L1
            // pages.
            ArrayList<DPIArticle> articlesFromGson = getArticlesFromGson(newsID, page);
            if (articlesFromGson != null) {
                saveToCacheL1(newsID, page, articlesFromGson);
                result = new ArrayList<>(articlesFromGson);
            }
        }

        return result;
    }

    private static boolean downloadArticles(Context context, DPISection title, int page) {
        return DataProviderFactory.getInstance().downloadArticles(context, title, page);
    }

    private static ArrayList<DPIArticle> parseArticles(Context context, DPISection section, int page) {
        ArrayList<DPIArticle> result = null;

        try {
            String filename = getArticlesFeedFilename(section.getFeed(), page);

            if (filename != null) {
                File file = new File(context.getFilesDir(), filename);

                if(file.exists()) {

                    IParser<ArrayList<DPIArticle>> articleParser = null;

                    if (DPISection.DPISectionContentType.DPI == section.getContentType()) {
                        articleParser = new DPIArticlesParser(context, section, page);
                    } else if (DPISection.DPISectionContentType.RSS.equals(section.getContentType())) {
                        articleParser = new RSSArticlesParser(section);
                    }

                    result = DataProviderHelper.loadFileAndParse(new File(context.getFilesDir(), filename).getAbsolutePath(), articleParser);
                }
            }
        } catch (IOException | NoSuchAlgorithmException | WebserviceException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }

        return result;
    }

    /**
     * Save articles to cache.
     */
    private static void saveToCacheL2(final Context context, final String newsID, final int page,
                                      final ArrayList<DPIArticle> diff) {
        try {
            // Save articles only if they exist.
            if (diff != null && diff.size() > 0) {
                // The L2 key hashes the section id and page, not the feed URL used for the
                // downloaded file name.
                String key = getArticlesFeedFilename(newsID, page);
                SharedPreferences prefs =
                        context.getSharedPreferences(
                                context.getString(R.string.prefs_article),
                                Context.MODE_PRIVATE);
                // commit() writes synchronously before returning.
                prefs.edit().putString(key, new Gson().toJson(diff)).commit();
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
    }

    private static ArrayList<DPIArticle> getArticlesFromGson(final String newsID, final int page) {
        ArrayList<DPIArticle> articles = null;

        try {
            String key = getArticlesFeedFilename(newsID, page);

            // This reads the same prefs file that saveToCacheL2 writes, opened once in init.
            String json = mCacheL2.getString(key, null);

            if (json != null) {
                articles = new Gson().fromJson(json, new TypeToken<List<DPIArticle>>() {
                }.getType());
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, is treated as a cache miss.
            ExceptionHelper.handleException(TAG, e, true, "Could not retrieve articles from Gson.");
        }

        return articles;
    }

    private static void saveToCacheL1(final String newsID, final int page,
                                      final ArrayList<DPIArticle> articles) {
        if (newsID != null) {
            // Create tree map cache for this newsItem if not exist
            if (!sCacheL1.containsKey(newsID) || sCacheL1.get(newsID) == null || page == 0) {
                clearCacheL1(newsID);
            }

            sCacheL1.get(newsID).put(page, articles);

            // articles must be non-null here, because its size is logged.
            LogsManager.log(LogsManager.LogType.ARTICLES_MANAGER, String.format(AppManager.getLocale(),
                    "==> saveToCacheL1() [section: %s] [page: %d] [articles size: %d]",
                    newsID, page, articles.size()));
        }
    }

    private static void clearCacheL1(final String newsID) {
        sCacheL1.put(newsID, new TreeMap<Integer, ArrayList<DPIArticle>>());
    }

    private static void putNextUpdate(final String newsID, final int page,
                                      final ArrayList<DPIArticle> articles) {
        // Only a page-0 refresh that parsed successfully schedules the next update, even when its
        // diff is empty.
        if (page == 0
                && articles != null) {

            // Compute next update
            Date nextUpdate = new Date();
            nextUpdate.setTime(nextUpdate.getTime() + CACHE__NEXT_UPDATE);
            getCacheEntry(newsID).setNextUpdate(nextUpdate.getTime());

        }
    }

    private static SectionCacheEntry getCacheEntry(final String newsID) {
        // Creates the entry on first use, so callers never receive null.
        if (sNextUpdate.get(newsID) == null) {
            sNextUpdate.put(newsID, new SectionCacheEntry());
        }

        return sNextUpdate.get(newsID);
    }

    public enum SectionStatus {
        IDLE,
        DOWNLOADING
    }
    public static void updateStatus(Activity activity, final DPISection section, final SectionStatus status) {
        // The status is set on the calling thread. The listener is notified later on the UI
        // thread.
        getCacheEntry(section.getId()).setStatus(status);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIArticlesManager != null) {
                    mIArticlesManager.statusUpdated(section, status);
                }
            }
        });
    }

    /**
     * Per-section refresh time (ms since epoch) and download status. It starts at 0 and IDLE.
     */
    private static class SectionCacheEntry {

        // Members
        private long mNextUpdate = 0;
        private SectionStatus mSectionStatus = SectionStatus.IDLE;

        // ---------------------------------------------------------------------------------------------
        // G E T T E R S   /  S E T T E R S
        // ---------------------------------------------------------------------------------------------

        long getNextUpdate() {
            return mNextUpdate;
        }

        void setNextUpdate(long nextUpdate) {
            mNextUpdate = nextUpdate;
        }

        public SectionStatus getStatus() {
            return mSectionStatus;
        }

        public void setStatus(SectionStatus sectionStatus) {
            mSectionStatus = sectionStatus;
        }
    }
}
