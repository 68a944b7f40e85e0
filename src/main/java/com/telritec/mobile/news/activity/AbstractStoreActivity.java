/*
 * Shared base for store screens that show newspapers in a multi-column ListView with a header for
 * a featured daily newspaper; subclasses supply the store source, the data refresh and the view
 * refresh. List cells and the header are filled by the same private helpers, which set labels,
 * thumbnails, masks and the download, pending and delete states from the store source, disk
 * presence and DownloadManager status. A tap reads a downloaded issue, starts a download or opens
 * the supplements screen, and a long press on a downloaded issue enters delete mode. The download
 * receiver is registered in onResume and unregistered in onDestroy or before supplements open, and
 * mOpenReader decides whether a finished reader workflow starts ReaderActivity.
 */
package com.telritec.mobile.news.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.mobile.common.adapter.AbstractListColumnAdapter;
import com.telritec.mobile.common.exception.ExternalStorageUnmountedException;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.helper.WindowHelper;
import com.telritec.mobile.common.util.AlertDialogUtils;
import com.telritec.mobile.common.util.BlurBuilder;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.HeaderViewHolder;
import com.telritec.mobile.news.entity.enums.StoreSource;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AbstractStoreFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.NewspaperFilesHelper;
import com.telritec.mobile.news.interfaces.manager.IReaderManager;
import com.telritec.mobile.news.manager.InAppPurchaseManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.ThemeManager;
import com.telritec.mobile.news.manager.replica.DownloadManager;
import com.telritec.mobile.news.manager.replica.ReaderManager;
import com.telritec.mobile.news.receiver.DownloadBroadcastReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * abstract, store activity used by kiosk, purchases and supplement views.
 */
public abstract class AbstractStoreActivity extends AbstractBaseActivity implements IReaderManager {

	/**
	 * Log tag passed to ExceptionHelper when a disk check fails.
	 */
	public static String TAG = AbstractStoreActivity.class.getSimpleName();
	/**
	 * Loader id constant for the newspaper list, available to subclasses.
	 */
	protected static final int LOADER__NEWSPAPERS = 1;

	/**
	 * Bundle key under which onSaveInstanceState stores the delete-mode flag and
	 * onRestoreInstanceState reads it back.
	 */
	private static final String STATE__IS_DELETE_MODE_ENABLED = "state.is_delete_mode_enabled";

	protected StoreAdapter mStoreAdapter;
	protected List<REPNewspaper> mNewspapers;

	/**
	 * While true, onNewspaperWorkflowSuccess starts ReaderActivity; onPause clears it and a
	 * newspaper tap sets it again, so a workflow that ends after the screen was left does not open
	 * the reader.
	 */
	protected boolean mOpenReader = true;
	/**
	 * Static, so it is shared by every store activity instance; openSupplementsView sets it to
	 * true.
	 */
	protected static boolean mIsSupplementsOpen = false;
	protected boolean mIsStoreCreated = false;
	/**
	 * While true, downloaded issues show a delete button and ignore taps; it survives recreation
	 * through the saved instance state.
	 */
	protected boolean mIsDeleteModeEnabled = false;

	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected TextView mTextViewEmpty;
	protected ListView mListView;
	protected View mViewHeader;
	protected ProgressBar mProgressBarToolbar;
	protected View mViewLoadingActivity;
	protected DownloadBroadcastReceiver mDownloadReceiver;
	protected Bundle mSavedInstanceState;

