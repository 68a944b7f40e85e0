/*
 * Fills each row of a live-timeline list with one article's picture, editorial update hour, title
 * and paid-content badges. It extends BaseArticlesAdapter and supplies a row layout and a holder
 * type. getView builds a row through the base class only when no recycled view is given, and
 * stores a ViewHolderLive on that row as its tag so later calls reuse the looked-up child views.
 * Every call then rebinds each field, clearing any value the article lacks, so a recycled row
 * never shows stale content.
 */
package com.telritec.mobile.news.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.helper.TemplateLayoutHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

/**
 * Adapter to display live timeline items
 */
public class TimelineLiveAdapter extends BaseArticlesAdapter {

    public TimelineLiveAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public BaseArticleViewHolder getViewHolder() {
        // Gives the base adapter the live-row holder subtype, the same type getView creates and
        // reads back from row tags.
        return new ViewHolderLive();
    }

    @Override
    public int getItemResId() {
        return R.layout.item_section_template_timeline_live;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A null article skips all binding, and convertView is returned as given, which may itself
        // be null.
        DPIArticle data = getItem(position);

        if (data != null) {
            ViewHolderLive viewHolder;

            if (convertView == null) {
                // Only fresh rows go through the base class; recycled rows keep the child views
                // they already hold.
                convertView = super.getView(position, convertView, viewGroup);

                viewHolder = new ViewHolderLive();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_picture);
                viewHolder.textViewHour = (TextView) convertView.findViewById(R.id.textView_hour);
                viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
                viewHolder.imageViewPaidLeSoir = (ImageView) convertView.findViewById(R.id.imageView_paid_leSoir);
                viewHolder.imageViewPaidUnion = (ImageView) convertView.findViewById(R.id.imageView_paid_union);
                viewHolder.imageViewPaidEstEclair = (ImageView) convertView.findViewById(R.id.imageView_paid_estEclair);

                // Tagging the row lets the else branch below reuse these lookups instead of
                // searching the view tree again.
                convertView.setTag(viewHolder);
            } else {
                // This cast requires every recycled row to come from this adapter's own branch
                // above; any other tag type throws ClassCastException.
                viewHolder = (ViewHolderLive) convertView.getTag();
            }

            // keep a reference of the position of the article
            viewHolder.articlePosition = position;
            // Stores the adapter's shared article list on the holder, so the row can reach its
            // article and its neighbours through articlePosition.
            viewHolder.articles = mArticles;

            // An image is shown only when the first picture exists and reports a valid URL; later
            // pictures are never considered.
            if (data.getPictures() != null && data.getPictures().size() > 0 && data.getPictures().get(0).isValidUrl()) {
                ImageLoader.getInstance().displayImage(data.getPictures().get(0).getUrlMedium(), viewHolder.imageView, mDisplayImageOptions);
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the bitmap keeps a recycled row from showing the previous article's
                // image, and GONE lets the row collapse to text only.
                viewHolder.imageView.setImageBitmap(null);
                viewHolder.imageView.setVisibility(View.GONE);
            }

            if (data.getEditorialUpdateDate() != null) {
                // The pattern quotes the letter h, so an update at 14:05 shows as "14h05" in the
                // app locale.
                viewHolder.textViewHour.setText(new SimpleDateFormat("HH'h'mm", AppManager.getLocale()).format(data.getEditorialUpdateDate()));
            } else {
                viewHolder.textViewHour.setText(null);
            }

            // TextUtils.isEmpty covers both a null and an empty title, and either one clears the
            // field.
            if (!TextUtils.isEmpty(data.getTitle())) {
                viewHolder.textViewTitle.setText(data.getTitle());
            } else {
                viewHolder.textViewTitle.setText(null);
            }

            // The title view goes to the helper together with the three badge views, so the paid
            // state of this article decides all four.
            TemplateLayoutHelper.displayPayingView(data, viewHolder.textViewTitle, viewHolder.imageViewPaidLeSoir, viewHolder.imageViewPaidUnion, viewHolder.imageViewPaidEstEclair);
        }

        return convertView;
    }

    /**
     * Class used to avoid some calls to findViewById (Cf. Android best practices)
     */
    private class ViewHolderLive extends BaseArticleViewHolder {
        private ImageView imageView;
        private TextView textViewHour;
        private TextView textViewTitle;
        private ImageView imageViewPaidLeSoir;
        private ImageView imageViewPaidUnion;
        private ImageView imageViewPaidEstEclair;
    }
}
