/*
 * Drives the home screen against the local server: the first section's article list, its paging
 * and pull-to-refresh, the toolbar title and color per section, the screen each drawer entry
 * starts, and a title bound to other factories. Titles are read from the adapter's data, not from
 * laid-out rows. After each test the app is settled and MenuManager's static menu cache is
 * cleared, so every test loads its menu again.
 */
package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.AppStart;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.adapter.ArticlesListAdapter;
import com.telritec.mobile.news.app.AppBinder;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.manager.dpi.MenuManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void settle() throws Exception {
        AppStart.settle();
        forgetMenu();
    }

    /** As in a fresh process: no title's menu is cached. */
    private static void forgetMenu() {
        // Both static fields are overwritten by reflection: the section list becomes empty and the
        // next-update value becomes zero.
        ReflectionHelpers.setStaticField(MenuManager.class, "mMenuSections", new ArrayList<DPISection>());
        ReflectionHelpers.setStaticField(MenuManager.class, "mMenuNewsNextUpdate", 0L);
    }

    /**
     * The first four titles of the first page, in order; only the first has a section label in
     * front of its title.
     */
    private static final List<String> PAGE_0 = Arrays.asList("TRANSPORTS: Le nouveau tramway entre en service",
            "Trafic perturbé sur l'autoroute", "Le budget régional adopté", "Braderie : les préparatifs");

    /**
     * Reads the adapter's article list, so items not yet laid out still count; the list's adapter
     * must be an ArticlesListAdapter or the cast fails.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (DPIArticle article : ((ArticlesListAdapter) list.getAdapter()).getArticles()) {
            titles.add(article.getTitle());
        }
        return titles;
    }

    /**
     * The cast fails if the toolbar background is anything but a ColorDrawable.
     */
    private static int toolbarColor(AppCompatActivity home) {
        return ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void firstSectionShowsServerArticlesLoadsNextPageAndRefreshes() throws Exception {
        AppCompatActivity home = AppStart.launchHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        RecyclerView list = AppStart.firstSectionList(pager);
        assertEquals(PAGE_0, titles(list).subList(0, 4));
        assertEquals(Color.parseColor("#1d4f91"), toolbarColor(home));

        // The scroll sits inside the polled condition, so a list still loading is scrolled again
        // on each poll; the wait ends at six titles in all, the last two being checked below.
        TestWait.until(() -> {
            list.scrollBy(0, 1000);
            return titles(list).size() == 6;
        });
        assertEquals(Arrays.asList("Le club local s'impose 2-1", "En images : le festival des lumières"), titles(list).subList(4, 6));

        // Refresh counts as done when the list gets a new adapter, so the old one is kept to
        // compare against.
        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // No swipe gesture is simulated; the layout's listener is taken by reflection from its
        // mListener field and called as a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        TestWait.until(() -> list.getAdapter() != before);
        assertEquals(PAGE_0, titles(list).subList(0, 4));
        assertFalse(swipe.isRefreshing());

        pager.setCurrentItem(1);
        assertEquals("Fil info", home.getSupportActionBar().getTitle());
        assertEquals(Color.parseColor("#c8102e"), toolbarColor(home));
    }

    @Test
    public void eachDrawerEntryStartsItsScreen() throws Exception {
        AppCompatActivity home = AppStart.launchHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        AppStart.firstSectionList(pager);
        // Moving off the first page beforehand gives meaning to the later check that HOME brings
        // the pager back to page 0.
        pager.setCurrentItem(2);
        ViewGroup menu = home.findViewById(R.id.linearLayout_menu_main);
        List<String> screens = new ArrayList<>();
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).performClick();
            // Idling the main looper runs work posted by the click before the started intents are
            // drained.
            shadowOf(Looper.getMainLooper()).idle();
            // Every intent started by one click is drained; intents aimed back at HomeActivity are
            // skipped, and the rest are kept by simple class name, the regex cutting everything up
            // to the last dot.
            for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (!HomeActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    screens.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                    started.add(intent);
                }
            }
        }
        // HOME (first) stays on this screen and shows the first section again
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("KioskActivity", "NumericEditionActivity", "PurchasesActivity", "FavoritesActivity",
                "MostReadActivity", "GalleryActivity", "CitySearchActivity", "ThematicsPushsActivity",
                "TwitterTimelineActivity", "AlertActivity", "WebViewActivity", "WebViewActivity", "SettingsActivity"), screens);
        // Index 0 is the kiosk, started with no extras; indexes 4 and 5 are most read and gallery,
        // and index 11 is the second web page, following the list above.
        assertNull(started.get(0).getExtras());
        DPISection gallery = started.get(5).getParcelableExtra("extra.section");
        assertEquals(DPISection.DPISectionTemplate.GALLERY, gallery.getTemplate());
        assertTrue(((DPISection) started.get(4).getParcelableExtra("extra.section")).getFeed().contains("destmostview"));
        assertEquals("http://127.0.0.1:8765/custom/meteo.html", started.get(11).getStringExtra("extra.url"));
        assertEquals("Météo", started.get(11).getStringExtra("extra.activity_title"));

        // A section of another group, tapped in the drawer, becomes the pager's content
        ExpandableListView sections = home.findViewById(R.id.expandableListView_menu_sections);
        // Group 1, child 0 is turned into a flat list position, which depends on the groups
        // expanded at that moment; the click passes a null view.
        int culture = sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        sections.performItemClick(null, culture, 0);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Culture", home.getSupportActionBar().getTitle());
        assertEquals(Color.parseColor("#b5006a"), toolbarColor(home));
        RecyclerView list = AppStart.firstSectionList(pager);
        assertEquals("Marché de Noël : affluence record", titles(list).get(0));
    }

    @Test
    public void metroTitleListsItsFirstRssSection() throws Exception {
        // The menu is cleared before rebinding, so the home screen loads the other title's menu
        // rather than one cached earlier.
        forgetMenu();
        AppBinder.bindFactoriesForMetro(RuntimeEnvironment.getApplication());
        AppCompatActivity home = AppStart.launchHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        RecyclerView list = AppStart.firstSectionList(pager);
        // The whole list is compared, so the section must hold exactly these four articles.
        assertEquals(Arrays.asList("Sommet international à Genève", "Accord sur les océans",
                "Élections au Canada", "Record de chaleur en Inde"), titles(list));
    }
}
