/*
 * Presents an article as a picture gallery: one large picture above a strip of thumbnails, one per
 * article picture. It fills the AbstractArticleDetailFragment hooks. onPrepare reads the starting
 * picture index, inflateMainView and the two init methods bind views, and configureTemplateView
 * draws the large picture and builds the thumbnail strip. The inherited mSelectedPicturePosition
 * decides which picture is shown. A thumbnail tap changes it and redraws the large picture, and a
 * tap on the large picture opens SlideshowActivity at that index. The menu, ad and load hooks do
 * nothing here.
 */
package com.telritec.mobile.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritec.mobile.common.helper.ImageLoaderHelper;
import com.telritec.mobile.common.helper.WindowHelper;
import com.telritec.mobile.common.widget.StateScrollView;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.SlideshowActivity;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Article detail template gallery fragment.
 */
public class ArticleDetailTemplateGalleryFragment extends AbstractArticleDetailFragment {

    public static String TAG = ArticleDetailTemplateGalleryFragment.class.getSimpleName();

    /**
     * Argument key for the starting picture index, read back in onPrepare.
     */
    protected static final String ARG__PICTURE_POSITION = "arg.picture_position";

    /**
     * Large picture view, refilled by displayCurrentPicture whenever the selection changes.
     */
    private ImageView mImageView;

    /**
     * Container that configureTemplateView appends one ImageView per picture to.
     */
    private ViewGroup mViewGroupPictures;

    /**
     * Get a new {@link ArticleDetailTemplateGalleryFragment} instance.
     *
     * @param section         The section of the article.
     * @param article         The article to be displayed.
     * @param picturePosition The position of the picture to be selected and put in large by default.
     * @return a new {@link ArticleDetailTemplateGalleryFragment}.
     */
    public static ArticleDetailTemplateGalleryFragment newInstance(DPISection section, DPIArticle article, int picturePosition) {
        ArticleDetailTemplateGalleryFragment articleDetailTemplateGalleryFragment = new ArticleDetailTemplateGalleryFragment();
        Bundle bundle = new Bundle();
        // Section and article go under literal keys, so any reader of these arguments must use the
        // same strings.
        bundle.putParcelable("arg.section", section);
        bundle.putParcelable("arg.article", article);
        bundle.putInt(ARG__PICTURE_POSITION, picturePosition);
        articleDetailTemplateGalleryFragment.setArguments(bundle);

        return articleDetailTemplateGalleryFragment;
    }

    @Override
    void onPrepare() {
        // getInt falls back to 0 when the key is absent, which selects the first picture.
        mSelectedPicturePosition = getArguments().getInt(ARG__PICTURE_POSITION);
    }

    @Override
    void inflateMainView(LayoutInflater inflater, ViewGroup container) {
        mMainView = inflater.inflate(R.layout.fragment_article_detail_template_gallery, container, false);
    }

    @Override
    void initRequiredViews() {
        // Initialization of the main fragment's views
        mStateScrollView = (StateScrollView) mMainView.findViewById(R.id.scrollView);
        mTextViewTitle = (TextView) mMainView.findViewById(R.id.textView_title);
        mTextViewChapo = (TextView) mMainView.findViewById(R.id.textView_chapo);
    }

    @Override
    void initTemplateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialization of the template's views
        mImageView = (ImageView) mMainView.findViewById(R.id.imageView_picture);
        mViewGroupPictures = (ViewGroup) mMainView.findViewById(R.id.linearLayout_pictures);
    }

    @Override
    void configureTemplateView() {

        // displaying the current picture
        displayCurrentPicture();

        // The listener reads mSelectedPicturePosition at click time, so the slideshow opens on the
        // thumbnail tapped last, not on the starting one.
        mImageView.setOnClickListener(new OnMainPictureClickListener());

        // The strip is built only when the selected index is inside the picture list. For example,
        // with 3 pictures and a position of 5, neither the large picture nor any thumbnail is
        // shown.
        if (mArticle != null && mArticle.getPictures().size() > mSelectedPicturePosition) {
            for (int i = 0; i < mArticle.getPictures().size(); i++) {
                DPIPicture picture = mArticle.getPictures().get(i);

                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each listener keeps its own loop index, so tapping the third thumbnail selects
                // index 2.
                imageView.setOnClickListener(new OnThumbnailPictureClickListener(i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Every thumbnail except the last gets a 10 dp right margin, which puts gaps only
                // between items: 4 pictures give 3 gaps.
                if (i < mArticle.getPictures().size() - 1) {
                    lp.setMargins(0, 0, WindowHelper.convertDpToPixel(ArticleDetailTemplateGalleryFragment.this.getActivity(), 10.0F), 0);
                }
                imageView.setLayoutParams(lp);

                // loading the image thumbnail
                ImageLoader.getInstance().displayImage(picture.getUrlMedium(), imageView, ImageLoaderHelper.getBaseDisplayImageOptions());

                mViewGroupPictures.addView(imageView);
            }
        }

    }

    @Override
    void configureMenu() {
    }

    @Override
    void loadTemplateView() {

    }

    @Override
    void onTemplateDisplayed() {

    }

    @Override
    void startLoadingTemplateAds() {
    }

    @Override
    boolean isReplica() {
        return false;
    }

    @Override
    boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    void onPauseTemplateAds() {
    }

    @Override
    void onResumeTemplateAds() {

    }

    @Override
    void inflateMenu(MenuInflater inflater, Menu menu) {
    }

    @Override
    void onDestroyTemplateAds() {
    }

    /**
     * OnClickListener for the Gallery's thumbnails.
     */
    private class OnThumbnailPictureClickListener implements View.OnClickListener {

        /**
         * Index of the picture that this thumbnail selects.
         */
        private int mPosition;

        OnThumbnailPictureClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Only the selection and the large picture change; the thumbnail strip is left as
            // built.
            mSelectedPicturePosition = mPosition;

            displayCurrentPicture();
        }
    }

    /**
     * Displays the currently selected Picture.
     */
    private void displayCurrentPicture() {

        // The same bounds check as configureTemplateView, so an out-of-range index leaves the
        // large view untouched instead of throwing from get.
        if (mArticle != null && mArticle.getPictures().size() > mSelectedPicturePosition) {
            DPIPicture picture = mArticle.getPictures().get(mSelectedPicturePosition);

            // loading the image
            ImageLoader.getInstance().displayImage(picture.getUrlArticle(), mImageView, ImageLoaderHelper.getBaseDisplayImageOptions());
        }
    }

    /**
     * Listener opening {@link SlideshowActivity} on a picture click.
     */
    private class OnMainPictureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), SlideshowActivity.class);
            Bundle bundle = new Bundle();
            // The list is cast to ArrayList for the bundle, so getPictures must return an
            // ArrayList at runtime or this click throws ClassCastException.
            bundle.putParcelableArrayList("extra.pictures", (ArrayList<DPIPicture>) mArticle.getPictures());
            bundle.putInt("extra.selected_picture", mSelectedPicturePosition);
            // false here matches this fragment's isReplica result.
            bundle.putBoolean("extra.is_replica", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

}
