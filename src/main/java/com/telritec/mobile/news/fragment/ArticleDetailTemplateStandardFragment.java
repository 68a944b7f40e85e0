/*
 * Renders the standard article detail template by overriding the template hooks of
 * AbstractArticleDetailFragment, using inherited state such as mArticle, mSection, mMainView and
 * mLayoutInflater. loadTemplateView fills the picture and video pagers, the related link lists and
 * the comments block, and onTemplateDisplayed may request recommendation links that come back
 * through onGetOutbrainContent. Comments are fetched by a loader whose callback stores them in
 * mComments. That list then drives the toolbar badge, the count label, and whether the comments
 * action opens the comments screen or the add-comment flow. Ad views are requested at most once
 * per field and are then paused, resumed and destroyed through DFPManager.
 */
package com.telritec.mobile.news.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.mobile.common.animation.AlphaPageTransformer;
import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.helper.DrawableHelper;
import com.telritec.mobile.common.helper.ImageLoaderHelper;
import com.telritec.mobile.common.helper.WindowHelper;
import com.telritec.mobile.common.util.StringUtils;
import com.telritec.mobile.common.widget.InsideViewPager;
import com.telritec.mobile.common.widget.StateScrollView;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.AddCommentActivity;
import com.telritec.mobile.news.activity.AuthenticationActivity;
import com.telritec.mobile.news.activity.CommentsActivity;
import com.telritec.mobile.news.activity.PlayerActivity;
import com.telritec.mobile.news.activity.SlideshowActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.OutbrainLink;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPIComment;
import com.telritec.mobile.news.entity.dpi.DPILink;
import com.telritec.mobile.news.entity.dpi.DPILinksList;
import com.telritec.mobile.news.entity.dpi.DPIPicture;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.entity.dpi.DPIVideo;
import com.telritec.mobile.news.helper.UrlHelper;
import com.telritec.mobile.news.interfaces.manager.IOutbrainListener;
import com.telritec.mobile.news.listener.OnOutbrainLinkClickListener;
import com.telritec.mobile.news.manager.DFPManager;
import com.telritec.mobile.news.manager.OutbrainManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.ThemeManager;
import com.telritec.mobile.news.webservice.DataProvider;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: the toolbar comments action, the recommendation fetch result, and
 * taps on the pictures pager, where this fragment registers itself as the delegate.
 */
@SuppressLint({"DefaultLocale", "NewApi"})
public class ArticleDetailTemplateStandardFragment extends AbstractArticleDetailFragment implements RefreshActionItem.RefreshActionListener, IOutbrainListener, InsideViewPager.InterfaceItemClick {

	public static String TAG = ArticleDetailTemplateStandardFragment.class.getSimpleName();

	// Written by newInstance and read back in onPrepare; it is the only argument key this class
	// reads itself.
	private static final String ARG__IS_LIST_ARTICLES_ON_THE_RIGHT = "arg.is_list_articles_on_the_right";

	// Loader id for the comments fetch; restartLoader with this id replaces any earlier comments
	// load on this fragment's LoaderManager.
	private static final int LOADER__COMMENTS = 20;

	private CirclePageIndicator mCirclePageIndicatorPicture;
	private CirclePageIndicator mCirclePageIndicatorVideo;
	// The pictures pager reports taps to this fragment (OnItemGalleryClick), while the videos
	// pager reports them to an OnVideoPagerClickListener.
	private InsideViewPager mViewPagerPictures;
	
	private InsideViewPager mViewPagerVideos;
	private ViewGroup mViewGroupLinksList;
	private ViewGroup mViewGroupOutbrainList;
	private TextView mTextViewNbCommentsSmart;
	private Button mButtonAddCommentSmart;
	private Button mButtonShowAllComments;
	private ViewGroup mContainerCommentsSmart;

	private ViewGroup mViewGroupAdvertisingBanner;
	private ViewGroup mViewGroupAdvertisingImu;
	
	// Ad views returned by DFPManager.loadAd. A non-null value means the ad was already requested,
	// and these same references go to pauseAd, resumeAd and destroyAd.
	private View mViewAdvertisingBanner;
	private View mViewAdvertisingImu;
	
	// Shown or hidden in onLoadFinished, depending on screen size and whether any comments
	// arrived.
	private View mViewCommentsConnectSmart;
	// Set only when configureMenu keeps the comments action, so it stays null otherwise and
	// refreshBadge checks for that.
	private RefreshActionItem mRefreshActionItem;
	// Comments from the last non-empty load; it stays null until one arrives, because empty or
	// null results return before assignment.
	private List<DPIComment> mComments;

	// When true and the device is in landscape, pager widths are scaled down by the layout weight
	// of the article list.
	private boolean mIsListArticlesOnTheRight = false;

