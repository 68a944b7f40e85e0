/*
 * Holds one newspaper edition: its identifiers, date, download URLs, local file paths, and nested
 * pages and supplements. Fields map to JSON keys through Gson's @SerializedName, and the class is
 * a Parcelable for passing between Android components. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must always change together.
 * getPageByThemes groups the page list into runs that share a folder name. compareTo sorts the
 * newest date first, while equals and hashCode depend only on date, edition ID, edition name and
 * ID. getEditionIdRefLivrable and getEditionZone build their results by splitting comma-separated
 * fields.
 */
package com.telritec.mobile.news.entity.replica;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single newspaper that the user can download and read.
 */
public class REPNewspaper implements Parcelable, Serializable, Comparable<REPNewspaper>, Cloneable {
    /**
     * Fixes the Java serialization version, so changing it makes previously serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7835261569616546617L;
    /**
     * Log tag passed to ExceptionHelper when clone fails.
     */
    private static final String TAG = REPNewspaper.class.getSimpleName();

    @SerializedName("id")
    private String mID;
    
    @SerializedName("date")
    private Date mDate;
    
    @SerializedName("l_ext_ref")
    private String mLExtRef;
    
    @SerializedName("edition_id")
    private String mEditionID;
    
    @SerializedName("edition_name")
    private String mEditionName;
    
    @SerializedName("supplement_id")
    private String mSupplementID;
    
    @SerializedName("supplement_name")
    private String mSupplementName;
    
    @SerializedName("purchase_id")
    private String mPurchaseID;
    
    @SerializedName("thumbnail_full_url")
    private String mThumbnailFullUrl;
    
    @SerializedName("thumbnail_half_url")
    private String mThumbnailHalfUrl;
    
    @SerializedName("full_pdf_url")
    private String mFullPdfUrl;
    
    @SerializedName("full_pdf_absolute_path")
    private String mFullPdfAbsolutePath;
    
    @SerializedName("zip_url")
    private String mZipUrl;
    
    @SerializedName("zip_size")
    private String mZipSize;
    
    @SerializedName("zip_absolute_path")
    private String mZipAbsolutePath;
    
    @SerializedName("unzip_files_folder")
    private String mUnzippedFilesFolderAbsolutePath;

    @SerializedName("download_reference")
    private long mDownloadReference;
    
    @SerializedName("is_supplement")
    private boolean mIsSupplement = false;
    
    @SerializedName("has_access")
    private boolean mHasAccess = true;
    
    /**
     * Starts as an empty list, so addPage, getPageByThemes and the parcel constructor work on a
     * new instance; a "pages" array in the JSON replaces it.
     */
    @SerializedName("pages")
    private ArrayList<REPPage> mPages = new ArrayList<REPPage>();
    
    /**
     * Holds nested REPNewspaper objects, so parceling and toString recurse through every
     * supplement.
     */
    @SerializedName("supplements")
    private ArrayList<REPNewspaper> mSupplements = new ArrayList<REPNewspaper>();


    public REPNewspaper() {
    }

