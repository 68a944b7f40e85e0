/*
 * Builds and caches the entries of the app's navigation menu and the tree of downloaded news
 * sections. getMenu walks the configured menu item names in order, matches each against
 * configuration strings and adds one MenuElement per match. Custom slots are built from
 * "=="-separated strings parsed by getMenuCustom and always open WebViewActivity. Both lists are
 * static, so they are shared across the process and built only once. getMenuNews either serves
 * cached sections or downloads them and sets a next-update time five minutes ahead, which
 * needToDownloadMenuNews compares with the current time.
 */
package com.telritec.mobile.news.manager.dpi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.AlertActivity;
import com.telritec.mobile.news.activity.CitySearchActivity;
import com.telritec.mobile.news.activity.FavoritesActivity;
import com.telritec.mobile.news.activity.GalleryActivity;
import com.telritec.mobile.news.activity.HomeActivity;
import com.telritec.mobile.news.activity.KioskActivity;
import com.telritec.mobile.news.activity.MostReadActivity;
import com.telritec.mobile.news.activity.NumericEditionActivity;
import com.telritec.mobile.news.activity.PurchasesActivity;
import com.telritec.mobile.news.activity.SettingsActivity;
import com.telritec.mobile.news.activity.ThematicsPushsActivity;
import com.telritec.mobile.news.activity.TwitterTimelineActivity;
import com.telritec.mobile.news.activity.WebViewActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.MenuElement;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.factory.builder.DataProviderFactory;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuManager {

    public static final int DPI_MENU_VERSION = 2;

    /**
     * Milliseconds added to the current time after a download to mark when the news menu goes
     * stale; 300000 ms is five minutes.
     */
    private static final long DPI_MENU_CACHE = 300000;

    /**
     * Epoch time in milliseconds after which needToDownloadMenuNews reports true; starting at 0
     * makes the first check ask for a download.
     */
    private static long mMenuNewsNextUpdate = 0;

    /**
     * Built once by getMenu and then reused; an empty list is the signal that it still has to be
     * built.
     */
    private static List<MenuElement> mMenuElements = new ArrayList<>();
    /**
     * Replaced by whatever the data provider returns, which is why getMenuNews checks it for null
     * before using its size.
     */
    private static List<DPISection>  mMenuSections = new ArrayList<>();

    /**
     * Later calls skip all building: they clear every element's selected flag and return the same
     * list instance, so every caller shares it. The first call appends entries in the configured
     * order; names matching no branch are skipped, and a name listed twice yields two entries.
     */
    public static List<MenuElement> getMenu(Context context) {

        if (mMenuElements.size() > 0) {
            for (MenuElement menuElement : mMenuElements) {
                menuElement.setSelected(false);
            }

            return mMenuElements;
        }

        // Custom entries are parsed before any item is matched, even when no custom slot is
        // configured, so a malformed custom string fails here.
        List<MenuElementCustom> listMenuElementCustom = getMenuCustom(context);

        // Each configured name is tested against the branches in turn and the first match wins;
        // for example a configuration of HOME then SETTINGS gives two elements, home first.
        for (String item : AppManager.getMenuItems(context)) {

            if (context.getString(R.string.conf__menu__ALERT).equals(item)) {
                String alertTitle = context.getString(R.string.menu_alert);
                int alertTitleIconID = R.drawable.ic_menu_drawer_alert;

                mMenuElements.add(new MenuElement(context, alertTitle, alertTitleIconID, MenuContext.ALERT,
                                                  AlertActivity.class, context.getString(R.string.push__screen__alert),
                                                  true));

            } else if (context.getString(R.string.conf__menu__CITY_SEARCH).equals(item)) {
                String citySearchTitle = context.getString(R.string.menu_citySearch);
                int citySearchTitleIconID = R.drawable.ic_menu_drawer_town;

                mMenuElements.add(
                        new MenuElement(context, citySearchTitle, citySearchTitleIconID, MenuContext.CITY_SEARCH,
                                        CitySearchActivity.class,
                                        context.getString(R.string.push__screen__city),
                                        true));

            } else if (context.getString(R.string.conf__menu__FAVORITES).equals(item)) {
                String favoritesTitle = context.getString(R.string.menu_favorites);
                int favoritesTitleIconID = R.drawable.ic_menu_drawer_favorites;

                mMenuElements.add(
                        new MenuElement(context, favoritesTitle, favoritesTitleIconID, MenuContext.FAVORITES,
                                        FavoritesActivity.class,
                                        context.getString(R.string.push__screen__favorites),
                                        true));

            } else if (context.getString(R.string.conf__menu__GALLERY).equals(item)) {

                // The gallery entry gets a level-1 DPI section with the fixed id "1_1" and the
                // GALLERY template, passed to the activity under "extra.section", so the activity
                // has its feed URL without looking it up in the downloaded menu.
                DPISection dpiSection = new DPISection(context);
                dpiSection.setId("1_1");
                dpiSection.setContentType(DPISection.DPISectionContentType.DPI);
                dpiSection.setTemplate(DPISection.DPISectionTemplate.GALLERY);
                dpiSection.setLabel(context.getString(R.string.activityTitle_galleryActivity));
                dpiSection.setFeed(UrlBuilderFactory.getInstance().getGalleryUrl());
                dpiSection.setLevel(1);

                Bundle args = new Bundle();
                args.putParcelable("extra.section", dpiSection);

                String galleryTitle = context.getString(R.string.menu_gallery);
                int galleryTitleIconID = R.drawable.ic_menu_drawer_gallery;

                mMenuElements.add(
                        new MenuElement(context, galleryTitle, galleryTitleIconID, MenuContext.GALLERY,
                                        GalleryActivity.class,
                                        context.getString(R.string.push__screen__gallery),
                                        true, args));

            } else if (context.getString(R.string.conf__menu__HOME).equals(item)) {
                String homsTitle = context.getString(R.string.menu_home);
                int homsTitleIconID = R.drawable.ic_menu_drawer_home;

                mMenuElements.add(
                        new MenuElement(context, homsTitle, homsTitleIconID, MenuContext.HOME,
                                        HomeActivity.class,
                                        context.getString(R.string.push__screen__news),
                                        true));

            } else if (context.getString(R.string.conf__menu__KIOSK).equals(item)) {
                String kioskTitle = context.getString(R.string.menu_kiosk);
                int kioskTitleIconID = R.drawable.ic_menu_drawer_kiosk;

                mMenuElements.add(new MenuElement(context, kioskTitle, kioskTitleIconID, MenuContext.KIOSK,
                                                  KioskActivity.class, context.getString(R.string.push__screen__kiosk),
                                                  true));

            } else if (context.getString(R.string.conf__menu__MOST_READ).equals(item)) {

                // Same pattern as the gallery entry, with the fixed id "1_3" and no template set.
                DPISection dpiSection = new DPISection(context);
                dpiSection.setId("1_3");
                dpiSection.setContentType(DPISection.DPISectionContentType.DPI);
                dpiSection.setLabel(context.getString(R.string.activityTitle_mostReadActivity));
                dpiSection.setFeed(UrlBuilderFactory.getInstance().getMostReadUrl());
                dpiSection.setLevel(1);

                Bundle args = new Bundle();
                args.putParcelable("extra.section", dpiSection);

                String mostReadTitle = context.getString(R.string.menu_mostRead);
                int mostReadTitleIconID = R.drawable.ic_menu_drawer_most_read;

                mMenuElements.add(
                        new MenuElement(context, mostReadTitle, mostReadTitleIconID, MenuContext.MOST_READ,
                                        MostReadActivity.class,
                                        context.getString(R.string.push__screen__mostRead),
                                        true, args));

            } else if (context.getString(R.string.conf__menu__NUMERIC_EDITION).equals(item)) {
                String numericEditionTitle = context.getString(R.string.menu_numericEdition);
                int numericEditionTitleIconID = R.drawable.ic_menu_drawer_numeric_edition;

                // This is the only entry that passes false for the last constructor flag; every
                // other entry passes true.
                mMenuElements.add(new MenuElement(context, numericEditionTitle, numericEditionTitleIconID,
                                                  MenuContext.NUMERIC_EDITION, NumericEditionActivity.class,
                                                  context.getString(R.string.push__screen__ena), false));

            } else if (context.getString(R.string.conf__menu__PURCHASES).equals(item)) {
                String purchasesTitle = context.getString(R.string.menu_purchases);
                int purchasesTitleIconID = R.drawable.ic_menu_drawer_purchases;

                Class<?> clazz = PurchasesActivity.class;
                mMenuElements.add(new MenuElement(context, purchasesTitle, purchasesTitleIconID, MenuContext.PURCHASES, clazz, context.getString(R.string.push__screen__purchases), true));

            } else if (context.getString(R.string.conf__menu__SETTINGS).equals(item)) {
                String settingsTitle = context.getString(R.string.menu_settings);
                int settingsTitleIconID = R.drawable.ic_menu_drawer_settings;

                mMenuElements.add(new MenuElement(context, settingsTitle, settingsTitleIconID, MenuContext.SETTINGS,
                                                  SettingsActivity.class, context.getString(R.string.push__screen__settings),
                                                  true));
            } else if (context.getString(R.string.conf__menu__THEMATICS_PUSHS).equals(item)) {
                String thematicsPushsTitle = context.getString(R.string.menu_thematics_pushs);
                int thematicsPushsTitleIconID = R.drawable.ic_menu_drawer_thematics_pushs;

                mMenuElements.add(new MenuElement(context,
                                                  thematicsPushsTitle,
                                                  thematicsPushsTitleIconID,
                                                  MenuContext.THEMATICS_PUSHS,
                                                  ThematicsPushsActivity.class,
                                                  context.getString(R.string.push__screen__thematicPushs),
                                                  true));

            } else if (context.getString(R.string.conf__menu__TWITTER).equals(item)) {
                String twitterTimelineTitle = context.getString(R.string.menu_twitter);
                int twitterTimelineTitleIconID = R.drawable.ic_menu_drawer_twitter;

                mMenuElements.add(new MenuElement(context, twitterTimelineTitle, twitterTimelineTitleIconID,
                                                  MenuContext.TWITTER,
                                                  TwitterTimelineActivity.class,
                                                  context.getString(R.string.push__screen__twitter), true));

            } else if (context.getString(R.string.conf__menu__CUSTOM_1).equals(item)) {
                // Custom slots map by position: CUSTOM_1 takes the first parsed custom string and
                // CUSTOM_5 the fifth. If fewer custom strings are configured than a slot needs,
                // get throws IndexOutOfBoundsException.
                mMenuElements.add(getMenuElementForCustom(context, MenuContext.CUSTOM_1, listMenuElementCustom.get(0)));
            } else if (context.getString(R.string.conf__menu__CUSTOM_2).equals(item)) {
                mMenuElements.add(getMenuElementForCustom(context, MenuContext.CUSTOM_2, listMenuElementCustom.get(1)));
            } else if (context.getString(R.string.conf__menu__CUSTOM_3).equals(item)) {
                mMenuElements.add(getMenuElementForCustom(context, MenuContext.CUSTOM_3, listMenuElementCustom.get(2)));
            } else if (context.getString(R.string.conf__menu__CUSTOM_4).equals(item)) {
                mMenuElements.add(getMenuElementForCustom(context, MenuContext.CUSTOM_4, listMenuElementCustom.get(3)));
            } else if (context.getString(R.string.conf__menu__CUSTOM_5).equals(item)) {
                mMenuElements.add(getMenuElementForCustom(context, MenuContext.CUSTOM_5, listMenuElementCustom.get(4)));
            }
        }

        return mMenuElements;
    }

    /**
     * Turns each configured custom string into a holder, keeping the configured order so that list
     * index 0 feeds CUSTOM_1.
     */
    private static List<MenuElementCustom> getMenuCustom(Context context) {
        String separatorHardcode = "==";
        List<MenuElementCustom> listMenuElementsCustom = new ArrayList<>();

        for (String items : AppManager.getMenuItemsCustom(context)) {
            MenuElementCustom menuElementCustom = new MenuElementCustom();

            // Format: title==drawableName==pushScreenName==url
            String[] tabItems = items.split(separatorHardcode);
            // split treats "==" as a regular expression; a string such as
            // "Sport==ic_sport==sport==u" gives title Sport, drawable ic_sport, screen sport and
            // url u. Fewer than four parts throws ArrayIndexOutOfBoundsException, and parts beyond
            // the fourth are ignored.
            menuElementCustom.setTitle(tabItems[0]);
            // getIdentifier returns 0 when the package has no drawable of that name, so a
            // misspelled name gives icon id 0 rather than an error.
            menuElementCustom.setMenuIconResID(
                    context.getResources().getIdentifier(tabItems[1], "drawable", context.getPackageName()));
            menuElementCustom.setPushScreenName(tabItems[2]);
            menuElementCustom.setUrl(tabItems[3]);

            listMenuElementsCustom.add(menuElementCustom);
        }

        return listMenuElementsCustom;
    }

    /**
     * Every custom entry opens WebViewActivity; its bundle carries the title, the menu context as
     * an int and the URL to load.
     */
    private static MenuElement getMenuElementForCustom(Context context, MenuContext menuContext, MenuElementCustom element) {
        Bundle activityArguments = new Bundle();
        activityArguments.putString("extra.activity_title", element.getTitle());
        // valueOf(name()) yields the same constant, so this stores menuContext.ordinal(); CUSTOM_1
        // is 14. Reordering the enum changes the numbers the receiving activity reads.
        activityArguments.putInt("extra.menu_context", MenuContext.valueOf(menuContext.name()).ordinal());
        activityArguments.putString("extra.url", element.getUrl());
        return new MenuElement(context,
                element.getTitle(),
                element.getMenuIconResID(),
                menuContext,
                WebViewActivity.class,
                element.getPushScreenName(),
                true,
                activityArguments);
    }

    /**
     * Builds the menu first if it is still empty, then reports whether any entry carries the given
     * context.
     */
    public static boolean hasMenuElement(Context context, MenuContext menuContext) {
        if (mMenuElements.size() == 0) {
            getMenu(context);
        }

        for (MenuElement element : mMenuElements) {
            if (element.getMenuContext() == menuContext) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up a section id in the two-level cached section tree and returns its group and child
     * positions under "extra.group_position" and "extra.child_position". The map stays empty when
     * the id is empty, the sections are null or nothing matches. If the id occurs more than once,
     * the last match overwrites the earlier ones.
     */
    public static Map<String, Integer> getBundleNewsActivityForId(Context pContext, String pID) {

        Map<String, Integer> keyIntMap = new HashMap<>(2);
        int groupId = 0;
        int childId = 0;

        // Uses the cached sections, which triggers a provider read but no download when the cache
        // is empty.
        List<DPISection> listOfDPISection = getMenuNews(pContext, true);

        if (!TextUtils.isEmpty(pID) && listOfDPISection != null) {
            for (DPISection grp : listOfDPISection) {
                for (DPISection child : grp.getChildren()) {
                    if (child.getId().equals(pID)) {
                        // indexOf looks up the positions again from the objects rather than
                        // counting inside the loop, so it returns the first element equal to the
                        // one found.
                        groupId = listOfDPISection.indexOf(grp);
                        childId = grp.getChildren().indexOf(child);

                        keyIntMap.put("extra.group_position", groupId);
                        keyIntMap.put("extra.child_position", childId);
                    }
                }
            }
        }

        return keyIntMap;
    }

    /**
     * With isFromCache true, returns the in-memory list when it is non-empty; otherwise it reads
     * from the provider without downloading and without moving the next-update time. With false,
     * it downloads, reads, and on a non-null result pushes the next update five minutes ahead.
     */
    public static List<DPISection> getMenuNews(Context pContext, boolean isFromCache) {
        if (isFromCache) {
            if (mMenuSections != null && mMenuSections.size() > 0) {
                return mMenuSections;
            }

            mMenuSections = DataProviderFactory.getInstance().getMenu(pContext);
        } else {
            // The download runs before the read, in that order, and the read's result replaces the
            // static list whatever it is.
            DataProviderFactory.getInstance().downloadMenu(pContext);
            mMenuSections = DataProviderFactory.getInstance().getMenu(pContext);

            // The next-update time moves only on a non-null result, so after a null read
            // needToDownloadMenuNews stays true.
            if (mMenuSections != null) {
                Date date = new Date();
                // For example a download finishing at time t ms sets the next update to t +
                // 300000.
                date.setTime(date.getTime() + DPI_MENU_CACHE);

                MenuManager.putNextUpdateMenuNews(date.getTime());
            }
        }

        return mMenuSections;
    }

    /**
     * Returns the current static list without loading anything, so before the first getMenuNews
     * call it is the initial empty list.
     */
    public static List<DPISection> getSections() {
        return mMenuSections;
    }

    /**
     * True once the current time reaches the stored time, including every call before the first
     * non-cached load that returns sections, since the stored time starts at 0.
     */
    public static boolean needToDownloadMenuNews() {
        Date date = new Date();
        long dateToCompare = date.getTime();
        return dateToCompare >= mMenuNewsNextUpdate;
    }

    private static void putNextUpdateMenuNews(long dateNextUpdate) {
        mMenuNewsNextUpdate = dateNextUpdate;
    }

    /**
     * Identifies the kind of each menu entry; the ordinals are sent in custom entry bundles, and
     * getMenu never produces NONE or OFFERS.
     */
    public enum MenuContext {
        NONE, ALERT, CITY_SEARCH, FAVORITES, GALLERY, HOME, KIOSK, MOST_READ, NUMERIC_EDITION, OFFERS, PURCHASES, SETTINGS, THEMATICS_PUSHS, TWITTER, CUSTOM_1, CUSTOM_2, CUSTOM_3, CUSTOM_4, CUSTOM_5
    }

    /**
     * Holds one parsed custom entry between getMenuCustom and getMenuElementForCustom; the icon id
     * is 0 when the drawable name was not found.
     */
    private static class MenuElementCustom {
        private String mTitle;
        private int mMenuIconResID;
        private String mPushScreenName;
        private String mUrl;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        int getMenuIconResID() {
            return mMenuIconResID;
        }

        void setMenuIconResID(int mMenuIconResID) {
            this.mMenuIconResID = mMenuIconResID;
        }

        String getPushScreenName() {
            return mPushScreenName;
        }

        void setPushScreenName(String mPushScreenName) {
            this.mPushScreenName = mPushScreenName;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String mUrl) {
            this.mUrl = mUrl;
        }

    }

}
