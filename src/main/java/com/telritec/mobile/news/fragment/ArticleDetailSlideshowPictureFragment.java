/*
 * Shows one slideshow picture in its own fragment, created through newInstance with the picture
 * and a replica flag stored as arguments. onCreate prefers the picture's article URL and falls
 * back to its medium URL, then onCreateView picks one of two layouts. Replica mode loads the image
 * through ImageResizerUtils and shows the caption with all HTML tags removed; normal mode loads
 * through Universal Image Loader, with a listener that drives the progress bar. In normal mode the
 * shared DPIPicture is told through setIsValidUrl whether its URL loaded.
 */
package com.telritec.mobile.news.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.util.ImageResizerUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class ArticleDetailSlideshowPictureFragment extends Fragment
{
    private static final String ARG__PICTURE = "arg.picture";
    private static final String ARG__IS_REPLICA = "arg.is_replica";

    /* ************************************************** */
    /* ATTRIBUTES */
    /* ************************************************** */
    public static String TAG = ArticleDetailSlideshowPictureFragment.class.getSimpleName();
    private DPIPicture mPicture;
    private String mPictureUrl;
    private boolean mIsReplica = false;


    /* ************************************************** */
    /* CONSTRUCTOR */
    /* ************************************************** */
    public static ArticleDetailSlideshowPictureFragment newInstance(DPIPicture myPicture, boolean replica)
    {
        Bundle args = new Bundle();
        args.putParcelable(ARG__PICTURE, myPicture);
        args.putBoolean(ARG__IS_REPLICA, replica);
        ArticleDetailSlideshowPictureFragment f = new ArticleDetailSlideshowPictureFragment();
        f.setArguments(args);
        return f;
    }

    /* ************************************************** */
    /* LIFE CYCLE */
    /* ************************************************** */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPicture = getArguments().getParcelable(ARG__PICTURE);
        mIsReplica = getArguments().getBoolean(ARG__IS_REPLICA);

        // The article URL wins whenever it is non-null, even if it is empty; only a null value
        // falls back to the medium URL.
        if (mPicture.getUrlArticle() != null)
        {
            mPictureUrl = mPicture.getUrlArticle();
        }
        else
        {
            mPictureUrl = mPicture.getUrlMedium();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView;
        if (mIsReplica)
        {
            mainView = inflater.inflate(R.layout.fragment_np_gallery_picture, container, false);
            ImageView imageViewPicture = (ImageView) mainView.findViewById(R.id.imageView);
            TextView textViewPictureTitle = (TextView) mainView.findViewById(R.id.textView);

            // Replica mode has no progress bar and never updates the picture's URL validity.
            ImageResizerUtils mImageResizer = new ImageResizerUtils(getActivity(), R.drawable.logo);
            mImageResizer.loadFileImage(mPictureUrl, imageViewPicture);

            if (!TextUtils.isEmpty(mPicture.getCaption()))
            {
                // Jsoup with Whitelist.none() strips every tag but keeps the text, e.g.
                // "<b>Paris</b> at night" becomes "Paris at night", before
                // APIUpgradeHelper.fromHtml is applied.
                textViewPictureTitle.setText(APIUpgradeHelper.fromHtml(Jsoup.clean(mPicture.getCaption(), Whitelist.none())));
                textViewPictureTitle.setVisibility(View.VISIBLE);
            }
            else
            {
                textViewPictureTitle.setVisibility(View.GONE);
            }
        }
        else
        {
            mainView = inflater.inflate(R.layout.fragment_article_detail_slideshow_pictures, container, false);
            View progressBar = mainView.findViewById(R.id.progressBar);
            ImageView imageViewPicture = (ImageView) mainView.findViewById(R.id.imageView);
            TextView textViewPictureTitle = (TextView) mainView.findViewById(R.id.textView);

            // =================
            // Load the picture
            // =================
            if (mPicture != null && mPicture.isValidUrl())
            {
                PictureLoadingListener loadingListener = new PictureLoadingListener(imageViewPicture, textViewPictureTitle, progressBar);
                // Disk caching, clearing the old bitmap before the load, integer subsampling and
                // RGB_565 (two bytes per pixel instead of four for ARGB_8888) keep memory use
                // down, and loaded images fade in over 300 ms.
                DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).resetViewBeforeLoading(true).imageScaleType(
                        ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
                ImageLoader.getInstance().displayImage(mPictureUrl, imageViewPicture, displayImageOptions, loadingListener);

                // ==================
                // Picture title
                // ==================
                String pictureTitle = mPicture.getFormattedTitle();
                // Unlike the replica caption, the formatted title goes to fromHtml without being
                // stripped of tags first.
                if (!TextUtils.isEmpty(pictureTitle))
                {
                    textViewPictureTitle.setVisibility(View.VISIBLE);
                    textViewPictureTitle.setText(APIUpgradeHelper.fromHtml(pictureTitle));
                }
                else
                {
                    textViewPictureTitle.setVisibility(View.GONE);
                }
            }
            else
            {
                imageViewPicture.setVisibility(View.GONE);
                textViewPictureTitle.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (mPicture != null) mPicture.setIsValidUrl(false);
            }
        }

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /* ************************************************** */
    /* INNER CLASS */
    /* ************************************************** */
    public class PictureLoadingListener implements ImageLoadingListener
    {
        private ImageView mImageViewPicture;
        private TextView mTextViewPictureTitle;
        private View mProgressBar;

        /**
         * Holds the three views of the normal layout so the image loader callbacks can toggle
         * them.
         */
        PictureLoadingListener(ImageView image, TextView textViewPictureTitle, View progressBar)
        {
            mImageViewPicture = image;
            mTextViewPictureTitle = textViewPictureTitle;
            mProgressBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            mProgressBar.setVisibility(View.GONE);
            // A completed load with a URI shows the image and marks the picture valid; the title
            // reappears only if its text was set earlier.
            if (imageUri != null)
            {
                if (!TextUtils.isEmpty(mTextViewPictureTitle.getText()))
                {
                    mTextViewPictureTitle.setVisibility(View.VISIBLE);
                }
                mImageViewPicture.setVisibility(View.VISIBLE);
                mPicture.setIsValidUrl(true);
            }
            else
            {
                mImageViewPicture.setVisibility(View.GONE);
                mPicture.setIsValidUrl(false);
            }
        }

        /**
         * A failed load hides the image, the title and the progress bar, and marks the picture's
         * URL invalid.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            mProgressBar.setVisibility(View.GONE);
            mImageViewPicture.setVisibility(View.GONE);
            mTextViewPictureTitle.setVisibility(View.GONE);
            mPicture.setIsValidUrl(false);
        }

        /**
         * Cancellation leaves the views and the picture's validity unchanged.
         */
        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {

        }
    }
}
