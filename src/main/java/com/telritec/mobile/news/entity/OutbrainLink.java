/*
 * Extends the link entity with the extra data of one recommendation: an internal-link flag, a
 * width, a height and the recommendation object itself. It travels between components as a Parcel
 * that holds the parent's fields first and then these four, so writeToParcel and the Parcel
 * constructor must keep the same order. Until a setter or the Parcel constructor fills them, the
 * fields hold Java's defaults of false, 0 and null.
 */
package com.telritec.mobile.news.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.telritec.mobile.news.entity.dpi.DPILink;
import com.outbrain.OBSDK.Entities.OBRecommendation;

public class OutbrainLink extends DPILink {
    /* ************************************************* */
    /* CONSTANTS */
    /* ************************************************* */

    public static final Parcelable.Creator<OutbrainLink> CREATOR = new Parcelable.Creator<OutbrainLink>() {
        @Override
        public OutbrainLink createFromParcel(Parcel source) {
            return new OutbrainLink(source);
        }

        @Override
        public OutbrainLink[] newArray(int size) {
            return new OutbrainLink[size];
        }
    };

    /* ************************************************* */
    /* ATTRIBUTES */
    /* ************************************************* */

    private boolean mIsInternalLink;
    private int mWidth;
    private int mHeight;
    /**
     * Parcelled through Java serialization, so the unparcelled link holds a new copy of the
     * recommendation rather than the original instance.
     */
    private OBRecommendation mRecommendation;

    /* ************************************************* */
    /* CONSTRUCTORS */
    /* ************************************************* */

    public OutbrainLink() {
    }

    /**
     * Height is read before width, mirroring writeToParcel; swapping only one side would silently
     * exchange the two sizes.
     */
    public OutbrainLink(Parcel in) {
        super(in);
        // Any value other than 1 reads as false.
        this.mIsInternalLink = in.readInt() == 1;
        this.mHeight = in.readInt();
        this.mWidth = in.readInt();
        this.mRecommendation = (OBRecommendation) in.readSerializable();
    }

    /* ************************************************* */
    /* OVERRIDE */
    /* ************************************************* */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's five strings must be written first because the Parcel constructor lets
        // super(in) consume them before reading the fields below.
        super.writeToParcel(out, flags);
        out.writeInt(this.mIsInternalLink ? 1 : 0);
        out.writeInt(this.mHeight);
        out.writeInt(this.mWidth);
        out.writeSerializable(this.mRecommendation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* ************************************************* */
    /* GETTERS / SETTERS */
    /* ************************************************* */

    public boolean isInternalLink() {
        return mIsInternalLink;
    }

    public void setIsInternalLink(boolean isInternalLink) {
        this.mIsInternalLink = isInternalLink;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public OBRecommendation getRecommendation() {
        return this.mRecommendation;
    }

    public void setRecommendation(final OBRecommendation recommendation) {
        this.mRecommendation = recommendation;
    }

}
