package com.telritec.mobile.news.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.telritec.mobile.common.exception.HttpRequestException;
import com.telritec.mobile.common.exception.WebserviceException;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.LogsManager;
import com.telritec.mobile.common.util.CryptographyUtils;
import com.telritec.mobile.common.util.DataProviderUtils;
import com.telritec.mobile.common.util.FileUtils;
import com.telritec.mobile.common.util.HttpUtils;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.IdalgoGroup;
import com.telritec.mobile.news.entity.IdalgoMatch;
import com.telritec.mobile.news.entity.ThematicPushList;
import com.telritec.mobile.news.entity.WallyTagsInfo;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPIComment;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.DataProviderHelper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.parser.IdalgoRankingParser;
import com.telritec.mobile.news.parser.IdalgoResultsParser;
import com.telritec.mobile.news.parser.ThematicPushParser;
import com.telritec.mobile.news.parser.VDNCityParser;
import com.telritec.mobile.news.parser.VDNCommentsParser;
import com.telritec.mobile.news.parser.WallyTagsParser;
import com.telritec.mobile.news.parser.replica.REPArticleParser;
import com.telritec.mobile.news.parser.replica.REPEditionsAllParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DataProvider is used to encapsulate the Http request, and the parsing files. Indeed, the downloads are directly
 * save into a file with the context, and after, the class loads and parses the file.
 */
public class DataProvider {
    /** TAG */
    private static final String TAG = DataProvider.class.getSimpleName();

    /** EDITIONS_FILE_NAME define the name for the editions list file */
    private static final String EDITIONS_FILE_NAME = "editions";

