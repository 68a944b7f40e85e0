/*
 * Shows one video's thumbnail as a page of an article slideshow. The video travels as a parcelable
 * in the arguments bundle built by newInstance and is read back in onCreate. onCreateView then
 * inflates the page and hands the thumbnail URL to the shared Universal Image Loader instance.
 * onCreate reads the arguments without a null check, so the fragment must be created through
 * newInstance or given an equivalent bundle.
 */
package com.telritec.mobile.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telritec.mobile.common.helper.ImageLoaderHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.dpi.DPIVideo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Article detail slideshow fragment.
 */
public class ArticleDetailSlideshowVideoFragment extends Fragment {

    public static String TAG = ArticleDetailSlideshowVideoFragment.class.getSimpleName();

    /**
     * Article's video key.
     */
    public static final String ARG__VIDEO = "arg.video";

    private DPIVideo mVideo;

    /**
     * Get a new {@link ArticleDetailSlideshowVideoFragment} instance.
     *
     * @param video The video.
     * @return a new {@link ArticleDetailSlideshowVideoFragment}.
     */
    public static ArticleDetailSlideshowVideoFragment newInstance(DPIVideo video) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG__VIDEO, video);

        ArticleDetailSlideshowVideoFragment articleDetailSlideshowVideoFragment = new ArticleDetailSlideshowVideoFragment();
        articleDetailSlideshowVideoFragment.setArguments(bundle);

        return articleDetailSlideshowVideoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must carry ARG__VIDEO, because onCreateView dereferences mVideo without a null
        // check.
        mVideo = getArguments().getParcelable(ARG__VIDEO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View mainView = inflater.inflate(R.layout.fragment_article_detail_slideshow_video, container, false);

        ImageView imageViewPicture = (ImageView) mainView.findViewById(R.id.imageView);
        // A null or empty thumbnail URL skips loading, so the ImageView keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(mVideo.getThumbnailUrl())) {
            ImageLoader.getInstance().displayImage(mVideo.getThumbnailUrl(), imageViewPicture, ImageLoaderHelper.getBaseDisplayImageOptions());
        }

        return mainView;
    }


}
