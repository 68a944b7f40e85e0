/*
 * Holds one article's texts, dates, context paths, layout, access flag, sharing data and lists of
 * pictures, videos and link lists, and can be passed between components as a Parcel or through
 * Java serialization. writeToParcel and the Parcel constructor share a fixed field order: strings
 * as strings, enums and booleans as ints, dates as millisecond longs with 0 meaning null, and the
 * three lists as typed lists rebuilt through each element class's CREATOR. The context getters
 * turn an empty or null path into "/", while getWallyTagsContext chains article, section and root.
 * Equality and hashing depend on the id alone.
 */
package com.telritec.mobile.news.entity.dpi;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telritec.mobile.news.app.AppManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This POJO gathers all elements related to a DPI article.<br/>
 * This is a parcelable POJO to easily share it through application.
 *
 * @see Parcelable
 * @see Serializable
 */
public class DPIArticle implements Parcelable, Serializable {

    /* ************************************************* */
    /* CONSTANTS */
    /* ************************************************* */

    private static final long serialVersionUID = -2827052154718677976L;

    public static final Parcelable.Creator<DPIArticle> CREATOR = new Parcelable.Creator<DPIArticle>() {
        @Override
        public DPIArticle createFromParcel(Parcel source) {
            return new DPIArticle(source);
        }

        @Override
        public DPIArticle[] newArray(int size) {
            return new DPIArticle[size];
        }
    };

    /* ************************************************* */
    /* INNER CLASS / ENUM */
    /* ************************************************* */

    public enum Type {
        /**
         * Parcelled by ordinal, so reordering or inserting constants changes what existing parcels
         * decode to.
         */
        ARTICLE, GALLERY;
    }

    public enum Layout {
        /**
         * Parcelled as 0 for LARGE and 1 for every other value, null included, so a null layout
         * comes back as LARGE_PLUS, and a third constant would also read back as LARGE_PLUS.
         */
        LARGE, LARGE_PLUS;
    }

    /* ************************************************* */
    /* ATTRIBUTES */
    /* ************************************************* */

    private int mVersion = 2;
    /**
     * Defaults to ARTICLE, so a freshly built article already has a type when writeToParcel reads
     * it.
     */
    private Type mType = Type.ARTICLE;
    private String mId;
    private String mTitle;
    private String mChapo;
    private String mBody;
    private String mNavigationContent;

    /**
     * Section context path, also used as fallback for the Wally tags context.
     */
    private String mSectionContext;
    /**
     * Article context path, preferred as the Wally tags context.
     */
    private String mArticleContext;

    private String mAuthors;
    /**
     * A date exactly at epoch millisecond 0 is parcelled like null and comes back as null.
     */
    private Date mPublicationDate;
    private Date mUpdateDate;
    private Date mEditorialUpdateDate;
    private String mUrl;
    private String mExternalUrl;
    private Layout mLayout;

    private boolean mIsFreeAccess;

    private String mSocialSharingBaseUrl;
    private int mNumberOfFacebookComments;

    /**
     * Created eagerly because the Parcel constructor's readTypedList adds to these existing lists
     * instead of creating new ones.
     */
    private List<DPIPicture> mPictures = new ArrayList<DPIPicture>();
    private List<DPIVideo> mVideos = new ArrayList<DPIVideo>();
    private List<DPILinksList> mLinksLists = new ArrayList<DPILinksList>();

    /* ************************************************* */
    /* CONSTRUCTORS */
    /* ************************************************* */

    public DPIArticle() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one side must
     * be mirrored on the other or every later field is misread.
     */
    public DPIArticle(Parcel in) {
        mVersion = in.readInt();
        // Uses the ordinal written by writeToParcel; an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        mType = Type.values()[in.readInt()];
        mId = in.readString();
        mTitle = in.readString();
        mChapo = in.readString();
        mBody = in.readString();
        mNavigationContent = in.readString();
        mAuthors = in.readString();

        // 0 stands for a missing date, so the field stays null.
        long publicationDate = in.readLong();
        if (publicationDate != 0) {
            mPublicationDate = new Date(publicationDate);
        }

        long updateDate = in.readLong();
        if (updateDate != 0) {
            mUpdateDate = new Date(updateDate);
        }

        long editorialUpdateDate = in.readLong();
        if (editorialUpdateDate != 0) {
            mEditorialUpdateDate = new Date(editorialUpdateDate);
        }

        mUrl = in.readString();
        mExternalUrl = in.readString();

        mLayout = in.readInt() == 0 ? Layout.LARGE : Layout.LARGE_PLUS;

        in.readTypedList(mPictures, DPIPicture.CREATOR);
        in.readTypedList(mVideos, DPIVideo.CREATOR);
        in.readTypedList(mLinksLists, DPILinksList.CREATOR);

        // 1 means free access; any other value reads as false.
        mIsFreeAccess = in.readInt() == 1;

        mSocialSharingBaseUrl = in.readString();
        mNumberOfFacebookComments = in.readInt();

        // The raw values are read back, so the getters still apply their "/" fallback after
        // unparcelling.
        mSectionContext = in.readString();
        mArticleContext = in.readString();
    }

