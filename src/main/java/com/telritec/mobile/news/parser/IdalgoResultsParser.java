/*
 * Turns XML match elements into a flat list of matches in document order, one entry per match
 * start tag. All match data is read from the tag's attributes in startElement, and endElement
 * ignores every closing tag. The list is created on the first match, so getResult returns null
 * when the input has no match element.
 */
package com.telritec.mobile.news.parser;

import com.telritec.mobile.common.parser.handler.AbstractXMLParserHandler;
import com.telritec.mobile.news.entity.IdalgoMatch;

import java.util.ArrayList;
import java.util.Map;

public class IdalgoResultsParser extends AbstractXMLParserHandler<ArrayList<IdalgoMatch>> {

    private static final String TAG = IdalgoResultsParser.class.getSimpleName();

    /**
     * Matches in document order; null until a match tag is seen.
     */
    private ArrayList<IdalgoMatch> mMatchList;

    public IdalgoResultsParser() {
        super(new ArrayList<IdalgoMatch>());
        mMatchList = null;
    }

    @Override
    protected void startElement(String tagToStart, Map<String, String> attrib) {
        // Only match tags are read. Any other tag, including children of a match, is ignored.
        if ("match".equals(tagToStart)) {
            if (mMatchList == null) {
                mMatchList = new ArrayList<IdalgoMatch>();
            }

            // Attributes are copied only when present. References, scores, date and time are
            // stored as the unparsed strings from the feed.
            IdalgoMatch newMatch = new IdalgoMatch();

            if (attrib.containsKey("ref_match")) {
                newMatch.setMatchRef(attrib.get("ref_match"));
            }

            if (attrib.containsKey("ref_status")) {
                newMatch.setStatusRef(attrib.get("ref_status"));
            }

            if (attrib.containsKey("ref_localteam")) {
                newMatch.setLocalTeamRef(attrib.get("ref_localteam"));
            }

            if (attrib.containsKey("ref_visitorteam")) {
                newMatch.setVisitorTeamRef(attrib.get("ref_visitorteam"));
            }

            if (attrib.containsKey("time_match")) {
                newMatch.setMatchTime(attrib.get("time_match"));
            }

            if (attrib.containsKey("date_match")) {
                newMatch.setMatchDate(attrib.get("date_match"));
            }

            if (attrib.containsKey("num_localscore")) {
                newMatch.setLocalTeamScore(attrib.get("num_localscore"));
            }

            if (attrib.containsKey("num_visitorscore")) {
                newMatch.setVisitorTeamScore(attrib.get("num_visitorscore"));
            }

            if (attrib.containsKey("txt_status")) {
                newMatch.setStatus(attrib.get("txt_status"));
            }

            if (attrib.containsKey("txt_localteam")) {
                newMatch.setLocalTeam(attrib.get("txt_localteam"));
            }

            if (attrib.containsKey("txt_visitorteam")) {
                newMatch.setVisitorTeam(attrib.get("txt_visitorteam"));
            }

            if (attrib.containsKey("txt_link_localteam")) {
                newMatch.setLocalTeamLink(attrib.get("txt_link_localteam"));
            }

            if (attrib.containsKey("txt_link_visitorteam")) {
                newMatch.setVisitorTeamLink(attrib.get("txt_link_visitorteam"));
            }

            if (attrib.containsKey("txt_city")) {
                newMatch.setCity(attrib.get("txt_city"));
            }

            if (attrib.containsKey("txt_stadium")) {
                newMatch.setStadium(attrib.get("txt_stadium"));
            }

            // The match is added at its start tag, so it is kept even if its closing tag never
            // arrives.
            mMatchList.add(newMatch);
        }
    }

    /**
     * Left empty because no element text is read.
     */
    @Override
    protected void endElement(String tagToEnd, String value) {
    }

    @Override
    public ArrayList<IdalgoMatch> getResult() {
        // Null when no match element was parsed.
        return mMatchList;
    }
}
