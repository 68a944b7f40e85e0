package com.telritec.mobile.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Shows image files in image views. A file is decoded off the main thread and scaled down while
 * decoding (by a power of 2) to about the size of the view, or of the screen while the view has
 * no size yet, so large pictures do not fill the memory.
 */
public class ImageResizerUtils {

	private Context mContext;
	/**
	 * Shown while loading and when the file cannot be decoded; 0 shows nothing.
	 */
	private int mPlaceholderResId;

	public ImageResizerUtils(Context context, int placeholderResId) {
		mContext = context;
		mPlaceholderResId = placeholderResId;
	}

	/**
	 * Load an image file into an image view. When the view is given another file meanwhile (a
	 * recycled row), only the last one is shown.
	 *
	 * @param path the absolute path of the file
	 * @param imageView the view
	 */
	public void loadFileImage(String path, ImageView imageView) {
		if (mPlaceholderResId != 0) {
			imageView.setImageResource(mPlaceholderResId);
		} else {
			imageView.setImageDrawable(null);
		}
		imageView.setTag(path);

		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		int width = imageView.getWidth() > 0 ? imageView.getWidth() : displayMetrics.widthPixels;
		int height = imageView.getHeight() > 0 ? imageView.getHeight() : displayMetrics.heightPixels;
		new DecodeTask(imageView, path, width, height).execute();
	}

	/**
	 * Decode a file, scaled down to no less than the given size
	 *
	 * @return the bitmap, or null if the file cannot be decoded
	 */
	private static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// e.g. a 4000x3000 picture for a 1080x1920 screen is decoded at 2000x1500.
		int sampleSize = 1;
		while ((options.outWidth / (sampleSize * 2)) >= width && (options.outHeight / (sampleSize * 2)) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private static class DecodeTask extends AsyncTask<Void, Void, Bitmap> {

		private final WeakReference<ImageView> mImageViewReference;
		private final String mPath;
		private final int mWidth;
		private final int mHeight;

		DecodeTask(ImageView imageView, String path, int width, int height) {
			mImageViewReference = new WeakReference<>(imageView);
			mPath = path;
			mWidth = width;
			mHeight = height;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return mPath != null ? decodeFile(mPath, mWidth, mHeight) : null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = mImageViewReference.get();
			if (bitmap != null && imageView != null && mPath.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
