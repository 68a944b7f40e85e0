/*
 * Holds one newspaper page: its identifiers, edition name, folder name, PDF and JPG file names,
 * page number and articles. Fields map to JSON keys through Gson's @SerializedName, and the class
 * is a Parcelable for passing between Android components. The parcel constructor reads fields in
 * the exact order writeToParcel writes them, and nested articles use REPArticle.CREATOR. The
 * folder name is what REPNewspaper.getPageByThemes uses to group pages. getArticleForPosition
 * returns the first article whose intersects test matches the given coordinates.
 */
package com.telritec.mobile.news.entity.replica;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A single page of a newspaper, together with its articles.
 */
public class REPPage implements Parcelable, Serializable {
    /**
     * Fixes the Java serialization version, so changing it breaks deserializing pages stored
     * earlier.
     */
    private static final long serialVersionUID = -1811367253855069114L;

    @SerializedName("id")
    private String mID;
    
    @SerializedName("newspaper_id")
    private String mNewspaperID;
    
    @SerializedName("l_ext_ref")
    private String mLExtRef;
    
    @SerializedName("edition_name")
    private String mEditionName;
    
    @SerializedName("folder_name")
    private String mFolderName;
    
    @SerializedName("pdf_file_name")
    private String mPdfFileName;
    
    @SerializedName("jpg_file_name")
    private String mJpgFileName;
    
    /**
     * Kept as a string rather than a number, so it is never parsed here.
     */
    @SerializedName("page_number")
    private String mPageNumber;
    
    @SerializedName("absolute_index")
    private int mAbsoluteIndex;
    
    /**
     * Starts as an empty list, so addArticle and readTypedList in the parcel constructor have a
     * list to fill.
     */
    @SerializedName("articles")
    private List<REPArticle> mArticles = new ArrayList<REPArticle>();
    
    public REPPage() {
    }

    /**
     * The reads must keep the same order and types as writeToParcel, or every later field is
     * shifted.
     */
    private REPPage(Parcel in) {
        mID = in.readString();
        mNewspaperID = in.readString();
        mLExtRef = in.readString();
        mEditionName = in.readString();
        mFolderName = in.readString();
        mPdfFileName = in.readString();
        mJpgFileName = in.readString();
        mPageNumber = in.readString();
        mAbsoluteIndex = in.readInt();
        // Fills the list created by the field initializer in place.
        in.readTypedList(mArticles, REPArticle.CREATOR);
    }
    
    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override 
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mID);
        out.writeString(mNewspaperID);
        out.writeString(mLExtRef);
        out.writeString(mEditionName);
        out.writeString(mFolderName);
        out.writeString(mPdfFileName);
        out.writeString(mJpgFileName);
        out.writeString(mPageNumber);
        out.writeInt(mAbsoluteIndex);
        out.writeTypedList(mArticles);
    }

    /**
     * REPNewspaper uses this creator to read its pages list, so changing the page parcel format
     * also affects newspapers.
     */
    public static final Parcelable.Creator<REPPage> CREATOR = new Parcelable.Creator<REPPage>() {
        @Override
        public REPPage createFromParcel(Parcel in) {
            return new REPPage(in);
        }

        @Override
        public REPPage[] newArray(int size) {
            return new REPPage[size];
        }
    };
    

    public String getId() {
        return mID;
    }

    public void setId(String id) {
        this.mID = id;
    }

    /**
     * @return the ID of the newspaper this page is linked to.
     */
    public String getNewspaperId() {
        return mNewspaperID;
    }

    public void setNewspaperId(String newspaperId) {
        this.mNewspaperID = newspaperId;
    }

    public String getLExtRef() {
        return mLExtRef;
    }

    public void setLExtRef(String lExtRef) {
        this.mLExtRef = lExtRef;
    }

    public String getEditionName() {
        return mEditionName;
    }

    public void setEditionName(String editionName) {
        this.mEditionName = editionName;
    }

    /**
     * @return the folder name of this page, which also serves as its theme name.
     */
    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String folderName) {
        this.mFolderName = folderName;
    }

    public String getPdfFileName() {
        return mPdfFileName;
    }

    public void setPdfFileName(String pdfFile) {
        this.mPdfFileName = pdfFile;
    }

    public String getJpgFileName() {
        return mJpgFileName;
    }

    public void setJpgFileName(String jpg) {
        this.mJpgFileName = jpg;
    }

    public String getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(String page) {
        this.mPageNumber = page;
    }

    public int getAbsoluteIndex() {
        return mAbsoluteIndex;
    }

    public void setAbsoluteIndex(int absoluteIndex) {
        mAbsoluteIndex = absoluteIndex;
    }

    /**
     * Returns the live list, so changes the caller makes also change this page.
     */
    public List<REPArticle> getArticles() {
        return mArticles;
    }

    /**
     * Replaces the list, after which addArticle appends to the supplied list, so that list must
     * accept additions.
     */
    public void setArticles(List<REPArticle> articles) {
        this.mArticles = articles;
    }

    /**
     * Adds an article to this page.
     * @param article The article to add.
     */
    public void addArticle(REPArticle article) {
        // Null articles are ignored, so this method never adds a null entry.
        if (article != null) {
            this.mArticles.add(article);
        }
    }

    /**
     * @return the first article found at the specified coordinates, or null if no article 
     * is found at these coordinates.
     */
    public REPArticle getArticleForPosition(float x, float y) {
        // Scans the articles in list order and stops at the first match, so when articles overlap
        // the earlier one wins. An empty list, or no match, returns null.
        REPArticle article = null;
        for (REPArticle visitor : mArticles) {
            if (visitor.intersects(x, y)) {
                article = visitor;
                break;
            }
        }
        return article;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "REPPage{" +
                "mID='" + mID + '\'' +
                ", mNewspaperID='" + mNewspaperID + '\'' +
                ", mLExtRef='" + mLExtRef + '\'' +
                ", mEditionName='" + mEditionName + '\'' +
                ", mFolderName='" + mFolderName + '\'' +
                ", mPdfFileName='" + mPdfFileName + '\'' +
                ", mJpgFileName='" + mJpgFileName + '\'' +
                ", mPageNumber='" + mPageNumber + '\'' +
                ", mAbsoluteIndex=" + mAbsoluteIndex +
                ", mArticles=" + mArticles +
                '}';
    }
}
