/*
 * Builds one DPIArticle from a single article JSON object. It reads the scalar fields, derives the
 * navigation text, authors, dates, layout and free-access flag, and then turns the relatedObjects
 * entries into pictures, links lists and videos on that article. Each parseJson call replaces the
 * article held in mArticle, and getResult returns it. The section and section context given to the
 * constructor are used for the free-access decision and are copied onto the article. Any exception
 * inside parseJson is reported and ends parsing, so the article keeps only the fields set before
 * the failure.
 */
package com.telritec.mobile.news.parser.dpi;

import android.content.Context;
import android.text.TextUtils;

import com.telritec.mobile.common.parser.handler.AbstractJsonParserHandler;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPILink;
import com.telritec.mobile.news.entity.dpi.DPILinksList;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.entity.dpi.DPIVideo;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Parse JSON article.
 */
public class DPIArticleParser extends AbstractJsonParserHandler<DPIArticle, JSONObject> {

    /** Log cat tag. */
    private static final String TAG           = DPIArticleParser.class.getSimpleName();

    /** Content identification. */
    private static final String NID           = "nid";
    /** Content type identification. */
    private static final String TYPE          = "type";
    /** URL key. */
    private static final String URL           = "url";

    /** Video provider : Dailymotion. */
    private static final String DAILYMOTION   = "dailymotion";
    /** Video provider : MyVideoPlace. */
    private static final String MY_VIDEO_PLACE              = "myvideoplace";
    /** Video provider : RTL. */
    private static final String RTL                         = "videortl";
    /** Video provider : Youtube. */
    private static final String YOUTUBE                     = "youtube";
    /** Video provider : WAT.TV. */
    private static final String WAT_TV                      = "wattv";

    /** Application's context. */
    private Context             mContext;

    /** Section for articles. */
    private DPISection          mSection;
    /** Section context for articles. */
    private String              mSectionContext;

    /** Instance of {@link DPIArticle}. */
    private DPIArticle          mArticle;

    /**
     * Constructor.
     *
     * @param context Application's context
     * @param section Section for articles
     * @param sectionContext Context for articles of the section
     */
    DPIArticleParser(final Context context, final DPISection section, final String sectionContext) {
        // The section may be null; the free-access step checks it before use. The section context
        // is stored unchanged on every parsed article.
        this.mContext = context;
        this.mSection = section;
        this.mSectionContext = sectionContext;
    }

