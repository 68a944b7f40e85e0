/*
 * Fetches single articles by id from the local server through DataProviderFactory and checks what
 * the parser fills in: text fields, pictures, related links and authors. Each test connects Wi-Fi
 * itself, because getArticle goes over the network. An id the server does not know gives null.
 */
package com.telritec.mobile.news.parser.dpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.factory.builder.DataProviderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One article of the news web service, as the single-article screen fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public class DPIArticleParserTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void readsTheArticleWithItsPicturesAndLinks() {
        TestDevice.connectWifi();
        DPIArticle article = DataProviderFactory.getInstance().getArticle(RuntimeEnvironment.getApplication(), "1001");

        assertEquals("1001", article.getId());
        // endsWith allows a prefix before the title, such as the "TRANSPORTS:" kicker seen in the
        // section list.
        assertTrue(article.getTitle().endsWith("Le nouveau tramway entre en service"));
        assertEquals("Les premières rames ont circulé ce matin entre la gare et le campus.", article.getChapo());
        assertTrue(article.getBody().contains("La ligne dessert douze stations"));
        assertEquals("Julie Lefebvre", article.getAuthors());
        // The URL must begin with the server's article path for this id; whatever follows the id
        // is not fixed.
        assertTrue(article.getUrl().startsWith("http://127.0.0.1:8765/news/article/1001/"));
        assertEquals(2, article.getPictures().size());
        // Pictures keep their feed order: index 1 is the second image, 1001-2.
        assertEquals("http://127.0.0.1:8765/news/img/1001-2.png", article.getPictures().get(1).getUrlArticle());
        assertEquals("Le quai du campus", article.getPictures().get(1).getCaption());
        assertEquals(1, article.getLinksLists().size());
        // The first link of the only links list points to article 1012.
        assertTrue(article.getLinksLists().get(0).getLinks().get(0).getUrl().startsWith("http://127.0.0.1:8765/news/article/1012/"));
    }

    @Test
    public void theBylineAndEachAuthorAreSeparated() {
        TestDevice.connectWifi();
        DPIArticle article = DataProviderFactory.getInstance().getArticle(RuntimeEnvironment.getApplication(), "1004");
        // The byline and each author come out as one comma-separated string, with the byline
        // first.
        assertEquals("Rédaction, Paul Martin, Léa Roux, Marc Petit", article.getAuthors());
    }

    @Test
    public void anUnknownArticleGivesNull() {
        TestDevice.connectWifi();
        // 9999 is not on the server, and the provider returns null rather than throwing.
        assertNull(DataProviderFactory.getInstance().getArticle(RuntimeEnvironment.getApplication(), "9999"));
    }
}
