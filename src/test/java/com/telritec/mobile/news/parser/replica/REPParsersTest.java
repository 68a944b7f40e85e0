/*
 * Runs the replica path end to end against the local server. NewspapersManager reads the editions
 * list and groups it per newspaper. One edition's zip is then downloaded and unzipped with
 * NewspaperFilesHelper, and its journal.xml is parsed into pages and articles. The setup mounts
 * external storage and clears AppHelper's static downloads folder, so that zip paths point into
 * the test's storage. Expected ids are built from the parsed dates in yyyyMMdd form, because the
 * ids and file names carry the day.
 */
package com.telritec.mobile.news.parser.replica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.util.ParsingUtils;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.entity.replica.REPPage;
import com.telritec.mobile.news.helper.NewspaperFilesHelper;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replica feeds as the app reads them from the local server: the editions list
 * (REPEditionsAllParser through NewspapersManager) and an edition archive (REPNewspaperParser,
 * which reads each article with REPArticleParser).
 */
@RunWith(RobolectricTestRunner.class)
public class REPParsersTest {

    /**
     * The day format found in ids such as NORD-<day>.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sets the static sDownloadsDirectory back to null, so each test starts without a folder
        // kept from an earlier one.
        ReflectionHelpers.setStaticField(AppHelper.class, "sDownloadsDirectory", null);
    }

    @Test
    public void editionsAreGroupedByNewspaperNewestFirstWithSupplementsOnTheirEdition() {
        Map<String, List<REPNewspaper>> newspapers = NewspapersManager.getNewspapers(context, false);

        // Keys are edition ids of the form newspaper,edition.
        assertEquals(new HashSet<>(Arrays.asList("LOCAL,nord", "LOCAL,littoral")), newspapers.keySet());
        List<REPNewspaper> nord = newspapers.get("LOCAL,nord"), littoral = newspapers.get("LOCAL,littoral");
        // The dates are not fixed, so expected ids are built from the parsed dates instead of
        // literal strings; index 0 is the newest edition.
        String today = DAY.format(nord.get(0).getDate()), yesterday = DAY.format(nord.get(1).getDate());
        assertTrue(nord.get(0).getDate().after(nord.get(1).getDate()));
        assertEquals(Arrays.asList("NORD-" + today, "NORD-" + yesterday), Arrays.asList(nord.get(0).getId(), nord.get(1).getId()));
        assertEquals("Édition Nord", nord.get(1).getEditionName());
        // Access is decided per edition: the newest nord edition is open, while the newest
        // littoral one is not.
        assertTrue(nord.get(0).hasAccess());
        assertFalse(littoral.get(0).hasAccess());
        // The livrable id joins newspaper, day and edition with semicolons, e.g.
        // LOCAL;<day>;littoral.
        assertEquals("LOCAL;" + today + ";littoral", littoral.get(0).getEditionIdRefLivrable());
        // The zip path is the id plus .zip under the Download folder, and the thumbnail URL ends
        // with the id plus _app.jpg.
        assertTrue(nord.get(1).getZipAbsolutePath().endsWith("/Download/NORD-" + yesterday + ".zip"));
        assertTrue(nord.get(0).getThumbnailFullUrl().endsWith("/NORD-" + today + "_app.jpg"));

        // The supplement hangs on the edition of its date, not in the newspaper's own list.
        assertEquals(0, nord.get(1).getSupplements().size());
        // The supplement carries the same edition name and edition id as the edition it hangs on.
        REPNewspaper supplement = nord.get(0).getSupplements().get(0);
        assertEquals("NORD-WEEK-" + today, supplement.getId());
        assertTrue(supplement.isSupplement());
        assertEquals("Supplément week-end", supplement.getSupplementName());
        assertEquals("Édition Nord", supplement.getEditionName());
        assertEquals("LOCAL,nord", supplement.getEditionId());
    }

    @Test
    public void anEditionArchiveGivesItsPagesWithTheirArticles() throws Exception {
        // Index 1 is yesterday's edition, whose zip path was checked in the other test.
        REPNewspaper newspaper = NewspapersManager.getNewspapers(context, false).get("LOCAL,nord").get(1);
        File zip = new File(newspaper.getZipAbsolutePath());
        // Downloads the zip by hand to the path the app expects; Files.copy throws if the file
        // already exists.
        try (InputStream in = new URL(newspaper.getZipUrl()).openStream()) {
            Files.copy(in, zip.toPath());
        }
        // unzipNewspaper must report success before the unzipped folder is read below.
        assertTrue(NewspaperFilesHelper.unzipNewspaper(newspaper));
        File folder = new File(newspaper.getUnzippedFilesFolderAbsolutePath());
        File journal = new File(folder, "journal.xml");
        // The parser writes its pages into the newspaper passed in and resolves picture paths
        // against the given folder.
        ParsingUtils.parse(new FileInputStream(journal), new REPNewspaperParser(newspaper, folder, 1));

        assertEquals(2, newspaper.getPages().size());
        REPPage first = newspaper.getPages().get(0);
        assertEquals("1", first.getPageNumber());
        assertEquals("Actualité", first.getFolderName());
        assertEquals("page1.pdf", first.getPdfFileName());
        assertEquals("page1.png", first.getJpgFileName());
        assertEquals(newspaper.getId(), first.getNewspaperId());
        assertEquals(2, first.getArticles().size());
        // Articles keep journal order: the tramway story first, then the budget one.
        DPIArticle tramway = first.getArticles().get(0).getArticle(), budget = first.getArticles().get(1).getArticle();
        assertEquals("2001", tramway.getId());
        assertEquals("Le nouveau tramway entre en service", tramway.getTitle());
        assertEquals("Douze stations en vingt minutes.", tramway.getNavigationContent());
        assertTrue(tramway.isFreeAccess());
        // A picture URL becomes a path inside the unzipped folder, and the file must really exist
        // there.
        assertEquals(new File(folder, "photo1.png").getPath(), tramway.getPictures().get(0).getUrlMedium());
        assertTrue(new File(tramway.getPictures().get(0).getUrlMedium()).isFile());
        assertEquals(1, tramway.getLinksLists().size());
        // No chapo: the navigation text is the start of the body without its tags.
        assertEquals("Le budget a été adopté par 48 voix contre 22, en hausse de 3 %.", budget.getNavigationContent());
        assertFalse(budget.isFreeAccess());

        // A page whose PDF is not in the archive is left out, with its articles.
        new File(folder, "page2.pdf").delete();
        // A fresh, empty newspaper is parsed from the same journal, so the pages found earlier do
        // not add to the new count.
        REPNewspaper again = new REPNewspaper();
        ParsingUtils.parse(new FileInputStream(journal), new REPNewspaperParser(again, folder, 1));
        // Two pages, minus the one whose PDF was deleted, leaves 1.
        assertEquals(1, again.getPages().size());
    }
}
