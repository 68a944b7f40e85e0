/*
 * Fetches the comments of article 1001 from the local server through
 * DataProvider.getCommentsForNid and checks the order of two known comments.
 */
package com.telritec.mobile.news.parser;

import static org.junit.Assert.assertTrue;

import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.entity.dpi.DPIComment;
import com.telritec.mobile.news.webservice.DataProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * An article's comments, as the detail screen fetches them: names and text, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class VDNCommentsParserTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void readsEachCommentNewestFirst() {
        TestDevice.connectWifi();
        // Each comment becomes "First Last: text", so a whole comment can be found with a single
        // indexOf.
        List<String> shown = new ArrayList<>();
        for (DPIComment comment : DataProvider.getCommentsForNid(RuntimeEnvironment.getApplication(), "1001")) {
            shown.add(comment.getFirstName() + " " + comment.getLastName() + ": " + comment.getContent());
        }
        int paul = shown.indexOf("Paul Martin: Et les horaires du dimanche ?");
        int marie = shown.indexOf("Marie Dupont: Enfin ! Il était temps.");
        // Paul's comment must be present and Marie's must come after it. Other comments may sit
        // around them, and the whole list is printed if the check fails.
        assertTrue(shown.toString(), paul >= 0 && marie > paul);
    }
}
