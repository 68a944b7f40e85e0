/*
 * Holds one comment's id, author first and last names, content and publication date, and can be
 * passed between components as a Parcel or through Java serialization. writeToParcel and the
 * Parcel constructor use the same order, with the date carried as milliseconds and 0 standing for
 * none.
 */
package com.telritec.mobile.news.entity.dpi;

import android.os.Parcel;
import android.os.Parcelable;

import com.telritec.mobile.news.app.AppManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This POJO gathers all elements related to a DPI comment.<br/>
 * This is a parcelable POJO to easily share it through application.
 *
 * @see Parcelable
 * @see Serializable
 */
public class DPIComment implements Parcelable, Serializable {

    /* ************************************************* */
    /* CONSTANTS */
    /* ************************************************* */

    @SuppressWarnings("unused")
    private static final String TAG = DPIComment.class.getSimpleName();
    /**
     * Changing this value makes previously serialized comments fail to deserialize.
     */
    private static final long serialVersionUID = 5753966894608393779L;

    public static final Parcelable.Creator<DPIComment> CREATOR = new Parcelable.Creator<DPIComment>() {
        @Override
        public DPIComment createFromParcel(Parcel source) {
            return new DPIComment(source);
        }

        @Override
        public DPIComment[] newArray(int size) {
            return new DPIComment[size];
        }
    };

    /* ************************************************* */
    /* ATTRIBUTES */
    /* ************************************************* */

    private String mId;
    private String mFirstName;
    private String mLastName;
    private String mContent;
    /**
     * A date at epoch millisecond 0 is parcelled like null and comes back as null.
     */
    private Date mPublicationDate;

    /* ************************************************* */
    /* CONSTRUCTORS */
    /* ************************************************* */

    public DPIComment() {
    }

    /**
     * Reads the four strings and then the date in writeToParcel's order; mId has no setter, so
     * this constructor is the only place in the class that fills it.
     */
    public DPIComment(Parcel in) {
        mId = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mContent = in.readString();
        long pubDate = in.readLong();
        // 0 marks a missing date, so the field stays null.
        if (pubDate != 0) {
            mPublicationDate = new Date(pubDate);
        }
    }

    /* ************************************************* */
    /* OVERRIDE */
    /* ************************************************* */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mFirstName);
        out.writeString(mLastName);
        out.writeString(mContent);
        // A null date is written as 0.
        out.writeLong(mPublicationDate != null ? mPublicationDate.getTime() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* ************************************************* */
    /* GETTERS / SETTERS */
    /* ************************************************* */

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setPublicationDate(Date pubDate) {
        mPublicationDate = pubDate;
    }

    /**
     * Renders hours and minutes, then day/month/year, in the app locale; there is no null check
     * here, so the publication date must be set before this is called.
     */
    public String getPublicationDateFormatted() {
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm dd/MM/yyyy", AppManager.getLocale());
        return formater.format(mPublicationDate);
    }

    @Override
    public String toString() {
        return "DPIComment{" + "mId='" + mId + '\'' + ", mFirstName='" + mFirstName + '\'' + ", mLastName='" + mLastName
                + '\'' + ", mContent='" + mContent + '\'' + ", mPublicationDate=" + mPublicationDate + '}';
    }

}
