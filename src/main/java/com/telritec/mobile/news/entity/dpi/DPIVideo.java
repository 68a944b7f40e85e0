/*
 * Holds one video's identifier, vid, provider, URL and thumbnail URL so it can be passed between
 * Android components as a Parcel or stored through Java serialization. The Parcel constructor must
 * read fields in the exact order writeToParcel writes them: id, vid, provider, url, thumbnail url.
 * The provider is stored as its enum ordinal, so reordering or inserting DPIVideoProvider
 * constants changes what earlier written parcels decode to.
 */
package com.telritec.mobile.news.entity.dpi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A video in an article.<br/>
 * 
 */
public class DPIVideo implements Parcelable, Serializable, Cloneable {
    private static final long serialVersionUID = -3749862041249443902L;

    // Log tag
    private static final String TAG = DPIVideo.class.getSimpleName();

    /**
     * The types of providers.
     */
    public enum DPIVideoProvider { DAILYMOTION, MY_VIDEO_PLACE, RTL, YOUTUBE , WAT_TV};

    /**
     * The video's identifier.
     */
    private String mId;

    /**
     * The video's DPI vid.
     */
    private String mVid;

    /**
     * The video provider's type (DailyMotion, Youtube, ...).
     */
    private DPIVideoProvider mProvider;

    /**
     * The video's URL.
     */
    private String mUrl;

    /**
     * The video's thumbnail's URL.
     */
    private String mThumbnailUrl;

    // Parcelable CREATOR
    public static final Parcelable.Creator<DPIVideo> CREATOR = new Parcelable.Creator<DPIVideo>() {
        @Override
        public DPIVideo createFromParcel(Parcel source) {
            return new DPIVideo(source);
        }

        @Override
        public DPIVideo[] newArray(int size) {
            return new DPIVideo[size];
        }
    };

    /**
     * Initialize a <code>DPIVideo</code>.
     */
    public DPIVideo() { }

    /**
     * Initialize a <code>DPIVideo</code> based on its extended class <code>Parcelable</code>.
     * @param in
     *            The parcel object.
     */
    public DPIVideo(Parcel in) {

        mId = in.readString();
        mVid = in.readString();
        // The int is an ordinal index into DPIVideoProvider, so a value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException here.
        mProvider = DPIVideoProvider.values()[in.readInt()];
        mUrl = in.readString();
        mThumbnailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mId);
        dest.writeString(mVid);

        // valueOf(name()).ordinal() gives the same index as mProvider.ordinal(); mProvider must be
        // set before parceling, since a null provider throws NullPointerException at name().
        int idxProvider = DPIVideoProvider.valueOf(mProvider.name()).ordinal();
        dest.writeInt(idxProvider);

        // Strings may be null here; Parcel writes and reads null strings back as null.
        dest.writeString(mUrl);
        dest.writeString(mThumbnailUrl);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getVid() {
        return mVid;
    }

    public void setVid(String vid) {
        this.mVid = vid;
    }

    public DPIVideoProvider getProvider() {
        return mProvider;
    }

    public void setProvider(DPIVideoProvider provider) {
        this.mProvider = provider;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbUrl) {
        this.mThumbnailUrl = thumbUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Object.clone makes a shallow field-by-field copy; it does not throw because the class
     * implements Cloneable, and every field is a String or enum constant, so the copy shares those
     * values with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DPIVideo{");
        stringBuilder.append("mId='").append(mId).append('\'');
        stringBuilder.append(", mVid='").append(mVid).append('\'');
        stringBuilder.append(", mProvider=").append(mProvider);
        stringBuilder.append(", mUrl='").append(mUrl).append('\'');
        stringBuilder.append(", mThumbnailUrl='").append(mThumbnailUrl).append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
