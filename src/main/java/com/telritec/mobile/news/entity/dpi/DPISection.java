package com.telritec.mobile.news.entity.dpi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.news.app.AppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Newspaper's sections pojo.<br/>
 * This class stores data about newspaper's sections.<br/>
 * Section data usually contains : <br/>
 * <ul>
 * <li>Section's id</li>
 * <li>Section's content type : default content comes from DPI, optionally RSS content can be set</li>
 * <li>Section's display</li>
 * <li>Section's access type</li>
 * <li>Section's metadata</li>
 * </ul>
 *
 */
public class DPISection implements Parcelable, Serializable {
	private static final long serialVersionUID = -7036651600498017465L;

    /**
     * Parcelable CREATOR
     */
    public static final Parcelable.Creator<DPISection> CREATOR = new Parcelable.Creator<DPISection>() {
        @Override
        public DPISection createFromParcel(Parcel source) {
            return new DPISection(source);
        }

        @Override
        public DPISection[] newArray(int size) {
            return new DPISection[size];
        }
    };

    /**
     * Version to manage POJO with parcable
     */
    private int mVersion = 2;

    /**
     * Section's identifier
     */
    private String mId;

    /**
     * Section's content types
     */
    public enum DPISectionContentType { DPI, RSS };

    /**
     * Section's content type
     */
    private DPISectionContentType mContentType;

    /**
     * Section's label
     */
    private String mLabel;

    /**
     * Section feed's url (only if this section points to an rss feed
     */
    private String mFeed;

    /**
     * Section color
     */
    private String mColor;

    /**
     * Section display type
     */
    public enum DPISectionTemplate { SMARTPHONE, FIL_INFO, GALLERY, NUMERIC_EDITION, SPORT_RESULT, TILE, TIMELINE_LIVE }

    /**
     * Section template
     */
    private DPISectionTemplate mTemplate;

    /**
     * Section's level
     */
    private int mLevel;

    /**
     * The parent's section object if there is one
     */
    private DPISection mParent = null;

    /**
     * The children sections if there are any
     */
    private List<DPISection> mChildren = new ArrayList<DPISection>();

    /**
     * Determine whether you are accessing to the section with a pass or not <br/>
     * 0 = Not free <br/>
     * 1 = free
     */
    private boolean mIsFree;

    private String mSectionContext;

    /**
     * Create an instance of the <code>DPISection</code> object. <br/>
     * The template is set depending on the screen's dimensions.
     *
     */
    public DPISection(Context context) {

        // Manage the section template by default
        setDefaultTemplate(context, this);
    }

