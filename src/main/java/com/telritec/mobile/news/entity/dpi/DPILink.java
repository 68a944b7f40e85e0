/*
 * Holds one link's id, label, source, target URL and picture URL, all as strings, and can be
 * passed between components as a Parcel or through Java serialization. The Parcel holds exactly
 * these five strings in a fixed order, which subclasses such as OutbrainLink extend by writing
 * their own fields after them. No equals or hashCode is defined, so two links compare by identity.
 */
package com.telritec.mobile.news.entity.dpi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * This POJO gathers all elements related to a DPI link.<br/>
 * This is a parcelable POJO to easily share it through application.
 *
 * @see Parcelable
 * @see Serializable
 */
public class DPILink implements Parcelable, Serializable {

    /* ************************************************* */
    /* CONSTANTS */
    /* ************************************************* */

    @SuppressWarnings("unused")
    private static final String TAG = DPILink.class.getSimpleName();
    private static final long serialVersionUID = -8098049896399502090L;

    public static final Parcelable.Creator<DPILink> CREATOR = new Parcelable.Creator<DPILink>() {
        @Override
        public DPILink createFromParcel(Parcel source) {
            // Builds a plain DPILink; a subclass needs its own CREATOR to read back its extra
            // fields.
            return new DPILink(source);
        }

        @Override
        public DPILink[] newArray(int size) {
            return new DPILink[size];
        }
    };

    /* ************************************************* */
    /* ATTRIBUTES */
    /* ************************************************* */

    private String mId;
    private String mLabel;
    private String mSource;
    private String mUrl;
    /**
     * Kept separate from mUrl; nothing here derives one from the other.
     */
    private String mPictureUrl;

    /* ************************************************* */
    /* CONSTRUCTORS */
    /* ************************************************* */

    public DPILink() {
    }

    /**
     * Subclass Parcel constructors call this first, so it must consume exactly the five strings
     * writeToParcel writes, in the same order.
     */
    public DPILink(Parcel in) {
        mId = in.readString();
        mLabel = in.readString();
        mSource = in.readString();
        mUrl = in.readString();
        mPictureUrl = in.readString();
    }

    /* ************************************************* */
    /* OVERRIDE */
    /* ************************************************* */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Subclasses call this before writing their own fields, so a field added here must get a
        // matching read in the Parcel constructor or every subclass field after it is misread.
        out.writeString(mId);
        out.writeString(mLabel);
        out.writeString(mSource);
        out.writeString(mUrl);
        out.writeString(mPictureUrl);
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

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * The value is stored as the link's source.
     */
    public void setSource(String author) {
        this.mSource = author;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl;
    }

    @Override
    public String toString() {
        return "DPILink{" + "mId='" + mId + '\'' + ", mLabel='" + mLabel + '\'' + ", mSource='" + mSource + '\''
                + ", mUrl='" + mUrl + '\'' + ", mPictureUrl='" + mPictureUrl + '\'' + '}';
    }

}
