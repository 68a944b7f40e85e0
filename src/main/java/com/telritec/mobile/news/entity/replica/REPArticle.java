/*
 * Pairs the articles of a page replica with the rectangles they occupy, so a touch point can be
 * mapped to its article. Gson fills both lists from the "articles" and "coordinates" keys, and the
 * class can also travel as a Parcel, articles first and then coordinates. intersects checks a
 * point against every rectangle, and getArticle expects exactly one article to have been stored.
 */
package com.telritec.mobile.news.entity.replica;

import android.os.Parcel;
import android.os.Parcelable;

import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class REPArticle implements Parcelable, Serializable {
	private static final long serialVersionUID = 190543232951797678L;

    @SerializedName("articles") private List<DPIArticle> mArticles = new ArrayList<DPIArticle>();

    @SerializedName("coordinates") private List<REPCoordinate> mCoordinates = new ArrayList<REPCoordinate>();
    
    public REPArticle() {
		// Default Constructor
	}

    /**
     * Must read the two lists in the same order writeToParcel writes them, or the data lands in
     * the wrong list.
     */
    private REPArticle(Parcel in) {
        in.readTypedList(mArticles, DPIArticle.CREATOR);
        in.readTypedList(mCoordinates, REPCoordinate.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mArticles);
        dest.writeTypedList(mCoordinates);
    }

    /**
     * Recreates the list when the field is null so adding never throws.
     */
    public void addCoordinate(REPCoordinate coordinate){
        if(mCoordinates == null) {
            mCoordinates = new ArrayList<REPCoordinate>();
        }
        mCoordinates.add(coordinate);
    }

    /**
     * Returns null when there are zero or several articles; for example, two setArticle calls make
     * this return null.
     */
    public DPIArticle getArticle() {
        if(mArticles.size() == 1) {
            return mArticles.get(0);
        } else {
            return null;
        }
    }

    /**
     * Appends rather than replaces, so a second call leaves two articles and getArticle then
     * returns null.
     */
    public void setArticle(DPIArticle article) {
        mArticles.add(article);
    }

    /**
     * Determines if the given point is on any of the different coordinates of the current article
     * @param x x-coordinate of the point
     * @param y y-coordinate of the point
     * @return true if one of the coordinates contains the point
     */
	boolean intersects(float x, float y){
		// Returns on the first rectangle that contains the point; an empty list gives false.
		for(REPCoordinate coordinate : mCoordinates){
            if(coordinate.intersects(x, y)) {
                return true;
            }
		}
		return false;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelable CREATOR
    public static final Parcelable.Creator<REPArticle> CREATOR = new Parcelable.Creator<REPArticle>() {
        @Override
        public REPArticle createFromParcel(Parcel in) {
            return new REPArticle(in);
        }

        @Override
        public REPArticle[] newArray(int size) {
            return new REPArticle[size];
        }

    };
}
