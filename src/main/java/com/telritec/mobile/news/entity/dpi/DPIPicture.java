/*
 * Holds one picture's id, title, credit, caption, four URLs and a URL-validity flag, and can be
 * passed between components as a Parcel or through Java serialization. writeToParcel and the
 * Parcel constructor keep the same order, eight strings then the flag as an int. getFormattedTitle
 * builds a display line from the credit and caption only; the title field plays no part in it.
 */
package com.telritec.mobile.news.entity.dpi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * This POJO gathers all elements related to a DPI picture.<br/>
 * This is a parcelable POJO to easily share it through application.<br/>
 *
 * @see Parcelable
 * @see Serializable
 */
public class DPIPicture implements Parcelable, Serializable {

    /* ************************************************* */
    /* CONSTANTS */
    /* ************************************************* */

    @SuppressWarnings("unused")
    private static final String TAG = DPIPicture.class.getSimpleName();
    /**
     * Changing this value makes previously serialized pictures fail to deserialize.
     */
    private static final long serialVersionUID = 824706120171693339L;

    public static final Parcelable.Creator<DPIPicture> CREATOR = new Parcelable.Creator<DPIPicture>() {
        @Override
        public DPIPicture createFromParcel(Parcel source) {
            return new DPIPicture(source);
        }

        @Override
        public DPIPicture[] newArray(int size) {
            return new DPIPicture[size];
        }
    };

    /* ************************************************* */
    /* ATTRIBUTES */
    /* ************************************************* */

    private String mId;
    private String mTitle;
    private String mCredit;
    private String mCaption;
    /**
     * The four URLs are independent; no getter falls back from one size to another.
     */
    private String mUrlThumbnail;
    private String mUrlMedium;
    private String mUrlArticle;
    private String mUrlLarge;
    /**
     * Starts true, so a picture counts as having a valid URL until setIsValidUrl says otherwise;
     * it travels as 1 or 0 in a Parcel.
     */
    private boolean mIsValidUrl = true;

    /* ************************************************* */
    /* CONSTRUCTORS */
    /* ************************************************* */

    public DPIPicture() {
    }

    /**
     * Reads the eight strings and then the flag, the order writeToParcel writes them; moving a
     * read on either side misreads every field after it.
     */
    public DPIPicture(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mCredit = in.readString();
        mCaption = in.readString();
        mUrlThumbnail = in.readString();
        mUrlMedium = in.readString();
        mUrlArticle = in.readString();
        mUrlLarge = in.readString();
        // Any value other than 1 reads as false.
        mIsValidUrl = in.readInt() == 1;
    }

    /* ************************************************* */
    /* OVERRIDE */
    /* ************************************************* */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mTitle);
        out.writeString(mCredit);
        out.writeString(mCaption);
        out.writeString(mUrlThumbnail);
        out.writeString(mUrlMedium);
        out.writeString(mUrlArticle);
        out.writeString(mUrlLarge);
        out.writeInt(mIsValidUrl ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* ************************************************* */
    /* GETTERS / SETTERS */
    /* ************************************************* */

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getCredit() {
        return mCredit;
    }

    public void setCredit(String credit) {
        this.mCredit = credit;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        this.mCaption = caption;
    }

    public String getUrlThumbnail() {
        return mUrlThumbnail;
    }

    public void setUrlThumbnail(String urlThumbnail) {
        this.mUrlThumbnail = urlThumbnail;
    }

    public String getUrlMedium() {
        return mUrlMedium;
    }

    public void setUrlMedium(String urlMedium) {
        this.mUrlMedium = urlMedium;
    }

    public String getUrlArticle() {
        return mUrlArticle;
    }

    /**
     * The parameter shadows the field, so the this. qualifier is what makes the assignment reach
     * the field.
     */
    public void setUrlArticle(String mUrlArticle) {
        this.mUrlArticle = mUrlArticle;
    }

    public String getUrlLarge() {
        return mUrlLarge;
    }

    public void setUrlLarge(String urlLarge) {
        this.mUrlLarge = urlLarge;
    }

    public boolean isValidUrl() {
        return mIsValidUrl;
    }

    /**
     * Same shadowing as above: the this. qualifier is needed for the field to change.
     */
    public void setIsValidUrl(boolean mIsValidUrl) {
        this.mIsValidUrl = mIsValidUrl;
    }

    /**
     * Three spaces follow a credit even when there is no caption, so a credit X alone gives "X   "
     * with trailing spaces, a caption Y alone gives "Y", and both give "X   Y"; an empty string
     * counts as present, only null as missing.
     */
    public String getFormattedTitle() {
        // Credit and caption separated by three spaces, null when both are missing
        String title = null;
        if (mCaption != null || mCredit != null) {
            StringBuilder str = new StringBuilder();
            if (mCredit != null) {
                str.append(mCredit);
                str.append("   ");
            }
            if (mCaption != null) {
                str.append(mCaption);
            }
            title = str.toString();
        }
        return title;
    }

    @Override
    public String toString() {
        // Lists every field including the flag, in declaration order.
        return "DPIPicture{" + "mId='" + mId + '\'' + ", mTitle='" + mTitle + '\'' + ", mCredit='" + mCredit + '\''
                + ", mCaption='" + mCaption + '\'' + ", mUrlThumbnail='" + mUrlThumbnail + '\'' + ", mUrlMedium='"
                + mUrlMedium + '\'' + ", mUrlArticle='" + mUrlArticle + '\'' + ", mUrlLarge='" + mUrlLarge + '\''
                + ", mIsValidUrl=" + mIsValidUrl + '}';
    }
}