    @Override
    public void parseJson(final JSONObject jsonObject) {

        if (jsonObject != null) {

            // A new article is created on each non-null call, so one parser instance can be
            // reused; an exception later in this method leaves this partially filled article as
            // the result.
            this.mArticle = new DPIArticle();

            try {
                // Get type of content
                this.mArticle.setType(DPIArticle.Type.ARTICLE);
                // Type defaults to ARTICLE just above, and only the exact string
                // wally_gallerypackage switches it to GALLERY; get returns an Object, so a
                // non-string type value never matches.
                if (jsonObject.has(TYPE) && !jsonObject.isNull(TYPE) && jsonObject.get(TYPE).equals("wally_gallerypackage")) {
                    this.mArticle.setType(DPIArticle.Type.GALLERY);
                }

                // Get identification
                if (jsonObject.has(NID) && !jsonObject.isNull(NID)) {
                    this.mArticle.setId(jsonObject.getString(NID));
                }

                // Get title
                if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                    // With the feature enabled and a foretitle present, the title becomes the
                    // upper-cased foretitle, a colon and the title, e.g. foretitle "live" and
                    // title "Election" give "LIVE: Election".
                    if (AppManager.isFeatureArticleDetailForeTitleDisplayed(mContext)
                        && jsonObject.has("foretitle")
                        && !jsonObject.isNull("foretitle")) {

                        this.mArticle.setTitle(String.format("%s: %s",
                                                             jsonObject.getString("foretitle").toUpperCase(),
                                                             jsonObject.getString("title")));

                    } else {
                        this.mArticle.setTitle(jsonObject.getString("title"));
                    }
                }

                // Get body
                if (jsonObject.has("body") && !jsonObject.isNull("body") && !TextUtils.isEmpty(jsonObject.getString("body"))) {

                    String body = jsonObject.getString("body");

                     body = body.replace("src=\"//","src=\"http://");

                    this.mArticle.setBody(body);
                }

                // Get navigation content.
                // It's a short text without HTML. We use the "chapo" which is the short summary.
                // If there is no "chapo" we strip HTML from the beginning of the "body".
                if (jsonObject.has("chapo")) {

                    // Navigation content is set only when the chapo key exists; a null or empty
                    // chapo falls back to the body read above, so the body step must run before
                    // this one.
                    if (jsonObject.isNull("chapo") || TextUtils.isEmpty(jsonObject.getString("chapo"))) {

                        // If we have a body
                        String navContent = null;
                        if (!TextUtils.isEmpty(this.mArticle.getBody())) {

                            // At most the first 800 characters of the body are used: a
                            // 500-character body is taken whole, a 2000-character body is cut to
                            // its first 800 before tags are stripped.
                            int maxChar = 800;
                            int count = this.mArticle.getBody().length();

                            if (count < maxChar) {
                                maxChar = count;
                            }

                            navContent = this.mArticle.getBody().substring(0, maxChar);

                            /* Strips HTML code */
                            navContent = navContent.replaceAll("<[^>]+>", "");
                            /* Sanitize to simple text */
                            navContent = Jsoup.clean(navContent, Whitelist.simpleText());

                            this.mArticle.setNavigationContent(navContent);
                        }

                    } else {
                        String navContent = jsonObject.getString("chapo");

                        /* Strips HTML code */
                        navContent = navContent.replaceAll("<[^>]+>", "");

                        // Chapo keeps the tag-stripped text as is, while the navigation content
                        // goes through Jsoup with no tags allowed, whose output escapes characters
                        // such as & as entities, so the two values can differ.
                        this.mArticle.setChapo(navContent);
                        this.mArticle.setNavigationContent(Jsoup.clean(navContent, Whitelist.none()));
                    }
                }

                // Get byline
                if (jsonObject.has("byline") && !jsonObject.isNull("byline")) {
                    // The byline is stored as the authors string first so that the authors array
                    // below is appended after it.
                    this.mArticle.setAuthors(jsonObject.getString("byline"));
                }

                // Get authors
                if (jsonObject.has("authors") && !jsonObject.isNull("authors")) {

                    final JSONArray authorsJsonArray = jsonObject.getJSONArray("authors");

                    // Names are joined with ", " after any byline, one leading space is dropped
                    // from each and null entries are skipped, e.g. byline "By AFP" and [" Ann",
                    // "Bob"] give "By AFP, Ann, Bob".
                    StringBuffer authors = new StringBuffer();
                    if (!TextUtils.isEmpty(this.mArticle.getAuthors())) {
                        authors = new StringBuffer(this.mArticle.getAuthors());
                    }

                    for (int j = 0; j < authorsJsonArray.length(); j++) {
                        if (!authorsJsonArray.isNull(j)) {
                            String author = authorsJsonArray.getString(j);

                            if (author.startsWith(" ")) {
                                author = author.substring(1);
                            }

                            if (authors.length() > 0) {
                                authors.append(", ");
                            }

                            authors.append(author);
                        }
                    }

                    this.mArticle.setAuthors(authors.toString());
                }

                // Get publication date
                if (jsonObject.has("pubDate") && !jsonObject.isNull("pubDate")) {
                    // Dates are seconds since the epoch and are multiplied by 1000 for Date's
                    // milliseconds, e.g. "1500000000" becomes 1500000000000; a non-numeric value
                    // throws and ends parsing in the catch below.
                    this.mArticle.setPublicationDate(new Date(Long.parseLong(jsonObject.getString("pubDate")) * 1000));
                }

                // Get update date
                if (jsonObject.has("updateDate") && !jsonObject.isNull("updateDate")) {
                    this.mArticle.setUpdateDate(new Date(Long.parseLong(jsonObject.getString("updateDate")) * 1000));
                }

                // Get editorial update date
                if (jsonObject.has("editorialUpdate") && !jsonObject.isNull("editorialUpdate")) {
                    this.mArticle.setEditorialUpdateDate(new Date(Long.parseLong(jsonObject.getString("editorialUpdate")) * 1000));
                } else {
                    // Without an editorialUpdate value, the editorial date copies the publication
                    // date, which is null when pubDate was absent.
                    this.mArticle.setEditorialUpdateDate(this.mArticle.getPublicationDate());
                }

                // Get URL
                if (jsonObject.has(URL) && !jsonObject.isNull(URL)) {
                    this.mArticle.setUrl(UrlBuilderFactory.getInstance().formatArticleFullUrl(jsonObject.getString(URL)));
                }

                // Get layout
                if (jsonObject.has("layout") && !jsonObject.isNull("layout")) {
                    // Only largePlus and teaser_manchette give LARGE_PLUS; any other or missing
                    // layout gives LARGE. DPIArticlesParser can still force LARGE_PLUS on the
                    // first article of page 0.
                    if (jsonObject.getString("layout").equals("largePlus")
                        || jsonObject.getString("layout").equals("teaser_manchette")) {
                        this.mArticle.setLayout(DPIArticle.Layout.LARGE_PLUS);
                    } else {
                        this.mArticle.setLayout(DPIArticle.Layout.LARGE);
                    }
                } else {
                    this.mArticle.setLayout(DPIArticle.Layout.LARGE);
                }

                // Get external URL
                if (jsonObject.has("exturl") && !jsonObject.isNull("exturl")) {
                    this.mArticle.setExternalUrl(jsonObject.getString("exturl"));
                }

                // With a pass, the article is free unless per-section checking is on and a section
                // is known, in which case the section's flag decides. Without a pass, the section
                // flag again wins when available; otherwise the freeaccess field gives true only
                // for "Free" in any letter case, and a missing field leaves the article's default
                // in place.
                if (AccessManagerFactory.getInstance().usePass()) {

                    if (AccessManagerFactory.getInstance().checkPaidArticleBySection() && mSection != null) {
                        this.mArticle.setIsFreeAccess(this.mSection.isFree());
                    } else {
                        this.mArticle.setIsFreeAccess(true);
                    }
                } else {

                    if (AccessManagerFactory.getInstance().checkPaidArticleBySection() && mSection != null) {

                        this.mArticle.setIsFreeAccess(this.mSection.isFree());
                    } else {
                        // Get free access indicator
                        if (jsonObject.has("freeaccess") && !jsonObject.isNull("freeaccess")) {
                            this.mArticle.setIsFreeAccess(jsonObject.getString("freeaccess").equalsIgnoreCase("Free"));
                        }
                    }
                }

                // Get social sharing base URL
                if (jsonObject.has("socialSharingBaseUrl") && !jsonObject.isNull("socialSharingBaseUrl")) {
                    this.mArticle.setSocialSharingBaseUrl(jsonObject.getString("socialSharingBaseUrl"));
                }

                // Get number of comments
                if (jsonObject.has("comment_count")) {
                    // comment_count takes precedence over comment; a present but null value counts
                    // as 0, and when neither key exists the count is left unset. A non-integer
                    // value throws and ends parsing.
                    if (!jsonObject.isNull("comment_count")) {
                        this.mArticle.setNumberOfComments(Integer.parseInt(jsonObject.getString("comment_count")));
                    } else {
                        this.mArticle.setNumberOfComments(0);
                    }
                } else if (jsonObject.has("comment")) {
                    if (!jsonObject.isNull("comment")) {
                        this.mArticle.setNumberOfComments(Integer.parseInt(jsonObject.getString("comment")));
                    } else {
                        this.mArticle.setNumberOfComments(0);
                    }
                }

                // Get context
                String articleContext = "/";

                if (jsonObject.has("context") && !jsonObject.isNull("context")) {
                    // Java escape sequences in the context, such as unicode escapes, are decoded;
                    // a missing or null context keeps "/".
                    articleContext = StringEscapeUtils.unescapeJava(jsonObject.getString("context"));
                }

                this.mArticle.setArticleContext(articleContext);
                this.mArticle.setSectionContext(this.mSectionContext);

                // Get objects relative to the article
                if (jsonObject.has("relatedObjects") && !jsonObject.isNull("relatedObjects")) {

                    // These lists are fetched once from the article and added to directly, so
                    // related objects reach the article only through the lists its getters return.
                    final JSONArray relObjectsJsonArray = jsonObject.getJSONArray("relatedObjects");
                    final List<DPIPicture> picturesList = this.mArticle.getPictures();
                    final List<DPILinksList> linkList = this.mArticle.getLinksLists();
                    final List<DPIVideo> videosList = this.mArticle.getVideos();

                    for (int j = 0; j < relObjectsJsonArray.length(); j++) {
                        if (!relObjectsJsonArray.isNull(j)) {

                            final JSONObject relObjectJsonObject = relObjectsJsonArray.getJSONObject(j);

                            // Entries without a type, or with a type other than photo, links list
                            // or video, are skipped.
                            if (relObjectJsonObject.has(TYPE) && !relObjectJsonObject.isNull(TYPE)) {

                                if (relObjectJsonObject.getString(TYPE).equals("wally_photoobject")) {

                                    // A picture is added to the list only inside the crop branch
                                    // below, so one without a crop object is dropped even if it
                                    // has an id, credit or caption.
                                    final DPIPicture picture = new DPIPicture();

                                    // Get identification
                                    if (relObjectJsonObject.has(NID) && !relObjectJsonObject.isNull(NID)) {
                                        picture.setId(relObjectJsonObject.getString(NID));
                                    }

                                    // Get picture credit
                                    if (relObjectJsonObject.has("credit") && !relObjectJsonObject.isNull("credit")) {
                                        String credit = relObjectJsonObject.getString("credit");
                                        // Credit and caption are kept only when non-blank and not
                                        // ending in a listed image extension, so a value that is
                                        // just a file name such as "IMG_01.jpg" is discarded.
                                        if (!hasImageExtension(credit) && hasAtLeastOneCharacter(credit)) {
                                            picture.setCredit(relObjectJsonObject.getString("credit"));
                                        }
                                    }

                                    // Get picture description
                                    if (relObjectJsonObject.has("caption") && !relObjectJsonObject.isNull("caption")) {
                                        // Tags are stripped from the caption before the checks, so
                                        // a caption made only of markup ends up blank and is
                                        // dropped.
                                        String caption = relObjectJsonObject.getString("caption").replaceAll("<[^>]+>", "");
                                        if (!hasImageExtension(caption) && hasAtLeastOneCharacter(caption)) {
                                            picture.setCaption(caption);
                                        }
                                    }

                                    // Get picture URLs
                                    if (relObjectJsonObject.has("crop") && !relObjectJsonObject.isNull("crop")) {

                                        final JSONObject cropJsonObject = relObjectJsonObject.getJSONObject("crop");

                                        // Thumbnail
                                        if (cropJsonObject.has("iphone_thumb_210_140")) {
                                            // For each size, the first preset present in the order
                                            // given is used; if that preset has no url or a
                                            // non-image url, the size stays unset and later
                                            // presets are not tried.
                                            setPictureThumbnailUrl(cropJsonObject, picture, "iphone_thumb_210_140");
                                        } else if (cropJsonObject.has("iphone_thumb")) {
                                            setPictureThumbnailUrl(cropJsonObject, picture, "iphone_thumb");
                                        } else if (cropJsonObject.has("android_thumb")) {
                                            setPictureThumbnailUrl(cropJsonObject, picture, "android_thumb");
                                        }

                                        // Medium
                                        if (cropJsonObject.has("iphone_medium_640_320")) {
                                            setPictureMediumUrl(cropJsonObject, picture, "iphone_medium_640_320");
                                        } else if (cropJsonObject.has("iphone_medium")) {
                                            setPictureMediumUrl(cropJsonObject, picture, "iphone_medium");
                                        } else if (cropJsonObject.has("android_medium")) {
                                            setPictureMediumUrl(cropJsonObject, picture, "android_medium");
                                        }

                                        // Article
                                        if (cropJsonObject.has("iphone_article_640_362")) {
                                            setPictureArticleUrl(cropJsonObject, picture, "iphone_article_640_362");
                                        } else if (cropJsonObject.has("iphone_article")) {
                                            setPictureArticleUrl(cropJsonObject, picture, "iphone_article");
                                        } else if (cropJsonObject.has("android_article")) {
                                            setPictureArticleUrl(cropJsonObject, picture, "android_article");
                                        }

                                        // Large
                                        if (cropJsonObject.has("iphone_large_960_640")) {
                                            setPictureLargeUrl(cropJsonObject, picture, "iphone_large_960_640");
                                        } else if (cropJsonObject.has("iphone_large")) {
                                            setPictureLargeUrl(cropJsonObject, picture, "iphone_large");
                                        } else if (cropJsonObject.has("android_large")) {
                                            setPictureLargeUrl(cropJsonObject, picture, "android_large");
                                        }

                                        picturesList.add(picture);
                                    }

                                } else if (relObjectJsonObject.getString(TYPE).equals("wally_linkslistobject")) {

                                    final DPILinksList links = new DPILinksList();

                                    // Get identification
                                    if (relObjectJsonObject.has(NID) && !relObjectJsonObject.isNull(NID)) {
                                        links.setId(relObjectJsonObject.getString(NID));
                                    }

                                    // Get label
                                    if (relObjectJsonObject.has("titre") && !relObjectJsonObject.isNull("titre")) {
                                        links.setLabel(relObjectJsonObject.getString("titre"));
                                    }

                                    // Get list of links
                                    if (relObjectJsonObject.has("links") && !relObjectJsonObject.isNull("links")) {

                                        // A links list is added only when it has a links array;
                                        // null entries in that array are skipped.
                                        final JSONArray lisJsonArray = relObjectJsonObject.getJSONArray("links");

                                        for (int k = 0; k < lisJsonArray.length(); k++) {
                                            if (!lisJsonArray.isNull(k)) {

                                                final DPILink link = new DPILink();

                                                final JSONObject linkJsonObject = lisJsonArray.getJSONObject(k);

                                                // Get identification
                                                if (linkJsonObject.has(NID) && !linkJsonObject.isNull(NID)) {
                                                    link.setId(linkJsonObject.getString(NID));
                                                }

                                                // Get label
                                                if (linkJsonObject.has("title") && !linkJsonObject.isNull("title")) {
                                                    link.setLabel(linkJsonObject.getString("title"));
                                                }

                                                // Get URL
                                                if (linkJsonObject.has(URL) && !linkJsonObject.isNull(URL)) {

                                                    String url = linkJsonObject.getString(URL);

                                                    // Relative node links are made absolute with the base URL
                                                    if (url.startsWith("node/")) {
                                                        // A node path is appended directly to the base URL,
                                                        // e.g. "node/42" becomes the base URL followed by
                                                        // "node/42".
                                                        url = String.format(AppManager.getLocale(), "%s%s",
                                                                            UrlBuilderFactory.getInstance().getBaseUrl(),
                                                                            url);
                                                    }else if (!url.startsWith("http://") && !url.startsWith("https://")){
                                                        // Anything that is neither a node path nor an http
                                                        // or https address, such as "/node/5" or "mailto:x",
                                                        // gets a null URL, but the link is still added to
                                                        // the list.
                                                        url = null;
                                                    }

                                                    link.setUrl(url);
                                                }

                                                links.addLink(link);
                                            }
                                        }

                                        linkList.add(links);

                                    }

                                } else

                                if ((relObjectJsonObject.has(TYPE) && !relObjectJsonObject.isNull(TYPE))
                                    && (relObjectJsonObject.getString(TYPE).equals("wally_videoobject"))) {

                                    final DPIVideo video = new DPIVideo();

                                    // A video is kept only if it has a vid and, when a provider is
                                    // given, that provider is one of the five known names; a video
                                    // with a vid and no provider key is kept with no provider and
                                    // no URL.
                                    boolean badVideo = false;
                                    // Get keyword to identify video
                                    if (relObjectJsonObject.has("vid") && !relObjectJsonObject.isNull("vid")) {
                                        video.setVid(relObjectJsonObject.getString("vid"));
                                    } else {
                                        badVideo = true;
                                    }
                                    // Get thumbnail URL
                                    if (relObjectJsonObject.has("thumbnail") && !relObjectJsonObject.isNull("thumbnail")) {
                                        video.setThumbnailUrl(relObjectJsonObject.getString("thumbnail"));
                                    }

                                    // Get video provider
                                    if (relObjectJsonObject.has("provider") && !relObjectJsonObject.isNull("provider")) {
                                        final String providerName = relObjectJsonObject.getString("provider");
                                        // Provider names are matched exactly and case-sensitively
                                        // against the constants above; any other name marks the
                                        // video as bad.
                                        switch (providerName) {
                                            case DAILYMOTION:
                                                video.setProvider(DPIVideo.DPIVideoProvider.DAILYMOTION);
                                                break;
                                            case MY_VIDEO_PLACE:
                                                video.setProvider(DPIVideo.DPIVideoProvider.MY_VIDEO_PLACE);
                                                break;
                                            case RTL:
                                                video.setProvider(DPIVideo.DPIVideoProvider.RTL);
                                                break;
                                            case YOUTUBE:
                                                video.setProvider(DPIVideo.DPIVideoProvider.YOUTUBE);
                                                break;
                                            case WAT_TV:
                                                video.setProvider(DPIVideo.DPIVideoProvider.WAT_TV);
                                                break;

                                            default:
                                                badVideo = true;
                                        }
                                    }

                                    // Set URL according to the video provider
                                    if(!badVideo) {
                                        // WAT_TV has no branch here, so such videos keep only
                                        // their vid and thumbnail.
                                        if (DPIVideo.DPIVideoProvider.DAILYMOTION == video.getProvider()) {
                                            video.setUrl(UrlBuilderFactory.getInstance().getDailymotionUrl(video.getVid()));
                                        } else if (DPIVideo.DPIVideoProvider.MY_VIDEO_PLACE == video.getProvider()) {
                                            video.setUrl(UrlBuilderFactory.getInstance().getMyVideoPlaceUrl(video.getVid()));
                                        } else if (DPIVideo.DPIVideoProvider.RTL == video.getProvider()) {
                                            video.setUrl(UrlBuilderFactory.getInstance().getRtlUrl(video.getVid()));
                                        } else if (DPIVideo.DPIVideoProvider.YOUTUBE == video.getProvider()) {
                                            video.setUrl(UrlBuilderFactory.getInstance().getYoutubeUrl(video.getVid()));
                                        }
                                    }
                                    if(!badVideo){
                                        videosList.add(video);
                                    }
                                }
                            }
                        }
                    }

                }

            } catch (final Exception e) {
                // Any exception, including JSON type errors and number parsing failures, is
                // reported and stops parsing; fields and related objects already set stay on
                // mArticle.
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
    }

    @Override
    public DPIArticle getResult() {
        // Returns null before the first non-null parseJson call; a null input leaves the
        // previously parsed article in place.
        return this.mArticle;
    }

    /**
     * Check URL to determinate if it's a finish by a image extension.
     *
     * @param url URL for image
     *
     * @return {@code true} if it's a finish by a image extension
     */
    private boolean hasImageExtension(final String url) {
        // The extension checks are case-sensitive and cover only the listed spellings, so a
        // mixed-case ".Jpg" does not match.
        return url.endsWith(".JPG") || url.endsWith(".jpg")
               || url.endsWith(".JPEG") || url.endsWith(".jpeg")
               || url.endsWith(".PNG") || url.endsWith(".png");
    }

    /**
     * Check if the string is not blank or null.
     *
     * @param field String to check
     *
     * @return {@code true} if the String is not blank or null, {@code false} otherwise
     */
    private boolean hasAtLeastOneCharacter(final String field) {
        // isBlank is true for null, empty and whitespace-only strings, so "  " counts as having no
        // character.
        return !StringUtils.isBlank(field);
    }

    /**
     * Set the URL of thumbnail for the picture.
     *
     * @param cropJsonObject JSON object
     * @param picture Instance of {@link DPIPicture}
     * @param thumbType Type of the thumbnail according to the device
     */
    private void setPictureThumbnailUrl(final JSONObject cropJsonObject, final DPIPicture picture, final String thumbType) {

        // The four setPicture*Url helpers differ only in which picture field receives the URL; a
        // null from the check leaves that field untouched.
        final String url = getAndCheckPicturePreset(cropJsonObject, thumbType);
        if (url != null) {
            picture.setUrlThumbnail(url);
        }
    }

    /**
     * Set the URL of medium picture.
     *
     * @param cropJsonObject JSON object
     * @param picture Instance of {@link DPIPicture}
     * @param thumbType Type of thumbnail according to the device
     */
    private void setPictureMediumUrl(final JSONObject cropJsonObject, final DPIPicture picture, final String thumbType) {
        final String url = getAndCheckPicturePreset(cropJsonObject, thumbType);
        if (url != null) {
            picture.setUrlMedium(url);
        }
    }

    /**
     * Set the URL of picture for the article.
     *
     * @param cropJsonObject JSON object
     * @param picture Instance of {@link DPIPicture}
     * @param thumbType Type of thumbnail according to the device
     */
    private void setPictureArticleUrl(final JSONObject cropJsonObject, final DPIPicture picture, final String thumbType) {
        final String url = getAndCheckPicturePreset(cropJsonObject, thumbType);
        if (url != null) {
            picture.setUrlArticle(url);
        }
    }

    /**
     * Set the URL of large picture.
     *
     * @param cropJsonObject JSON object
     * @param picture Instance of {@link DPIPicture}
     * @param thumbType Type of thumbnail according to the device
     */
    private void setPictureLargeUrl(final JSONObject cropJsonObject, final DPIPicture picture, final String thumbType) {
        final String url = getAndCheckPicturePreset(cropJsonObject, thumbType);
        if (url != null) {
            picture.setUrlLarge(url);
        }
    }

    /**
     * Check and format URL of pictures.
     *
     * @param cropJsonObject JSON object
     * @param thumbType Type of thumbnail according to the device
     *
     * @return Picture URL formatted and valid. Otherwise the return is {@code null}
     */
    private String getAndCheckPicturePreset(final JSONObject cropJsonObject, final String thumbType) {
        String url = null;

        try {

            // Reads crop.<preset>.url; a missing preset object or url key throws a JSONException,
            // which is reported here and yields null instead of ending the whole article. Only
            // URLs ending in a listed image extension are formatted and returned.
            final String picture = cropJsonObject.getJSONObject(thumbType).getString(URL);
            if (hasImageExtension(picture)) {
                url = UrlBuilderFactory.getInstance().formatArticlePictureUrl(picture);
            }

        } catch (final JSONException e) {
            ExceptionHelper.handleException(TAG, e, true);
        }

        return url;

    }

}
