/*
 * A parcelable record of one match: its reference, time, date, status, link and venue, plus a team
 * reference, score, name and link for each of the local and visitor sides. Every value is kept as
 * a String, scores included, so no parsing or range check happens here. writeToParcel writes the
 * sixteen fields in a fixed order, and the private Parcel constructor reads them back in exactly
 * that order. CREATOR exposes that constructor to the Android framework.
 */
package com.telritec.mobile.news.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a match.
 *
 */
public class IdalgoMatch implements Parcelable {

    private static final String TAG = IdalgoMatch.class.getSimpleName();

    /** Fields *********************************************/

    private String mMatchRef;
    private String mMatchTime;
    private String mMatchDate;
    /**
     * Status reference, held apart from the status text below. The two are set independently, and
     * nothing here keeps them consistent.
     */
    private String mStatusRef;
    private String mStatus;
    private String mLink;
    private String mCity;
    private String mStadium;
    private String mLocalTeamRef;
    /**
     * Score held as text, so an empty or non-numeric value is stored exactly as given.
     */
    private String mLocalScore;
    private String mLocalTeam;
    private String mLocalTeamLink;
    private String mVisitorTeamRef;
    private String mVisitorScore;
    private String mVisitorteam;
    private String mVisitorTeamLink;

    /** Constructor ***************************************/

    /**
     * Constructs a match.
     */
    public IdalgoMatch() {
    }

    /** Parcel creator*************************************/

    public static final Parcelable.Creator<IdalgoMatch> CREATOR
            = new Parcelable.Creator<IdalgoMatch>() {
        // Called by the framework when unparceling. It delegates to the private constructor, the
        // one path that restores all sixteen fields together.
        public IdalgoMatch createFromParcel(Parcel in) {
            return new IdalgoMatch(in);
        }

        public IdalgoMatch[] newArray(int size) {
            return new IdalgoMatch[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /** Override method *********************************/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. The status reference goes second, ahead of time and
        // date, rather than in field declaration order, and the Parcel constructor must mirror
        // every position or values land in the wrong fields.
        dest.writeString(mMatchRef);
        dest.writeString(mStatusRef);
        dest.writeString(mMatchTime);
        dest.writeString(mMatchDate);
        dest.writeString(mStatus);
        dest.writeString(mLink);
        dest.writeString(mCity);
        dest.writeString(mStadium);
        dest.writeString(mLocalTeamRef);
        dest.writeString(mLocalScore);
        dest.writeString(mLocalTeam);
        dest.writeString(mLocalTeamLink);
        dest.writeString(mVisitorTeamRef);
        dest.writeString(mVisitorScore);
        dest.writeString(mVisitorteam);
        dest.writeString(mVisitorTeamLink);
    }

    /**
     * Parcel constructor.
     *
     * @param in Parcel
     */
    private IdalgoMatch(Parcel in) {
        // Reads the fields in the order writeToParcel wrote them. A Parcel carries no field names,
        // so moving the match time to second place on one side alone would put it into the status
        // reference on the other.
        mMatchRef = in.readString();
        mStatusRef = in.readString();
        mMatchTime = in.readString();
        mMatchDate = in.readString();
        mStatus = in.readString();
        mLink = in.readString();
        mCity = in.readString();
        mStadium = in.readString();
        mLocalTeamRef = in.readString();
        mLocalScore = in.readString();
        mLocalTeam = in.readString();
        mLocalTeamLink = in.readString();
        mVisitorTeamRef = in.readString();
        mVisitorScore = in.readString();
        mVisitorteam = in.readString();
        mVisitorTeamLink = in.readString();
    }

    /** Getters and setters *********************************/

    public String getMatchRef() {
        return mMatchRef;
    }

    public void setMatchRef(String matchRef) {
        mMatchRef = matchRef;
    }

    public String getMatchTime() {
        return mMatchTime;
    }

    public void setMatchTime(String matchTime) {
        mMatchTime = matchTime;
    }

    public String getMatchDate() {
        return mMatchDate;
    }

    public void setMatchDate(String matchDate) {
        mMatchDate = matchDate;
    }

    public String getStatusRef() {
        return mStatusRef;
    }

    public void setStatusRef(String statusRef) {
        mStatusRef = statusRef;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getStadium() {
        return mStadium;
    }

    public void setStadium(String stadium) {
        mStadium = stadium;
    }

    public String getLocalTeamRef() {
        return mLocalTeamRef;
    }

    public void setLocalTeamRef(String localTeamRef) {
        mLocalTeamRef = localTeamRef;
    }

    /**
     * Reads and writes mLocalScore, the local side's score text.
     */
    public String getLocalTeamScore() {
        return mLocalScore;
    }

    public void setLocalTeamScore(String localScore) {
        mLocalScore = localScore;
    }

    public String getLocalTeam() {
        return mLocalTeam;
    }

    public void setLocalTeam(String localTeam) {
        mLocalTeam = localTeam;
    }

    public String getLocalTeamLink() {
        return mLocalTeamLink;
    }

    public void setLocalTeamLink(String linkLocalTeam) {
        mLocalTeamLink = linkLocalTeam;
    }

    public String getVisitorTeamRef() {
        return mVisitorTeamRef;
    }

    public void setVisitorTeamRef(String visitorTeamRef) {
        mVisitorTeamRef = visitorTeamRef;
    }

    public String getVisitorTeamScore() {
        return mVisitorScore;
    }

    public void setVisitorTeamScore(String visitorTeamScore) {
        mVisitorScore = visitorTeamScore;
    }

    /**
     * Backed by mVisitorteam, the visitor team's name as set.
     */
    public String getVisitorTeam() {
        return mVisitorteam;
    }

    public void setVisitorTeam(String visitorteam) {
        mVisitorteam = visitorteam;
    }

    public String getVisitorTeamLink() {
        return mVisitorTeamLink;
    }

    public void setVisitorTeamLink(String mLinkVisitorTeam) {
        this.mVisitorTeamLink = mLinkVisitorTeam;
    }
}