    /**
     * Rebuilds an instance from a parcel. Every read must match the type and position of the
     * corresponding write in writeToParcel, or every later field is read from the wrong bytes.
     */
    private REPNewspaper(Parcel in) {
        mID = in.readString();
        // A null date was written as 0, so it comes back as the epoch date (1 January 1970) rather
        // than null.
        mDate  = new Date(in.readLong());
        mLExtRef = in.readString();
        mEditionID = in.readString();
        mEditionName = in.readString();
        mSupplementID = in.readString();
        mSupplementName = in.readString();
        mPurchaseID = in.readString();
        mThumbnailFullUrl = in.readString();
        mThumbnailHalfUrl = in.readString();
        mFullPdfUrl = in.readString();
        mFullPdfAbsolutePath = in.readString();
        mZipUrl = in.readString();
        mZipSize = in.readString();
        mZipAbsolutePath = in.readString();
        mUnzippedFilesFolderAbsolutePath = in.readString();
        // Booleans travel as a single byte, where 1 means true and anything else means false.
        mIsSupplement = in.readByte() == 1 ? true : false;
        mHasAccess = in.readByte() == 1 ? true : false;
        mDownloadReference = in.readLong();
        // Fills the lists that the field initializers created, so both lists must exist before
        // this line runs.
        in.readTypedList(mPages, REPPage.CREATOR);
        in.readTypedList(mSupplements, REPNewspaper.CREATOR);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override 
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mID);
        // A Parcel cannot hold a null long, so a missing date is encoded as 0.
        out.writeLong(mDate == null ? 0 : mDate.getTime());
        out.writeString(mLExtRef);
        out.writeString(mEditionID);
        out.writeString(mEditionName);
        out.writeString(mSupplementID);
        out.writeString(mSupplementName);
        out.writeString(mPurchaseID);
        out.writeString(mThumbnailFullUrl);
        out.writeString(mThumbnailHalfUrl);
        out.writeString(mFullPdfUrl);
        out.writeString(mFullPdfAbsolutePath);
        out.writeString(mZipUrl);
        out.writeString(mZipSize);
        out.writeString(mZipAbsolutePath);
        out.writeString(mUnzippedFilesFolderAbsolutePath);
        out.writeByte((byte)(mIsSupplement ? 1 : 0));
        out.writeByte((byte)(mHasAccess ? 1 : 0));
        out.writeLong(mDownloadReference);
        // Writes each page and supplement through its own writeToParcel. Supplements therefore
        // nest recursively, in the same order the constructor reads them back.
        out.writeTypedList(mPages);
        out.writeTypedList(mSupplements);
    }

    /**
     * Android uses this creator to rebuild instances and arrays. REPNewspaper's own parcel
     * constructor also uses it to read nested supplements.
     */
    public static final Parcelable.Creator<REPNewspaper> CREATOR = new Parcelable.Creator<REPNewspaper>() {
        @Override
        public REPNewspaper createFromParcel(Parcel in) {
            return new REPNewspaper(in);
        }

        @Override
        public REPNewspaper[] newArray(int size) {
            return new REPNewspaper[size];
        }
    };

    
    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public String getId() {
        return mID;
    }

    public void setId(String id) {
        mID = id;
    }

    public String getLExtRef() {
        return mLExtRef;
    }

    public void setLExtRef(String lExtRef) {
        mLExtRef = lExtRef;
    }

    public String getEditionId() {
        return mEditionID;
    }

    public void setEditionId(String id) {
        mEditionID = id;
    }

    public String getEditionName() {
        return mEditionName;
    }

    public void setEditionName(String name) {
        mEditionName = name;
    }

    public String getSupplementId() {
        return mSupplementID;
    }

    public void setSupplementId(String id) {
        mSupplementID = id;
    }

    public String getSupplementName() {
        return mSupplementName;
    }

    public void setSupplementName(String name) {
        mSupplementName = name;
    }

    /**
     * @return the purchase ID for the in-app purchase subscription mechanism 
     * or the standard edition ID if there is no specific in-app purchase ID.
     */
    public String getPurchaseId() {
        // TextUtils.isEmpty treats both null and "" as empty. For example, a purchase ID of ""
        // with edition ID "E1" returns "E1", and it returns null only when both are empty or null.
        return !TextUtils.isEmpty(mPurchaseID) ? mPurchaseID : mEditionID;
    }
    
    public void setPurchaseId(String purchaseId) {
        mPurchaseID = purchaseId;
    }

    /**
     * @return the URL of the full size thumbnail image for this newspaper.
     */
    public String getThumbnailFullUrl() {
        return mThumbnailFullUrl;
    }

    public void setThumbnaiFulllUrl(String thumbnaiFullUrl) {
        mThumbnailFullUrl = thumbnaiFullUrl;
    }
    
    /**
     * @return the URL of the half size thumbnail image for this newspaper.
     */
    public String getThumbnailHalfUrl() {
        return mThumbnailHalfUrl;
    }

    public void setThumbnailHalfUrl(String thumbnailHalfUrl) {
        mThumbnailHalfUrl = thumbnailHalfUrl;
    }

    /**
     * @return the URL of the full PDF for this edition.
     */
    public String getFullPdfUrl() {
        return mFullPdfUrl;
    }

    public void setFullPdfUrl(String fullPdfUrl) {
        mFullPdfUrl = fullPdfUrl;
    }

    /**
     * @return the absolute path of the full PDF of this edition.
     */
    public String getFullPdfAbsolutePath() {
        return mFullPdfAbsolutePath;
    }

    public void setFullPdfAbsolutePath(String fullPdfAbsolutePath) {
        mFullPdfAbsolutePath = fullPdfAbsolutePath;
    }

    /**
     * @return the URL of the .zip file of this edition.
     */
    public String getZipUrl() {
        return mZipUrl;
    }

    public void setZipUrl(String zipUrl) {
        mZipUrl = zipUrl;
    }
    
    public String getZipSize() {
        return mZipSize;
    }

    public void setZipSize(String zipSize) {
        mZipSize = zipSize;
    }

    /**
     * @return the absolute path of the ZIP file of this edition.
     */
    public String getZipAbsolutePath() {
        return mZipAbsolutePath;
    }

    public void setZipAbsolutePath(String zipPath) {
        mZipAbsolutePath = zipPath;
    }

    /**
     * @return the absolute path of the folder where the ZIP file of this edition was extracted.
     */
    public String getUnzippedFilesFolderAbsolutePath() {
        return mUnzippedFilesFolderAbsolutePath;
    }

    public void setUnzippedFilesFolderAbsolutePath(String unzippedFilesFolderPath) {
        mUnzippedFilesFolderAbsolutePath = unzippedFilesFolderPath;
    }

    public boolean isSupplement() {
        return mIsSupplement;
    }

    public void setIsSupplement(boolean isSupplement) {
        mIsSupplement = isSupplement;
    }

    public boolean hasAccess() {
        return mHasAccess;
    }

    public void setHasAccess(boolean hasAccess) {
        mHasAccess = hasAccess;
    }
    
    public long getDownloadReference() {
        return mDownloadReference;
    }

    public void setDownloadReference(long downloadReference) {
        mDownloadReference = downloadReference;
    }
    
    /**
     * Returns the live list, so changes the caller makes also change this newspaper and what
     * getPageByThemes sees.
     */
    public List<REPPage> getPages() {
        return mPages;
    }

    public void setPages(ArrayList<REPPage> pages) {
        mPages = pages;
    }
    
    /**
     * Appends to the current list, so it fails if setPages was given null.
     */
    public void addPage(REPPage page) {
        mPages.add(page);
    }
    
    /**
     * Returns the live list rather than a copy.
     */
    public List<REPNewspaper> getSupplements() {
        return mSupplements;
    }

    public void setSupplements(ArrayList<REPNewspaper> supplements) {
        mSupplements = supplements;
    }

    /**
     * Adds a supplement to this newspaper.
     * @param supplement The supplement to add.
     */
    public void addSupplement(REPNewspaper supplement) {
        // Recreates the list if setSupplements replaced it with null, so this method never fails
        // on a null list.
        if (mSupplements == null) {
            mSupplements = new ArrayList<REPNewspaper>();
        }
        mSupplements.add(supplement);
    }

    /**
     * @return a list of theme names for this edition as well as all the pages for each of those themes.
     */ 
    public List<REPNewspaperTheme> getPageByThemes() {
        // Groups only consecutive pages, in list order. Folder names A, A, B, A give three themes:
        // A with two pages, B with one, then A again with one. A folder name that reappears later
        // starts a new theme instead of merging, and an empty page list returns an empty list.
        List<REPNewspaperTheme> themes = new ArrayList<REPNewspaperTheme>();
        REPNewspaperTheme current = null;
        for (REPPage page : mPages) {
            // A new theme starts on the first page, and whenever the folder name differs from the
            // previous page's.
            if (current == null || !current.getTheme().equals(page.getFolderName())) {
                current = new REPNewspaperTheme(page.getFolderName());
                themes.add(current);
            }
            current.addPage(page);
        }
        return themes;
    }
    
    /**
     * A REPNewspaperTheme is a group of consecutive pages with the same theme name.
     */
    public static class REPNewspaperTheme {
        /**
         * Theme name taken from the folder name of the run's first page.
         */
        private String mTheme;
        private List<REPPage> mPages = new ArrayList<REPPage>();
        
        /**
         * Package-private, so only code in this package creates themes, through getPageByThemes.
         */
        REPNewspaperTheme(String theme) {
            this.mTheme = theme;
        }
        
        void addPage(REPPage page) {
            mPages.add(page);
        }
        
        public String getTheme() {
            return mTheme;
        }
        
        public List<REPPage> getPages() {
            return mPages;
        }

        @Override
        public String toString() {
            return "REPNewspaperTheme{" +
                ", mTheme='" + mTheme + '\'' +
                ", mPages=" + mPages +
                '}';
        }
    }

    @Override
    public REPNewspaper clone() {
        REPNewspaper object = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares mDate, mPages and
            // mSupplements with the original; changing one clone's lists also changes the other's.
            object = (REPNewspaper) super.clone();
        } catch (CloneNotSupportedException e) {
            // If this branch runs, the exception goes to ExceptionHelper and the method returns
            // null.
            ExceptionHelper.handleException(TAG, e, true);
        }
        return object;
    }

    public String getEditionIdRefLivrable() {
        String editionIdRefLivrable = null;
        // mLExtRef must not be null. The comma parts are reordered as first;third;second, so
        // "a,b,c,d" yields "a;c;b". With fewer than three parts the result is null.
        String[] splitLExtRef = mLExtRef.split(",");
        if (splitLExtRef.length >= 3) {
            editionIdRefLivrable = String.format("%s;%s;%s", splitLExtRef[0], splitLExtRef[2], splitLExtRef[1]);
        }
        return editionIdRefLivrable;
    }

    /**
     * @return the current edition date as a String (ie: 2013-08-05)
     */
    public String getEditionDate() {
        String editionDate = null;
        if (mDate != null) {
            // Builds a new formatter on each call using the app's locale from AppManager. A null
            // date returns null rather than a string.
            final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", AppManager.getLocale());
            editionDate = sp.format(mDate);
        }
        return editionDate;
    }

    /**
     * @return the edition zone according to the edition ID.
     */
    public String getEditionZone() {
        String zone = null;
        // mEditionID must not be null. The zone is the second comma-separated part, so "X,Y,Z"
        // gives "Y", and an ID with no comma gives null.
        String[] splitEditionID = mEditionID.split(",");
        if (splitEditionID.length >= 2) {
            zone = splitEditionID[1];
        }
        return zone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sorts by date in descending order: for 5 August against 4 August, Date.compareTo returns a
     * positive value, and the negation places 5 August first. Equal dates fall back to ascending
     * edition name, so mEditionName must not be null in that case. An item with a date sorts
     * before one without, and two undated items compare as 0.
     */
    @Override
    public int compareTo(REPNewspaper another) {
        int comp = 0;
        if (mDate != null && another.mDate != null) {
            comp = - mDate.compareTo(another.mDate);
            if (comp == 0) {
                comp = mEditionName.compareTo(another.getEditionName());
            }
        } else if (mDate != null || another.mDate != null) {
            comp = mDate == null ? 1 : -1;
        }
        return comp;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects always produce equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mDate == null) ? 0 : mDate.hashCode());
        result = prime * result + ((mEditionID == null) ? 0 : mEditionID.hashCode());
        result = prime * result + ((mEditionName == null) ? 0 : mEditionName.hashCode());
        result = prime * result + ((mID == null) ? 0 : mID.hashCode());
        return result;
    }

    /**
     * Two newspapers are equal when date, edition ID, edition name and ID all match, with null
     * equal only to null. Paths, URLs, pages and supplements are ignored. The getClass check means
     * a subclass instance is never equal to a REPNewspaper.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        REPNewspaper other = (REPNewspaper) obj;
        if (mDate == null) {
            if (other.mDate != null) {
                return false;
            }
        } else if (!mDate.equals(other.mDate)) {
            return false;
        }
        if (mEditionID == null) {
            if (other.mEditionID != null) {
                return false;
            }
        } else if (!mEditionID.equals(other.mEditionID)) {
            return false;
        }
        if (mEditionName == null) {
            if (other.mEditionName != null) {
                return false;
            }
        } else if (!mEditionName.equals(other.mEditionName)) {
            return false;
        }
        if (mID == null) {
            if (other.mID != null) {
                return false;
            }
        } else if (!mID.equals(other.mID)) {
            return false;
        }
        return true;
    }
    
    /**
     * Includes the full pages and supplements lists, so the output grows with every nested page
     * and article.
     */
    @Override
    public String toString() {
        return "REPNewspaper{" +
                "mID='" + mID + '\'' +
                ", mDate=" + mDate +
                ", mLExtRef='" + mLExtRef + '\'' +
                ", mEditionID='" + mEditionID + '\'' +
                ", mEditionName='" + mEditionName + '\'' +
                ", mSupplementID='" + mSupplementID + '\'' +
                ", mSupplementName='" + mSupplementName + '\'' +
                ", mThumbnailFullUrl='" + mThumbnailFullUrl + '\'' +
                ", mThumbnailHalfUrl='" + mThumbnailHalfUrl + '\'' +
                ", mPurchaseID='" + mPurchaseID + '\'' +
                ", mFullPdfUrl='" + mFullPdfUrl + '\'' +
                ", mFullPdfAbsolutePath='" + mFullPdfAbsolutePath + '\'' +
                ", mZipUrl='" + mZipUrl + '\'' +
                ", mZipSize='" + mZipSize + '\'' +
                ", mZipAbsolutePath='" + mZipAbsolutePath + '\'' +
                ", mUnzippedFilesFolderAbsolutePath='" + mUnzippedFilesFolderAbsolutePath + '\'' +
                ", mIsSupplement=" + mIsSupplement +
                ", mHasAccess=" + mHasAccess +
                ", mPages=" + mPages +
                ", mSupplements=" + mSupplements +
                '}';
    }
}
