/*
 * A parcelable group of teams: a reference, a name and a list of IdalgoTeam items. It goes into an
 * Android Parcel by writing the two strings and then the typed team list. The private Parcel
 * constructor reads them back in that same order and rebuilds each team through
 * IdalgoTeam.CREATOR.
 */
package com.telritec.mobile.news.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Represents a group of teams.
 *
 */
public class IdalgoGroup implements Parcelable {

    private static final String TAG = IdalgoGroup.class.getSimpleName();

    /** Fields *********************************************/

    private String mGroupRef;
    private String mGroupName;
    private ArrayList<IdalgoTeam> mTeams;

    /** Constructor ***************************************/

    /**
     * Constructs a group.
     */
    public IdalgoGroup() {
    }

    /** Parcel creator*************************************/

    public static final Parcelable.Creator<IdalgoGroup> CREATOR
            = new Parcelable.Creator<IdalgoGroup>() {
        public IdalgoGroup createFromParcel(Parcel in) {
            return new IdalgoGroup(in);
        }

        public IdalgoGroup[] newArray(int size) {
            return new IdalgoGroup[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /** Override method *********************************/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGroupRef);
        dest.writeString(mGroupName);
        // writeTypedList accepts a null list, so a group with no teams set round-trips as a null
        // list, not an empty one.
        dest.writeTypedList(mTeams);
    }

    /**
     * Parcel constructor.
     *
     * @param in Parcel
     */
    private IdalgoGroup(Parcel in) {
        mGroupRef = in.readString();
        mGroupName = in.readString();
        mTeams = in.createTypedArrayList(IdalgoTeam.CREATOR);
    }

    /** Getters and setters *********************************/

    public String getGroupRef() {
        return mGroupRef;
    }

    public void setGroupRef(String groupRef) {
        mGroupRef = groupRef;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public ArrayList<IdalgoTeam> getTeams() {
        return mTeams;
    }

    public void setTeams(ArrayList<IdalgoTeam> teams) {
        mTeams = teams;
    }

    public void addTeam(IdalgoTeam team) {

        // Creates the list lazily on the first add, so a group built with the default constructor
        // can take teams without calling setTeams. Duplicates and null teams are added as given.
        if (mTeams == null) mTeams = new ArrayList<>();
        mTeams.add(team);

    }


}
