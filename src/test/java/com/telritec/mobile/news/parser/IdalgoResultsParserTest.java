/*
 * Feeds hand-written results XML to IdalgoResultsParser and checks the IdalgoMatch list it builds.
 * The list has one entry per match element, in document order, and each field comes from its own
 * attribute. parse fills the parser from a stream and getResult hands back the list, so a new
 * parser is made for each input.
 */
package com.telritec.mobile.news.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telritec.mobile.news.entity.IdalgoMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IdalgoResultsParserTest {

    /**
     * Encodes the XML as UTF-8 bytes, so that parse receives a stream as it would from a download.
     */
    private static ArrayList<IdalgoMatch> parse(String xml) {
        IdalgoResultsParser parser = new IdalgoResultsParser();
        parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return parser.getResult();
    }

    @Test
    public void readsEachMatchInOrderWithItsOwnFields() {
        // The second match lacks most attributes; reading its visitor team shows that it gets its
        // own values, not those of m1.
        ArrayList<IdalgoMatch> matches = parse("<results><day>"
                + "<match ref_match=\"m1\" ref_status=\"3\" txt_status=\"Final\" txt_localteam=\"Liege\" txt_visitorteam=\"Namur\""
                + " num_localscore=\"2\" num_visitorscore=\"1\" txt_city=\"Liege\" txt_stadium=\"Sclessin\"/>"
                + "<match ref_match=\"m2\" txt_localteam=\"Mons\" txt_visitorteam=\"Gent\"/>"
                + "</day></results>");

        assertEquals(2, matches.size());
        IdalgoMatch first = matches.get(0);
        assertEquals("m1", first.getMatchRef());
        assertEquals("Liege", first.getLocalTeam());
        assertEquals("2", first.getLocalTeamScore());
        assertEquals("1", first.getVisitorTeamScore());
        assertEquals("Final", first.getStatus());
        assertEquals("3", first.getStatusRef());
        assertEquals("Liege", first.getCity());
        assertEquals("Sclessin", first.getStadium());
        assertEquals("Gent", matches.get(1).getVisitorTeam());
    }

    @Test
    public void aFeedWithoutMatchGivesNull() {
        // A feed with no match element gives null rather than an empty list, so callers must check
        // for null.
        assertNull(parse("<results/>"));
    }
}