    /**
     * Returns an empty list when offline or on WebserviceException.
     */
    public static List<ThematicPushList> getThematicsPushs(Context context) {
        List<ThematicPushList> list = new ArrayList<ThematicPushList>();
        try {
            if (AppHelper.isNetworkConnection(context)) {
                final String url = UrlBuilderFactory.getInstance().getThematicsPushsUrl();
                list = DataProviderUtils.downloadAndParse(context, url, new ThematicPushParser());
            }
        } catch (WebserviceException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
        return list;
    }

    /**
     * Download the json containing the edition list to a temporary file, then copy it to the editions file in the
     * files directory.
     * 
     * @param context
     * @param editionsListUrl
     * @return true if the list was downloaded and copied, false otherwise
     */
    public static boolean downloadNewspapers(Context context, String editionsListUrl) {
        // Download to a tmp file first
    	boolean downloaded = false;
        try {
	    	if (AppHelper.isNetworkConnection(context)) {
	            // The edition list is downloaded to "ed_tmp" first. A failed download therefore
	            // leaves the last editions file in place, and it is replaced only after a
	            // successful download.
	            final File tmpFile = new File(context.getFilesDir(), "ed_tmp");
	            downloaded = HttpUtils.download(context, editionsListUrl, DataProviderHelper.getDownloadHttpRequestHeaders(context), tmpFile);
	            if (downloaded) {
	            	final File file = new File(context.getFilesDir(), EDITIONS_FILE_NAME);
	            	try {
	                  FileUtils.copy(tmpFile, file);
	            	} catch (IOException e) {
	            		ExceptionHelper.handleException(TAG, e, false);
	            		downloaded = false;
	            	}
	            }
	        }
		} catch (IOException | HttpRequestException e) {
			ExceptionHelper.handleException(TAG, e, true);
		}
        return downloaded;
    }
    
    /**
     * Loads and parses the editions file into the newspapers list.
     * 
     * @param context
     *            the context
     * @return the parsed newspapers, an empty map if the file doesn't exist or on error
     */
    public static Map<String, List<REPNewspaper>> getNewspapers(Context context) {
        Map<String, List<REPNewspaper>> editionsAll = null;
        try {
        	final File file = new File(context.getFilesDir(), EDITIONS_FILE_NAME);
        	// When nothing has been downloaded yet, an empty map is returned instead of an error.
        	if (!file.exists()) {
        		editionsAll = new HashMap<String, List<REPNewspaper>>();
        	} else {
                editionsAll = DataProviderHelper.loadFileAndParse(file.getAbsolutePath(), new REPEditionsAllParser(context));
        	}
        } catch (IOException | WebserviceException e) {
            ExceptionHelper.handleException(TAG, e, true);
            editionsAll = new HashMap<String, List<REPNewspaper>>();
        }
        return editionsAll;
    }
    
    /**
     * Loads and parses an article xml file from an unzipped newspaper directory.
     * 
     * @param zipTmpDir
     *            the unzipped newspaper directory
     * @param xmlFileName
     *            the article xml file name
     * @return the article, null on error
     */
    public static DPIArticle getREPArticle(File zipTmpDir, String xmlFileName) {
        DPIArticle article = null;
        try {
            // The directory and file name are joined with "/". For example, "/d/x" and "a.xml"
            // give "/d/x/a.xml".
            final String xmlFullPath = String.format(AppManager.getLocale(), "%s/%s", zipTmpDir, xmlFileName);
            article = DataProviderHelper.loadFileAndParse(xmlFullPath, new REPArticleParser(zipTmpDir));
        } catch (final IOException | WebserviceException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
        return article;
    }
    
    // **************** VDN **************** //
    /**
     * Get cities for search term List.
     * 
     * @param context
     *            the context
     * @param searchTerm
     *            the search term
     * @return the cities for search term
     */
    public static List<DPISection> getCitiesForSearchTerm(Context context, String searchTerm) {
        List<DPISection> citiesFound = null;
        // The network is needed to get cities information
        try {
            // A null or empty search term returns null without any network call. Null is also
            // returned when offline or on error.
            if (AppHelper.isNetworkConnection(context) && null != searchTerm && searchTerm.length() > 0) {
                String realSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");
                final String url = UrlBuilderFactory.getInstance().getCitySearchUrl(realSearchTerm);
                citiesFound = DataProviderUtils.downloadAndParse(context, url, new VDNCityParser(context));
            }
        } catch (UnsupportedEncodingException | WebserviceException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }

        return citiesFound;
    }
    
    /**
     * Get cities for location List.
     * 
     * @param context
     *            the context
     * @param latitude
     *            the latitude
     * @param longitude
     *            the longitude
     * @return the cities for location
     */
    public static List<DPISection> getCitiesForLocation(Context context, double latitude, double longitude) {
        // Returns null when offline or on WebserviceException.
        List<DPISection> citiesFound = null;
        // The network is needed to get cities information
        try {
            if (AppHelper.isNetworkConnection(context)) {
                final String url = UrlBuilderFactory.getInstance().getLocateCityUrl(latitude, longitude);
                citiesFound = DataProviderUtils.downloadAndParse(context, url, new VDNCityParser(context));
            }
        } catch (WebserviceException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }

        return citiesFound;
    }
    
    // **************** COMMENTS **************** //

    /**
     * Get comments for nid
     * 
     * @param context
     *            the context
     * @param nid
     *            the nid
     * @return the comments for nid
     */
    public static List<DPIComment> getCommentsForNid(Context context, String nid) {
        List<DPIComment> comments = null;
        // The network is needed
        try {
            // A null nid returns null without any request.
            if (AppHelper.isNetworkConnection(context) && null != nid) {
                String url = UrlBuilderFactory.getInstance().getCommentsUrl(nid);
                comments = DataProviderUtils.downloadAndParse(context, url, new VDNCommentsParser());
            }
        } catch (WebserviceException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }

        return comments;
    }

    /**
     * Add comment to article.
     * 
     * @param context
     *            the context
     * @param nid
     *            the nid
     * @param comment
     *            the comment
     * @param userToken
     *            the user token
     */
    public static void addCommentToArticle(Context context, String nid, String comment, String userToken) throws IOException {
        try {
            // URLEncoder.encode throws UnsupportedEncodingException, which is an IOException, so
            // it reaches the caller. This is also why the method declares IOException.
            String commentEncoded = URLEncoder.encode(comment, "UTF-8");
            String userTokenEncoded = URLEncoder.encode(userToken, "UTF-8");
            StringBuilder data = new StringBuilder();
            // The signed string is "comment=<encoded>nid=<nid>token=<encoded><key>", with no
            // separators between the pairs. For example, a comment of "a b" is encoded as "a+b".
            // The nid goes in unencoded. The order and encoding have to stay as they are for the h
            // value to match.
            data.append("comment=");
            data.append(commentEncoded);
            data.append("nid=");
            data.append(nid);
            data.append("token=");
            data.append(userTokenEncoded);
            data.append(AppManager.getWebserviceVdnSecretKey(context));

            String h = CryptographyUtils.sha1ToString(data.toString());

            StringBuilder url = new StringBuilder();
            url.append(UrlBuilderFactory.getInstance().getAddCommentUrl(nid));
            url.append("&h=");
            url.append(h);
            
            // The posted parameters are the raw values, while the hash above uses the encoded
            // ones.
            HashMap<String, String> params = new HashMap<String,String>();
            params.put("comment", comment);
            params.put("nid", nid);
            params.put("token", userToken);

            HttpUtils.post(context, url.toString(), params);
        } catch (NoSuchAlgorithmException | HttpRequestException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }
    }
    
    // **************** WallyTagsInfo **************** //
    /**
     * Gets the wally tags info.
     * 
     * @param context
     *            the context
     * @param scriptType
     *            the script type
     * @param wtPageType
     *            the wt page type
     * @param wtContext
     *            the wt context
     * @param wtPosition
     *            the wt position
     * @return WallyTagsInfo
     */
    public static WallyTagsInfo getWallyTagsInfo(Context context, String scriptType, String wtPageType, String wtContext, String wtPosition) {
        // When offline or on error, this returns whatever the parser holds without having parsed
        // any input.
        WallyTagsParser wallyTagsParser = new WallyTagsParser();
        try {
            if (AppHelper.isNetworkConnection(context)) {
                String realWtPageType = URLEncoder.encode(wtPageType, "UTF-8");
                String realWtContext = URLEncoder.encode(wtContext, "UTF-8");
                String realWtPosition = URLEncoder.encode(wtPosition, "UTF-8");
                final String url = UrlBuilderFactory.getInstance().getWallyTagsUrl(context, scriptType, realWtPageType, realWtContext, realWtPosition);
                LogsManager.log(LogsManager.LogType.WALLY_TAGS, String.format(AppManager.getLocale(), "url wally tag: %s", url));
                return DataProviderUtils.downloadAndParse(context, url, wallyTagsParser);
            }
        } catch (IOException | WebserviceException e) {
            ExceptionHelper.handleException(TAG, e, false);
        }
        return wallyTagsParser.getResult();
    }

	/**
	 * Gets the idalgo results.
	 *
	 * @param context the context
	 * @param competitionName the competition name
	 * @return the idalgo results
	 */
	public static ArrayList<IdalgoMatch> getIdalgoResults(Context context, String competitionName) {
		// Returns null when offline, when the competition name is null or empty, or on error.
		ArrayList<IdalgoMatch> matchArrayList = null;
		try {
			if (AppHelper.isNetworkConnection(context)) {
				if (!TextUtils.isEmpty(competitionName)) {
					final String url = UrlBuilderFactory.getInstance().getIdalgoResultsUrl(URLEncoder.encode(competitionName, "UTF-8"));
					matchArrayList = DataProviderUtils.downloadAndParse(context, url, new IdalgoResultsParser()); 
				}
			}
		} catch (IOException | WebserviceException e) {
			ExceptionHelper.handleException(TAG, e, true);
		}
		return matchArrayList;
	}

	/**
	 * Gets the idalgo ranking.
	 *
	 * @param context the context
	 * @param competitionName the competition name
	 * @return the idalgo ranking
	 */
	public static ArrayList<IdalgoGroup> getIdalgoRanking(Context context, String competitionName) {
		ArrayList<IdalgoGroup> groupArrayList = null;
		try {
			if (AppHelper.isNetworkConnection(context)) {
				if(!TextUtils.isEmpty(competitionName)) {
					final String url = UrlBuilderFactory.getInstance().getIdalgoRankingUrl(URLEncoder.encode(competitionName, "UTF-8"));
					groupArrayList = DataProviderUtils.downloadAndParse(context, url, new IdalgoRankingParser()); 
				}
			}
		} catch (IOException | WebserviceException e) {
			ExceptionHelper.handleException(TAG, e, true);
		}
		return groupArrayList;
	}
	
}
