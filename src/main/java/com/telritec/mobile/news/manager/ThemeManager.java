package com.telritec.mobile.news.manager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.ColorHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPISection;

public class ThemeManager {

	private static final int DEFAULT_PARTICULAR_COLOR = Color.BLACK;

	/**
	 * Get the background colour of the status bar.
	 * 
	 * @param pContext is the {@link android.content.Context}
	 * @param pToolbarColor is the toolbar color
	 * @return the background colour of the status bar
	 */
	public static int getStatusBackgroundColor(Context pContext, String pToolbarColor) {
		int statusBackgroundColor = APIUpgradeHelper.getColor(pContext, R.color.particular_bg_statusBar);

		if (DEFAULT_PARTICULAR_COLOR == statusBackgroundColor) {
			statusBackgroundColor = defaultBehaviour(pContext, pToolbarColor);
		}
		return statusBackgroundColor;
	}

	/**
	 * Get the background colour of the toolbar.
	 * 
	 * @param pContext is the {@link Context}
	 * @param pToolbarColor is the toolbar color
	 * @return the background colour of the toolbar
	 */
	public static int getToolbarBackgroundColor(Context pContext, String pToolbarColor) {
		int toolbarBackgroundColor = APIUpgradeHelper.getColor(pContext, R.color.particular_bg_toolbar);

		if (DEFAULT_PARTICULAR_COLOR == toolbarBackgroundColor) {
			toolbarBackgroundColor = defaultBehaviour(pContext, pToolbarColor);
		}
		return toolbarBackgroundColor;
	}

	/**
	 * Get the font colour of the title in the toolbar.
	 * 
	 * @param pContext is the {@link Context}
	 * @return the font colour of the title in the toolbar
	 */
	public static int getToolbarTitleFontColor(Context pContext) {
		return APIUpgradeHelper.getColor(pContext, R.color.toolbar_title_font);
	}

	/**
	 * Get the background colour of the toolbar menu item.
	 * 
	 * @param pContext is the {@link Context}
	 * @return the background colour of the toolbar menu item
	 */
	public static int getToolbarMenuItemBackgroundColor(Context pContext) {
		return APIUpgradeHelper.getColor(pContext, R.color.toolbar_menuItem_bg);
	}

	/**
	 * Get the font colour of the toolbar menu item.
	 * 
	 * @param pContext is the {@link Context}
	 * @return the font colour of the toolbar menu item
	 */
	public static int getToolbarMenuItemFontColor(Context pContext) {
		return APIUpgradeHelper.getColor(pContext, R.color.toolbar_menuItem_font);
	}

	/**
	 * Get the colour of the swipe refreshing cursor.
	 * 
	 * @param pContext is the {@link Context}
	 * @param pToolbarColor is the toolbar color
	 * @return the colour of the swipe refreshing cursor
	 */
	public static int getSwipeRefreshLayoutColor(Context pContext, String pToolbarColor) {
		int swipeRefreshLayoutColor = APIUpgradeHelper.getColor(pContext, R.color.particular_bg_swipeToRefresh);

		if (DEFAULT_PARTICULAR_COLOR == swipeRefreshLayoutColor) {
			swipeRefreshLayoutColor = defaultBehaviour(pContext, pToolbarColor);
		}
		return swipeRefreshLayoutColor;
	}

	/**
	 * Get the background colour of the text in an item of type 'ArticleLargePlus'.
	 * 
	 * @param pContext is the {@link Context}
	 * @param pSection is the {@link DPISection}
	 * @return the background colour of the text in an item of type 'ArticleLargePlus'
	 */
	public static int getItemArticleLargePlusTextBackgroundColor(Context pContext, DPISection pSection) {
		final float FACTOR = 0.5f;
		int itemArticleLargePlusTextBackgroundColor = APIUpgradeHelper.getColor(pContext, R.color.particular_bg_itemArticleLargePlus_text);
		if (DEFAULT_PARTICULAR_COLOR == itemArticleLargePlusTextBackgroundColor) {
			if ((pSection != null) && !TextUtils.isEmpty(pSection.getColor())) {
				itemArticleLargePlusTextBackgroundColor = Color.parseColor(pSection.getColor());
			} else {
				itemArticleLargePlusTextBackgroundColor = APIUpgradeHelper.getColor(pContext, R.color.app_color);
			}
			itemArticleLargePlusTextBackgroundColor = ColorHelper.darkerColor(itemArticleLargePlusTextBackgroundColor, FACTOR);
		}

		return itemArticleLargePlusTextBackgroundColor;
	}

	private static int defaultBehaviour(Context pContext, String pToolbarColor) {
		int resultColor;
		
		if (!TextUtils.isEmpty(pToolbarColor)) {
			resultColor = Color.parseColor(pToolbarColor);
		} else {
			resultColor = APIUpgradeHelper.getColor(pContext, R.color.app_color);
		}
		return resultColor;
	}

}
