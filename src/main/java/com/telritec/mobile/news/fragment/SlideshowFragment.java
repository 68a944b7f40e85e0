/*
 * Displays one picture full screen with zoom and pan. The picture and a replica flag come from the
 * fragment arguments set by newInstance. In replica mode the large URL goes to
 * ImageResizerUtils.loadFileImage in the local layout. Otherwise Universal Image Loader fetches it
 * into the remote layout, with an optional HTML title and a progress bar. A PictureLoadingListener
 * keeps those views and the picture's valid-URL flag in step with the load result. Tapping the
 * remote image or the root view finishes the host activity.
 */
package com.telritec.mobile.news.fragment;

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
import com.telritec.mobile.common.helper.ImageLoaderHelper;
import com.telritec.mobile.common.util.ImageResizerUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SlideshowFragment extends Fragment {
    public static String TAG = SlideshowFragment.class.getSimpleName();

    private static final String ARG__PICTURE = "arg.picture";
    private static final String ARG__IS_REPLICA = "arg.is_replica";

    private DPIPicture mPicture;
    private boolean mIsReplica;

    /**
     * The picture and flag go into a Bundle so they survive fragment recreation, and onCreate
     * reads them back.
     */
    public static SlideshowFragment newInstance(final DPIPicture p, boolean isReplica) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG__PICTURE, p);
        args.putBoolean(ARG__IS_REPLICA, isReplica);
        final SlideshowFragment f = new SlideshowFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicture = getArguments().getParcelable(ARG__PICTURE);
        mIsReplica = getArguments().getBoolean(ARG__IS_REPLICA);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_slideshow, container, false);

        View layoutRemote = mainView.findViewById(R.id.relativeLayout_remote);
        View layoutLocal = mainView.findViewById(R.id.relativeLayout_local);

        // A null picture gives a null URL here.
        String pictureUrl = mPicture != null ? mPicture.getUrlLarge() : null;

        if (mIsReplica) {

            ImageView imageViewPicture = (ImageView) mainView.findViewById(R.id.imageView_local);

            ImageResizerUtils mImageResizer = new ImageResizerUtils(getActivity(), R.drawable.logo);
            mImageResizer.loadFileImage(pictureUrl, imageViewPicture);

            // PhotoViewAttacher adds zoom and pan gestures to the image view, and the attacher
            // instance itself is not kept.
            new PhotoViewAttacher(imageViewPicture);

            layoutRemote.setVisibility(View.GONE);
            layoutLocal.setVisibility(View.VISIBLE);

        } else { // Remote images

            View progressBar = mainView.findViewById(R.id.progressBar);

            ImageView imageViewPicture = (ImageView) mainView.findViewById(R.id.imageView_remote);
            TextView textViewPictureTitle = (TextView) mainView.findViewById(R.id.textView);

            new PhotoViewAttacher(imageViewPicture);

            layoutRemote.setVisibility(View.VISIBLE);
            layoutLocal.setVisibility(View.GONE);

            // The listener below uses mPicture without a null check, which holds because it is
            // only created inside this non-null branch.
            if (mPicture != null && mPicture.isValidUrl()) {
                final PictureLoadingListener loadingListener = new PictureLoadingListener(imageViewPicture, textViewPictureTitle, progressBar);
                ImageLoader.getInstance().displayImage(pictureUrl, imageViewPicture, ImageLoaderHelper.getBaseDisplayImageOptions(), loadingListener);

                // The title is converted from HTML for display, and an empty or null title hides
                // the text view.
                String pictureTitle = mPicture.getFormattedTitle();
                if (!TextUtils.isEmpty(pictureTitle)) {
                    textViewPictureTitle.setVisibility(View.VISIBLE);
                    textViewPictureTitle.setText(APIUpgradeHelper.fromHtml(pictureTitle));
                } else {
                    textViewPictureTitle.setVisibility(View.GONE);
                }
            } else {
                new PhotoViewAttacher(imageViewPicture);
                // Without a usable URL the image, title and progress bar are all hidden and the
                // picture is marked invalid, leaving an empty remote layout.
                imageViewPicture.setVisibility(View.GONE);
                textViewPictureTitle.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (mPicture != null) {
                    mPicture.setIsValidUrl(false);
                }
            }
            // In the remote branch a tap on the image closes the activity; the replica branch sets
            // no such listener on its image.
            imageViewPicture.setOnClickListener(new OnCloseClickListener());

        }
        return mainView;
    }

    private class OnCloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView is null if onCreateView returned no view; otherwise a tap anywhere on the root
        // view also closes the activity.
        if (getView() != null) {
            getView().setOnClickListener(new OnCloseClickListener());
        }
    }

    /**
     * Sets the visibility of the image, title and progress bar from load events, and records on
     * the shared picture whether its URL loaded.
     */
    public class PictureLoadingListener implements ImageLoadingListener {

        private ImageView mImageViewPicture;
        private TextView mTextViewPictureTitle;

        private View mProgressBar;

        PictureLoadingListener(ImageView image, TextView textViewPictureTitle, View progressBar) {
            mImageViewPicture = image;
            mTextViewPictureTitle = textViewPictureTitle;
            mProgressBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mProgressBar.setVisibility(View.GONE);
            // A completed load with a null URI counts as a failure: the image is hidden and the
            // URL is marked invalid.
            if (imageUri != null) {
                // The title is shown again only if setup gave it text, so an empty title stays
                // hidden after the load.
                if (!TextUtils.isEmpty(mTextViewPictureTitle.getText())) {
                    mTextViewPictureTitle.setVisibility(View.VISIBLE);
                }
                mImageViewPicture.setVisibility(View.VISIBLE);
                mPicture.setIsValidUrl(true);
            } else {
                mImageViewPicture.setVisibility(View.GONE);
                mPicture.setIsValidUrl(false);
            }
        }

        /**
         * Cancellation leaves the progress bar and the other views as they are.
         */
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure every view is hidden, including a title set during setup, and the URL is
            // marked invalid.
            mProgressBar.setVisibility(View.GONE);
            mImageViewPicture.setVisibility(View.GONE);
            mTextViewPictureTitle.setVisibility(View.GONE);
            mPicture.setIsValidUrl(false);
        }
    }
}