	// Section and article go under literal keys that this class never reads back; only the list
	// flag is read here, in onPrepare.
	public static ArticleDetailTemplateStandardFragment newInstance(DPISection section, DPIArticle article, boolean isListArticlesOnTheRight) {
		ArticleDetailTemplateStandardFragment fragment = new ArticleDetailTemplateStandardFragment();
		Bundle args = new Bundle();
		args.putParcelable("arg.section", section);
		args.putParcelable("arg.article", article);
		args.putBoolean(ARG__IS_LIST_ARTICLES_ON_THE_RIGHT, isListArticlesOnTheRight);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	void onPrepare () {
		this.mIsListArticlesOnTheRight = getArguments().getBoolean(ARG__IS_LIST_ARTICLES_ON_THE_RIGHT);
	}
	
	@Override
	void inflateMainView(LayoutInflater inflater, ViewGroup container) {
		mMainView = inflater.inflate(R.layout.fragment_article_detail_template_standard, container, false);
	}
	
	@Override
	void inflateMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.menu_article_detail, menu);
	}
	
	@Override
	void initRequiredViews() {		
		// These fields are inherited rather than declared in this class; the template layout
		// supplies the views they point to.
		mStateScrollView = (StateScrollView) mMainView.findViewById(R.id.scrollView);
		mTextViewDate = (TextView) mMainView.findViewById(R.id.textView_date);
		mTextViewTitle = (TextView) mMainView.findViewById(R.id.textView_title);
		mTextViewChapo = (TextView) mMainView.findViewById(R.id.textView_chapo);
		mTextViewAuthors = (TextView) mMainView.findViewById(R.id.textView_authors);
		mWebViewBody = (WebView) mMainView.findViewById(R.id.webView_body);
	}
	
	@Override
	void initTemplateViews (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Every lookup reads mMainView, so inflateMainView must run before this method.
		mViewGroupAdvertisingBanner = (ViewGroup) mMainView.findViewById(R.id.frameLayout_advertising_banner);
		mViewGroupAdvertisingImu = (ViewGroup) mMainView.findViewById(R.id.frameLayout_advertising_imu);
		mCirclePageIndicatorPicture = (CirclePageIndicator) mMainView.findViewById(R.id.circlePageIndicator_pictures);
		mCirclePageIndicatorVideo = (CirclePageIndicator) mMainView.findViewById(R.id.circlePageIndicator_videos);		
		mViewPagerPictures = (InsideViewPager) mMainView.findViewById(R.id.insideViewPager_pictures);
		mViewPagerVideos = (InsideViewPager) mMainView.findViewById(R.id.insideViewPager_videos);
		mViewCommentsConnectSmart = mMainView.findViewById(R.id.linearLayout_comments_connect_smart);
		mTextViewNbCommentsSmart = (TextView) mMainView.findViewById(R.id.textView_nbr_comments_smart);
		mContainerCommentsSmart = (LinearLayout) mMainView.findViewById(R.id.linearLayout_comments);
		mButtonAddCommentSmart = (Button) mMainView.findViewById(R.id.button_add_comment);
		mButtonShowAllComments = (Button) mMainView.findViewById(R.id.button_show_comments);
		mViewGroupLinksList = (ViewGroup) mMainView.findViewById(R.id.frameLayout_linksList);
		mViewGroupOutbrainList = (ViewGroup) mMainView.findViewById(R.id.frameLayout_outbrainList);
		mViewGroupAdvertisingBanner = (ViewGroup) mMainView.findViewById(R.id.frameLayout_advertising_banner);
		mViewGroupAdvertisingImu = (ViewGroup) mMainView.findViewById(R.id.frameLayout_advertising_imu);
		mButtonExternalUrl = (Button) mMainView.findViewById(R.id.button_extUrl);
	}

	@Override
	void configureTemplateView() {		
		// The external URL is read once here; the listener keeps that string for later clicks.
		mButtonExternalUrl.setOnClickListener(new OnExternalUrlClickListener(mArticle.getExternalUrl()));
	}
	
	@Override
	void configureMenu() {
		MenuItem menuItemComments = mMenu.findItem(R.id.actionComments);

		// The comments action is kept only when the comments feature is on and the section is
		// either null or of DPI content type; otherwise the menu item is hidden.
		if (AppManager.isFeatureArticleDetailCommentsEnabled(getContext())
				&& ((mSection == null || DPISection.DPISectionContentType.DPI.equals(mSection.getContentType())))) {
			mRefreshActionItem = (RefreshActionItem) menuItemComments.getActionView();
			mRefreshActionItem.setMenuItem(menuItemComments);
			mRefreshActionItem.setRefreshActionListener(this);
			// refreshBadge shows the count only if the fragment is already visible, so at menu
			// creation time the badge may stay empty.
			refreshBadge();
			if (mRefreshActionItem != null && mRefreshActionItem.getBadge() != null) {
				mRefreshActionItem.getBadge().setBackgroundColor(Color.TRANSPARENT);
				mRefreshActionItem.getBadge().setTextColor(APIUpgradeHelper.getColor(getActivity(), R.color.articleDetailTemplateStandardFragment_ft_menuItemComments));
			}
			// The tinted comments icon replaces the default image only when a badge view exists.
			if(mRefreshActionItem.getBadge() != null){
				Drawable drawable = APIUpgradeHelper.getDrawable(getActivity(), R.drawable.ic_menu_toolbar_comments);					
				DrawableHelper.setTint(drawable, ThemeManager.getToolbarMenuItemBackgroundColor(getActivity()));
				mRefreshActionItem.setImageDrawable(drawable);
			}
		} else {
			menuItemComments.setVisible(false);
		}
	}
	
	@Override
	void loadTemplateView() {
		// Each display step reads its data from mArticle; displayComments may start an
		// asynchronous load that finishes after this method returns.
		displayPictures();
		displayLinkLists();
		displayComments();
		displayVideos();
	}
	
	@Override
	void onTemplateDisplayed() {
		if (AppManager.isFeatureAdvertisingOutbrainEnabled(getContext())) {
			// The fetch is asynchronous, and its result arrives in onGetOutbrainContent, which
			// renders the links.
			OutbrainManager.fetchOutbrainContent(getActivity(), this, mArticle);
		}
	}	
	
	@Override
	boolean onMenuItemSelected(MenuItem item) {
		// Short-circuit evaluation means menuShowComments runs only for the comments item; because
		// it always returns true, the result is true exactly for that item.
		return item.getItemId() == R.id.actionComments && menuShowComments();
	}
	
	@Override
	void startLoadingTemplateAds() {		
		// When advertising is disabled, both ad containers are collapsed and no ad is requested.
		if (!AppManager.isFeatureAdvertisingEnabled(getContext())) {
			mViewGroupAdvertisingBanner.setVisibility(View.GONE);
			mViewGroupAdvertisingImu.setVisibility(View.GONE);
        } else {
        	// Each ad is requested only while its field is null, so calling this method again does
        	// not create a second ad view.
        	if (mViewAdvertisingBanner == null) {
				mViewAdvertisingBanner = (View) DFPManager.loadAd(getActivity(), getLoaderManager(), DFPManager.AdType.BANNER, DFPManager.AdPosition.BANNER_ARTICLE, true, mViewGroupAdvertisingBanner, mArticle.getWallyTagsContext());
			}
			if (mViewAdvertisingImu == null) {
				mViewAdvertisingImu = (View) DFPManager.loadAd(getActivity(), getLoaderManager(), DFPManager.AdType.IMU, DFPManager.AdPosition.IMU_ARTICLE, true, mViewGroupAdvertisingImu, mArticle.getWallyTagsContext());
			}
        }
	}
	
	@Override
	void onPauseTemplateAds () {
		// Receives the same two views that startLoadingTemplateAds created; either one is still
		// null when advertising is disabled.
		DFPManager.pauseAd(mViewAdvertisingBanner);
		DFPManager.pauseAd(mViewAdvertisingImu);
	}
	
	@Override
	void onResumeTemplateAds () {
		DFPManager.resumeAd(mViewAdvertisingBanner);
		DFPManager.resumeAd(mViewAdvertisingImu);
	}
	
	@Override
	void onDestroyTemplateAds () {
		DFPManager.destroyAd(mViewAdvertisingBanner);
		DFPManager.destroyAd(mViewAdvertisingImu);
	}
	

	@Override
	boolean isReplica() {
		// Passed to each picture page fragment and to the slideshow as "extra.is_replica".
		return false;
	}

	@Override
	public void onRefreshButtonClick(RefreshActionItem sender) {
		// In the mode selected by isFeatureArticleDetailFacebookCommentsEnabled, the action always
		// opens the comments screen; otherwise menuShowComments chooses between the list and
		// adding a comment.
		if (AppManager.isFeatureArticleDetailFacebookCommentsEnabled(getContext())) {
			startsCommentsActivity();
		} else {
			menuShowComments();
		}
	}

	@Override
	public void OnItemGalleryClick() {
		// Called by the pictures pager on a tap; the slideshow opens at the pager's current page.
		startsSlideshowActivity();
	}

	@Override
	public void onGetOutbrainContent(DPILinksList outbrainList) {
		displayOutbrainRecommendations(outbrainList);
	}

	// A non-empty mComments opens the comments screen, otherwise the add-comment flow starts; it
	// always returns true, so the menu event counts as handled.
	private boolean menuShowComments() {
		if (mComments != null && mComments.size() > 0) {
			startsCommentsActivity();
		} else {
			addComment();
		}
		return true;
	}

	// Displays
	private void setViewPagerLayoutParamsAdaptedForRatio (View v, boolean isPicturesPager) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		double widthDp = WindowHelper.getDeviceWidthInDp(this.getActivity());
		if (this.mIsListArticlesOnTheRight && getResources().getBoolean(R.bool.is_landscape)) {
			// The integer resource is read as a percentage, so 60 becomes 0.6.
			double weightOfRelevantArticlesList = getResources().getInteger(R.integer.articlesActivity_int_weight_part1) * 0.01;
			widthDp = WindowHelper.getDeviceWidthInDp(this.getActivity()) * weightOfRelevantArticlesList;
		} 
		if (isPicturesPager) {
			widthDp -= getResources().getInteger(R.integer.articleFragment_int_gallery_viewpager_pictures_marginLeftAndRight) * 2;
		} else {
			widthDp -= getResources().getInteger(R.integer.articleFragment_int_gallery_viewpager_videos_marginLeftAndRight) * 2;
		}
		double ratio;
		if (isPicturesPager) {
			// The article ratio applies only when the first picture has an article URL; every
			// other picture case and every video uses the medium ratio.
			if (mArticle.getPictures().size() > 0 && mArticle.getPictures().get(0) != null && mArticle.getPictures().get(0).getUrlArticle() != null) {
				ratio = AppManager.getDpiImageRatioArticle(getContext());
			} else {
				ratio = AppManager.getDpiImageRatioMedium(getContext());
			}
		} else {
			ratio = AppManager.getDpiImageRatioMedium(getContext());
		}
		double heightDp = widthDp / ratio;
		int heightPixels = WindowHelper.convertDpToPixel(this.getActivity(), (int) Math.round(heightDp));
		int widthPixels = WindowHelper.convertDpToPixel(this.getActivity(), (int) Math.round(widthDp));
		// The layout params come from v, but they are applied to the pager field chosen by the
		// flag; both callers pass that same pager.
		lp.height = heightPixels;
		lp.width = widthPixels;	
		if (isPicturesPager) {
			mViewPagerPictures.setLayoutParams(lp);
		} else {
			mViewPagerVideos.setLayoutParams(lp);
		}
	}

	protected void displayPictures() {				
		if (!AppManager.isFeatureArticleDetailGalleryDisplayed(getContext())) {			
			mViewPagerPictures.setVisibility(View.GONE);
		} else {				
			// The adapter, delegate, indicator and size are all set before the visibility check,
			// so the pager is fully configured even when it ends up hidden.
			mViewPagerPictures.setAdapter(new PictureVisibilityFragmentPagerAdapter(getChildFragmentManager(), mArticle.getPictures()));
			mViewPagerPictures.setDelegate(this);
			mViewPagerPictures.setNbrItems(mArticle.getPictures().size());
			mViewPagerPictures.setOnClickListener(new OnPictureClickListener());	
			mViewPagerPictures.setPageTransformer(true, new AlphaPageTransformer()); 
			mCirclePageIndicatorPicture.setViewPager(mViewPagerPictures);
			setViewPagerLayoutParamsAdaptedForRatio(mViewPagerPictures, true);			
			
			// The pager is shown only if there is a first picture with an article or medium URL;
			// the dot indicator appears only when there are two or more pictures.
			if (mArticle.getPictures().size() > 0 && (mArticle.getPictures().get(0).getUrlArticle() != null ||
					mArticle.getPictures().get(0).getUrlMedium() != null)) {				
				mViewPagerPictures.setVisibility(View.VISIBLE);
				if (mArticle.getPictures().size() > 1) {					
					mCirclePageIndicatorPicture.setVisibility(View.VISIBLE);						
				} else {				
					mCirclePageIndicatorPicture.setVisibility(View.GONE);
				}
			} else {				
				mViewPagerPictures.setVisibility(View.GONE);
			}
		}		
	}
	
	protected void displayVideos() {
		// The adapter starts with no videos, so getCount returns 0 until setVideos supplies the
		// list below.
		VideoVisibilityFragmentPagerAdapter mPagerAdapterVideos = new VideoVisibilityFragmentPagerAdapter(getChildFragmentManager());			
		mViewPagerVideos.setAdapter(mPagerAdapterVideos);
		mViewPagerVideos.setDelegate(new OnVideoPagerClickListener());
		mViewPagerVideos.setNbrItems(mArticle.getVideos().size());
		mViewPagerVideos.setPageTransformer(true, new AlphaPageTransformer()); 
		mCirclePageIndicatorVideo.setViewPager(mViewPagerVideos);		
		// Sizing and indicator binding happen for every article, including those without videos.
		setViewPagerLayoutParamsAdaptedForRatio(mViewPagerVideos, false);
		
		List<DPIVideo> videos = mArticle.getVideos();				 
		// Visibility is changed only when videos exist; with none, the pager and indicator keep
		// whatever visibility they already had, and a single video leaves the indicator unchanged.
		if (videos.size() > 0) {
			if (videos.size() > 1) {					
				mCirclePageIndicatorVideo.setVisibility(View.VISIBLE);						
			} 				
			mViewPagerVideos.setVisibility(View.VISIBLE);
			mPagerAdapterVideos.setVideos(videos);
			// The indicator redraws its dots after the adapter has received the list and notified
			// its change.
			mCirclePageIndicatorVideo.notifyDataSetChanged();
		}
	}

	// Builds one titled block per link list, skipping links with an empty URL and placing a
	// separator before every kept link after the first. A block is attached only if it kept at
	// least one link. Example: links with URLs "a", "" and "b" produce a, separator, b, with
	// cptLinks ending at 2.
	protected void displayLinkLists() {
		for (DPILinksList linkList : mArticle.getLinksLists()) {
			int cptLinks = 0;
			// Inflated without attaching, so a block whose links are all skipped never reaches the
			// container.
			View view = mLayoutInflater.inflate(R.layout.item_article_detail_template_standard_linkslist, mViewGroupLinksList, false);
			LinearLayout list = (LinearLayout) view.findViewById(R.id.linearLayout);
			TextView textViewListTitle = (TextView) view.findViewById(R.id.textView);
			textViewListTitle.setText(StringUtils.capitalize(linkList.getLabel()));
			// Links
			for (int i = 0; i < linkList.getLinks().size(); i++) {
				DPILink link = linkList.getLinks().get(i);
				if (TextUtils.isEmpty(link.getUrl())) {
					continue;
				}
				cptLinks++;
				// Separator
				if (cptLinks > 1) {
					View linkSeparator = mLayoutInflater.inflate(R.layout.item_article_detail_template_standard_link_separator, list, false);
					list.addView(linkSeparator);	
				}
				TextView tvLink = (TextView) mLayoutInflater.inflate(R.layout.item_article_detail_template_standard_link, list, false);
				tvLink.setText(APIUpgradeHelper.fromHtml(StringUtils.capitalize(link.getLabel())));
				tvLink.setTag(link);
				// Each link opens its own URL through UrlHelper.redirect, and the DPILink is
				// stored as the view tag.
				tvLink.setOnClickListener(new OnExternalUrlClickListener(link.getUrl()));				
				list.addView(tvLink);		
			}
			if (cptLinks > 0) {				
				mViewGroupLinksList.setVisibility(View.VISIBLE);
				mViewGroupLinksList.addView(view);
			}
		}
	}

	private void displayOutbrainRecommendations(DPILinksList outbrainList) {
		// A null or empty link list leaves the container as it was, keeping any earlier
		// recommendations.
		if (outbrainList.getLinks() == null || outbrainList.getLinks().size() == 0) {
			return;
		}
		OutbrainAdapter adapter = new OutbrainAdapter(outbrainList.getLinks());
		View view = mLayoutInflater.inflate(R.layout.item_article_detail_template_standard_outbrain_list, mViewGroupOutbrainList, false);
		// Clears earlier content so that a repeated callback replaces the list instead of stacking
		// a second one.
		mViewGroupOutbrainList.removeAllViews();
		mViewGroupOutbrainList.setVisibility(View.VISIBLE);
		mViewGroupOutbrainList.addView(view);
		ViewGroup container = (ViewGroup) view.findViewById(R.id.linearLayout_container);
		// The adapter's getView is called with a null convertView, so every row is inflated fresh
		// and added straight into the container.
		for (int i = 0; i < adapter.getCount(); i++) {			
			container.addView(adapter.getView(i, null, container));
		}
		TextView outbrainTitle = (TextView) view.findViewById(R.id.textView);
		outbrainTitle.setText(StringUtils.capitalize(outbrainList.getLabel()));
		// Both the header icon and the title open OutbrainManager.OUTBRAIN_HELP_URL.
		View.OnClickListener listener = new OnExternalUrlClickListener(OutbrainManager.OUTBRAIN_HELP_URL);
		view.findViewById(R.id.imageView).setOnClickListener(listener);
		outbrainTitle.setOnClickListener(listener);
	}

	/**
	 * Sets up the comments section: loads the comments, or shows the Facebook comments count.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void displayComments () {
		// With the feature off, no network, a null section or a null article id, the method
		// returns before wiring any button, so the show-all and add buttons keep no listener.
		if (!AppManager.isFeatureArticleDetailCommentsEnabled(getContext())
				|| !AppHelper.isNetworkConnection(this.getActivity())
				|| mSection == null || mArticle.getId() == null) {
			return;
		}		
		
		mButtonShowAllComments.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startsCommentsActivity();				
			}
		});
		
		if (!AppManager.isFeatureArticleDetailFacebookCommentsEnabled(getContext())) {
			// The new callback captures the current article id, and its onLoadFinished fills
			// mComments, the badge and the inline preview.
			getLoaderManager().restartLoader(LOADER__COMMENTS, null, new CommentsLoaderCallback(this.getActivity(), this.mArticle.getId()));
			// Runs before the load finishes, so mComments holds only a previous load's list, if
			// any, and the label may read as no comments until onLoadFinished refreshes it.
			refreshTextViewNumberOfCommentsSmart();
			mButtonAddCommentSmart.setOnClickListener(new OnAddCommentClickListener());	
		} else {			
			// In this mode the count comes from the article itself, so the button is shown at once
			// without loading anything.
			refreshBadge();
			mButtonShowAllComments.setVisibility(View.VISIBLE);		
		}		
	}
	
	// Does nothing when the SSO feature is off. Without a network connection it shows a toast;
	// without valid credentials it shows a toast and opens the authentication screen; otherwise it
	// opens the add-comment screen.
	private void addComment(){				
		if (AppManager.isFeatureSSOEnabled(getContext())) {			
			if (AppHelper.isNetworkConnection(getActivity())) {
				if (SSOManager.hasValidCredentials()) {
					Intent i = new Intent(this.getActivity(), AddCommentActivity.class);
					Bundle extras = new Bundle();
					// The article id goes under the key "extra.nid".
					extras.putString("extra.nid", mArticle.getId());
					i.putExtras(extras);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(), getString(R.string.toast__comment__no_credentials), Toast.LENGTH_LONG).show();
					startActivity(new Intent(getActivity(), AuthenticationActivity.class));
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.toast__network__no_connection), Toast.LENGTH_LONG).show();
			}		
		}		
	}
	
	// Chooses the count source by mode: the loaded list size (0 while mComments is null) or the
	// article's getNumberOfFacebookComments. The count is shown only if the fragment is visible
	// and the action item exists, and it is formatted with the app locale.
	public void refreshBadge() {
		int nbrComments = 0;
		if (!AppManager.isFeatureArticleDetailFacebookCommentsEnabled(getContext())) {
			if (this.mComments != null) {
				nbrComments = this.mComments.size();
			}
		} else {
			nbrComments = this.mArticle.getNumberOfFacebookComments();
		}

		if (isVisible() && mRefreshActionItem != null) {
			this.mRefreshActionItem.showBadge(String.format(AppManager.getLocale(), "%d", nbrComments));
		}
	}

	// Prefers the loaded list size whatever the mode, and falls back to the article's count only
	// in the mode selected by isFeatureArticleDetailFacebookCommentsEnabled. Zero gives the
	// no-comment text, one the singular form, and more the plural; for example, 5 yields "( 5 "
	// followed by the plural string and " )".
	public void refreshTextViewNumberOfCommentsSmart() {			
		int nbrComments = 0;
		
		if(this.mComments != null) {
			nbrComments = this.mComments.size();
		} else {
			if(AppManager.isFeatureArticleDetailFacebookCommentsEnabled(getContext())) {
				nbrComments = this.mArticle.getNumberOfFacebookComments();	
			}			
		}
		
		if(nbrComments == 0) {
			mTextViewNbCommentsSmart.setText(getString(R.string.articleDetailFragment_no_comment));
		} else if(nbrComments == 1) {
			mTextViewNbCommentsSmart.setText(String.format(AppManager.getLocale(),"( 1 %s )", getString(R.string.articleDetailFragment_comment)));
		} else {
			mTextViewNbCommentsSmart.setText(String.format(AppManager.getLocale(),"( %s %s )", nbrComments , getString(R.string.articleDetailFragment_comments)));
		}		
	}

	// Without a network connection only a toast appears. Otherwise the section, the article and
	// mComments, which may be null, are passed to CommentsActivity.
	private void startsCommentsActivity() {
		if (!AppHelper.isNetworkConnection(this.getActivity())) {
			Toast.makeText(this.getActivity(), R.string.toast__network__no_connection, Toast.LENGTH_SHORT).show();			
		} else {
			Intent i = new Intent(this.getActivity(), CommentsActivity.class);
			Bundle extras = new Bundle();
			extras.putParcelable("extra.section", mSection);
			extras.putParcelable("extra.article", mArticle);
			extras.putParcelableArrayList("extra.comments", (ArrayList<DPIComment>) mComments);
			i.putExtras(extras);
			startActivity(i);	
		}			
	}

	// Passes the whole picture list, the pager's current index and the replica flag, so the
	// slideshow opens on the picture being viewed.
	protected void startsSlideshowActivity() {
		Intent i = new Intent(this.getActivity(), SlideshowActivity.class);
		Bundle extras = new Bundle();
		extras.putParcelableArrayList("extra.pictures", (ArrayList<DPIPicture>) mArticle.getPictures());
		extras.putInt("extra.selected_picture", mViewPagerPictures.getCurrentItem());
		extras.putBoolean("extra.is_replica", isReplica());
		i.putExtras(extras);
		startActivity(i);
	}

	// Inner classes	
	private class OnExternalUrlClickListener implements View.OnClickListener {
		private String mUrl;
		 OnExternalUrlClickListener (String url) {
			mUrl = url;
		}		
		@Override
		public void onClick(View v) {
			UrlHelper.redirect(ArticleDetailTemplateStandardFragment.this.getActivity(), this.mUrl, true);				
		}
	}	
	
	private class OnAddCommentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addComment();				
		}
	}
	
	// Created anew on each restartLoader call, capturing the context and nid that the loader will
	// use.
	private class CommentsLoaderCallback implements LoaderManager.LoaderCallbacks<List<DPIComment>> {

		private Context mContext;
		private String mNid;

		CommentsLoaderCallback(Context context, String nid) {
			mContext = context;
			mNid = nid;
		}

		@Override
		public Loader<List<DPIComment>> onCreateLoader (int id, Bundle bundle) {
			return new CommentsLoaderAsync(mContext, mNid);
		}

		@Override
		public void onLoadFinished (Loader<List<DPIComment>> loader, List<DPIComment> comments) {					
			// The connect block is hidden only on large screens when comments arrived; it is shown
			// in every other case, including an empty result.
			if (mIsLargeOrXLargeScreen && comments != null && comments.size() > 0) {
				mViewCommentsConnectSmart.setVisibility(View.GONE);
			} else {				
				mViewCommentsConnectSmart.setVisibility(View.VISIBLE);
			}
			// A null or empty result changes nothing else, so mComments and the badge keep their
			// earlier state.
			if (comments == null || comments.size() == 0) {
				return;
			}
			mComments = comments;
			refreshBadge();
			mButtonShowAllComments.setVisibility(View.VISIBLE);
			// Only smaller screens get an inline preview; large screens rely on the show-all
			// button.
			if (!mIsLargeOrXLargeScreen) {
				//-- Display 3 firsts comments
				refreshTextViewNumberOfCommentsSmart();
				DPIComment comment;
				View v;
				TextView label;
				TextView content;
				for (int i = 0; i < 3; i++) {
					// Guards the index so shorter lists render fewer rows; with two comments, i=0
					// and i=1 render and i=2 is skipped.
					if ((comments.size() - 1) >= i) {
						comment = comments.get(i);
						if (comment != null) {
							v = APIUpgradeHelper.inflate(mLayoutInflater, R.layout.item_comment);
							label = (TextView) v.findViewById(R.id.textView_label);
							content = (TextView) v.findViewById(R.id.textView_content);

							// Set first & last name
							if (!TextUtils.isEmpty(comment.getFirstName()) || !TextUtils.isEmpty(comment.getLastName())) {
								// The name label is set only when the first name is non-null and
								// not the literal text "null"; otherwise the layout's default
								// label remains.
								if (comment.getFirstName() != null && !comment.getFirstName().equals("null")) {
									label.setText(APIUpgradeHelper.fromHtml(String.format(AppManager.getLocale(), "%s %s", comment.getFirstName(), comment.getLastName())));
								}
							}

							// Set comment message
							if (!TextUtils.isEmpty(comment.getContent())) {
								content.setText(APIUpgradeHelper.fromHtml(comment.getContent()));
							}
							
							// Each preview row is appended to the container, after any rows
							// already in it.
							mContainerCommentsSmart.addView(v);
						}
					}
				}
			}			
		}

		@Override
		public void onLoaderReset (Loader<List<DPIComment>> loader) {
			//-- Unused method
		}
	}

	private class OnPictureClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startsSlideshowActivity();
		}
	}

	private class OnVideoPagerClickListener implements InsideViewPager.InterfaceItemClick {
		@Override
		public void OnItemGalleryClick() {
			// Returns without action when the article has no videos; otherwise it uses the pager's
			// current index.
			if (mArticle.getVideos() == null || mArticle.getVideos().size() <= 0 || mViewPagerVideos.getCurrentItem() > mArticle.getVideos().size()) {
				return;
			}
			Intent intent = new Intent(ArticleDetailTemplateStandardFragment.this.getActivity(), PlayerActivity.class);
			Bundle extras = new Bundle();
			extras.putParcelable("extra.video", (Parcelable) mArticle.getVideos().get(mViewPagerVideos.getCurrentItem()));
			intent.putExtras(extras);
			// PlayerActivity is started for a result with request code 1, carrying the chosen
			// video under "extra.video".
			startActivityForResult(intent, 1);
		}
	}

	// Declared static, so it holds no reference to the fragment; the fetch runs off the main
	// thread through DataProvider using the nid given at construction.
	private static class CommentsLoaderAsync extends AbstractAsyncTaskLoader<List<DPIComment>> {

		private String mNid;

		CommentsLoaderAsync(Context context, String nid) {
			super(context);
			mNid = nid;
		}

		@Override
		public List<DPIComment> loadInBackground () {
			return DataProvider.getCommentsForNid(this.getContext(), mNid);
		}

		@Override
		public void deliverResult (List<DPIComment> data) {
			super.deliverResult(data);
		}
	}

	// Static adapter whose list stays null until setVideos, so getCount reports 0 before then;
	// setVideos notifies the pager so that pages are created.
	private static class VideoVisibilityFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private List<DPIVideo> mVideos;
		VideoVisibilityFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		void setVideos (List<DPIVideo> videos) {
			this.mVideos = videos;
			notifyDataSetChanged();
		}
		@Override
		public Fragment getItem (int position) {				
			// Each page is a new video fragment built from the video at that position.
			return ArticleDetailSlideshowVideoFragment.newInstance(mVideos.get(position));
		}
		@Override
		public int getCount () {
			return mVideos != null ? mVideos.size() : 0;
		}
	}

	// Non-static because getItem calls the enclosing fragment's isReplica.
	private class PictureVisibilityFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private List<DPIPicture> mPictures;
		PictureVisibilityFragmentPagerAdapter(FragmentManager fm, List<DPIPicture> pictures) {
			super(fm);
			mPictures = pictures;
		}
		@Override
		public Fragment getItem (int position) {				
			return ArticleDetailSlideshowPictureFragment.newInstance(mPictures.get(position), isReplica());
		}
		@Override
		public int getCount () {
			return mPictures != null ? mPictures.size() : 0;
		}
	}

	// Serves as a row factory: displayOutbrainRecommendations calls getCount and getView directly
	// instead of attaching the adapter to a list view.
	private class OutbrainAdapter extends BaseAdapter {

		private List<DPILink> mLinks;

		OutbrainAdapter(List<DPILink> links) {
			mLinks = links;
		}

		@Override
		public int getCount() {
			return this.mLinks != null ? this.mLinks.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.mLinks != null ? this.mLinks.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			
			// Each element must be an OutbrainLink, since the list is typed as DPILink and cast
			// here.
			OutbrainLink link = (OutbrainLink) this.mLinks.get(position);			
			OutbrainViewHolder holder;			
			// A new row is inflated with its holder stored in the tag; a recycled row reuses the
			// holder, skipping the lookups.
			if (convertView == null) {
				convertView = APIUpgradeHelper.inflate(mLayoutInflater, R.layout.item_article_detail_template_standard_outbrain_link);
				holder = new OutbrainViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
				holder.textViewSource = (TextView) convertView.findViewById(R.id.textView_source);
				convertView.setTag(holder);
			} else{
				holder = (OutbrainViewHolder) convertView.getTag();				
			}			
			
			holder.textViewTitle.setText(APIUpgradeHelper.fromHtml(StringUtils.capitalize(link.getLabel())));
			holder.textViewTitle.setTag(link);			
			// The source text is upper-cased with the default locale.
			holder.textViewSource.setText(link.getSource().toUpperCase());			
			// The click listener is replaced on every bind, so a recycled row opens the
			// recommendation it currently shows.
			convertView.setOnClickListener(new OnOutbrainLinkClickListener(getActivity(), link.getRecommendation()));
			// The image is loaded asynchronously into the row's ImageView with the shared base
			// display options.
			ImageLoader.getInstance().displayImage(link.getPictureUrl(), holder.imageView, ImageLoaderHelper.getBaseDisplayImageOptions(), null);
			
			return convertView;
		}
	}
	
	// Caches the three row views so that binding skips findViewById; it is stored as the row's
	// tag.
	private class OutbrainViewHolder {
		ImageView imageView;
		TextView textViewTitle;
		TextView textViewSource;
	}	
}
