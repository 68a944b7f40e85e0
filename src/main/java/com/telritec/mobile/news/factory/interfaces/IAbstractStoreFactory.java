package com.telritec.mobile.news.factory.interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telritec.mobile.news.entity.HeaderViewHolder;

import java.util.Date;

/**
 * Layout and formatting choices for the article list and its header. Callers show the date strings
 * these methods return instead of formatting dates themselves. Both thumbnail widths are
 * percentages of the cell width rather than pixel sizes. Those two methods, and
 * getHeaderViewHolder, take a Context, so their answers can come from app resources.
 */
public interface IAbstractStoreFactory {

    /**
     * Get Header formatted Edition date
     *
     * @param pDate
     * @return
     */
    String getHeaderViewFormattedEditionDate(Date pDate);

    /**
     * Get Header formatted Header date
     *
     * @param pDate
     * @return
     */
    String getHeaderViewFormattedHeaderDate(Date pDate);

    /**
     * Inflate header view
     *
     * @param inflater
     * @return the inflated header view
     */
    View inflateHeaderView(LayoutInflater inflater);

    /**
     * Get listItem layoutResourceId
     *
     * @return
     */
    int getListItemResId();

    /**
     * Get listItem formatted date
     *
     * @param pDate
     * @return
     */
    String getListItemFormattedDate(Date pDate);

    /**
     * Has listItem in selected layout displays different background alternating odd and even
     * @return
     */
    boolean hasListItemLineBackground();

    /**
     * Has listItem in selected layout displays a full size thumbnail
     * @return
     */
    boolean hasListItemFullThumbnail();

    /**
     * Has header in selected layout displays a full size thumbnail
     * @return
     */
    boolean hasHeaderFullThumbnail();

    /**
     * Get header view holder 
     * @param pContext
     * @return
     */
    HeaderViewHolder getHeaderViewHolder(Context pContext);

    /**
     * Get ListItem Thumbnail Percents Width Of Cell
     * @return
     */
    int getListItemThumbnailPercentsWidthOfCell(Context pContext);

	/**
	 * Get HeaderView Thumbnail Percents Width Of Cell
	 * @param pContext
	 * @return
	 */
	int getHeaderViewThumbnailPercentsWidthOfCell(Context pContext);


}
