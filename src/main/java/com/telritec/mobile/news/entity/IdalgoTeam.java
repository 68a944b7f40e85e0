/*
 * A parcelable standings row for one team: references, name and link, plus table values such as
 * position, games played, wins, draws, losses, points and point totals. All fifteen values are
 * Strings, so no arithmetic or validation happens here. writeToParcel writes the fields in
 * declaration order, and the private Parcel constructor reads them back in that same order, with
 * CREATOR as the framework entry point. IdalgoGroup uses that CREATOR to rebuild its team list.
 */
package com.telritec.mobile.news.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a team.
 *
 */
public class IdalgoTeam implements Parcelable {

    private static final String TAG = IdalgoTeam.class.getSimpleName();

    /** Fields *********************************************/

    private String mTeamRef;
    private String mTeamName;
    private String mTeamLink;
    private String mClubRef;
    private String mEvolution;
    private String mPosition;
    /**
     * A second position value, held apart from mPosition. Both are parceled and exposed
     * separately, so setting one leaves the other unchanged.
     */
    private String mPos;
    private String mPlayedGames;
    private String mWons;
    private String mDraws;
    private String mLosts;
    private String mPoints;
    private String mPointsFor;
    private String mPointsAgainst;
    /**
     * Stored independently of mPointsFor and mPointsAgainst. With 30 for and 18 against, it holds
     * whatever text was set, not a derived 12.
     */
    private String mPointsDifference;

    /** Constructor ***************************************/

    /**
     * Constructs a IdalgoTeam.
     */
    public IdalgoTeam() {
    }

    /** Parcel creator*************************************/

    public static final Parcelable.Creator<IdalgoTeam> CREATOR
            = new Parcelable.Creator<IdalgoTeam>() {
        public IdalgoTeam createFromParcel(Parcel in) {
            return new IdalgoTeam(in);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        public IdalgoTeam[] newArray(int size) {
            return new IdalgoTeam[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /** Override method *********************************/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field by field. A new field has to take the
        // same position in both methods, or every later read shifts by one.
        dest.writeString(mTeamRef);
        dest.writeString(mTeamName);
        dest.writeString(mTeamLink);
        dest.writeString(mClubRef);
        dest.writeString(mEvolution);
        dest.writeString(mPosition);
        dest.writeString(mPos);
        dest.writeString(mPlayedGames);
        dest.writeString(mWons);
        dest.writeString(mDraws);
        dest.writeString(mLosts);
        dest.writeString(mPoints);
        dest.writeString(mPointsFor);
        dest.writeString(mPointsAgainst);
        dest.writeString(mPointsDifference);
    }

    /**
     * Parcel constructor.
     *
     * @param in Parcel
     */
    private IdalgoTeam(Parcel in) {
        // Mirrors writeToParcel with fifteen readString calls in the same order, so mTeamRef is
        // the first string read and mPointsDifference the last.
        mTeamRef = in.readString();
        mTeamName = in.readString();
        mTeamLink = in.readString();
        mClubRef = in.readString();
        mEvolution = in.readString();
        mPosition = in.readString();
        mPos = in.readString();
        mPlayedGames = in.readString();
        mWons = in.readString();
        mDraws = in.readString();
        mLosts = in.readString();
        mPoints = in.readString();
        mPointsFor = in.readString();
        mPointsAgainst = in.readString();
        mPointsDifference = in.readString();
    }

    /** Getters and setters *********************************/

    public String getTeamRef() {
        return mTeamRef;
    }

    public void setTeamRef(String teamRef) {
        mTeamRef = teamRef;
    }

    public String getTeamName() {
        return mTeamName;
    }

    public void setTeamName(String teamName) {
        mTeamName = teamName;
    }

    public String getTeamLink() {
        return mTeamLink;
    }

    public void setTeamLink(String teamLink) {
        mTeamLink = teamLink;
    }

    public String getClubRef() {
        return mClubRef;
    }

    public void setClubRef(String clubRef) {
        mClubRef = clubRef;
    }

    public String getEvolution() {
        return mEvolution;
    }

    public void setEvolution(String evolution) {
        mEvolution = evolution;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public String getPos() {
        return mPos;
    }

    public void setPos(String pos) {
        mPos = pos;
    }

    public String getPlayedGames() {
        return mPlayedGames;
    }

    public void setPlayedGames(String playedGames) {
        mPlayedGames = playedGames;
    }

    /**
     * Returns the wins text exactly as stored, or null if it was never set; getDraws and getLosts
     * behave the same way.
     */
    public String getWons() {
        return mWons;
    }

    public void setWons(String won) {
        mWons = won;
    }

    public String getDraws() {
        return mDraws;
    }

    public void setDraws(String draw) {
        mDraws = draw;
    }

    public String getLosts() {
        return mLosts;
    }

    public void setLosts(String lost) {
        mLosts = lost;
    }

    public String getPoints() {
        return mPoints;
    }

    public void setPoints(String points) {
        mPoints = points;
    }

    public String getPointsFor() {
        return mPointsFor;
    }

    public void setPointsFor(String pointsFor) {
        mPointsFor = pointsFor;
    }

    public String getPointsAgainst() {
        return mPointsAgainst;
    }

    public void setPointsAgainst(String pointsAgainst) {
        mPointsAgainst = pointsAgainst;
    }

    public String getPointsDifference() {
        return mPointsDifference;
    }

    public void setPointsDifference(String pointsDifference) {
        mPointsDifference = pointsDifference;
    }
}
