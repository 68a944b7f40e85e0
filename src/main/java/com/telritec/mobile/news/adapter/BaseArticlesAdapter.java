/*
 * Abstract base for list adapters over DPIArticle items, holding the article list, an inflater and
 * one shared Universal Image Loader options object. Subclasses supply the row layout id and a view
 * holder. getView inflates a row only when no recycled view is given and tags it with that holder.
 * getView itself writes no article data into the row.
 */
package com.telritec.mobile.news.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public abstract class BaseArticlesAdapter extends BaseAdapter {

	public static String TAG = BaseArticlesAdapter.class.getSimpleName();

	/**
	 * Sentinel value outside any valid list index.
	 */
	public static final int NO_PICTURE_POSITION = -1;

	protected LayoutInflater mLayoutInflater;
	protected Activity mActivity;

	/**
	 * Starts empty so getCount returns 0 before any setArticles call.
	 */
	protected ArrayList<DPIArticle> mArticles = new ArrayList<DPIArticle>();
	protected DisplayImageOptions mDisplayImageOptions;

	public enum CellType {
		STANDARD, GALLERY;
	}

	/**
	 * The image options cache on disk, clear the target view before loading so recycled rows don't
	 * show an old image, downsample by integer factors, decode at RGB_565 (2 bytes per pixel
	 * instead of 4 for ARGB_8888), and use a 0 ms fade, so images appear at once.
	 */
	public BaseArticlesAdapter(Activity activity) {
		super();

		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(mActivity);

		// cache options
		mDisplayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
																.resetViewBeforeLoading(true)
																.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
																.bitmapConfig(Bitmap.Config.RGB_565)
																.displayer(new FadeInBitmapDisplayer(0))
																.build();

	}

	public void setArticles(ArrayList<DPIArticle> articles) {
		// A null or empty list is ignored, so setArticles(emptyList) leaves the previous articles
		// displayed.
		if (articles != null && articles.size() > 0) {
			// The caller's list is kept by reference, not copied.
			mArticles = articles;
			notifyDataSetChanged();
		}
	}

	public ArrayList<DPIArticle> getArticles() {
		return mArticles;
	}

	@Override
	public int getCount() {
		return mArticles != null ? mArticles.size() : 0;
	}

	@Override
	public DPIArticle getItem(int position) {
		return mArticles != null ? mArticles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The article's int hashCode, widened to long, serves as the row id.
		return mArticles != null ? mArticles.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DPIArticle dpiArticle = getItem(position);
		if (dpiArticle != null) {

			// A recycled row is returned as is, with its existing tag.
			if (convertView == null) {

				convertView = mLayoutInflater.inflate(getItemResId(), parent, false);
				BaseArticleViewHolder articleViewHolder = getViewHolder();
				convertView.setTag(articleViewHolder);
			}

		}

		// When there is no article, convertView is returned as passed in, which can be null.
		return (convertView);
	}

	public abstract int getItemResId();

	public abstract BaseArticleViewHolder getViewHolder();

	public class BaseArticleViewHolder {

		public ArrayList<DPIArticle> articles;
		public int articlePosition;

	}

}
