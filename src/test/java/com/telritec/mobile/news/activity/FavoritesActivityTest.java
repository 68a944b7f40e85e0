/*
 * Walks one article through favorites: it is marked favorite from its detail screen, must appear
 * in the favorites screen started by the drawer entry, must still appear after that screen is
 * recreated, and must be gone, with the empty-list hint shown, once it is toggled again from that
 * list.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telritec.mobile.news.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FavoritesActivityTest extends ArticleScreens {

    private static final String TITLE = "Le nouveau tramway entre en service";

    @Test
    public void aFavoriteSurvivesARestartOfTheListAndCanBeRemoved() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ArticlesNewsActivity detail = openFromList(home, TITLE);
        page(detail);
        shadowOf(detail).clickMenuItem(R.id.actionFavorite);

        tap(detail, "Mes favoris");
        Intent menu = nextStarted(detail);
        // The favorites screen is built from the very intent the drawer entry started, so it
        // receives whatever extras that entry puts in.
        assertEquals(FavoritesActivity.class.getName(), menu.getComponent().getClassName());
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class, menu).setup();
        assertShown(favorites.get(), TITLE);
        favorites.recreate();
        assertShown(favorites.get(), TITLE);

        ArticlesNewsActivity favorite = openFromList(favorites.get(), TITLE);
        page(favorite);
        shadowOf(favorite).clickMenuItem(R.id.actionFavorite);
        favorites.pause().resume();
        assertShown(favorites.get(), "Ajoutez des articles à vos favoris");
        assertNotShown(favorites.get(), TITLE);
    }
}
