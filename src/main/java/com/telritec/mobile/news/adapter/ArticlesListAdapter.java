/*
 * Feeds a RecyclerView with a mixed list of article rows, advertising slots, a newspaper promo row
 * and a trailing load-more spinner. Articles live in mArticles, while mItemsPositions holds the
 * rows actually shown, so adapter positions and article indexes differ once ads or the newspaper
 * row are inserted. getItemViewType maps each row object to a CellType ordinal, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder dispatches to one display method per holder
 * kind. Ad rows remember the container they were bound to, so startLoadingAds, pauseAds, resumeAds
 * and destroyAds can reach them later. Clicks read the article from the view tag and open the
 * article reader or the numeric edition.
 */
package com.telritec.mobile.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.ColorHelper;
import com.telritec.mobile.common.helper.ImageLoaderHelper;
import com.telritec.mobile.common.helper.WindowHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.ArticlesNewsActivity;
import com.telritec.mobile.news.activity.ArticlesNewsActivity.ArticlesNewsActivityContext;
import com.telritec.mobile.news.activity.NumericEditionActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.entity.dpi.DPISection.DPISectionTemplate;
import com.telritec.mobile.news.helper.TemplateLayoutHelper;
import com.telritec.mobile.news.interfaces.activity.IArticlesActivity;
import com.telritec.mobile.news.manager.DFPManager;
import com.telritec.mobile.news.manager.DFPManager.AdPosition;
import com.telritec.mobile.news.manager.DFPManager.AdType;
import com.telritec.mobile.news.manager.ThemeManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Uses the base ViewHolder type so one adapter can serve all eight CellType row kinds.
 */
