/*
 * Builds a list of ranking groups, each holding its teams, from XML start and end tag callbacks.
 * startElement opens a new group on each "group" tag and turns each "team" tag's attributes into a
 * team that joins the group opened most recently. endElement adds that group to the list when its
 * "group" tag closes. The list is created only when the first group starts, so getResult returns
 * null for input with no group element.
 */
package com.telritec.mobile.news.parser;

import com.telritec.mobile.common.parser.handler.AbstractXMLParserHandler;
import com.telritec.mobile.news.entity.IdalgoGroup;
import com.telritec.mobile.news.entity.IdalgoTeam;

import java.util.ArrayList;
import java.util.Map;

public class IdalgoRankingParser extends AbstractXMLParserHandler<ArrayList<IdalgoGroup>> {

    private static final String TAG = IdalgoRankingParser.class.getSimpleName();

    /**
     * Result list, null until the first group tag starts; getResult returns this field, not the
     * list handed to the superclass.
     */
    private ArrayList<IdalgoGroup> mGroupList;

    /**
     * Group currently being filled. It stays set after its closing tag until the next group start
     * replaces it.
     */
    private IdalgoGroup mIdalgoGroup;

    public IdalgoRankingParser() {
        super(new ArrayList<IdalgoGroup>());
        mGroupList = null;
        mIdalgoGroup = null;
    }

    @Override
    protected void startElement(String tagToStart, Map<String, String> attrib) {
        // Each group start tag replaces the current group with a fresh one. Only the reference and
        // name attributes that are present are copied; absent ones leave the setter uncalled.
        if ("group".equals(tagToStart)) {
            if (mGroupList == null) {
                mGroupList = new ArrayList<IdalgoGroup>();
            }
            mIdalgoGroup = new IdalgoGroup();

            if (attrib.containsKey("ref_group")) {
                mIdalgoGroup.setGroupRef(attrib.get("ref_group"));
            }
            if (attrib.containsKey("txt_group")) {
                mIdalgoGroup.setGroupName(attrib.get("txt_group"));
            }
        } else if ("team".equals(tagToStart)) {

            // Every team attribute is copied as its raw string, even the num_ fields, so no number
            // parsing happens here. Absent attributes are skipped and keep the team's defaults.
            IdalgoTeam newTeam = new IdalgoTeam();

            if (attrib.containsKey("ref_team")) {
                newTeam.setTeamRef(attrib.get("ref_team"));
            }

            if (attrib.containsKey("txt_team")) {
                newTeam.setTeamName(attrib.get("txt_team"));
            }

            if (attrib.containsKey("txt_link")) {
                newTeam.setTeamLink(attrib.get("txt_link"));
            }

            if (attrib.containsKey("ref_club")) {
                newTeam.setClubRef(attrib.get("ref_club"));
            }

            if (attrib.containsKey("num_position")) {
                newTeam.setPosition(attrib.get("num_position"));
            }

            if (attrib.containsKey("num_pos")) {
                newTeam.setPos(attrib.get("num_pos"));
            }

            if (attrib.containsKey("num_evolution")) {
                newTeam.setEvolution(attrib.get("num_evolution"));
            }

            if (attrib.containsKey("num_played")) {
                newTeam.setPlayedGames(attrib.get("num_played"));
            }

            if (attrib.containsKey("num_win")) {
                newTeam.setWons(attrib.get("num_win"));
            }

            if (attrib.containsKey("num_draw")) {
                newTeam.setDraws(attrib.get("num_draw"));
            }

            if (attrib.containsKey("num_lost")) {
                newTeam.setLosts(attrib.get("num_lost"));
            }

            if (attrib.containsKey("num_points")) {
                newTeam.setPoints(attrib.get("num_points"));
            }

            if (attrib.containsKey("num_for")) {
                newTeam.setPointsFor(attrib.get("num_for"));
            }

            if (attrib.containsKey("num_against")) {
                newTeam.setPointsAgainst(attrib.get("num_against"));
            }

            if (attrib.containsKey("num_dif")) {
                newTeam.setPointsDifference(attrib.get("num_dif"));
            }

            // The team is attached to the group most recently started, not looked up by reference.
            mIdalgoGroup.addTeam(newTeam);
        }
    }

    @Override
    protected void endElement(String tagToEnd, String value) {
        // A group enters the list only when its closing tag arrives, so a group that never closes
        // is not returned. The null check skips a group end tag seen before any group start.
        if ("group".equals(tagToEnd)) {
            if (mIdalgoGroup != null) {
                mGroupList.add(mIdalgoGroup);
            }
        }
    }

    @Override
    public ArrayList<IdalgoGroup> getResult() {
        // Null when no group element was parsed.
        return mGroupList;
    }
}
