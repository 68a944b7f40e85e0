/*
 * Groups links under one id and label and can be passed between components as a Parcel or through
 * Java serialization. The Parcel carries the id, the label and then the links as a typed list,
 * each link written by its own writeToParcel and read back through DPILink.CREATOR. Links are
 * added one at a time through addLink, which skips null.
 */
package com.telritec.mobile.news.entity.dpi;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This POJO gathers all elements related to a DPI links list.<br/>
 * This is a parcelable POJO to easily share it through application.
 *
 * @see Parcelable
 * @see Serializable
 */
public class DPILinksList implements Parcelable, Serializable {

    /* ************************************************* */
    /* CONSTANTS */
    /* ************************************************* */

    @SuppressWarnings("unused")
    private static final String TAG = DPILinksList.class.getSimpleName();
    private static final long serialVersionUID = 2734788223652376835L;

    public static final Parcelable.Creator<DPILinksList> CREATOR = new Parcelable.Creator<DPILinksList>() {
        @Override
        public DPILinksList createFromParcel(Parcel source) {
            return new DPILinksList(source);
        }

        @Override
        public DPILinksList[] newArray(int size) {
            return new DPILinksList[size];
        }
    };

    /* ************************************************* */
    /* ATTRIBUTES */
    /* ************************************************* */

    private String mId;
    private String mLabel;
    /**
     * Created eagerly because the Parcel constructor's readTypedList fills this existing list
     * rather than making a new one; it is never reassigned, so it is never null.
     */
    private List<DPILink> mLinks = new ArrayList<DPILink>();

    /* ************************************************* */
    /* CONSTRUCTORS */
    /* ************************************************* */

    public DPILinksList() {
    }

    /**
     * Reads id, label, then links, the order writeToParcel uses.
     */
    public DPILinksList(Parcel in) {
        mId = in.readString();
        mLabel = in.readString();
        in.readTypedList(mLinks, DPILink.CREATOR);
    }

    /* ************************************************* */
    /* OVERRIDE */
    /* ************************************************* */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mLabel);
        out.writeTypedList(mLinks);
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

    @SuppressLint("DefaultLocale")
    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    /**
     * Returns the live list, so changes made through it alter this links list and what it parcels.
     */
    public List<DPILink> getLinks() {
        return mLinks;
    }

    /**
     * A null link is ignored, so the list holds only real entries.
     */
    public void addLink(DPILink link) {
        if (link != null) {
            this.mLinks.add(link);
        }
    }

    @Override
    public String toString() {
        // Nests each link's own toString through the list's formatting.
        return "DPILinksList{" + "mId='" + mId + '\'' + ", mLabel='" + mLabel + '\'' + ", mLinks=" + mLinks + '}';
    }
}