public class ArticlesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The ordinals are the integer view types handed to RecyclerView, and onCreateViewHolder turns
	 * them back with values()[viewType], so both sides stay consistent whatever the constant
	 * order.
	 */
	private enum CellType {
		STANDARD, LARGE_PLUS, FIL_INFO, NEWSPAPER, GALLERY, LOAD_MORE, AD_STANDARD, AD_NATIVE
	}

	public static final String EXTRA__IS_LINK = "extra.is_link";

	/**
	 * Same key string as the literal the click handler writes the article context under.
	 */
	public static final String EXTRA__ARTICLES_CONTEXT = "extra.articles_context";

	/**
	 * Selects behaviour: FAVORITES and ARTICLE_DETAIL_TAB_LAND get no ads and only standard
	 * article cells; ARTICLE_DETAIL_TAB_LAND also highlights the selected row and forwards clicks
	 * to the activity; SECTION_SMART leaves the article list out of the launch bundle.
	 */
	public enum ArticlesListAdapterContext {
		SECTION_SMART, FAVORITES, ARTICLE_DETAIL_TAB_LAND
	}

	// Debug
	public static String TAG = ArticlesListAdapter.class.getSimpleName();

	// Activity
	private Context mContext;
	/**
	 * Passed through unchanged to every DFPManager.loadAd call.
	 */
	private LoaderManager mLoaderManager;
	private ArticlesListAdapterContext mArticlesListAdapterContext;
	/**
	 * Set through setIArticlesActivity and read only in ARTICLE_DETAIL_TAB_LAND, for the selection
	 * highlight and click forwarding; it may stay null.
	 */
	private IArticlesActivity mIArticlesActivity;
	/**
	 * When true, setArticles inserts a NewspaperObject row.
	 */
	private boolean mDisplayNewspaper;

	// List
	private List<DPIArticle> mArticles;
	/**
	 * Rows as displayed: DPIArticle, AdvertisingObject, NewspaperObject, or a null at the end
	 * meaning the load-more spinner; getItemViewType decides the cell from the element's class.
	 */
	private ArrayList<Object> mItemsPositions;

	// Digital Publishing
	private DPISection mMainSection;
	/**
	 * Either the main section itself, when it has no children, or the child picked by position;
	 * left null when no main section is given.
	 */
	private DPISection mCurrentSection;
	/**
	 * True for a FIL_INFO template; it turns off advertising and makes every non-gallery article a
	 * FIL_INFO cell.
	 */
	private boolean mIsFilinfo;

	// Advertising
	private ViewHolderNewspaper mViewHolderNewspaper;
	/**
	 * False until startLoadingAds; before that, binding an ad row only records its container.
	 */
	private boolean mCanLoadAd;
	/**
	 * Forwarded to every loadAd call.
	 */
	private boolean mIsAdvertisingImpressionEnabled;
	/**
	 * Passed unchanged to DFPManager.loadAd; the shorter constructor leaves it null.
	 */
	private String mWallyTagsContext;

	// ************************************************************
	// SETUP
	// ************************************************************

	public ArticlesListAdapter(Context context, LoaderManager loaderManager, ArticlesListAdapterContext articlesListAdapterContext, DPISection mainSection, int currentSectionPosition, String wallyTagsContext, boolean displayNewspaper) {
		// Both lists start empty, so the adapter reports zero rows until data arrives.
		mArticles = new ArrayList<DPIArticle>();
		mItemsPositions = new ArrayList<Object>();

		mContext = context;
		mArticlesListAdapterContext = articlesListAdapterContext;
		mLoaderManager = loaderManager;
		mWallyTagsContext = wallyTagsContext;
		mDisplayNewspaper = displayNewspaper;
		mMainSection = mainSection;
		// Without a main section, mCurrentSection stays null and mIsFilinfo stays false.
		if (mMainSection != null) {
			// Current Section
			if (mMainSection.getChildren().size() == 0) {
				mCurrentSection = mMainSection;
			} else {
				// currentSectionPosition must be a valid index among the main section's children.
				mCurrentSection = mMainSection.getChildren().get(currentSectionPosition);
			}
			// Filinfo
			mIsFilinfo = DPISectionTemplate.FIL_INFO == mCurrentSection.getTemplate();
		}
	}

	/**
	 * Convenience form with no tags context and no newspaper row.
	 */
	public ArticlesListAdapter(Context context, LoaderManager loaderManager, ArticlesListAdapterContext articlesListAdapterContext, DPISection mainSection, int currentSectionPosition) {
		this(context, loaderManager, articlesListAdapterContext, mainSection, currentSectionPosition, null, false);
	}

	/**
	 * Returns the live list, which after setArticles is the caller's own list.
	 */
	public List<DPIArticle> getArticles() {
		return mArticles;
	}

	/**
	 * Rows go after whatever is last in mItemsPositions; hideLoadMore only removes a null that is
	 * the last row, so it has to run before this call for the spinner to go away.
	 */
	public void addArticles(List<DPIArticle> articles) {
		mArticles.addAll(articles);
		mItemsPositions.addAll(articles);

		notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored. Otherwise the row list is rebuilt from scratch, dropping any
	 * spinner and earlier ad rows, and the caller's list is adopted by reference.
	 */
	public void setArticles(List<DPIArticle> articles) {
		if (articles != null) {
			mArticles = articles;
			mItemsPositions = new ArrayList<Object>(mArticles);

			// Ads appear only outside Filinfo, outside the tab-land and favorites contexts, and
			// only when the advertising feature is enabled.
			boolean isAdvertising = !mIsFilinfo && ArticlesListAdapterContext.ARTICLE_DETAIL_TAB_LAND != mArticlesListAdapterContext && ArticlesListAdapterContext.FAVORITES != mArticlesListAdapterContext && AppManager.isFeatureAdvertisingEnabled(mContext);

			if (isAdvertising) {
				// Configured positions are 1-based and sorted ascending, then inserted from
				// largest to smallest so one insert does not shift the index of the next. With 10
				// articles and {6, 3}: insert at index 5, then at 2, giving a0 a1 ad a2 a3 a4 ad
				// a5…. The loop counter i is the rank in sorted order, so the smallest position
				// gets NATIVE_AD_1.
				Integer[] nativeAdsPositions = ArrayUtils.toObject(AppManager.getAdvertisingDfpNativeAdsPositions(mContext));
				Arrays.sort(nativeAdsPositions);
				for (int i = nativeAdsPositions.length; i > 0; i--) {
					// A position whose index equals the current size appends the ad, and one past
					// that is skipped: with 10 articles, 11 appends while 12 is dropped.
					if (nativeAdsPositions[i - 1] - 1 <= mItemsPositions.size()) {
						mItemsPositions.add(nativeAdsPositions[i - 1] - 1, new AdvertisingObject(AdType.NATIVE_AD, getAdPosition(i)));
					}
				}
				if (mDisplayNewspaper) {
					// The configured 1-based newspaper position is applied after the native ads,
					// so it counts ad rows, and before the banner shifts everything by one.
					mItemsPositions.add(AppManager.getTemplatePhoneNewspaperPosition(mContext) - 1, new NewspaperObject());
				}
				// Banner always becomes the first row and the IMU the last; adding them last keeps
				// the offsets above relative to the articles and native ads.
				mItemsPositions.add(0, new AdvertisingObject(AdType.BANNER, AdPosition.BANNER_INDEX));
				mItemsPositions.add(new AdvertisingObject(AdType.IMU, AdPosition.IMU_INDEX));
			} else if (mDisplayNewspaper) {
				// Without advertising the newspaper is the fourth row, or the last row when there
				// are fewer than three articles.
				mItemsPositions.add(Math.min(3, mItemsPositions.size()), new NewspaperObject());
			}

			// A full refresh, since rows may have moved anywhere.
			notifyDataSetChanged();
		}
	}

	// Load more

	public void showLoadMore() {
		// Appends the null spinner row once; the check on the last row stops a second spinner. The
		// list must hold at least one row.
		if (mItemsPositions.get(mItemsPositions.size() - 1) != null) {
			mItemsPositions.add(null);

			notifyItemInserted(mItemsPositions.size() - 1);
		}
	}

	/**
	 * Removes the last row only if it is the spinner; after removal the new size equals the
	 * removed index, which is what gets notified.
	 */
	public void hideLoadMore() {
		if (mItemsPositions.get(mItemsPositions.size() - 1) == null) {
			mItemsPositions.remove(mItemsPositions.size() - 1);

			notifyItemRemoved(mItemsPositions.size());
		}
	}

	// Smart newspaper

	public void refreshNewspaperView() {
		// Does nothing until the newspaper row has been bound at least once.
		if (mViewHolderNewspaper != null) {
			displayNewspaperItem(mViewHolderNewspaper);
		}
	}

	public void setIArticlesActivity(IArticlesActivity iArticlesActivity) {
		mIArticlesActivity = iArticlesActivity;
	}

	public void setIsAdvertisingImpressionEnabled(boolean isAdvertisingImpressionEnabled) {
		mIsAdvertisingImpressionEnabled = isAdvertisingImpressionEnabled;
	}

	// ************************************************************
	// GESTION DE LA PUBLICITE
	// ************************************************************

	public void startLoadingAds() {
		// Sets the flag so later binds load directly, then loads every slot already bound; slots
		// never bound have no container and are loaded when they first bind.
		mCanLoadAd = true;
		for (Object item : mItemsPositions) {
			if (item instanceof AdvertisingObject) {
				AdvertisingObject advertisingObject = (AdvertisingObject) item;
				if (advertisingObject.getViewGroupContainer() != null) {
					DFPManager.loadAd(mContext, mLoaderManager, advertisingObject.getAdType(), advertisingObject.getAdPosition(), mIsAdvertisingImpressionEnabled, advertisingObject.getViewGroupContainer(), mWallyTagsContext);
				}
			}
		}
	}

	/**
	 * Acts only on ad slots that have been bound at least once, using the last container each was
	 * bound to.
	 */
	public void pauseAds() {
		for (Object object : mItemsPositions) {
			if (object instanceof AdvertisingObject) {
				AdvertisingObject advertisingObject = (AdvertisingObject) object;
				if (advertisingObject.getViewGroupContainer() != null) {
					DFPManager.pauseAd(advertisingObject.getViewGroupContainer());
				}
			}
		}
	}

	public void resumeAds() {
		for (Object object : mItemsPositions) {
			if (object instanceof AdvertisingObject) {
				AdvertisingObject advertisingObject = (AdvertisingObject) object;
				if (advertisingObject.getViewGroupContainer() != null) {
					DFPManager.resumeAd(advertisingObject.getViewGroupContainer());
				}
			}
		}
	}

	/**
	 * Leaves containers and mCanLoadAd as they are, so a later bind can still request an ad.
	 */
	public void destroyAds() {
		for (Object object : mItemsPositions) {
			if (object instanceof AdvertisingObject) {
				AdvertisingObject advertisingObject = (AdvertisingObject) object;
				if (advertisingObject.getViewGroupContainer() != null) {
					DFPManager.destroyAd(advertisingObject.getViewGroupContainer());
				}
			}
		}
	}

	// ************************************************************
	// ADAPTER
	// ************************************************************

	@Override
	public int getItemCount() {
		// Zero while no row list exists.
		return mItemsPositions != null ? mItemsPositions.size() : 0;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids come from the row object's hashCode; RecyclerView uses them only when stable ids are
		// enabled.
		return mItemsPositions != null ? mItemsPositions.get(position).hashCode() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		Object object = mItemsPositions.get(position);

		// STANDARD is the fallback for any article that matches no branch below.
		int typeCell = CellType.valueOf(CellType.STANDARD.name()).ordinal();
		if (null == object) {
			typeCell = CellType.valueOf(CellType.LOAD_MORE.name()).ordinal();
		} else if (object instanceof NewspaperObject) {
			typeCell = CellType.valueOf(CellType.NEWSPAPER.name()).ordinal();
		} else if (object instanceof DPIArticle) {
			// Le template change en fonction du type de l'article, si c'est une galerie
			DPIArticle article = (DPIArticle) object;
			// The gallery test comes before every context test, so a gallery with at least one
			// picture shows as GALLERY even in Filinfo, favorites or tab-land lists; a gallery
			// with no pictures falls through to the other rules.
			if (DPIArticle.Type.GALLERY == article.getType() && article.getPictures().size() > 0) {
				typeCell = CellType.valueOf(CellType.GALLERY.name()).ordinal();
			} else if (mIsFilinfo) {
				typeCell = CellType.valueOf(CellType.FIL_INFO.name()).ordinal();
			} else if (ArticlesListAdapterContext.ARTICLE_DETAIL_TAB_LAND == mArticlesListAdapterContext) {
				typeCell = CellType.valueOf(CellType.STANDARD.name()).ordinal();
			} else if (ArticlesListAdapterContext.FAVORITES == mArticlesListAdapterContext) {
				typeCell = CellType.valueOf(CellType.STANDARD.name()).ordinal();
			} else if (DPIArticle.Layout.LARGE_PLUS == article.getLayout()) {
				typeCell = CellType.valueOf(CellType.LARGE_PLUS.name()).ordinal();
			}
		} else if (object instanceof AdvertisingObject) {
			AdvertisingObject advertisingObject = (AdvertisingObject) object;
			// Banner and IMU slots both use the plain AD_STANDARD cell; only native ads get their
			// own layout.
			typeCell = AdType.NATIVE_AD == advertisingObject.getAdType() ? CellType.valueOf(CellType.AD_NATIVE.name()).ordinal() : CellType.valueOf(CellType.AD_STANDARD.name()).ordinal();
		}

		return typeCell;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;

		// viewType is the CellType ordinal produced by getItemViewType.
		if (CellType.LOAD_MORE == CellType.values()[viewType]) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
			viewHolder = new ViewHolderLoadMore(v);
		} else if (CellType.NEWSPAPER == CellType.values()[viewType]) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_template_smart_newspaper, parent, false);
			viewHolder = new ViewHolderNewspaper(v2);
		} else if (CellType.GALLERY == CellType.values()[viewType]) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_template_smart_gallery, parent, false);
			viewHolder = new ViewHolderGallery(v2);
		} else if (CellType.AD_STANDARD == CellType.values()[viewType]) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advertising, parent, false);
			viewHolder = new ViewHolderAdvertisingStandard(v2);
		} else if (CellType.AD_NATIVE == CellType.values()[viewType]) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_template_smart_nativead, parent, false);
			viewHolder = new ViewHolderAdvertisingNativeAd(v2);
		} else if (CellType.LARGE_PLUS == CellType.values()[viewType]) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_template_smart_large_plus, parent, false);
			viewHolder = new ViewHolderLargePlus(v2);
			// The large-plus picture overlay gets the section's theme colour at 80% alpha once, at
			// creation, since it depends only on the main section and not on the article.
			if (mMainSection != null) {
				((ViewHolderLargePlus) viewHolder).relativeLayoutPicture.setBackgroundColor(ColorHelper.adjustAlphaColor(ThemeManager.getItemArticleLargePlusTextBackgroundColor(mContext, mMainSection), 0.8f));
			}
		} else if (CellType.FIL_INFO == CellType.values()[viewType]) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_template_smart_filinfo, parent, false);
			viewHolder = new ViewHolderFilinfo(v2);
		} else {
			// STANDARD rows, and any view type not matched above, use the plain article layout.
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_template_smart_article, parent, false);
			viewHolder = new ViewHolderItem(v2);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The casts below rely on the row at this position matching the view type the holder was
		// created for; ViewHolderItem and ViewHolderLargePlus both end in displayStandardItem.
		if (viewHolder instanceof ViewHolderLoadMore) {
			displayLoadMoreItem((ViewHolderLoadMore) viewHolder);
		} else if (viewHolder instanceof ViewHolderNewspaper) {
			displayNewspaperItem((ViewHolderNewspaper) viewHolder);
		} else if (viewHolder instanceof ViewHolderGallery) {
			displayGalleryItem((ViewHolderGallery) viewHolder, (DPIArticle) mItemsPositions.get(position));
		} else if (viewHolder instanceof ViewHolderAdvertisingStandard || viewHolder instanceof ViewHolderAdvertisingNativeAd) {
			displayAdvertisingItem(viewHolder, (AdvertisingObject) mItemsPositions.get(position));
		} else if (viewHolder instanceof ViewHolderFilinfo) {
			displayFilinfoItem((ViewHolderFilinfo) viewHolder, (DPIArticle) mItemsPositions.get(position));
		} else {
			displayStandardItem((ViewHolderAbstract) viewHolder, (DPIArticle) mItemsPositions.get(position), position);
		}
	}

	private void displayLoadMoreItem(ViewHolderLoadMore viewHolderLoadMore) {
		viewHolderLoadMore.progressBar.setIndeterminate(true);
	}

	private void displayNewspaperItem(ViewHolderNewspaper viewHolderNewspaper) {
		// Stores the holder so refreshNewspaperView can redraw it later.
		mViewHolderNewspaper = viewHolderNewspaper;
		TemplateLayoutHelper.displayDailyNewspaperView(mContext.getApplicationContext(), viewHolderNewspaper.imageViewThumbnail, viewHolderNewspaper.textViewDate, viewHolderNewspaper.buttonBuy);
	}

	private void displayGalleryItem(ViewHolderGallery viewHolderGallery, DPIArticle article) {
		viewHolderGallery.itemView.setTag(article);

		// Exactly one picture uses the singular string; any other count is formatted into the
		// plural string, e.g. 5 gives the plural text with 5.
		if (article.getPictures().size() == 1) {
			viewHolderGallery.textViewNbrPictures.setText(mContext.getString(R.string.itemSectionTemplateSmartGallery_one_picture));
		} else {
			viewHolderGallery.textViewNbrPictures.setText(String.format(mContext.getString(R.string.itemSectionTemplateSmartGallery_more_pictures), article.getPictures().size()));
		}

		// The date appears only when the formatted Filinfo date is non-empty, but the text shown
		// is the publication date as dd/MM/yyyy.
		if (!TextUtils.isEmpty(article.getPublicationFilinfoDateFormatted())) {
			viewHolderGallery.textViewDate.setText(new SimpleDateFormat("dd/MM/yyyy", AppManager.getLocale()).format(article.getPublicationDate()));
		} else {
			viewHolderGallery.textViewDate.setText(null);
		}
		if (!TextUtils.isEmpty(article.getTitle())) {
			viewHolderGallery.textViewTitle.setText(APIUpgradeHelper.fromHtml(article.getTitle()));
		} else {
			viewHolderGallery.textViewTitle.setText(null);
		}
		// A recycled view holder still holds the pictures of its previous article
		viewHolderGallery.viewGroupPictures.removeAllViews();
		// One ImageView per picture is created on every bind.
		for (int i = 0; i < article.getPictures().size(); i++) {
			DPIPicture picture = article.getPictures().get(i);
			final ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.requestFocus();
			// Each thumbnail carries the article and a listener holding its index, so tapping a
			// picture opens the reader at that picture; tapping elsewhere on the card uses the
			// holder's listener with no picture position.
			imageView.setTag(article);
			imageView.setOnClickListener(new OnArticleClickListener(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// 10 dp right margin between thumbnails.
			lp.setMargins(0, 0, WindowHelper.convertDpToPixel(mContext, 10), 0);
			imageView.setLayoutParams(lp);
			ImageLoader.getInstance().displayImage(picture.getUrlMedium(), imageView, ImageLoaderHelper.getBaseDisplayImageOptions());
			viewHolderGallery.viewGroupPictures.addView(imageView);
		}
	}

	private void displayAdvertisingItem(RecyclerView.ViewHolder viewHolder, AdvertisingObject advertisingObject) {
		// Reset la vue
		if (viewHolder instanceof ViewHolderAdvertisingStandard) {
			((ViewGroup) viewHolder.itemView).removeAllViews();
		}

		// Recording the container lets startLoadingAds and the pause, resume and destroy loops
		// reach this slot later.
		advertisingObject.setViewGroupContainer((ViewGroup) viewHolder.itemView);

		// Gestion de la publicité (DFP)
		if (mCanLoadAd) {
			DFPManager.loadAd(mContext, mLoaderManager, advertisingObject.getAdType(), advertisingObject.getAdPosition(), mIsAdvertisingImpressionEnabled, (ViewGroup) viewHolder.itemView, mWallyTagsContext);
		}
	}

	/**
	 * The date line uses the preformatted Filinfo date string directly.
	 */
	private void displayFilinfoItem(ViewHolderFilinfo viewHolderItem, DPIArticle article) {
		viewHolderItem.itemView.setTag(article);

		if (!TextUtils.isEmpty(article.getPublicationFilinfoDateFormatted())) {
			viewHolderItem.textViewDate.setText(article.getPublicationFilinfoDateFormatted());
		}
		if (!TextUtils.isEmpty(article.getTitle())) {
			viewHolderItem.textViewTitle.setText(APIUpgradeHelper.fromHtml(article.getTitle()));
		}
	}

	/**
	 * Serves both ViewHolderItem and ViewHolderLargePlus; for large-plus rows viewHolderSmartItem
	 * stays null, so the content line handling at the end is skipped.
	 */
	private void displayStandardItem(ViewHolderAbstract viewHolderItem, DPIArticle article, int position) {
		viewHolderItem.itemView.setTag(article);

		ViewHolderItem viewHolderSmartItem = null;
		if (viewHolderItem instanceof ViewHolderItem) {
			viewHolderSmartItem = (ViewHolderItem) viewHolderItem;
		}

		// Compares the adapter position with the activity's current position; this context gets no
		// ad rows from setArticles, so the two match for rows before any newspaper row.
		if (ArticlesListAdapterContext.ARTICLE_DETAIL_TAB_LAND == mArticlesListAdapterContext && mIArticlesActivity != null) {
			if (mIArticlesActivity.getCurrentPosition() == position) {
				viewHolderItem.itemView.setBackgroundColor(APIUpgradeHelper.getColor(mContext, R.color.articlesNewsActivity_bg_list_selected));
			} else {
				viewHolderItem.itemView.setBackgroundColor(APIUpgradeHelper.getColor(mContext, R.color.articlesNewsActivity_bg_list));
			}
		}

		View viewBackgroundPicture = null;
		if (viewHolderItem instanceof ViewHolderItem) {
			viewBackgroundPicture = viewHolderSmartItem.relativeLayoutPicture;
		}
		// The picture is shown only when the first picture exists and is still flagged valid; a
		// failed load clears that flag through PictureLoadingListener, so later binds go straight
		// to the hidden state.
		if (article.getPictures() != null && article.getPictures().size() > 0 && article.getPictures().get(0).isValidUrl()) {
			viewHolderItem.imageViewPicture.setVisibility(View.VISIBLE);
			if (viewBackgroundPicture != null) {
				viewBackgroundPicture.setVisibility(View.VISIBLE);
			}
			String urlPicture;
			// Large-plus cells use the medium URL, every other cell the thumbnail URL.
			if (viewHolderItem instanceof ViewHolderLargePlus) {
				urlPicture = article.getPictures().get(0).getUrlMedium();
			} else {
				urlPicture = article.getPictures().get(0).getUrlThumbnail();
			}
			PictureLoadingListener pictureLoadingListener = new PictureLoadingListener(viewHolderItem, article, viewBackgroundPicture, viewHolderItem.imageViewPicture, viewHolderItem.progressBarImageView);
			ImageLoader.getInstance().displayImage(urlPicture, viewHolderItem.imageViewPicture, ImageLoaderHelper.getBaseDisplayImageOptions(), pictureLoadingListener);
		} else {
			if (viewBackgroundPicture != null) {
				viewBackgroundPicture.setVisibility(View.GONE);
			}
			// Clearing the bitmap stops a recycled holder from showing the previous article's
			// picture.
			viewHolderItem.imageViewPicture.setImageBitmap(null);
			viewHolderItem.imageViewPicture.setVisibility(View.GONE);
			viewHolderItem.progressBarImageView.setVisibility(View.GONE);
		}

		viewHolderItem.textViewTitle.setText(APIUpgradeHelper.fromHtml(article.getTitle()));
		// Sets the title and paid indicators for this article.
		TemplateLayoutHelper.displayPayingView(article, viewHolderItem.textViewTitle, viewHolderItem.imageViewPaidLeSoir, viewHolderItem.imageViewPaidUnion, viewHolderItem.imageViewPaidEstEclair);

		if (viewHolderItem instanceof ViewHolderItem) {
			// In tab-land the content line shows the publication date and time instead of the
			// navigation text.
			if (ArticlesListAdapterContext.ARTICLE_DETAIL_TAB_LAND == mArticlesListAdapterContext) {
				if (article.getPublicationDate() != null) {
					viewHolderSmartItem.getTextViewContent().setVisibility(View.VISIBLE);
					viewHolderSmartItem.getTextViewContent().setText(new SimpleDateFormat("dd/MM/yyyy HH:mm", AppManager.getLocale()).format(article.getPublicationDate()));
				} else {
					viewHolderSmartItem.getTextViewContent().setVisibility(View.GONE);
				}
			} else if (!TextUtils.isEmpty(article.getNavigationContent())) {
				viewHolderSmartItem.getTextViewContent().setVisibility(View.VISIBLE);
				viewHolderSmartItem.getTextViewContent().setText(APIUpgradeHelper.fromHtml(article.getNavigationContent()));
			} else {
				viewHolderSmartItem.getTextViewContent().setVisibility(View.GONE);
			}
		}
	}

	// ************************************************************
	// INNER CLASSES
	// ************************************************************

	private class OnArticleClickListener implements View.OnClickListener {

		/**
		 * -1 marks a whole-card click with no picture to open at.
		 */
		private int mPicturePosition;

		OnArticleClickListener() {
			mPicturePosition = -1;
		}

		OnArticleClickListener(int picturePosition) {
			mPicturePosition = picturePosition;
		}

		@Override
		public void onClick(View v) {
			// The article comes from the tag set by the display methods; a holder not yet bound
			// has no tag and the click is ignored.
			DPIArticle article = (DPIArticle) v.getTag();

			if (article != null) {
				if (ArticlesListAdapterContext.ARTICLE_DETAIL_TAB_LAND == mArticlesListAdapterContext) {
					if (mIArticlesActivity != null) {
						// Forwards the index in mArticles, not the adapter position.
						mIArticlesActivity.onItemClicked(mArticles.indexOf(article));
					}
				} else {
					String externalUrl = article.getExternalUrl();
					// Opens the article reader unless, outside favorites, the section is a numeric
					// edition and the external URL is a numeric edition URL; that case goes to
					// NumericEditionActivity.
					if (ArticlesListAdapterContext.FAVORITES == mArticlesListAdapterContext || DPISectionTemplate.NUMERIC_EDITION != mCurrentSection.getTemplate() || !NumericEditionActivity.isNumericEditionUrl(v.getContext(), externalUrl)) {

						// Article context (depending on the activity)
						int articleContext = ArticlesNewsActivityContext.valueOf(ArticlesNewsActivityContext.NEWS.name()).ordinal();
						// The context is passed as an ArticlesNewsActivityContext ordinal.
						if (ArticlesListAdapterContext.FAVORITES == mArticlesListAdapterContext) {
							articleContext = ArticlesNewsActivityContext.valueOf(ArticlesNewsActivityContext.FAVORITES.name()).ordinal();
						}

						// Action bar title (depending on the activity)
						String strColorToolbar = null;
						String strTitleToolbar = null;
						if (ArticlesListAdapterContext.FAVORITES == mArticlesListAdapterContext) {
							strTitleToolbar = mContext.getString(R.string.activityTitle_articlesFavoritesActivity);
						} else if (mMainSection != null) {
							strTitleToolbar = mMainSection.getLabel();
						}

						// Toolbar color
						if (mCurrentSection != null) {
							// Level-3 sections take their parent's colour; other levels use their
							// own.
							if (mCurrentSection.getLevel() == 3) {
								strColorToolbar = mCurrentSection.getParent().getColor();
							} else {
								strColorToolbar = mCurrentSection.getColor();
							}
						}

						Intent intent = new Intent(mContext, ArticlesNewsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("extra.section", mCurrentSection);
						bundle.putString("extra.toolbar_title", strTitleToolbar);
						if (strColorToolbar != null) {
							bundle.putString("extra.toolbar_color", strColorToolbar);
						}
						// The index in mArticles, so ad and newspaper rows do not shift it.
						bundle.putInt("extra.article_position", mArticles.indexOf(article));
						bundle.putInt("extra.articles_context", articleContext);
						if (-1 != mPicturePosition) {
							bundle.putInt("extra.article_picture_position", mPicturePosition);
						}
						if (ArticlesListAdapterContext.SECTION_SMART != mArticlesListAdapterContext) {
							// The cast needs mArticles to be an ArrayList; the initial list is,
							// and a list handed to setArticles must be one too.
							bundle.putParcelableArrayList("extra.articles", (ArrayList<DPIArticle>) mArticles);
						}
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						NumericEditionActivity.startsNumericEditionActivity(mContext, externalUrl);
					}
				}
			}
		}

	}

	/**
	 * Toggles the progress bar and picture visibility as a load runs, and records on the article's
	 * first picture whether the URL worked so the next bind can skip a bad one.
	 */
	private class PictureLoadingListener implements ImageLoadingListener {

		private RecyclerView.ViewHolder mViewHolder;
		private View mPictureContainer;
		private ImageView mPicture;
		private View mProgressBar;
		private DPIArticle mArticle;

		PictureLoadingListener(RecyclerView.ViewHolder viewHolder, DPIArticle article, View viewContainer, ImageView imageView, View progressBar) {
			mArticle = article;
			mViewHolder = viewHolder;
			mPicture = imageView;
			mPictureContainer = viewContainer;
			mProgressBar = progressBar;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (mPictureContainer != null) {
				mPictureContainer.setVisibility(View.GONE);
			}
			mProgressBar.setVisibility(View.GONE);
			mPicture.setVisibility(View.GONE);
			// displayStandardItem reads this flag and hides the picture on later binds.
			mArticle.getPictures().get(0).setIsValidUrl(false);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mProgressBar.setVisibility(View.GONE);
			// For large-plus cells a successful load only hides the progress bar.
			if (!(mViewHolder instanceof ViewHolderLargePlus)) {
				if (imageUri != null) {
					mPicture.setVisibility(View.VISIBLE);
					if (mPictureContainer != null) {
						mPictureContainer.setVisibility(View.VISIBLE);
					}
					mArticle.getPictures().get(0).setIsValidUrl(true);
				} else {
					mPicture.setVisibility(View.GONE);
					mArticle.getPictures().get(0).setIsValidUrl(false);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			// Nothing
		}
	}

	/**
	 * Row model for one ad slot; its container is set each time the slot is bound.
	 */
	private class AdvertisingObject {

		private AdType mAdType;
		private AdPosition mAdPosition;
		private ViewGroup mViewGroupContainer;

		AdvertisingObject(AdType adType, AdPosition adPosition) {
			mAdType = adType;
			mAdPosition = adPosition;
		}

		AdType getAdType() {
			return mAdType;
		}

		AdPosition getAdPosition() {
			return mAdPosition;
		}

		ViewGroup getViewGroupContainer() {
			return mViewGroupContainer;
		}

		void setViewGroupContainer(ViewGroup viewGroupContainer) {
			mViewGroupContainer = viewGroupContainer;
		}
	}

	/**
	 * Marker row; getItemViewType maps it to NEWSPAPER.
	 */
	private class NewspaperObject {

	}

	/**
	 * Maps a 1-based native ad rank to NATIVE_AD_1 to NATIVE_AD_3; any other value yields null.
	 */
	private AdPosition getAdPosition(int position) {
		AdPosition adPosition = null;

		switch (position) {
		case 1:
			adPosition = AdPosition.NATIVE_AD_1;
			break;

		case 2:
			adPosition = AdPosition.NATIVE_AD_2;
			break;

		case 3:
			adPosition = AdPosition.NATIVE_AD_3;
			break;
		}

		return adPosition;
	}

	// ************************************************************
	// VIEW HOLDER
	// ************************************************************

	private class ViewHolderLoadMore extends RecyclerView.ViewHolder {

		ProgressBar progressBar;

		ViewHolderLoadMore(View itemView) {
			super(itemView);

			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		}

	}

	/**
	 * Views shared by standard and large-plus cells; each holder gets a single whole-card click
	 * listener at creation.
	 */
	private abstract class ViewHolderAbstract extends RecyclerView.ViewHolder {
		RelativeLayout relativeLayoutPicture;
		ProgressBar progressBarImageView;
		TextView textViewTitle;
		ImageView imageViewPicture;
		ImageView imageViewPaidLeSoir;
		ImageView imageViewPaidUnion;
		ImageView imageViewPaidEstEclair;

		ViewHolderAbstract(View itemView) {
			super(itemView);

			relativeLayoutPicture = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_picture);
			progressBarImageView = (ProgressBar) itemView.findViewById(R.id.progressBar);
			textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
			imageViewPicture = (ImageView) itemView.findViewById(R.id.imageView_picture);
			imageViewPaidLeSoir = (ImageView) itemView.findViewById(R.id.imageView_paid_leSoir);
			imageViewPaidUnion = (ImageView) itemView.findViewById(R.id.imageView_paid_union);
			imageViewPaidEstEclair = (ImageView) itemView.findViewById(R.id.imageView_paid_estEclair);

			itemView.setOnClickListener(new OnArticleClickListener());
		}

	}

	/**
	 * Adds the content line below the title.
	 */
	private class ViewHolderItem extends ViewHolderAbstract {

		private TextView textViewContent;

		ViewHolderItem(View itemView) {
			super(itemView);

			textViewContent = (TextView) itemView.findViewById(R.id.textView_content);
		}

		TextView getTextViewContent() {
			return textViewContent;
		}
	}

	/**
	 * Adds no views; its class alone selects medium URLs and the reduced success handling in
	 * PictureLoadingListener.
	 */
	private class ViewHolderLargePlus extends ViewHolderAbstract {

		ViewHolderLargePlus(View itemView) {
			super(itemView);
		}

	}

	/**
	 * Filinfo cells show only a date and a title, with a whole-card click listener.
	 */
	private class ViewHolderFilinfo extends RecyclerView.ViewHolder {

		TextView textViewDate;
		TextView textViewTitle;

		ViewHolderFilinfo(View itemView) {
			super(itemView);

			textViewDate = (TextView) itemView.findViewById(R.id.textView_date);
			textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);

			itemView.setOnClickListener(new OnArticleClickListener());
		}
	}

	/**
	 * The container starts GONE; this adapter only hands it to DFPManager and never changes its
	 * visibility itself.
	 */
	private class ViewHolderAdvertisingStandard extends RecyclerView.ViewHolder {

		ViewHolderAdvertisingStandard(View itemView) {
			super(itemView);

			itemView.setVisibility(View.GONE);
		}
	}

	/**
	 * Native ad cells also start GONE.
	 */
	private class ViewHolderAdvertisingNativeAd extends RecyclerView.ViewHolder {

		RelativeLayout relativeLayoutPicture;

		ViewHolderAdvertisingNativeAd(View itemView) {
			super(itemView);

			itemView.setVisibility(View.GONE);

			relativeLayoutPicture = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_picture);
		}
	}

	/**
	 * Views filled by TemplateLayoutHelper.displayDailyNewspaperView.
	 */
	private class ViewHolderNewspaper extends RecyclerView.ViewHolder {

		TextView textViewDate;
		ImageView imageViewThumbnail;
		Button buttonBuy;

		ViewHolderNewspaper(View itemView) {
			super(itemView);

			textViewDate = (TextView) itemView.findViewById(R.id.textView);
			imageViewThumbnail = (ImageView) itemView.findViewById(R.id.imageView);
			buttonBuy = (Button) itemView.findViewById(R.id.button);
		}

	}

	/**
	 * The card-level listener has no picture position; the per-picture listeners are added at bind
	 * time.
	 */
	private class ViewHolderGallery extends RecyclerView.ViewHolder {

		TextView textViewDate;
		TextView textViewTitle;
		TextView textViewNbrPictures;
		ViewGroup viewGroupPictures;


		ViewHolderGallery(View itemView) {
			super(itemView);

			textViewDate = (TextView) itemView.findViewById(R.id.textView_date);
			textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
			textViewNbrPictures = (TextView) itemView.findViewById(R.id.textView_nbr_pictures);
			viewGroupPictures = (ViewGroup) itemView.findViewById(R.id.linearLayout_pictures);

			itemView.setOnClickListener(new OnArticleClickListener());
		}

	}
}