	protected HeaderViewHolder mHeaderViewHolder;
	/**
	 * Featured newspaper shown in the header; createMainNewspaperView reads it without a null
	 * check, while refreshMainNewspaperView does nothing when it is null.
	 */
	protected REPNewspaper mNewspaperDaily;
	protected TextView mTextViewEditionNewspaperDaily;
	protected TextView mTextViewEditionDateNewspaperDaily;
	protected ImageView mImageViewNewspaperDaily;
	protected View mViewMaskNewspaperDaily;
	protected Button mButtonCancelNewspaperDaily;
	protected Button mButtonDeleteNewspaperDaily;
	protected View mViewDownloadingNewspaperDaily;
	protected View mViewPendingNewspaperDaily;
	/**
	 * Image options shared by list and header thumbnails: cached on disk, decoded as RGB_565 and
	 * downsampled by an integer factor, with the old image kept in the view while the next one
	 * loads.
	 */
	protected DisplayImageOptions mDisplayImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// DrawerLayout treats its first child as the main content, so the store layout goes in at
		// index 0, ahead of any children already present.
		View v = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_abstract_store, false);
		mDrawerLayout.addView(v, 0);

		mTextViewEmpty = (TextView) findViewById(R.id.textView);
		mViewLoadingActivity = findViewById(R.id.progress_view);
		// The header view is inflated here but not attached to the list in this method.
		mViewHeader = AbstractStoreFactory.getInstance().inflateHeaderView(getLayoutInflater());
		mListView = (ListView) findViewById(R.id.listView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mProgressBarToolbar = (ProgressBar) mToolbar.findViewById(R.id.progressBar_toolbar);
		// The receiver gets this activity and the loader manager; it listens only between onResume
		// and onDestroy or openSupplementsView.
		mDownloadReceiver = new DownloadBroadcastReceiver(this, getSupportLoaderManager());
		mSavedInstanceState = savedInstanceState;
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Pull-to-refresh goes to StoreRefreshListener, which checks connectivity before calling
		// refreshData.
		mSwipeRefreshLayout.setOnRefreshListener(new StoreRefreshListener());
		mSwipeRefreshLayout.setColorSchemeColors(ThemeManager.getSwipeRefreshLayoutColor(this, null));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registering on every resume also restores the receiver after openSupplementsView
		// unregistered it.
		if (mDownloadReceiver != null) {
			mDownloadReceiver.registerDownloadEndedBroadcastReceiver();
		}

		// Supplements and purchases screens skip this step; only the kiosk hands ended downloads
		// to DownloadManager on resume.
		if (StoreSource.KIOSK == getStoreSource()) {
			DownloadManager.handleDownloadsEnded(this, mDownloadReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing the flag keeps a reader workflow that ends while paused from starting
		// ReaderActivity; OnNewspaperClickListener sets it back to true.
		mOpenReader = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Mirrors the registration in onResume; openSupplementsView may already have unregistered
		// the receiver.
		if (mDownloadReceiver != null) {
			mDownloadReceiver.unregisterDownloadEndedBroadcastReceiver();
		}
	}


	/**
	 * Closes the drawer if open, otherwise leaves the delete mode if enabled, otherwise finishes the activity.
	 */
	@Override
	public boolean menuHome() {
		if (mDrawerLayout.isDrawerOpen(mViewNavigationDrawer)) {
			mDrawerLayout.closeDrawer(mViewNavigationDrawer);
		} else {
			if (mIsDeleteModeEnabled) {
				enableDeleteMode(false);
				// The header button is not part of the adapter, so it is hidden directly; it stays
				// null until createMainNewspaperView has run.
				if (mButtonDeleteNewspaperDaily != null) {
					mButtonDeleteNewspaperDaily.setVisibility(View.GONE);
				}
				mStoreAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
		}
		// The home action is always reported as handled, whichever branch ran.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the delete-mode flag is saved; the newspaper list is not part of the saved state.
		if (outState != null) {
			outState.putBoolean(STATE__IS_DELETE_MODE_ENABLED, mIsDeleteModeEnabled);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The flag is only restored here; each cell picks it up the next time
		// handleNewspaperButtonDelete runs for it.
		if (savedInstanceState.containsKey(STATE__IS_DELETE_MODE_ENABLED)) {
			mIsDeleteModeEnabled = savedInstanceState.getBoolean(STATE__IS_DELETE_MODE_ENABLED);
		}

	}

	@Override
	public void onBackPressed() {
		// Back works like the home button: it first closes the drawer, then leaves delete mode,
		// and only then finishes.
		menuHome();
	}

	@Override
	public void onNewspaperWorkflowSuccess(REPNewspaper n, int workflowStatus) {
		// The store is refreshed only for a status other than STATUS_OK; the reader may open in
		// either case.
		if (ReaderManager.STATUS_OK != workflowStatus) {
			refreshView();
		}
		if (mOpenReader) {
			Intent i = new Intent(this, ReaderActivity.class);
			Bundle extras = new Bundle();
			// ReaderActivity receives only the newspaper id under extra.newspaper_id, not the
			// parcelable newspaper.
			extras.putString("extra.newspaper_id", n.getId());
			i.putExtras(extras);
			startActivity(i);
		}
	}

	@Override
	public void onNewspaperWorkflowError() {
		// An error only redraws the store; no reader is started.
		refreshView();
	}

	/**
	 * @return true if the newspaper is on disk.
	 */
	private boolean isOnDisk(REPNewspaper newspaper) {
		// Falls back to false when external storage is unmounted, after both ExceptionHelper
		// handlers run; callers then treat the issue as not downloaded.
		boolean onDisk = false;
		try {
			onDisk = NewspaperFilesHelper.isOnDisk(getActivity(), newspaper);
		} catch (ExternalStorageUnmountedException e) {
			ExceptionHelper.handleExternalStorageUnmountedException(getActivity());
			ExceptionHelper.handleException(TAG, e, true);
		}
		return onDisk;
	}

	// VIEW METHODS + CLICK LISTENERS -----------------------------------------------------------
	abstract void refreshView();

	/**
	 * The returned source decides the list title, masks, download and pending views, edition
	 * labels and supplement counts.
	 */
	abstract StoreSource getStoreSource();

	/**
	 * Switches between VISIBLE and GONE, so a hidden bar takes no toolbar space.
	 */
	protected void showToolbarProgressBar(boolean show) {
		if (show) {
			mProgressBarToolbar.setVisibility(View.VISIBLE);
		} else {
			mProgressBarToolbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter for the newspaper cells; updateView binds one newspaper to one cell with the same
	 * helpers that the header uses.
	 */
	protected class StoreAdapter extends AbstractListColumnAdapter<REPNewspaper> {

		/**
		 * Set by checkAreDifferentEditions; in the purchases source it makes cells show their
		 * edition or supplement name.
		 */
		boolean mIsDifferentEditions = false;

		@Override
		protected int getItemLayoutResourceId() {
			return AbstractStoreFactory.getInstance().getListItemResId();
		}

		/**
		 * For custom number of columns in the List view.
		 */
		@Override
		public int getColumnCount() {
			// Same resource integer that setLayoutParamsAdaptedForRatio divides the width by, so
			// thumbnail size follows the column count.
			return getActivity().getResources().getInteger(R.integer.abstractStoreActivity_int_columns_count);
		}

		@Override
		protected Object createViewHolder(View view) {
			// Looks up each child view of a cell once and stores it in a ViewHolder, which
			// updateView receives back as its tag.
			ViewHolder holder = new ViewHolder();
			holder.includeNewspaper = view.findViewById(R.id.include_newspaper);
			holder.textViewEdition = (TextView) view.findViewById(R.id.textView_edition);
			holder.textViewDate = (TextView) view.findViewById(R.id.textView_date);
			holder.imageViewThumbnail = (ImageView) view.findViewById(R.id.imageView_thumbnail);
			holder.viewMask = view.findViewById(R.id.view_mask);
			holder.textViewNbrSupplements = (TextView) view.findViewById(R.id.textView_nbr_supplements);
			holder.viewDownloading = view.findViewById(R.id.linearLayout_downloading);
			holder.viewPending = view.findViewById(R.id.linearLayout_pending);
			holder.buttonCancel = (Button) view.findViewById(R.id.button_cancel);
			holder.buttonDelete = (Button) view.findViewById(R.id.button_delete);
			return holder;
		}

		@Override
		protected void updateView(int position, View view, REPNewspaper newspaper, Object tag) {
			ViewHolder holder = (ViewHolder) tag;

			((LinearLayout.LayoutParams) holder.includeNewspaper.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
			// Thumbnail and mask get identical sizes, so the mask covers the image exactly.
			setLayoutParamsAdaptedForRatio(holder.imageViewThumbnail);
			setLayoutParamsAdaptedForRatio(holder.viewMask);

			// Order matters: handleNewspaperThumbnail sets a click listener,
			// handleNewspaperButtonDelete replaces it, and the downloading and pending helpers may
			// clear it. Pending runs last, so an issue that is both pending and downloading shows
			// only the pending view.
			displayNewspaperDate(newspaper, holder.textViewDate, false);
			handleNewspaperThumbnail(newspaper, holder.imageViewThumbnail, false);
			handleNewspaperEdition(newspaper, holder.textViewEdition, mIsDifferentEditions);
			handleNewspaperNumberOfSupplements(newspaper, holder.textViewNbrSupplements);
			handleNewspaperMask(newspaper, holder.viewMask);
			handleNewspaperButtonCancel(newspaper, holder.buttonCancel);
			handleNewspaperButtonDelete(newspaper, holder.buttonDelete, holder.imageViewThumbnail, isOnDisk(newspaper));
			handleNewspaperViewDownloading(newspaper, holder.viewDownloading, holder.viewPending, holder.imageViewThumbnail);
			handleNewspaperViewPending(newspaper, holder.viewPending, holder.viewDownloading, holder.imageViewThumbnail);
		}


		/**
		 * Sets mIsDifferentEditions when any newspaper's edition id differs from the first one's:
		 * ids A, A, B give true, and an empty list leaves it false. mNewspapers must not be null.
		 */
		void checkAreDifferentEditions() {
			String lastEditionId = null;
			mIsDifferentEditions = false;
			for (REPNewspaper n : mNewspapers) {
				if (lastEditionId == null) {
					lastEditionId = n.getEditionId();
				}
				if (!lastEditionId.equals(n.getEditionId())) {
					mIsDifferentEditions = true;
				}
			}
		}

		/**
		 * Sizes a cell view from the screen width in dp, less both side paddings (the dimension is
		 * in pixels, so it is divided by density). That width is split across the columns, scaled
		 * by the factory percent, and the height follows from the kiosk ratio. Example: a 360 dp
		 * screen, 16 dp padding, 2 columns, 80 percent and ratio 1.4 give 328, 164 and 131.2 dp
		 * wide and 183.68 dp high, rounded to 131 and 184 dp.
		 */
		private void setLayoutParamsAdaptedForRatio(View v) {

			ViewGroup.LayoutParams lp = v.getLayoutParams();

			// get empty width and remove the left and right padding of the activity
			double widthDp = WindowHelper.getDeviceWidthInDp(getActivity()) - (2 * getActivity().getResources().getDimension(R.dimen.abstractStoreActivity_dim_paddingLeftAndRight) / getActivity().getResources().getDisplayMetrics().density);
			// divide by the number of columns of the listview
			widthDp = widthDp / (double) getActivity().getResources().getInteger(R.integer.abstractStoreActivity_int_columns_count);
			// multiply by the percents we want to take
			widthDp = widthDp * (AbstractStoreFactory.getInstance().getListItemThumbnailPercentsWidthOfCell(getActivity()) / 100.0);

			// respect ratio
			double heightDp = widthDp * AppManager.getReaderKioskNewspaperRatio(v.getContext());

			// convert dp into pixels that we will be using to set the thumbnail size
			int heightPixels = WindowHelper.convertDpToPixel(getActivity(), (int) Math.round(heightDp));
			int widthPixels = WindowHelper.convertDpToPixel(getActivity(), (int) Math.round(widthDp));

			lp.height = heightPixels;

			// crop the image from full to half
			if(AbstractStoreFactory.getInstance().hasListItemFullThumbnail() == false) {
				// With half thumbnails the height is halved after pixel conversion: at density 2,
				// 184 dp becomes 368 px and then 184 px, while the width stays full.
				lp.height = heightPixels / 2;
			}

			lp.width = widthPixels;

			// Setting the params again makes the view lay out with its new size.
			v.setLayoutParams(lp);
		}


		private class ViewHolder {
			private View includeNewspaper;
			private TextView textViewEdition;
			private TextView textViewDate;
			private ImageView imageViewThumbnail;
			private View viewMask;
			private TextView textViewNbrSupplements;
			private View viewDownloading;
			private View viewPending;
			private Button buttonCancel;
			private Button buttonDelete;
		}

	}


	/**
	 * Fills the header for mNewspaperDaily, which must be set first: its date, edition name and,
	 * for supplements, its supplement list are read without null checks. It ends with
	 * refreshMainNewspaperView for the parts that depend on state.
	 */
	protected void createMainNewspaperView() {

		if (mHeaderViewHolder == null) {
			// The holder is fetched from the factory only once and reused on later calls.
			mHeaderViewHolder = AbstractStoreFactory.getInstance().getHeaderViewHolder(this);
		}

		TextView textViewHeadline = mHeaderViewHolder.getTextViewHeadline();
		mTextViewEditionNewspaperDaily = mHeaderViewHolder.getTextViewEdition();
		TextView textViewHeaderDate = mHeaderViewHolder.getTextViewHeaderDate();
		TextView textViewEdition = mHeaderViewHolder.getTextViewEdition();
		mTextViewEditionDateNewspaperDaily = mHeaderViewHolder.getTextViewEditionDate();
		TextView textViewListTitle = mHeaderViewHolder.getTextViewListTitle();
		final ImageView imageViewHeaderBackground = mHeaderViewHolder.getImageViewHeaderBackground();
		mImageViewNewspaperDaily = mHeaderViewHolder.getImageViewThumbnail();
		mButtonCancelNewspaperDaily = mHeaderViewHolder.getButtonCancel();
		mButtonDeleteNewspaperDaily = mHeaderViewHolder.getButtonDelete();
		mViewMaskNewspaperDaily = mHeaderViewHolder.getViewMask();
		mViewDownloadingNewspaperDaily = mHeaderViewHolder.getViewDownloading();
		mViewPendingNewspaperDaily = mHeaderViewHolder.getViewPending();


		String headLineText = this.getString(R.string.itemStoreHeaderV2_headline);
		// A headline string of exactly "0" hides the headline but keeps its space, because
		// INVISIBLE is used rather than GONE.
		if(headLineText.equals("0")) {
			textViewHeadline.setVisibility(ViewGroup.INVISIBLE);
		} else {
			textViewHeadline.setText(APIUpgradeHelper.fromHtml(headLineText));
		}

		// blur the imageview
		if (imageViewHeaderBackground != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ImageLoader.getInstance().loadImage(mNewspaperDaily.getThumbnailFullUrl(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The loaded full thumbnail is blurred three times in a row with 25f, each
					// pass working on the previous result.
					Bitmap bm = BlurBuilder.blur(getActivity(), loadedImage, 25f);
					bm = BlurBuilder.blur(getActivity(), bm, 25f);
					imageViewHeaderBackground.setImageDrawable(new BitmapDrawable(getResources(), BlurBuilder.blur(getActivity(), bm, 25f)));
				}
			});
		}

		// set list title
		if (StoreSource.KIOSK == getStoreSource()) {
			textViewListTitle.setText(APIUpgradeHelper.fromHtml(getString(R.string.itemStoreHeaderV2_list_title_kiosk)));
		} else if (StoreSource.SUPPLEMENTS == getStoreSource()) {
			if (mNewspaperDaily.getSupplements().size() == 1) {
				textViewListTitle.setText(APIUpgradeHelper.fromHtml(getString(R.string.itemStoreHeaderV2_list_title_supplement)));
			} else {
				textViewListTitle.setText(APIUpgradeHelper.fromHtml(getString(R.string.itemStoreHeaderV2_list_title_supplements)));
			}
		}

		textViewHeaderDate.setText(AbstractStoreFactory.getInstance().getHeaderViewFormattedHeaderDate(mNewspaperDaily.getDate()));
		textViewEdition.setText(mNewspaperDaily.getEditionName());

		// Header thumbnail and mask share one size, so the mask lines up with the image.
		setLayoutParamsNewspaperThumbnailDaily(mImageViewNewspaperDaily);
		setLayoutParamsNewspaperThumbnailDaily(mViewMaskNewspaperDaily);

		refreshMainNewspaperView();
	}

	/**
	 * Runs again on each header refresh and does nothing while mNewspaperDaily is null.
	 */
	protected void refreshMainNewspaperView() {

		if (mNewspaperDaily != null) {
			displayNewspaperDate(mNewspaperDaily, mTextViewEditionDateNewspaperDaily, true);
			handleNewspaperThumbnail(mNewspaperDaily, mImageViewNewspaperDaily, true);
			handleNewspaperNumberOfSupplements(mNewspaperDaily, mHeaderViewHolder.getTextViewNbrSupplements());
			handleNewspaperMask(mNewspaperDaily, mViewMaskNewspaperDaily);
			handleNewspaperButtonCancel(mNewspaperDaily, mButtonCancelNewspaperDaily);
			handleNewspaperButtonDelete(mNewspaperDaily, mButtonDeleteNewspaperDaily, mImageViewNewspaperDaily, isOnDisk(mNewspaperDaily));
			handleNewspaperViewDownloading(mNewspaperDaily, mViewDownloadingNewspaperDaily, mViewPendingNewspaperDaily, mImageViewNewspaperDaily);
			handleNewspaperViewPending(mNewspaperDaily, mViewPendingNewspaperDaily, mViewDownloadingNewspaperDaily, mImageViewNewspaperDaily);

			HeaderViewHolder headerViewHolder = AbstractStoreFactory.getInstance().getHeaderViewHolder(this);
			Button buttonDownload = headerViewHolder.getButtonDownload();

			// The button reuses OnNewspaperClickListener, so it reads, downloads or opens
			// supplements exactly as a thumbnail tap does.
			buttonDownload.setOnClickListener(new OnNewspaperClickListener(mNewspaperDaily));
			buttonDownload.setTag(mNewspaperDaily);

			// Label priority: read when on disk, download when the user or the issue has access,
			// buy at the day price when credentials are valid, otherwise connect. The label does
			// not change what the click does.
			if (isOnDisk(mNewspaperDaily)) {
				buttonDownload.setText(getString(R.string.itemStoreHeaderV2_button_read));
			} else if (SSOManager.hasAccessRights() || (mNewspaperDaily.hasAccess())) {
				buttonDownload.setText(getString(R.string.itemStoreHeaderV2_button_download));
			} else if (SSOManager.hasValidCredentials()) {
				buttonDownload.setText(String.format(getString(R.string.itemStoreHeaderV2_button_buy), InAppPurchaseManager.getDayAccessPriceAsString(this)));
			} else {
				buttonDownload.setText(getString(R.string.itemStoreHeaderV2_button_connect));
			}

		}
	}

	/**
	 * Sizes the header thumbnail from the full screen width, with no padding or column split.
	 * Example: 360 dp at 50 percent with ratio 1.4 gives 180 by 252 dp, and the pixel height is
	 * halved when the header uses half thumbnails.
	 */
	private void setLayoutParamsNewspaperThumbnailDaily(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();

		double widthDp = WindowHelper.getDeviceWidthInDp(this);

		// multiply by the percents we want to take
		widthDp = widthDp * (AbstractStoreFactory.getInstance().getHeaderViewThumbnailPercentsWidthOfCell(this) / 100.0);

		// respect ratio
		double heightDp = widthDp * AppManager.getReaderKioskNewspaperRatio(this);

		// convert dp into pixels that we will be using to set the thumbnail size
		int heightPixels = WindowHelper.convertDpToPixel(this, (int) Math.round(heightDp));
		int widthPixels = WindowHelper.convertDpToPixel(this, (int) Math.round(widthDp));

		lp.height = heightPixels;

		// crop the image from full to half depending on the configuration
		if(AbstractStoreFactory.getInstance().hasHeaderFullThumbnail() == false) {
			lp.height = heightPixels / 2;
		}

		lp.width = widthPixels;

		v.setLayoutParams(lp);
	}

	/**
	 * Marks supplements as open and stops listening for download broadcasts, then starts
	 * SupplementsActivity with the whole newspaper as a parcelable; onResume registers the
	 * receiver again on return.
	 */
	protected void openSupplementsView(REPNewspaper newspaper) {
		mIsSupplementsOpen = true;

		if (mDownloadReceiver != null) {
			mDownloadReceiver.unregisterDownloadEndedBroadcastReceiver();
		}

		// open the supplements in a new activity
		Intent i = new Intent(this, SupplementsActivity.class);
		Bundle extras = new Bundle();
		extras.putParcelable("extra.newspaper", newspaper);
		i.putExtras(extras);
		startActivity(i);

	}

	/**
	 * Stores the flag, then rebinds the header (except in the purchases source) and every visible
	 * cell; each shows or hides its delete button through handleNewspaperButtonDelete.
	 */
	protected void enableDeleteMode(boolean isEnabled) {
		mIsDeleteModeEnabled = isEnabled;
		if (StoreSource.PURCHASES != getStoreSource()) {
			handleNewspaperButtonDelete(mNewspaperDaily, mButtonDeleteNewspaperDaily, mImageViewNewspaperDaily, isOnDisk(mNewspaperDaily));
		}
		// this will update the view.
		mStoreAdapter.notifyDataSetChanged();
	}

	/**
	 * Refreshes the store, then leaves delete mode when no newspaper in mNewspapers remains on
	 * disk. An empty list also leaves it, and a null list leaves the mode unchanged.
	 */
	protected void onNewspaperDeleted(REPNewspaper newspaper) {
		refreshView();

		if (mNewspapers != null) {
			boolean atLeastOneNewspaperOnDisk = false;
			for (int i = 0; i < mNewspapers.size(); i++) {
				if (isOnDisk(mNewspapers.get(i))) {
					atLeastOneNewspaperOnDisk = true;
				}
			}
			if (!atLeastOneNewspaperOnDisk) {
				enableDeleteMode(false);
			}
		}
	}

	/**
	 * In the supplements source the date field shows the supplement name; otherwise the header and
	 * the list use different date formats from the factory.
	 */
	private void displayNewspaperDate(REPNewspaper newspaper, TextView textView, boolean isDailyNewspaper) {
		if (StoreSource.SUPPLEMENTS == getStoreSource()) {
			textView.setText(newspaper.getSupplementName());
		} else if (isDailyNewspaper) {
			textView.setText(AbstractStoreFactory.getInstance().getHeaderViewFormattedEditionDate(newspaper.getDate()));
		} else {
			textView.setText(AbstractStoreFactory.getInstance().getListItemFormattedDate(newspaper.getDate()));
		}
	}

	/**
	 * An empty half URL gives a grey background and no image load. Otherwise the list setting
	 * picks the full or half URL, and for the header the header setting overrides that choice.
	 */
	private void handleNewspaperThumbnail(REPNewspaper newspaper, ImageView thumbnail, boolean isDailyNewspaper) {
		if (!TextUtils.isEmpty(newspaper.getThumbnailHalfUrl())) {
			String thumbnailUrl;

			if(AbstractStoreFactory.getInstance().hasListItemFullThumbnail()) {
				thumbnailUrl = newspaper.getThumbnailFullUrl();
			} else {
				thumbnailUrl = newspaper.getThumbnailHalfUrl();
			}

			if(isDailyNewspaper) {

				if(AbstractStoreFactory.getInstance().hasHeaderFullThumbnail()) {
					thumbnailUrl = newspaper.getThumbnailFullUrl();
				} else {
					thumbnailUrl = newspaper.getThumbnailHalfUrl();
				}

			}

			ImageLoader.getInstance().displayImage(thumbnailUrl, thumbnail,  mDisplayImageOptions);
		} else {
			thumbnail.setBackgroundColor(APIUpgradeHelper.getColor(getActivity(), R.color.grey10));
		}
		// The listener set here is replaced or cleared by the delete, downloading and pending
		// helpers that run after it.
		thumbnail.setClickable(true);
		thumbnail.setTag(newspaper);
		thumbnail.setOnClickListener(new OnNewspaperClickListener(newspaper));
	}

	/**
	 * Edition labels appear only in purchases when the list mixes editions: supplements show their
	 * supplement name, others their edition name, and every other case hides the label.
	 */
	private void handleNewspaperEdition(REPNewspaper newspaper, TextView textView, boolean isDifferentEditions) {
		textView.setVisibility(View.GONE);
		if (StoreSource.PURCHASES == getStoreSource() && isDifferentEditions) {
			if (newspaper.isSupplement()) {
				textView.setText(String.format(mLocale, "%s", newspaper.getSupplementName()));
			} else {
				textView.setText(String.format(mLocale, "%s", newspaper.getEditionName()));
			}
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void handleNewspaperNumberOfSupplements(REPNewspaper newspaper, TextView textView) {
		textView.setVisibility(View.GONE);
		if (StoreSource.KIOSK == getStoreSource() && newspaper.getSupplements().size() > 0) {
			// Shows the supplement count after a small plus sign, so 3 supplements read +3; only
			// kiosk cells with at least one supplement show it.
			textView.setText(APIUpgradeHelper.fromHtml(String.format(mLocale, "<small>+</small>%s", newspaper.getSupplements().size())));
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The mask marks kiosk and supplement issues that are not yet on disk.
	 */
	private void handleNewspaperMask(REPNewspaper newspaper, View view) {
		view.setVisibility(View.GONE);
		if ((StoreSource.KIOSK == getStoreSource() || StoreSource.SUPPLEMENTS == getStoreSource()) && !isOnDisk(newspaper)) {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void handleNewspaperButtonCancel(REPNewspaper newspaper, Button button) {
		// Only the listener is attached here; this method does not change the button's visibility.
		button.setOnClickListener(new OnNewspaperCancelClickListener(newspaper));
	}

	/**
	 * Long press can arm delete mode for any issue, but only a downloaded one accepts it. In
	 * delete mode a downloaded issue shows its delete button and ignores taps; otherwise a tap
	 * opens it.
	 */
	private void handleNewspaperButtonDelete(REPNewspaper newspaper, Button button, View thumbnail, boolean isOnDisk) {
		button.setVisibility(View.GONE);
		thumbnail.setOnLongClickListener(new OnNewspaperLongClickListener(newspaper));
		if (mIsDeleteModeEnabled && isOnDisk) {
			thumbnail.setOnClickListener(null);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new OnNewspaperDeleteClickListener(newspaper));
		} else {
			thumbnail.setOnClickListener(new OnNewspaperClickListener(newspaper));
		}
	}

	/**
	 * Applies to supplement issues and to kiosk issues without supplements. A pending issue shows
	 * the pending view, which cancels on tap, hides the downloading view and clears the
	 * thumbnail's tap.
	 */
	private void handleNewspaperViewPending(REPNewspaper newspaper, View viewPending, View viewDownloading, View thumbnail) {
		viewPending.setVisibility(View.GONE);
		if ((StoreSource.KIOSK == getStoreSource() || StoreSource.SUPPLEMENTS == getStoreSource()) && DownloadManager.isPending(newspaper)
				&& (StoreSource.KIOSK != getStoreSource() || newspaper.getSupplements().size() <= 0)) {
			viewPending.setVisibility(View.VISIBLE);
			viewPending.setOnClickListener(new OnNewspaperCancelClickListener(newspaper));
			viewDownloading.setVisibility(View.GONE);
			thumbnail.setOnClickListener(null);
		}
	}

	/**
	 * Same scope as the pending check; a downloading issue shows the downloading view, hides the
	 * pending view and clears the thumbnail's tap, so it cannot be opened mid-download.
	 */
	private void handleNewspaperViewDownloading(REPNewspaper newspaper, View viewDownloading, View viewPending, View thumbnail) {
		viewDownloading.setVisibility(View.GONE);
		if ((StoreSource.KIOSK == getStoreSource() || StoreSource.SUPPLEMENTS == getStoreSource()) && DownloadManager.isDownloading(getActivity(), newspaper)
				&& (StoreSource.KIOSK != getStoreSource() || newspaper.getSupplements().size() <= 0)) {
			viewDownloading.setVisibility(View.VISIBLE);
			viewPending.setVisibility(View.GONE);
			thumbnail.setOnClickListener(null);
		}
	}

	public class OnNewspaperCancelClickListener implements View.OnClickListener {

		private REPNewspaper mNewspaper;

		OnNewspaperCancelClickListener(REPNewspaper newspaper) {
			mNewspaper = newspaper;
		}

		@Override
		public void onClick(View v) {
			// Cancels the newspaper's download through DownloadManager, then redraws the store.
			DownloadManager.cancel(getActivity(), mDownloadReceiver, mNewspaper);
			refreshView();
		}

	}

	public class OnNewspaperDeleteClickListener implements View.OnClickListener {

		private REPNewspaper mNewspaper;

		OnNewspaperDeleteClickListener(REPNewspaper newspaper) {
			mNewspaper = newspaper;
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = AlertDialogUtils.getCustomThemeAlertDialogBuilder(getActivity());
			builder.setTitle(R.string.dialog__newspaperDelete__title);
			builder.setMessage(R.string.dialog__newspaperDelete__message);
			// If any supplement of the newspaper is also on disk, the message switches to the
			// version that mentions supplements.
			for (REPNewspaper n : mNewspaper.getSupplements()) {
				if (isOnDisk(n)) {
					builder.setMessage(R.string.dialog__newspaperDelete__messageWithSupplements);
				}
			}
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletion runs only on yes; onNewspaperDeleted then refreshes and may leave
					// delete mode. No leaves everything as it is.
					ReaderManager.deleteNewspaper(getActivity(), mNewspaper);
					onNewspaperDeleted(mNewspaper);
					Toast.makeText(getActivity(), R.string.toast__store__delete_success, Toast.LENGTH_LONG).show();
				}
			});
			builder.setNegativeButton(R.string.no, null);

			builder.show();
		}

	}

	public class OnNewspaperLongClickListener implements View.OnLongClickListener {

		private REPNewspaper mNewspaper;

		OnNewspaperLongClickListener(REPNewspaper newspaper) {
			mNewspaper = newspaper;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returns true only for a downloaded issue, after entering delete mode; false leaves
			// the long press unhandled.
			boolean handled = true;

			if (isOnDisk(mNewspaper)) {
				// enter the "delete mode" : the deletion buttons are shown
				enableDeleteMode(true);
			} else {
				handled = false;
			}

			return handled;
		}

	}

	public class OnNewspaperClickListener implements View.OnClickListener {

		private REPNewspaper mNewspaper;

		OnNewspaperClickListener(REPNewspaper newspaper) {
			mNewspaper = newspaper;
		}

		@Override
		public void onClick(View v) {

			// A kiosk issue with supplements always opens the supplements screen instead of
			// reading or downloading.
			if (StoreSource.KIOSK == getStoreSource() && mNewspaper.getSupplements().size() > 0) {
				openSupplementsView(mNewspaper);
			} else {
				// Re-arms the reader launch after onPause cleared it; the workflow result comes
				// back through onNewspaperWorkflowSuccess or onNewspaperWorkflowError.
				mOpenReader = true;
				if (isOnDisk(mNewspaper)) {

					ReaderManager.startNewspaperWorkflow(getActivity(), getSupportLoaderManager(), mNewspaper);

				} else if ((StoreSource.KIOSK == getStoreSource() || StoreSource.SUPPLEMENTS == getStoreSource())
						&& DownloadManager.download(v.getContext(), mDownloadReceiver, mNewspaper)) {

					// Redraws only when DownloadManager.download returns true; in the purchases
					// source, tapping an issue that is not on disk does nothing.
					refreshView();

				}
			}
		}
	}

	// REFRESH DATA METHODS
	abstract void refreshData();

	// PRIVATE CLASS-----------------------------------------------------
	private class StoreRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		/**
		 * Without a network the spinner stops at once and a toast is shown; otherwise refreshData
		 * runs, and this listener does not stop the spinner itself.
		 */
		@Override
		public void onRefresh() {
			// must check that the user device is connected to the Internet
			if (!AppHelper.isNetworkConnection(getActivity())) {
				mSwipeRefreshLayout.setRefreshing(false);

				// display toast error
				Toast.makeText(getActivity(), getActivity().getString(R.string.toast__network__no_connection), Toast.LENGTH_LONG).show();

			} else {
				refreshData();
			}
		}
	}

}
