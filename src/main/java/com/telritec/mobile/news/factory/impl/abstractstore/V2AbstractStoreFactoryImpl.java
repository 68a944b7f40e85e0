/*
 * Supplies the second store layout on the same contract as the first. inflateHeaderView keeps the
 * inflated root, and getHeaderViewHolder, which must come after it, binds thirteen child views,
 * including a headline, a list title, a header background and a download button, but no edition
 * date view. Header dates use day / month / year with spaced slashes, and list dates use the same
 * order without spaces. Both thumbnail flags are on and the list line background is off.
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

public class V2AbstractStoreFactoryImpl implements IAbstractStoreFactory {

    /**
     * Root of the last inflated header, replaced by each inflateHeaderView call and read by
     * getHeaderViewHolder.
     */
    private View mHeaderView;

    public V2AbstractStoreFactoryImpl() {}

    @Override
    public View inflateHeaderView(LayoutInflater layoutInflater) {
        mHeaderView = APIUpgradeHelper.inflate(layoutInflater, R.layout.item_store_header_v2);
        return mHeaderView;
    }

    @Override
    public HeaderViewHolder getHeaderViewHolder(Context context) {
        // Throws NullPointerException if inflateHeaderView has not run on this instance, because
        // mHeaderView is still null.
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(context);
        headerViewHolder.setTextViewHeadline((TextView) mHeaderView.findViewById(R.id.textView_headline));
        headerViewHolder.setTextViewHeaderDate((TextView) mHeaderView.findViewById(R.id.textView_header_date));
        headerViewHolder.setTextViewEdition((TextView) mHeaderView.findViewById(R.id.textView_edition));
        headerViewHolder.setTextViewNbrSupplements((TextView) mHeaderView.findViewById(R.id.textView_nbr_supplements));
        headerViewHolder.setTextViewListTitle((TextView) mHeaderView.findViewById(R.id.textView_list_title));
        headerViewHolder.setImageViewThumbnail((ImageView) mHeaderView.findViewById(R.id.imageView_thumbnail));
        headerViewHolder.setImageViewHeaderBackground((ImageView) mHeaderView.findViewById(R.id.imageView_header_background));
        headerViewHolder.setViewDownloading(mHeaderView.findViewById(R.id.linearLayout_downloading));
        headerViewHolder.setViewPending(mHeaderView.findViewById(R.id.linearLayout_pending));
        headerViewHolder.setViewMask(mHeaderView.findViewById(R.id.view_mask));
        headerViewHolder.setButtonCancel((Button) mHeaderView.findViewById(R.id.button_cancel));
        headerViewHolder.setButtonDelete((Button) mHeaderView.findViewById(R.id.button_delete));
        // Only this layout wires a download button; the first layout's holder code never calls
        // this setter.
        headerViewHolder.setButtonDownload((Button) mHeaderView.findViewById(R.id.button_download));
        return headerViewHolder;
    }

    @Override
    public int getHeaderViewThumbnailPercentsWidthOfCell(Context context) {
        // The percentage comes from this layout's own integer resource, separate from the first
        // layout's value.
        return context.getResources().getInteger(R.integer.itemStoreHeaderV2_int_thumbnailPercentsWidthOfCell);
    }

    @Override
    public String getHeaderViewFormattedHeaderDate(Date headerDate) {
        // Produces only digits, slashes and spaces; for example, day 5 of month 3 gives 05 / 03 /
        // followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd / MM / yyyy", AppManager.getLocale());
        return StringUtils.capitalize(sdf.format(headerDate));
    }

    @Override
    public String getHeaderViewFormattedEditionDate(Date editionDate) {
        // Same spaced pattern as the header date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd / MM / yyyy", AppManager.getLocale());
        return StringUtils.capitalize(sdf.format(editionDate));
    }

    @Override
    public boolean hasHeaderFullThumbnail() {
        return true;
    }

    @Override
    public int getListItemResId() {
        return R.layout.item_store_list_v2;
    }

    @Override
    public int getListItemThumbnailPercentsWidthOfCell(Context context) {
        return context.getResources().getInteger(R.integer.itemStoreListV2_int_thumbnailPercentsWidthOfCell);
    }

    @Override
    public String getListItemFormattedDate(Date date) {
        // Compact pattern without spaces, so the same day reads 05/03/ plus the year in list rows,
        // unlike the spaced header form.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", AppManager.getLocale());
        return StringUtils.capitalize(sdf.format(date));
    }

    @Override
    public boolean hasListItemFullThumbnail() {
        return true;
    }

    @Override
    public boolean hasListItemLineBackground() {
        return false;
    }

}
