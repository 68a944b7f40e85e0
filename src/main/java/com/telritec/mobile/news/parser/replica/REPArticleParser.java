/*
 * Converts one article's JSON from an unpacked replica archive into a DPIArticle. parseJson reads
 * only the first entry of "packages", copies its text fields and dates, and derives a navigation
 * summary from the chapo or the body. It then walks "object_relations" in order, looks up each
 * relation's "uri" in "object_definitions", and attaches photo, video and links-list objects to
 * the article. Photo URLs are rebuilt to point into mZipDirectory. Any exception stops parsing at
 * that point and is reported through ExceptionHelper, so getResult can return a partly filled
 * article.
 */
package com.telritec.mobile.news.parser.replica;

import android.text.TextUtils;

import com.telritec.mobile.common.parser.handler.AbstractJsonParserHandler;
import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPILink;
import com.telritec.mobile.news.entity.dpi.DPILinksList;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.entity.dpi.DPIVideo;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class REPArticleParser extends AbstractJsonParserHandler<DPIArticle, JSONObject> {
    
    private static final String TAG               = REPArticleParser.class.getSimpleName();
    /**
     * The three provider names are matched exactly, case included, by the switch on the "provider"
     * value; any other value leaves the video's provider unset.
     */
    private static final String YOUTUBE           = "youtube";
    private static final String DAILYMOTION       = "dailymotion";
    private static final String RTL               = "videortl";
    /**
     * A single static format is shared by every instance. The pattern has no time zone, so
     * timestamps are read in the format's default zone, and parse ignores any text after the
     * seconds.
     */
    private static final DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", AppManager.getLocale());
    private static final String OBJECT_TYPE       = "object_type";
    private static final String TITLE             = "title";
    private static final String EXTERNAL_REFERENCE = "externalReference";
    
    /**
     * Stays null until parseJson receives a non-null object, and each such call replaces it with a
     * new article.
     */
    private DPIArticle          mArticle;
    /**
     * Directory of the unpacked archive; local photo paths are built from its absolute path.
     */
    private File                mZipDirectory;
    
    public REPArticleParser(final File zipDirectory) {
        mZipDirectory = zipDirectory;
    }
    
    @Override
    public void parseJson(final JSONObject json) {
        if(json != null) {
            // The article is created before the try block, so a parse failure still leaves a
            // non-null, partly filled article.
            mArticle = new DPIArticle();
            try {
                if (json.has("packages") && !json.isNull("packages")) {
                    JSONArray packagesJsonArray = json.getJSONArray("packages");
                    // JSONArray.isNull also returns true for an index that does not exist, so an
                    // empty "packages" array leaves the article empty. Entries after index 0 are
                    // never read.
                    if (!packagesJsonArray.isNull(0)) {
                        JSONObject articleJsonObject = packagesJsonArray.getJSONObject(0);
                        
                        if (articleJsonObject.has("nid") && !articleJsonObject.isNull("nid")) {
                            mArticle.setId(articleJsonObject.getString("nid"));
                        }
                        if (articleJsonObject.has(TITLE) && !articleJsonObject.isNull(TITLE)) {
                            mArticle.setTitle(articleJsonObject.getString(TITLE));
                        }
                        
                        // An empty body string is skipped, so getBody keeps its default, and the
                        // summary below cannot be built from it.
                        if (articleJsonObject.has("body") && !articleJsonObject.isNull("body")
                                && !TextUtils.isEmpty(articleJsonObject.getString("body"))) {
                            mArticle.setBody(articleJsonObject.getString("body"));
                        }
                        
                        // The navigation content is only derived when the "chapo" key exists;
                        // without the key, no summary is set even if there is a body.
                        if (articleJsonObject.has("chapo")) {
                            if (articleJsonObject.isNull("chapo") || TextUtils.isEmpty(articleJsonObject.getString("chapo"))) {
                                // No chapo: build the navigation content from the start of the body
                                if (!TextUtils.isEmpty(mArticle.getBody())) {
                                    // Worked example: a body of 500 characters is cut to its first
                                    // 200, while a body of 120 characters is used whole. Tags are
                                    // stripped after the cut, so the summary can end up shorter
                                    // than 200 characters.
                                    int maxChar = 200;
                                    int count = mArticle.getBody().length();
                                    if (count < maxChar) {
                                        maxChar = count;
                                    }
                                    String navContent = mArticle.getBody().substring(0, maxChar);
                                    // Removes everything from a '<' to the next '>', so
                                    // "<p>Hello</p>" becomes "Hello".
                                    navContent = navContent.replaceAll("<[^>]+>", ""); // Remove html from string
                                    mArticle.setNavigationContent(navContent);
                                }
                            } else {
                                // The chapo is stored with its markup; only the navigation copy
                                // has its tags removed.
                                mArticle.setChapo(articleJsonObject.getString("chapo"));
                                mArticle.setNavigationContent(mArticle.getChapo().replaceAll(
                                        "<[^>]+>", ""));
                            }
                        }
                        
                        if (articleJsonObject.has("byline")
                                && !articleJsonObject
                                        .isNull("byline")) {
                            mArticle.setAuthors(articleJsonObject.getString("byline"));
                        }

                        if (articleJsonObject.has("pubDate")
                                && !articleJsonObject.isNull("pubDate")) {
                            // A date that SimpleDateFormat cannot parse throws ParseException,
                            // which ends all further parsing, including every media object below.
                            mArticle.setPublicationDate(sDateFormat.parse(articleJsonObject.getString("pubDate")));
                        }
                        if (articleJsonObject.has("updateDate")
                                && !articleJsonObject.isNull("updateDate")) {
                            mArticle.setUpdateDate(sDateFormat.parse(articleJsonObject.getString("updateDate")));
                        }
                        if (articleJsonObject.has("editorialUpdate")
                                && !articleJsonObject.isNull("editorialUpdate")) {
                            mArticle.setEditorialUpdateDate(sDateFormat.parse(articleJsonObject.getString("editorialUpdate")));
                        }
                        if (articleJsonObject.has("freeaccess")
                                && !articleJsonObject.isNull("freeaccess")) {
                            // Only the exact text "true" counts as free access. A JSON boolean
                            // true also passes, because getString returns it as "true", but "TRUE"
                            // does not.
                            mArticle.setIsFreeAccess(articleJsonObject.getString("freeaccess").equals("true"));
                        }

                        // Media are read only when both "object_definitions" and
                        // "object_relations" are present; the relations give the order and the
                        // definitions give the content.
                        if (articleJsonObject.has("object_definitions")
                                && !articleJsonObject.isNull("object_definitions")) {
                            JSONObject objectDefinitionsJsonObject = articleJsonObject.getJSONObject("object_definitions");
                            if (articleJsonObject.has("object_relations")
                                    && !articleJsonObject.isNull("object_relations")) {
                                JSONArray objectRelationsJsonArray = articleJsonObject.getJSONArray("object_relations");
                                // Relations are handled in array order, so pictures, videos and
                                // links lists are added in the order they appear. Null entries are
                                // skipped.
                                for (int i = 0; i < objectRelationsJsonArray.length(); i++) {
                                    if (!objectRelationsJsonArray.isNull(i)) {
                                        JSONObject relatedObjectJsonObject = objectRelationsJsonArray.getJSONObject(i);
                                        if (relatedObjectJsonObject.has("uri")
                                                && !relatedObjectJsonObject.isNull("uri")) {
                                            String uri = relatedObjectJsonObject.getString("uri");
                                            // A relation whose uri has no matching definition is
                                            // ignored without an error.
                                            if (objectDefinitionsJsonObject.has(uri)) {
                                                JSONObject objectJson = objectDefinitionsJsonObject.getJSONObject(uri);
                                                
                                                // The external reference becomes the id of whichever
                                                // media object is built, and is null when it is
                                                // absent.
                                                String externalReference = null;
                                                if (objectJson.has(EXTERNAL_REFERENCE) && !objectJson.isNull(EXTERNAL_REFERENCE)) {
                                                    externalReference = objectJson.getString(EXTERNAL_REFERENCE);
                                                }
                                                
                                                // get throws JSONException when "object_type" is
                                                // missing, which aborts every remaining relation. A
                                                // type other than photo, video or linkslist is
                                                // silently ignored.
                                                if (objectJson.get(OBJECT_TYPE).equals("photo")) {
                                                    DPIPicture picture = new DPIPicture();
                                                    picture.setId(externalReference);
                                                    if (objectJson.has(TITLE)
                                                            && !objectJson.isNull(TITLE)) {
                                                        picture.setCaption(objectJson.getString(TITLE));
                                                    }
                                                    if (objectJson.has("credit")
                                                            && !objectJson.isNull("credit")) {
                                                        picture.setCredit(objectJson.getString("credit"));
                                                    }
                                                    if (objectJson.has("url")
                                                            && !objectJson.isNull("url")) {
                                                        // The segment returned by
                                                        // StringUtils.getLastBitFromUrl is appended to the
                                                        // archive directory, and the resulting local path is
                                                        // used for all four picture sizes.
                                                        String url = String.format(AppManager.getLocale(), "%s/%s", mZipDirectory.getAbsolutePath(), StringUtils.getLastBitFromUrl(objectJson.getString("url")));
                                                        picture.setUrlThumbnail(url);
                                                        picture.setUrlMedium(url);
                                                        picture.setUrlArticle(url);
                                                        picture.setUrlLarge(url);
                                                    }
                                                    // The picture is added even without a "url", in
                                                    // which case its URLs stay unset.
                                                    mArticle.addPicture(picture);
                                                } else if (objectJson.get(OBJECT_TYPE).equals("video")) {
                                                    DPIVideo video = new DPIVideo();
                                                    video.setId(externalReference);
                                                    if (objectJson.has("provider")
                                                            && !objectJson.isNull("provider")) {
                                                        String providerName = objectJson.getString("provider");
                                                        switch (providerName) {
                                                        case YOUTUBE:
                                                            video.setProvider(DPIVideo.DPIVideoProvider.YOUTUBE);
                                                            break;
                                                        case DAILYMOTION:
                                                            video.setProvider(DPIVideo.DPIVideoProvider.DAILYMOTION);
                                                            break;
                                                        case RTL:
                                                            video.setProvider(DPIVideo.DPIVideoProvider.RTL);
                                                            break;
                                                        }
                                                    }
                                                    if (objectJson.has("vid")
                                                            && !objectJson.isNull("vid")) {
                                                        video.setVid(objectJson.getString("vid"));
                                                    }
                                                    // A playback URL is built only for RTL and YouTube
                                                    // videos. DailyMotion videos, unknown providers and
                                                    // videos without a vid keep no URL but are still
                                                    // added.
                                                    if (video.getVid() != null) {
                                                        if (DPIVideo.DPIVideoProvider.RTL == video.getProvider()) {
                                                            video.setUrl(UrlBuilderFactory.getInstance().getRtlUrl(video.getVid()));
                                                        } else if (DPIVideo.DPIVideoProvider.YOUTUBE == video.getProvider()) {
                                                            video.setUrl(UrlBuilderFactory.getInstance().getYoutubeUrl(video.getVid()));
                                                        }
                                                    }
                                                    mArticle.addVideo(video);
                                                } else if (objectJson.get(OBJECT_TYPE).equals("linkslist")) {
                                                    // A links list is built item by item and attached
                                                    // only if at least one link survives the checks
                                                    // below.
                                                    DPILinksList linksList = new DPILinksList();
                                                    linksList.setId(externalReference);
                                                    
                                                    if (objectJson.has(TITLE) && !objectJson.isNull(TITLE)) {
                                                        linksList.setLabel(objectJson.getString(TITLE));
                                                    }
                                                    
                                                    if (objectJson.has("linkitems")
                                                            && !objectJson.isNull("linkitems")) {
                                                        JSONArray linkitemsJsonArray = objectJson.getJSONArray("linkitems");
                                                        
                                                        for (int j = 0; j < linkitemsJsonArray.length(); j++) {
                                                            if (!linkitemsJsonArray.isNull(j)) {
                                                                JSONObject linkJsonObject = linkitemsJsonArray.getJSONObject(j);
                                                                
                                                                DPILink link = new DPILink();
                                                                
                                                                if (linkJsonObject.has(EXTERNAL_REFERENCE) && !linkJsonObject.isNull(EXTERNAL_REFERENCE)) {
                                                                    link.setId(linkJsonObject.getString(EXTERNAL_REFERENCE));
                                                                }
                                                                // Label and URL both come from the nested "curl"
                                                                // object, and a link without it ends up with
                                                                // neither.
                                                                if (linkJsonObject.has("curl") && !linkJsonObject.isNull("curl")) {
                                                                    JSONObject curlJsonObject = linkJsonObject.getJSONObject("curl");
                                                                    
                                                                    if (curlJsonObject.has(TITLE) && !curlJsonObject.isNull(TITLE)) {
                                                                        link.setLabel(curlJsonObject.getString(TITLE));
                                                                    }
                                                                    if (curlJsonObject.has("url") && !curlJsonObject.isNull("url")) {
                                                                        link.setUrl(curlJsonObject.getString("url"));
                                                                    }
                                                                }
                                                                
                                                                // A link is kept only when both its label and its
                                                                // URL are non-empty.
                                                                if(!TextUtils.isEmpty(link.getLabel()) && !TextUtils.isEmpty(link.getUrl())) {
                                                                    linksList.addLink(link);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    
                                                    // A list left with no usable links is dropped rather
                                                    // than added empty.
                                                    if (linksList.getLinks().size() > 0) {
                                                        mArticle.addLinksList(linksList);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including parse, cast and missing-key errors, is reported here,
                // and the article keeps whatever was filled in before the failure.
                ExceptionHelper.handleException(TAG, e, true);
            }  
        }
    }
    
    @Override
    public DPIArticle getResult() {
        // Returns null if parseJson has never been called with a non-null object.
        return mArticle;
    }
}