    /**
     * Initialize a <code>DPISection</code> based on its extended class <code>Parcelable</code>.<br/>
     *
     * @param in
     * 		The parcel object to extrapolate data
     */
    public DPISection(Parcel in) {
        // Retrieve POJO object version
        int version = in.readInt();

        // Retrieve data
        mId = in.readString();

        // Handling versioned data to manage POJO compatibility
        if(version >= 2) {
            // Parcels written before version 2 have no content-type int here, so they fall back to
            // DPI. The value is an ordinal: reordering or inserting DPISectionContentType
            // constants misreads old parcels, and an index out of range throws
            // ArrayIndexOutOfBoundsException.
            mContentType = DPISectionContentType.values()[in.readInt()];
        } else {
            mContentType = DPISectionContentType.DPI;
        }

        // These reads must keep the exact order of writeToParcel: feed, label, color, template,
        // level, free flag, children.
        mFeed = in.readString();
        mLabel = in.readString();
        mColor = in.readString();
        // The template is stored as an ordinal too, so DPISectionTemplate constants may only be
        // appended.
        mTemplate = DPISectionTemplate.values()[in.readInt()];
        mLevel = in.readInt();
        // Written as 1 or 0; any non-zero value reads as free.
        mIsFree = in.readInt() != 0;

        // Nested child sections
        in.readTypedList(mChildren, DPISection.CREATOR);

        // Set up the parent section for each section child, this must be done AFTER reading the
        // list of typed children
        for(DPISection section : mChildren) {
            // The parent is never parcelled, because writing it would loop back through the
            // children. It is rebuilt here, so it must come after readTypedList has filled
            // mChildren.
            section.setParent(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version goes first because the Parcel constructor reads it first to choose which
        // fields follow.
        dest.writeInt(mVersion);

        dest.writeString(mId);

        if(mContentType != null) {
            // A null content type is written as DPI, so the reader always finds an int at this
            // position.
            int idxContentType = DPISectionContentType.valueOf(mContentType.name()).ordinal();
            dest.writeInt(idxContentType);
        } else {
            dest.writeInt(DPISectionContentType.valueOf(DPISectionContentType.DPI.name()).ordinal());
        }

        dest.writeString(mFeed);
        dest.writeString(mLabel);
        dest.writeString(mColor);

        // A null template throws NullPointerException here. Both constructors set one; only
        // setTemplate(null) can clear it.
        int idxTemplate = DPISectionTemplate.valueOf(mTemplate.name()).ordinal();
        dest.writeInt(idxTemplate);

        dest.writeInt(mLevel);
        dest.writeInt(mIsFree ? 1 : 0);

        // Each child is written recursively through its own writeToParcel. mParent and
        // mSectionContext are not written, so after a round trip getSectionContext returns "/".
        dest.writeTypedList(mChildren);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public DPISectionContentType getContentType() {
        return mContentType;
    }
    public void setContentType(DPISectionContentType contentType) {
        this.mContentType = contentType;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getFeed() {
        return mFeed;
    }

    public void setFeed(String feed) {
        this.mFeed = feed;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public DPISectionTemplate getTemplate() {
        return mTemplate;
    }

    public void setTemplate(DPISectionTemplate template) {
        this.mTemplate = template;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    /**
     * @return the section context, "/" by default
     */
    public String getSectionContext() {
        // Both null and "" fall back to "/".
        if(!TextUtils.isEmpty(mSectionContext)) {
            return mSectionContext;
        } else {
            return "/";
        }
    }

    /**
     * @param sectionContext the section context
     */
    public void setSectionContext(String sectionContext) {
        mSectionContext = sectionContext;
    }

    public boolean isFree() {
        return mIsFree;
    }

    public void setFree(boolean free) {
        this.mIsFree = free;
    }

    public List<DPISection> getChildren() {
        return this.mChildren;
    }

    public void setChildren(List<DPISection> children) {
        // The children's parent links are not updated here; only the Parcel constructor sets them.
        this.mChildren = children;
    }

    public DPISection getParent() {
        return mParent;
    }

    public void setParent(DPISection parent) {
        this.mParent = parent;
    }

    /**
     * Set up the DPISection's template depending on the screen size.
     *
     * @param section The section to update.
     */
    private static void setDefaultTemplate(Context context, DPISection section) {
        // Set up the templates depending on the screen's devices
        if(AppHelper.isLargeOrXLargeScreen(context)) {
            // Large and extra-large screens get the tile template
            section.setTemplate(DPISectionTemplate.TILE);
        } else {
            // Otherwise smartphone template
            section.setTemplate(DPISectionTemplate.SMARTPHONE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Not including child & parents data.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only feed and id are hashed, matching equals, so sections stay usable as map keys while
        // children or parent change.
        result = prime * result + ((mFeed == null) ? 0 : mFeed.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    /**
     * Not including child & parents data.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass is used rather than instanceof, so a subclass instance never equals a
        // DPISection.
        if (getClass() != obj.getClass())
            return false;
        DPISection other = (DPISection) obj;
        if (mFeed == null) {
            if (other.mFeed != null)
                return false;
        } else if (!mFeed.equals(other.mFeed))
            return false;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder childrenStringBuilder = new StringBuilder();
        for(int idx = 0; idx < mChildren.size(); idx++) {
            DPISection section = mChildren.get(idx);
            // Each child's toString recurses into its own children, so deep trees give long,
            // nested output.
            childrenStringBuilder.append(String.format(AppManager.getLocale(), "\t[%d]: %s\n", idx, section.toString()));
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DPISection{");
        stringBuilder.append("mVersion=").append(mVersion);
        stringBuilder.append(", mId='").append(mId).append('\'');
        stringBuilder.append(", mContentType=").append(mContentType);
        stringBuilder.append(", mLabel='").append(mLabel).append('\'');
        stringBuilder.append(", mFeed='").append(mFeed).append('\'');
        stringBuilder.append(", mColor='").append(mColor != null ? mColor : "NULL").append('\'');
        stringBuilder.append(", mTemplate=").append(mTemplate);
        stringBuilder.append(", mLevel=").append(mLevel);
        // Only the parent's id is printed; printing the whole parent would recurse back into this
        // section without end.
        stringBuilder.append(", mParent=").append((mParent != null) ? mParent.getId() : "NULL");
        stringBuilder.append(", mIsFree=").append(mIsFree);
        stringBuilder.append(", mChildren (").append(mChildren != null ? mChildren.size() : 0).append("=\n");
        stringBuilder.append(childrenStringBuilder).append('}');
        return stringBuilder.toString();
    }
}
