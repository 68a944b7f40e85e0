/*
 * Supplies the first store layout. inflateHeaderView inflates the header and keeps its root, and
 * getHeaderViewHolder then binds ten child views of that root into a holder, so it must follow an
 * inflate call or mHeaderView is null. Thumbnail widths come from integer resources, and every
 * date is formatted as day plus full month name in the app locale. The flags turn full thumbnails
 * off for header and list and turn the list line background on.
 */
package com.telritec.mobile.news.factory.impl.abstractstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.HeaderViewHolder;
import com.telritec.mobile.news.factory.interfaces.IAbstractStoreFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class V1AbstractStoreFactoryImpl implements IAbstractStoreFactory {

    /**
     * Root of the most recently inflated header; each inflateHeaderView call replaces it, so a
     * holder built afterwards points only at the newest header.
     */
    private View mHeaderView;

    public V1AbstractStoreFactoryImpl() {}

    @Override
    public View inflateHeaderView(LayoutInflater layoutInflater) {
        mHeaderView = APIUpgradeHelper.inflate(layoutInflater, R.layout.item_store_header_v1);
        return mHeaderView;
    }

    @Override
    public HeaderViewHolder getHeaderViewHolder(Context context) {
        // findViewById returns null for an id the layout lacks, and that null is what reaches the
        // setter; a view of another type under an expected id throws ClassCastException.
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(context);
        headerViewHolder.setTextViewHeaderDate((TextView) mHeaderView.findViewById(R.id.textView_header_date));
        headerViewHolder.setTextViewEditionDate((TextView) mHeaderView.findViewById(R.id.textView_edition_date));
        headerViewHolder.setTextViewEdition((TextView) mHeaderView.findViewById(R.id.textView_edition));
        headerViewHolder.setTextViewNbrSupplements((TextView) mHeaderView.findViewById(R.id.textView_nbr_supplements));
        headerViewHolder.setImageViewThumbnail((ImageView) mHeaderView.findViewById(R.id.imageView_thumbnail));
        headerViewHolder.setViewDownloading(mHeaderView.findViewById(R.id.linearLayout_downloading));
        headerViewHolder.setViewPending(mHeaderView.findViewById(R.id.linearLayout_pending));
        headerViewHolder.setViewMask(mHeaderView.findViewById(R.id.view_mask));
        headerViewHolder.setButtonCancel((Button) mHeaderView.findViewById(R.id.button_cancel));
        headerViewHolder.setButtonDelete((Button) mHeaderView.findViewById(R.id.button_delete));
        return headerViewHolder;
    }

    @Override
    public int getHeaderViewThumbnailPercentsWidthOfCell(Context context) {
        // Read from resources, so the percentage can differ per device configuration through
        // qualified resource folders.
        return context.getResources().getInteger(R.integer.itemStoreHeaderV1_int_thumbnailPercentsWidthOfCell);
    }

    @Override
    public String getHeaderViewFormattedHeaderDate(Date headerDate) {
        // A new formatter per call keeps formatter state unshared between callers; for day 5 of
        // March an English locale yields 05 March before StringUtils.capitalize is applied.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", AppManager.getLocale());
        return StringUtils.capitalize(sdf.format(headerDate));
    }

    @Override
    public String getHeaderViewFormattedEditionDate(Date editionDate) {
        // Uses the same pattern as the header date, so both header dates read alike.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", AppManager.getLocale());
        return StringUtils.capitalize(sdf.format(editionDate));
    }

    @Override
    public boolean hasHeaderFullThumbnail() {
        return false;
    }

    @Override
    public int getListItemResId() {
        // Layout resource id for list rows in this design.
        return R.layout.item_store_list_v1;
    }

    @Override
    public int getListItemThumbnailPercentsWidthOfCell(Context context) {
        return context.getResources().getInteger(R.integer.itemStoreListV1_int_thumbnailPercentsWidthOfCell);
    }

    @Override
    public String getListItemFormattedDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", AppManager.getLocale());
        return StringUtils.capitalize(sdf.format(date));
    }

    @Override
    public boolean hasListItemFullThumbnail() {
        return false;
    }

    @Override
    public boolean hasListItemLineBackground() {
        return true;
    }

}
