/*
 * Checks hit-testing on a replica page: getArticleForPosition takes a point in page fractions and
 * returns the first added article whose area holds it, or null. article builds an article from
 * groups of four floats, x1 y1 x2 y2, one REPCoordinate per group.
 */
package com.telritec.mobile.news.entity.replica;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class REPPageTest {

    private static REPArticle article(float... corners) {
        REPArticle article = new REPArticle();
        for (int i = 0; i < corners.length; i += 4) {
            REPCoordinate area = new REPCoordinate();
            area.setX1(corners[i]);
            area.setY1(corners[i + 1]);
            area.setX2(corners[i + 2]);
            area.setY2(corners[i + 3]);
            article.addCoordinate(area);
        }
        return article;
    }

    @Test
    public void aTapFindsTheFirstArticleWhoseAreaHoldsIt() {
        REPPage page = new REPPage();
        REPArticle top = article(0.1f, 0.1f, 0.9f, 0.5f);
        // Two areas, the second given from its bottom-right corner.
        REPArticle twoColumns = article(0.1f, 0.6f, 0.4f, 0.9f, 0.9f, 0.9f, 0.6f, 0.4f);
        page.addArticle(top);
        page.addArticle(twoColumns);

        assertSame(top, page.getArticleForPosition(0.5f, 0.3f));
        // (0.9, 0.5) is the top article's far corner, so area edges count as inside.
        assertSame(top, page.getArticleForPosition(0.9f, 0.5f));
        assertSame(twoColumns, page.getArticleForPosition(0.2f, 0.8f));
        // (0.7, 0.7) falls between corners (0.9, 0.9) and (0.6, 0.4), so an area matches whichever
        // corner is given first.
        assertSame(twoColumns, page.getArticleForPosition(0.7f, 0.7f));
        // Where areas overlap, the article listed first wins.
        assertSame(top, page.getArticleForPosition(0.7f, 0.45f));
        // (0.5, 0.55) lies below the top article's bottom edge 0.5, left of the second area's x
        // 0.6 and right of the first column's x 0.4; (0.05, 0.3) is left of every area.
        assertNull(page.getArticleForPosition(0.5f, 0.55f));
        assertNull(page.getArticleForPosition(0.05f, 0.3f));
    }
}
