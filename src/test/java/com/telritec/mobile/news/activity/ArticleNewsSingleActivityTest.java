/*
 * Checks how ArticleNewsSingleActivity handles links from outside, using the server and waits of
 * ArticleScreens. A link naming a known article is forwarded to the article pager. A link naming
 * none leaves an error text on the single screen and starts nothing. From an article, the menu
 * leads on to the most-read list and then to the gallery, whose article shows its pictures.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.telritec.mobile.news.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArticleNewsSingleActivityTest extends ArticleScreens {

    @Test
    public void aLinkOpensTheArticleItNames() {
        ArticlesNewsActivity detail = openByLink(BASE + "1011/le-musee-des-beaux-arts-rouvre-ses-portes");
        assertEquals("Le musée des beaux-arts rouvre ses portes", text(page(detail), R.id.textView_title));
    }

    @Test
    public void aLinkWithoutAKnownArticleSaysItCannotBeLoaded() {
        // Two links naming no article the server has; each must end the same way.
        for (String url : new String[] {BASE + "12/short-id", BASE + "9999/unknown"}) {
            ArticleNewsSingleActivity single = start(ArticleNewsSingleActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), ArticleNewsSingleActivity.class));
            // The text appears after a background load, so the test waits for it before asserting.
            idleUntil(() -> single.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
            // The URL serves as the assertion message, telling which of the two links failed.
            assertEquals(url, View.VISIBLE, single.findViewById(R.id.textView).getVisibility());
            assertNull(shadowOf(single).getNextStartedActivity());
        }
    }

    @Test
    public void mostReadAndGalleryFromTheMenuShowTheirArticlesAndAGalleryOpensAsPictures() {
        ArticlesNewsActivity detail = openByLink(BASE + "1011/x");

        tap(detail, "Les plus lus");
        MostReadActivity mostRead = start(MostReadActivity.class, nextStarted(detail));
        assertShown(mostRead, "Braderie : les préparatifs");
        assertShown(mostRead, "Le club local s'impose 2-1");

        tap(mostRead, "Photos");
        GalleryActivity gallery = start(GalleryActivity.class, nextStarted(mostRead));
        assertShown(gallery, "En images : le festival des lumières");
        // The gallery lists only its own articles, so an article seen in most-read must be absent
        // here.
        assertNotShown(gallery, "Le club local s'impose 2-1");

        View pictures = page(openFromList(gallery, "Braderie : les préparatifs"));
        // The chosen gallery article's page lays out two pictures.
        assertEquals(2, ((ViewGroup) pictures.findViewById(R.id.linearLayout_pictures)).getChildCount());
    }
}
