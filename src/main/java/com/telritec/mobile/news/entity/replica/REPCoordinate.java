/*
 * An axis-aligned rectangle given by two opposite corners, (x1, y1) and (x2, y2), filled by Gson
 * from keys x1, y1, x2 and y2 or through setters, and used for hit tests on a page. The Parcel
 * path and the Java serialization path both write and read the four floats in the same order: x1,
 * y1, x2, y2.
 */
package com.telritec.mobile.news.entity.replica;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class REPCoordinate implements Parcelable, Serializable {
	private static final long serialVersionUID = 3962468228445113163L;

    @SerializedName("x1") private float mX1;
	@SerializedName("y1") private float mY1;
	@SerializedName("x2") private float mX2;
	@SerializedName("y2") private float mY2;

    public REPCoordinate() {
		// Default constructor
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mX1);
        dest.writeFloat(mY1);
        dest.writeFloat(mX2);
        dest.writeFloat(mY2);
    }

    /**
     * Reads the floats in the order writeToParcel writes them; any change to one side must be
     * mirrored on the other.
     */
    private REPCoordinate(Parcel in) {
        mX1 = in.readFloat();
        mY1 = in.readFloat();
        mX2 = in.readFloat();
        mY2 = in.readFloat();
    }

    // Parcelable CREATOR
    public static final Parcelable.Creator<REPCoordinate> CREATOR = new Parcelable.Creator<REPCoordinate>() {

        @Override
        public REPCoordinate createFromParcel(Parcel in) {
            return new REPCoordinate(in);
        }

        @Override
        public REPCoordinate[] newArray(int size) {
            return new REPCoordinate[size];
        }

    };

    /**
     * Custom serialization writes only the four floats, so readObject must read exactly four in
     * this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(mX1);
        out.writeFloat(mY1);
        out.writeFloat(mX2);
        out.writeFloat(mY2);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        mX1 = in.readFloat();
        mY1 = in.readFloat();
        mX2 = in.readFloat();
        mY2 = in.readFloat();
    }

    public void setX1(float x1){
		mX1 = x1;
	}

	public void setY1(float y1){
		mY1 = y1;
	}

	public void setX2(float x2){
		mX2 = x2;
	}

	public void setY2(float y2){
		mY2 = y2;
	}

    /**
     * Determines whether the specified point is in this coordinates.
     * @param x x-coordinate of the specified point to be tested
     * @param y y-coordinate of the specified point to be tested
     * @return true if the point is inside the rectangle
     */
    boolean intersects(float x, float y){
        // The corners can be given in any order, so they are sorted in place, smallest first; this
        // rewrites the stored fields on the first call. Example: corners (10, 50) and (30, 20)
        // become y1 = 20 and y2 = 50.
        if(mY1 > mY2){
            float tmp = mY1;
            mY1 = mY2;
            mY2 = tmp;
        }
        if(mX1 > mX2){
            float tmp = mX1;
            mX1 = mX2;
            mX2 = tmp;
        }
        // Bounds are inclusive, so a point on an edge counts as inside. Continuing the example,
        // point (15, 40) passes since 15 is within 10 to 30 and 40 is within 20 to 50.
        return (x >= mX1 && x <= mX2 && y >= mY1 && y <= mY2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("REPCoordinate{");
        stringBuilder.append("mX1=").append(mX1);
        stringBuilder.append(", mY1=").append(mY1);
        stringBuilder.append(", mX2=").append(mX2);
        stringBuilder.append(", mY2=").append(mY2);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

}
