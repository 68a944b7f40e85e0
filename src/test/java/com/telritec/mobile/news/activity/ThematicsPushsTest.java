/*
 * Opens the push topics screen from the home drawer and checks that a topic's switch, toggled on
 * one visit, shows the new state on the next and can be put back. openTopics waits until the list
 * shows its three rows; topic gets a row's switch by child index.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.ScreenText;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThematicsPushsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    private static ListView openTopics() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ThematicsPushsActivity activity = Robolectric.buildActivity(ThematicsPushsActivity.class,
                ScreenText.fromDrawer(home, R.string.menu_thematics_pushs, ThematicsPushsActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // getChildCount counts the rows laid out, so 3 means every topic row is on screen and a
        // child index equals its list position.
        TestWait.until(() -> list.isShown() && list.getChildCount() == 3);
        return list;
    }

    private static Switch topic(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.switchList);
    }

    @Test
    public void aToggledTopicComesBackSubscribed() throws Exception {
        TestDevice.connectWifi();
        ListView list = openTopics();
        // The rows read Alertes info, Sport, Culture et sorties, so index 1 is Sport.
        assertEquals("Alertes info\nSport\nCulture et sorties\n", ScreenText.of(list));
        // The push service's subscriptions outlive the screen (and earlier tests): start from what it holds.
        boolean wasOn = topic(list, 1).isChecked();
        topic(list, 1).performClick();

        list = openTopics();
        assertEquals(!wasOn, topic(list, 1).isChecked());
        // Toggling back leaves the service's subscriptions as the test found them.
        topic(list, 1).performClick();
        assertEquals(wasOn, topic(openTopics(), 1).isChecked());
    }
}
