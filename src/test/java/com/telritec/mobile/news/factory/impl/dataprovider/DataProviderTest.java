/*
 * Checks the default data provider end to end against the local test server. The menu download
 * fills a section tree with colors, templates, content types and parent links. Section articles
 * are fetched page by page through ArticlesManager. The Metro binding swaps the provider for one
 * whose sections come from RSS. The server is started once for the class and Wi-Fi is connected
 * before each test, since the providers fetch over the network. Each test calls downloadMenu
 * before getMenu.
 */
package com.telritec.mobile.news.factory.impl.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.app.AppBinder;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.entity.dpi.DPISection.DPISectionContentType;
import com.telritec.mobile.news.entity.dpi.DPISection.DPISectionTemplate;
import com.telritec.mobile.news.factory.builder.DataProviderFactory;
import com.telritec.mobile.news.manager.dpi.ArticlesManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data providers and their parsers (DPIMenuParser, DPIArticlesParser, RSSArticlesParser)
 * against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
        // A bare Activity that is built but never created is enough here: in this class it serves
        // only as the context that ArticlesManager.getArticles takes.
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    /**
     * Fetches one page of a section and keeps just the titles, so that a whole page can be
     * compared as a plain list; a page with no articles gives an empty list.
     */
    private List<String> titles(DPISection section, int page) {
        List<String> titles = new ArrayList<>();
        for (DPIArticle article : ArticlesManager.getArticles(activity, section, page, false)) {
            titles.add(article.getTitle());
        }
        return titles;
    }

    @Test
    public void menuIsReadFromTheServerIntoTheSectionTree() {
        DataProviderFactory.getInstance().downloadMenu(app);
        List<DPISection> menu = DataProviderFactory.getInstance().getMenu(app);
        // Two top-level groups; the first holds the news sections, which are checked below by
        // their position in the server's menu.
        assertEquals(2, menu.size());
        List<DPISection> news = menu.get(0).getChildren();
        // A section id joins an id and its label with a dash, here "une" and "À la une".
        assertEquals("une-À la une", news.get(0).getId());
        assertEquals("#1d4f91", news.get(0).getColor());
        assertEquals(DPISectionTemplate.SMARTPHONE, news.get(0).getTemplate());
        assertEquals(DPISectionTemplate.FIL_INFO, news.get(1).getTemplate());
        assertEquals(DPISectionTemplate.TIMELINE_LIVE, news.get(2).getTemplate());
        assertEquals(DPISectionTemplate.SPORT_RESULT, news.get(3).getTemplate());
        assertEquals(DPISectionContentType.RSS, news.get(4).getContentType());
        // The sixth news section has children. Its first child, Lille, is a third-level entry and
        // points back to the very section object it was read under, so the tree can be walked
        // upward.
        DPISection lille = news.get(5).getChildren().get(0);
        assertEquals("Lille", lille.getLabel());
        assertEquals(3, lille.getLevel());
        assertSame(news.get(5), lille.getParent());
    }

    @Test
    public void sectionArticlesComePageByPage() {
        DataProviderFactory.getInstance().downloadMenu(app);
        // The menu must be downloaded first so that the section object for "À la une" exists to be
        // asked for its articles.
        DPISection une = DataProviderFactory.getInstance().getMenu(app).get(0).getChildren().get(0);
        // Page 0 holds four articles and page 1 the remaining two. Page 2 comes back empty rather
        // than failing, which marks the end of the section.
        assertEquals(Arrays.asList("TRANSPORTS: Le nouveau tramway entre en service", "Trafic perturbé sur l'autoroute",
                "Le budget régional adopté", "Braderie : les préparatifs"), titles(une, 0));
        assertEquals(Arrays.asList("Le club local s'impose 2-1", "En images : le festival des lumières"), titles(une, 1));
        assertEquals(0, titles(une, 2).size());
        // getAll gives 6 articles, the 4 + 2 of the two pages read above. Its first is article
        // 1001, the tramway story of page 0, and index 5 is the gallery that ends page 1.
        assertEquals(6, ArticlesManager.getAll(une).size());
        DPIArticle first = ArticlesManager.getAll(une).get(0);
        assertEquals("1001", first.getId());
        assertEquals(2, first.getPictures().size());
        assertEquals(DPIArticle.Type.GALLERY, ArticlesManager.getAll(une).get(5).getType());
    }

    @Test
    public void metroReadsItsMenuFromAssetsAndItsSectionsFromRss() {
        // Rebinds the factories, so that DataProviderFactory.getInstance hands out the Metro
        // provider from here on; the instanceof check confirms the swap before anything is
        // fetched.
        AppBinder.bindFactoriesForMetro(app);
        assertTrue(DataProviderFactory.getInstance() instanceof MetroDataProviderImpl);
        assertTrue(DataProviderFactory.getInstance().downloadMenu(app));
        DPISection monde = DataProviderFactory.getInstance().getMenu(app).get(0).getChildren().get(0);
        assertEquals(DPISectionContentType.RSS, monde.getContentType());
        assertEquals(Arrays.asList("Sommet international à Genève", "Accord sur les océans",
                "Élections au Canada", "Record de chaleur en Inde"), titles(monde, 0));
    }
}