    /* ************************************************* */
    /* OVERRIDE */
    /* ************************************************* */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mVersion);
        // Writes mType's ordinal; a null type makes name() throw NullPointerException, so the type
        // must be set before parcelling.
        out.writeInt(Type.valueOf(mType.name()).ordinal());
        out.writeString(mId);
        out.writeString(mTitle);
        out.writeString(mChapo);
        out.writeString(mBody);
        out.writeString(mNavigationContent);

        out.writeString(mAuthors);
        // A null date becomes 0, which the Parcel constructor turns back into null.
        out.writeLong(mPublicationDate != null ? mPublicationDate.getTime() : 0);

        out.writeLong(mUpdateDate != null ? mUpdateDate.getTime() : 0);
        out.writeLong(mEditorialUpdateDate != null ? mEditorialUpdateDate.getTime() : 0);

        out.writeString(mUrl);
        out.writeString(mExternalUrl);

        out.writeInt(Layout.LARGE == mLayout ? 0 : 1);

        out.writeTypedList(mPictures);
        out.writeTypedList(mVideos);
        out.writeTypedList(mLinksLists);

        out.writeInt(!mIsFreeAccess ? 0 : 1);

        out.writeString(mSocialSharingBaseUrl);
        out.writeInt(mNumberOfFacebookComments);

        // The raw fields are written, not the getters, so an empty context survives the round trip
        // as empty instead of becoming "/".
        out.writeString(mSectionContext);
        out.writeString(mArticleContext);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* ************************************************* */
    /* GETTERS / SETTERS */
    /* ************************************************* */

    public int getVersion() {
        // Has no setter; it stays 2 unless a Parcel supplied another value.
        return mVersion;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type mType) {
        this.mType = mType;
    }

    public String getId() {
        return mId;
    }

    public void setId(String nodeId) {
        this.mId = nodeId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getChapo() {
        return mChapo;
    }

    public void setChapo(String chapo) {
        this.mChapo = chapo;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getNavigationContent() {
        return mNavigationContent;
    }

    public void setNavigationContent(String navContent) {
        this.mNavigationContent = navContent;
    }

    public String getSectionContext() {
        // For example, a null or "" section context gives "/", while "/sport" is returned
        // unchanged.
        return !TextUtils.isEmpty(mSectionContext) ? mSectionContext : "/";
    }

    public void setSectionContext(String sectionContext) {
        this.mSectionContext = sectionContext;
    }

    public String getArticleContext() {
        return !TextUtils.isEmpty(mArticleContext) ? mArticleContext : "/";
    }

    public void setArticleContext(String articleContext) {
        this.mArticleContext = articleContext;
    }

    /**
     * Reads the raw fields, not getArticleContext, whose own "/" fallback would make the section
     * context unreachable; for example an empty article context and a section context of "/sport"
     * give "/sport".
     */
    public String getWallyTagsContext() {
        // Article context first, then section context, else root
        if (!TextUtils.isEmpty(mArticleContext)) {
            return mArticleContext;

        } else if (!TextUtils.isEmpty(mSectionContext)) {
            return mSectionContext;
        }

        return "/";
    }

    public boolean isFreeAccess() {
        return mIsFreeAccess;
    }

    public void setIsFreeAccess(boolean freeAccess) {
        this.mIsFreeAccess = freeAccess;
    }

    public String getAuthors() {
        return mAuthors;
    }

    public void setAuthors(String authors) {
        this.mAuthors = authors;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String u) {
        mUrl = u;
    }

    public String getExternalUrl() {
        return mExternalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.mExternalUrl = externalUrl;
    }

    public Layout getLayout() {
        return mLayout;
    }

    public void setLayout(Layout layout) {
        this.mLayout = layout;
    }

    public String getSocialSharingBaseUrl() {
        return mSocialSharingBaseUrl;
    }

    /**
     * A null argument makes endsWith throw NullPointerException; for example "base" is stored as
     * "base/" while "base/" is kept as is.
     */
    public void setSocialSharingBaseUrl(final String socialSharingBaseUrl) {
        // Ensure a trailing slash
        this.mSocialSharingBaseUrl = !socialSharingBaseUrl.endsWith("/") ? String.format(
                AppManager.getLocale(), "%s/", socialSharingBaseUrl) : socialSharingBaseUrl;
    }

    public int getNumberOfFacebookComments() {
        return mNumberOfFacebookComments;
    }

    /**
     * Sets the value that getNumberOfFacebookComments returns.
     */
    public void setNumberOfComments(int numberOfFacebookComments) {
        this.mNumberOfFacebookComments = numberOfFacebookComments;
    }

    /**
     * Returns the live list, so callers that modify it change this article and what it writes to a
     * Parcel.
     */
    public List<DPIPicture> getPictures() {
        return mPictures;
    }

    /**
     * Null pictures are ignored, so the list holds only real entries.
     */
    public void addPicture(DPIPicture p) {
        if (p != null) {
            this.mPictures.add(p);
        }
    }

    public List<DPIVideo> getVideos() {
        return mVideos;
    }

    public void addVideo(DPIVideo v) {
        if (v != null) {
            this.mVideos.add(v);
        }
    }

    public List<DPILinksList> getLinksLists() {
        return mLinksLists;
    }

    public void addLinksList(DPILinksList list) {
        if (list != null) {
            this.mLinksLists.add(list);
        }
    }

    public Date getPublicationDate() {
        return mPublicationDate;
    }

    public String getPublicationDateFormated() {
        // Formats the full weekday, day, month name and year in the app locale with no null check,
        // so the publication date must be set; capitalize then upper-cases the leading weekday
        // name.
        SimpleDateFormat formater = new SimpleDateFormat("EEEE dd MMMM yyyy", AppManager.getLocale());
        return capitalize(formater.format(mPublicationDate));
    }

    public String getPublicationFilinfoDateFormatted() {
        // Unlike getPublicationDateFormated, a missing date gives null instead of an exception.
        if (mPublicationDate == null) return null;
        // e.g : 15:45
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm", AppManager.getLocale());
        return capitalize(formater.format(mPublicationDate));
    }

    public void setPublicationDate(Date publicationDate) {
        this.mPublicationDate = publicationDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.mUpdateDate = updateDate;
    }

    public void setEditorialUpdateDate(Date editorialUpdateDate) {
        this.mEditorialUpdateDate = editorialUpdateDate;
    }

    public Date getEditorialUpdateDate() {
        return mEditorialUpdateDate;
    }

    @Override
    public String toString() {
        return "DPIArticle{" + "mVersion=" + mVersion + ", mType=" + mType + ", mId='" + mId + '\'' + ", mTitle='"
                + mTitle + '\'' + ", mChapo='" + mChapo + '\'' + ", mBody='" + mBody + '\'' + ", mNavigationContent='"
                + mNavigationContent + '\'' + ", mAuthors='" + mAuthors + '\'' + ", mPublicationDate=" + mPublicationDate
                + ", mUpdateDate=" + mUpdateDate + ", mEditorialUpdateDate=" + mEditorialUpdateDate + ", mUrl='" + mUrl
                + '\'' + ", mExternalUrl='" + mExternalUrl + '\'' + ", mLayout=" + mLayout + ", mPictures="
                + mPictures + ", mVideos=" + mVideos + ", mLinksLists=" + mLinksLists + ", mIsFreeAccess="
                + mIsFreeAccess + ", mSocialSharingBaseUrl='" + mSocialSharingBaseUrl + '\''
                + ", mNumberOfFacebookComments=" + mNumberOfFacebookComments + ", mSectionContext='" + mSectionContext + '\''
                + ", mArticleContext='" + mArticleContext + '\'' + '}';
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the id alone, as equals compares only the id. A null id counts as 0, so such an
        // article hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    /**
     * Two articles are equal when they share the same non-null id.
     */
    @Override
    public boolean equals(Object o) {
        // An article whose id is null equals no other article; any other object type falls back to
        // Object identity, which gives false because o cannot then be this.
        if (o instanceof DPIArticle) {
            return ((DPIArticle) o).getId() != null && ((DPIArticle) o).getId().equals(this.getId());
        }
        return super.equals(o);
    }

    /**
     * Upper-cases only the first character, e.g. "monday" gives "Monday"; null and "" are returned
     * unchanged.
     */
    private static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

}
