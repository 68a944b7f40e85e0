package com.telritec.mobile.news.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.entity.IdalgoGroup;
import com.telritec.mobile.news.entity.IdalgoMatch;
import com.telritec.mobile.news.entity.IdalgoTeam;
import com.telritec.mobile.news.entity.ThematicPushList;
import com.telritec.mobile.news.entity.dpi.DPISection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The city, sports and push topic feeds, read by the app's parsers (VDNCityParser,
 * IdalgoResultsParser, IdalgoRankingParser, ThematicPushParser) where DataProvider calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CitySportsPushFeedsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
    }

    @Test
    public void eachCityFoundIsASectionOnItsOwnFeed() {
        List<DPISection> cities = DataProvider.getCitiesForSearchTerm(mContext, "en");
        assertEquals(2, cities.size());
        assertEquals("Valenciennes", cities.get(0).getLabel());
        assertEquals("62498", cities.get(1).getId());
        assertEquals("webservices/wallyjson/62498", cities.get(1).getFeed());
        // An empty term asks nothing.
        assertNull(DataProvider.getCitiesForSearchTerm(mContext, ""));
    }

    @Test
    public void aCompetitionGivesItsMatchesAndStanding() {
        ArrayList<IdalgoMatch> matches = DataProvider.getIdalgoResults(mContext, "Ligue des champions");
        assertEquals(2, matches.size());
        IdalgoMatch first = matches.get(0);
        assertEquals("Club Brugge 1 - 1 Lille", first.getLocalTeam() + " " + first.getLocalTeamScore() + " - " + first.getVisitorTeamScore() + " " + first.getVisitorTeam());

        ArrayList<IdalgoGroup> groups = DataProvider.getIdalgoRanking(mContext, "Ligue 1");
        assertEquals(1, groups.size());
        assertEquals("Ligue 1", groups.get(0).getGroupName());
        IdalgoTeam leader = groups.get(0).getTeams().get(0);
        assertEquals("Marseille 4 pts: 2 played, 1 won, 1 drawn, 0 lost", leader.getTeamName() + " " + leader.getPoints() + " pts: "
                + leader.getPlayedGames() + " played, " + leader.getWons() + " won, " + leader.getDraws() + " drawn, " + leader.getLosts() + " lost");

        // A competition the sports host does not know gives nothing to show.
        assertNull(DataProvider.getIdalgoResults(mContext, "Coupe inconnue"));
        assertNull(DataProvider.getIdalgoRanking(mContext, "Coupe inconnue"));
    }

    @Test
    public void pushTopicsAreKnownByTheirPushListId() {
        List<ThematicPushList> topics = DataProvider.getThematicsPushs(mContext);
        assertEquals(3, topics.size());
        assertEquals("push-sport", topics.get(1).getId());
        assertEquals("Sport", topics.get(1).getLabel());
    }
}
