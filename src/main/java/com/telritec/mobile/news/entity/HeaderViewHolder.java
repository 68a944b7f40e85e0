/*
 * Groups the text views, images, state views and buttons of one header so callers can reach them
 * through getters and replace them through setters. The constructor fills every slot except the
 * header background with a fresh, unattached widget built from the given context. A getter
 * therefore returns a usable object even before real views are assigned. The holder does no layout
 * or binding itself; it only stores references, and every setter accepts null as given.
 */
package com.telritec.mobile.news.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder class for header views.
 *
 */
public class HeaderViewHolder {


    // TextViews
    private TextView mTextViewHeadline;
    private TextView mTextViewHeaderDate;
    private TextView mTextViewEditionDate;
    private TextView mTextViewEdition;
    private TextView mTextViewNbrSupplements;
    private TextView mTextViewListTitle;

    private ImageView mImageViewThumbnail;
    /**
     * The only slot left null at construction, so getImageViewHeaderBackground returns null until
     * setImageViewHeaderBackground is called.
     */
    private ImageView mImageViewHeaderBackground;

    private View mViewDownloading;
    private View mViewPending;
    private View mViewMask;

    // Button
    private Button mButtonCancel;
    private Button mButtonDelete;
    private Button mButtonDownload;

    /** Constructor *******************************************/

    /**
     * Constructs a HeaderViewHolder.
     *
     * @param context       Context
     */
    public HeaderViewHolder(Context context) {
        // These placeholders belong to no view hierarchy, so changing their text or visibility has
        // no visible effect until a real view replaces them through a setter.
        mTextViewHeadline = new TextView(context);
        mTextViewHeaderDate = new TextView(context);
        mTextViewEditionDate = new TextView(context);
        mTextViewEdition = new TextView(context);
        mTextViewNbrSupplements = new TextView(context);
        mTextViewListTitle = new TextView(context);
        mImageViewThumbnail = new ImageView(context);
        // A freshly built ImageView has no layout params. Giving the placeholder 0 by 0 params
        // means code that reads its width and height before a real view is set gets zeros instead
        // of null.
        mImageViewThumbnail.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        mImageViewHeaderBackground = null;
        mViewDownloading = new View(context);
        mViewPending = new View(context);
        mViewMask = new View(context);
        // The mask placeholder gets the same 0 by 0 layout params, for the same reason as the
        // thumbnail: reading its size before replacement yields zeros rather than null.
        mViewMask.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        mButtonCancel = new Button(context);
        mButtonDelete = new Button(context);
        mButtonDownload = new Button(context);
    }

    /** Getters and setters *********************************/

    public TextView getTextViewHeadline() {
        return mTextViewHeadline;
    }

    /**
     * Replaces the reference only. The previous view is neither detached nor copied from, so text
     * already set on it does not carry over to the new one.
     */
    public void setTextViewHeadline(TextView textViewHeadline) {
        this.mTextViewHeadline = textViewHeadline;
    }

    public TextView getTextViewHeaderDate() {
        return mTextViewHeaderDate;
    }

    public void setTextViewHeaderDate(TextView textViewDate) {
        this.mTextViewHeaderDate = textViewDate;
    }

    public TextView getTextViewEditionDate() {
        return mTextViewEditionDate;
    }

    public void setTextViewEditionDate(TextView textViewEditionDate) {
        this.mTextViewEditionDate = textViewEditionDate;
    }

    public TextView getTextViewEdition() {
        return mTextViewEdition;
    }

    public void setTextViewEdition(TextView textViewEdition) {
        this.mTextViewEdition = textViewEdition;
    }

    public TextView getTextViewNbrSupplements() {
        return mTextViewNbrSupplements;
    }

    public void setTextViewNbrSupplements(TextView textViewNbrSupplements) {
        this.mTextViewNbrSupplements = textViewNbrSupplements;
    }

    public TextView getTextViewListTitle() {
        return mTextViewListTitle;
    }

    public void setTextViewListTitle(TextView textViewListTitle) {
        this.mTextViewListTitle = textViewListTitle;
    }

    public ImageView getImageViewThumbnail() {
        return mImageViewThumbnail;
    }

    public void setImageViewThumbnail(ImageView imageViewThumbnail) {
        this.mImageViewThumbnail = imageViewThumbnail;
    }

    public ImageView getImageViewHeaderBackground() {
        return mImageViewHeaderBackground;
    }

    public void setImageViewHeaderBackground(ImageView imageViewHeaderBackground) {
        this.mImageViewHeaderBackground = imageViewHeaderBackground;
    }

    public View getViewDownloading() {
        return mViewDownloading;
    }

    public void setViewDownloading(View viewDownloadInProgress) {
        this.mViewDownloading = viewDownloadInProgress;
    }

    public View getViewPending() {
        return mViewPending;
    }

    public void setViewPending(View viewDownloadPending) {
        this.mViewPending = viewDownloadPending;
    }

    public View getViewMask() {
        return mViewMask;
    }

    public void setViewMask(View viewMask) {
        this.mViewMask = viewMask;
    }

    public Button getButtonCancel() {
        return mButtonCancel;
    }

    public void setButtonCancel(Button buttonCancel) {
        this.mButtonCancel = buttonCancel;
    }

    public Button getButtonDelete() {
        return mButtonDelete;
    }

    public void setButtonDelete(Button buttonDelete) {
        this.mButtonDelete = buttonDelete;
    }

    public Button getButtonDownload() {
        return mButtonDownload;
    }

    public void setButtonDownload(Button buttonDownload) {
        this.mButtonDownload = buttonDownload;
    }

}
