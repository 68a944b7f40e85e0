/*
 * Drives the home screen as a user would. The test waits for the menu drawer to load and expand,
 * then taps the Sport entry. It checks that the sport screen first lists match results, and shows
 * a ranking table once the second tab button is pressed. ScreenText flattens a list's text into
 * lines, so each expectation is a prefix of that text. TestWait.until polls, because the menu and
 * both lists arrive asynchronously.
 */
package com.telritec.mobile.news.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.AppStart;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.ScreenText;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.activity.HomeActivity;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportsSectionTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void theSportSectionShowsResultsThenRanking() throws Exception {
        TestDevice.connectWifi();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ExpandableListView drawer = home.findViewById(R.id.expandableListView_menu_sections);
        // Both conditions are needed: the sections must exist before the drawer has children, and
        // group 0 must be expanded for its children to have a flat list position.
        TestWait.until(() -> MenuManager.getSections().size() > 0 && drawer.isGroupExpanded(0));

        // The drawer's "Sport" entry: the 4th section of the first group.
        int sport = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3));
        // performItemClick goes through the drawer's item click handling; the new View is only
        // there to fill the row argument.
        drawer.performItemClick(new View(home), sport, 0);

        // The wait ends once the competition spinner exists. Its parent holds the list and the tab
        // buttons, so both are looked up from there.
        TestWait.until(() -> home.findViewById(R.id.spinner_competition) != null);
        View content = (View) home.findViewById(R.id.spinner_competition).getParent();
        RecyclerView list = content.findViewById(R.id.recyclerView);
        // A match row reads home team, home score, a dash, away score and away team, each on its
        // own line.
        TestWait.until(() -> ScreenText.of(list).startsWith("Anderlecht\n2\n-\n2\nStandard\n"));

        // The spinner's first selection reloads the results; that load ends before the tab changes.
        AppStart.settle();
        // Child 1 of the button bar is the second tab, the one that switches to the ranking.
        LinearLayout buttons = content.findViewById(R.id.linearLayout_buttons);
        ((Button) buttons.getChildAt(1).findViewById(R.id.button)).performClick();
        // Under the competition's header, Club Brugge first: 6 points, 2 played, 2 won, 0 drawn, 0 lost.
        TestWait.until(() -> ScreenText.of(list).startsWith("Jupiler Pro League\nPts\nP\nW\nD\nL\nClub Brugge\n6\n2\n2\n0\n0\n"));
    }
}
