/*
 * Shows one news article inside a pager: the base class fills the shared date, title, chapo and
 * author views and renders the body HTML in a WebView, while subclasses supply layout, menu,
 * template views and ad hooks through the abstract methods. onCreateView sets the order: subclass
 * inflation and view binding, then state restoration and preferences, then the display steps and
 * finally loadTemplateView. When the pager reports the page as shown, onFragmentDisplayed checks
 * read access for non-replica articles, sends analytics and arms a one-shot timer that loads ads
 * later unless the page is hidden first. A child container lays an authentication or
 * newspaper-choice fragment over the article, and scrolling is locked while either is shown. Two
 * local broadcast receivers, registered in onAttach and removed in onDetach, re-check access when
 * user info changes and redraw the body when the font size changes.
 */
package com.telritec.mobile.news.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.telritec.mobile.common.fragment.AbstractVisibilityFragment;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.manager.LogsManager;
import com.telritec.mobile.common.util.AndroidAssetsUtils;
import com.telritec.mobile.common.widget.StateScrollView;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.AuthenticationActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIArticle;
import com.telritec.mobile.news.entity.dpi.DPISection;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.helper.UrlHelper;
import com.telritec.mobile.news.interfaces.fragment.IArticleDetailFragment;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.DFPManager;
import com.telritec.mobile.news.manager.NuggAdManager;
import com.telritec.mobile.news.manager.SSOManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Subclass layouts must contain a container with id frameLayout_fragment, because the
 * authentication and choice fragments are placed into it and its visibility is toggled by that id.
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public abstract class AbstractArticleDetailFragment extends AbstractVisibilityFragment implements IArticleDetailFragment {

	/** Extras **/
	/**
	 * Web Intent EXTRA to indicate which picture need to be displayed when displaying the slideshow
	 */
	public static final String EXTRA__SELECTED_PICTURE = "extra.selected_picture";
	// **********************************//

	/** Broadcasts **/
	public static final String BROADCAST__FONT_SIZE = "broadcast.font_size";
	// **********************************//

	/** Arguments **/
	protected final static String ARG__SECTION = "arg.section";
	// Both argument keys hold parcelables read in onCreate; the section is optional, but the
	// article is read unconditionally and later dereferenced by the display and analytics code.
	protected final static String ARG__ARTICLE = "arg.article";
	// **********************************//

	/** State **/
	private static final String STATE__SELECTED_PICTURE_ID = "state.is_selected_picture";
	// Saved in onSaveInstanceState from the visibility of the choice fragment, so onCreateView can
	// show that fragment again after recreation.
	private static final String STATE__IS_NEWSPAPER_BILLING_SELECT_DISPLAYED = "state.is_newspaper_billing_select_displayed";
	// **********************************//

	/** Fragments **/
	private static final String FRAGMENT__AUTHENTICATION = "fragment.authentication";
	private static final String FRAGMENT__CHOOSE_NEWSPAPER = "fragment.newspaper_billing_select";
	// **********************************//

	/** Typo **/
	public static final int TYPO_SIZE_MAX = 25;
	// Body font size bounds in pixels; TYPO_SIZE_MIN is also the size used when the user has
	// stored no preference.
	public static final int TYPO_SIZE_MIN = 16;
	// **********************************//

	/** Log **/
	public static String TAG = AbstractArticleDetailFragment.class.getSimpleName();
	// **********************************//

	/** Data **/
	protected DPIArticle mArticle;
	protected DPISection mSection;
	// Assigned in onCreateView before displayBody runs, which reads the stored font size from it.
	protected SharedPreferences mUserPreferences;
	protected int mSelectedPicturePosition;
	// **********************************//

	/** Views **/
	protected View mMainView;
	// The view fields are assigned by the subclass hooks; any of them may stay null, and each
	// display method checks its view before use.
	protected TextView mTextViewDate;
	protected TextView mTextViewTitle;
	protected TextView mTextViewChapo;
	protected TextView mTextViewAuthors;
	protected WebView mWebViewBody;
	protected Button mButtonExternalUrl;
	protected StateScrollView mStateScrollView;
	protected LayoutInflater mLayoutInflater;
	protected Menu mMenu;
	// **********************************//

	/** Others **/
	protected boolean mIsLargeOrXLargeScreen = false;
	// Set when displayAuthenticationView is called before the main view exists, and read in
	// onCreateView once it does.
	protected boolean mNeedToDisplayAuthenticationView = false;
	// Holds the pending ad load so setMenuVisibility can cancel it when the page leaves the
	// screen.
	protected Timer mTimerAdvertising;
	// **********************************//

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registration here is paired with unregistration in onDetach, so both receivers only get
		// broadcasts while the fragment is attached.
		LocalBroadcastManager.getInstance(context).registerReceiver(mAuthenticationBroadcastReceiver,
				new IntentFilter("broadcast.user_info"));
		LocalBroadcastManager.getInstance(context).registerReceiver(mTypographySizeBroadcastReceiver,
				new IntentFilter(BROADCAST__FONT_SIZE));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArticle = (DPIArticle) getArguments().getParcelable(ARG__ARTICLE);
		if ((getArguments() != null) && getArguments().containsKey(ARG__SECTION)) {
			mSection = getArguments().getParcelable(ARG__SECTION);
		}
		// Runs after mArticle and mSection are read from the arguments, so subclasses can use them
		// here.
		onPrepare();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The subclass hooks run first because inflateMainView sets mMainView and the init methods
		// assign the view fields that every later step reads.
		inflateMainView(inflater, container);
		initRequiredViews();
		initTemplateViews(inflater, container, savedInstanceState);

		// Booleans
		mIsLargeOrXLargeScreen = AppHelper.isLargeOrXLargeScreen(getActivity());

		// Selected picture
		if ((savedInstanceState != null) && (savedInstanceState.containsKey(STATE__SELECTED_PICTURE_ID))) {
			mSelectedPicturePosition = savedInstanceState.getInt(STATE__SELECTED_PICTURE_ID);
		}

		// Restore State
		if ((savedInstanceState != null) && savedInstanceState.containsKey(STATE__IS_NEWSPAPER_BILLING_SELECT_DISPLAYED)
				&& (savedInstanceState.getBoolean(STATE__IS_NEWSPAPER_BILLING_SELECT_DISPLAYED))) {
			// Re-shows the choice fragment if it was visible when state was saved, before the
			// display steps run.
			displayNewspaperBillingSelectView();
		}

		// Set Data
		mUserPreferences = getActivity().getSharedPreferences(getActivity().getString(R.string.prefs_user), 0);
		mLayoutInflater = inflater;

		// Menu
		setHasOptionsMenu(true);

		// Displays Views
		configureTemplateView();
		// Replays an authentication request that arrived before the view existed.
		if (mNeedToDisplayAuthenticationView) {
			displayAuthenticationView();
		}
		// Each display step hides its view when the article lacks the matching field.
		displayBody();
		displayTitle();
		displayDate();
		displayAuthors();
		displayChapo();
		loadTemplateView();

		return mMainView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ad lifecycle hooks are forwarded only when the advertising feature is on; onPause and
		// onDestroy use the same check.
		if (AppManager.isFeatureAdvertisingEnabled(getActivity())) {
			onResumeTemplateAds();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (AppManager.isFeatureAdvertisingEnabled(getActivity())) {
			onPauseTemplateAds();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (AppManager.isFeatureAdvertisingEnabled(getActivity())) {
			onDestroyTemplateAds();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAuthenticationBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTypographySizeBroadcastReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE__SELECTED_PICTURE_ID, mSelectedPicturePosition);
		outState.putBoolean(STATE__IS_NEWSPAPER_BILLING_SELECT_DISPLAYED, isViewChooseNewspaperFragmentDisplayed());
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// Cancelling here stops the delayed ad load for a page the user swiped past before the
		// delay ran out.
		if (!visible && mTimerAdvertising != null) {
			mTimerAdvertising.cancel();
		}
	}

	/**
	 * When the pager is going to show the fragment it will call this method
	 */
	@Override
	public void onFragmentDisplayed() {

		// Check access
		if (!isReplica()) {
			// Replica articles skip the access check; this fragment is passed as the
			// IArticleDetailFragment the check reports to.
			AccessManagerFactory.getInstance().canReadArticle(getActivity(), getLoaderManager(), mArticle, AbstractArticleDetailFragment.this);
		}
		
		if (AppManager.isFeatureAdvertisingNuggAdEnabled(getActivity())) {
			NuggAdManager.retrievePrediction(getActivity(), getLoaderManager(), mArticle.getArticleContext(), "/", "index");
		}

		// Analytics
		// Track the article url when it is set and not empty
		if (mArticle.getUrl() != null && !"".equals(mArticle.getUrl().trim())) {
			// For example a url "news/a.html" becomes "/news/a.html", while "/news/a.html" is kept
			// as is; the same path goes to both the GA view and Xiti.
			String urlWithSlash = "";
			// Add a leading '/' if the url does not start with one
			if (mArticle.getUrl().startsWith("/")) {
				urlWithSlash = mArticle.getUrl();
			} else {
				urlWithSlash = String.format(AppManager.getLocale(), "/%s", mArticle.getUrl());
			}
			AnalyticsManager.sendGAView(getActivity(),
					urlWithSlash,
					CredentialsManager.getLoginId(),
					CredentialsManager.getStatus(),
					CredentialsManager.getRole(),
					mArticle.getArticleContext());

			AnalyticsManager.trackXitiPage(getActivity(), urlWithSlash);

			// GEM
			AnalyticsManager.trackGemiusPage(getActivity(), getString(R.string.conf_analytics_gemius_track_article, mArticle.getId()));

		} else {
			// Otherwise track the article id
			AnalyticsManager.sendGAView(
					getActivity(),
					getString(R.string.analytics_screen_newsDetail, mArticle.getId()),
					CredentialsManager.getLoginId(),
					CredentialsManager.getStatus(),
					CredentialsManager.getRole(),
					mArticle.getArticleContext());

			// XITI
			AnalyticsManager.trackXitiPage(getActivity(), getString(R.string.analytics_screen_newsDetail, mArticle.getId()));

			// GEM
			AnalyticsManager.trackGemiusPage(getActivity(), getString(R.string.conf_analytics_gemius_track_article, mArticle.getId()));
		}

		// Create ads
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer thread, so it hops to the UI thread, and does nothing
				// if the fragment has lost its activity by then.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isAdded() || isDetached()) {
								// Replica pages with advertising on only log the section label,
								// "Unknown" when there is no section or label; every other case
								// tells DFPManager about the page change and starts the template
								// ads.
								if (AppManager.isFeatureAdvertisingEnabled(getActivity()) && isReplica()) {
									String sectionLabel = "Unknown";
									if (mSection != null && mSection.getLabel() != null) {
										sectionLabel = mSection.getLabel();
									}
									LogsManager.log(LogsManager.LogType.ADVERTISING, String.format(AppManager.getLocale(),
											"Load advertising on AbstractArticleDetailFragment for %s.",
											sectionLabel));
								}
								else {
									DFPManager.onPageChanged();
									startLoadingTemplateAds();
								}
							}
						}
					});
				}
			}
		};

		// We create a timer to load the advertising after a few time if the user stay on the fragment, else we don't load it
		mTimerAdvertising = new Timer(true);
		// Daemon timer that runs the task once after DFPManager's delay; each call to
		// onFragmentDisplayed stores a new timer in the field.
		mTimerAdvertising.schedule(timerTask, DFPManager.getTimeToStartLoadingAdvertisingOnPager());

		// Execute specific onFragmentDisplayed method from the template
		onTemplateDisplayed();
	}

	@Override
	public void displayAuthenticationView() {
		setScrollEnabled(false); // Disable scroll

		// With no view yet, the request is stored in mNeedToDisplayAuthenticationView and replayed
		// by onCreateView; the scroll lock above only works once mStateScrollView exists.
		if (mMainView == null) {
			mNeedToDisplayAuthenticationView = true;
		} else {
			mMainView.findViewById(R.id.frameLayout_fragment).setVisibility(View.VISIBLE);
			// Adds the authentication fragment only when the choice fragment is not visible and no
			// authentication fragment is present yet, so repeated calls don't stack copies.
			if ((isViewChooseNewspaperFragmentDisplayed() == false) && (getChildFragmentManager().findFragmentByTag(FRAGMENT__AUTHENTICATION) == null)) {
				getChildFragmentManager().beginTransaction().replace(R.id.frameLayout_fragment,
						AuthenticationFragment.newInstance(AuthenticationActivity.AuthenticationContext.ARTICLE), FRAGMENT__AUTHENTICATION).addToBackStack(null).commit();
			}
		}

		// Analytics
		if (SSOManager.hasValidCredentials() == false) {
			// The authentication screen is tracked only for users without valid SSO credentials.
			AnalyticsManager.sendGAView(getActivity(), getString(R.string.analytics_screen_authentication_standard), CredentialsManager.getLoginId(),
					CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
			AnalyticsManager.trackXitiPage(getActivity(), getString(R.string.analytics_screen_authentication_standard));
		}
	}

	@Override
	public void hideAuthenticationView() {
		hideFragmentsViews();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mMenu = menu;
		inflateMenu(inflater, menu);
		configureMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onMenuItemSelected(item);
	}

	/**
	 * @return the mArticle
	 */
	public DPIArticle getArticle() {
		return mArticle;
	}

	/**
	 * Show the view to choose between newspaper of the magazine
	 */
	public void displayNewspaperBillingSelectView() {
		setScrollEnabled(false); // Disable scroll
		// Any existing choice fragment is removed before a new instance replaces the container
		// content; unlike the authentication transaction, this one is not added to the back stack.
		Fragment fragmentNewspaperBillingSelect = getChildFragmentManager().findFragmentByTag(FRAGMENT__CHOOSE_NEWSPAPER);
		if (fragmentNewspaperBillingSelect != null) {
			getChildFragmentManager().beginTransaction().remove(fragmentNewspaperBillingSelect).commit();
		}
		getChildFragmentManager().beginTransaction()
				.replace(R.id.frameLayout_fragment,
						ChooseNewspaperFragment.newInstance(ChooseNewspaperFragment.ChooseNewspaperFragmentContext.ARTICLE),
						FRAGMENT__CHOOSE_NEWSPAPER)
				.commit();
	}

	/**
	 * Replace the view to choose between newspaper of the magazine with the authentication view
	 */
	public void hideViewNewspaperBillingSelectView() {
		Fragment fragmentNewspaperBillingSelect = getChildFragmentManager().findFragmentByTag(FRAGMENT__CHOOSE_NEWSPAPER);
		if (fragmentNewspaperBillingSelect != null) {
			// Swaps to authentication only when the choice fragment exists; otherwise nothing
			// changes.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.frameLayout_fragment,
							AuthenticationFragment.newInstance(AuthenticationActivity.AuthenticationContext.ARTICLE), FRAGMENT__AUTHENTICATION)
					.addToBackStack(null).commit();
		}
	}

	/**
	 * After the purchase success
	 */
	public void onInAppPurchaseSuccess() {
		// Show article
		hideFragmentsViews();
	}

	/*
	 * PRIVATE
	 */

	/**
	 * Hide fragments
	 */
	private void hideFragmentsViews() {
		// Restores scrolling, hides the container, then removes both child fragments by tag;
		// hideAuthenticationView and onInAppPurchaseSuccess both reveal the article this way.
		setScrollEnabled(true); // Enable scroll
		if (mMainView != null) {
			mMainView.findViewById(R.id.frameLayout_fragment).setVisibility(View.GONE);
		}
		Fragment fragmentAuthentication = getChildFragmentManager().findFragmentByTag(FRAGMENT__AUTHENTICATION);
		if (fragmentAuthentication != null) {
			getChildFragmentManager().beginTransaction().remove(fragmentAuthentication).commit();
		}
		Fragment fragmentNewspaperBillingSelect = getChildFragmentManager().findFragmentByTag(FRAGMENT__CHOOSE_NEWSPAPER);
		if (fragmentNewspaperBillingSelect != null) {
			getChildFragmentManager().beginTransaction().remove(fragmentNewspaperBillingSelect).commit();
		}

	}

	/**
	 * Return true if the ChooseNewspaperFragment is displayed
	 */
	public boolean isViewChooseNewspaperFragmentDisplayed() {
		Fragment chooseNewspaperFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT__CHOOSE_NEWSPAPER);
		// isVisible requires the fragment to be added with its view shown, so a fragment that is
		// found but hidden counts as not displayed.
		return chooseNewspaperFragment != null && chooseNewspaperFragment.isVisible();
	}

	private void setScrollEnabled(final boolean enabled) {
		if (mStateScrollView != null) {
			mStateScrollView.setScrollingEnabled(enabled);
		}
	}

	protected BroadcastReceiver mAuthenticationBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any user info broadcast reruns the access check for non-replica articles, with this
			// fragment as the callback.
			if ((mArticle != null) && (isReplica() == false)) {

				AccessManagerFactory.getInstance().canReadArticle(context, getLoaderManager(), mArticle, AbstractArticleDetailFragment.this);
			}
		}
	};

	protected BroadcastReceiver mTypographySizeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the whole body HTML so the newly stored font size takes effect; broadcasts
			// that arrive before the views exist are ignored.
			if ((mMainView != null) && (mWebViewBody != null)) {
				displayBody();
			}
		}
	};

	/**
	 * Display the date of the article
	 */
	private void displayDate() {
		if (mTextViewDate != null) {
			if (mArticle.getPublicationDate() != null) {
				mTextViewDate.setText(mArticle.getPublicationDateFormated());
			} else {
				mTextViewDate.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Display the title of the article
	 */
	private void displayTitle() {
		if (mTextViewTitle != null) {
			if (!TextUtils.isEmpty(mArticle.getTitle())) {
				String title = mArticle.getTitle();
				if (isReplica()) {
					// For replicas all tags are stripped before fromHtml, e.g. "<b>Hi</b>" becomes
					// "Hi"; other articles keep their inline markup for fromHtml to render.
					title = Jsoup.clean(title, Whitelist.none());
				}
				mTextViewTitle.setText(APIUpgradeHelper.fromHtml(title));
			} else {
				mTextViewTitle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Display the chapo of the article
	 */
	private void displayChapo() {
		if (mTextViewChapo != null) {
			if (!TextUtils.isEmpty(mArticle.getChapo())) {
				String chapo = mArticle.getChapo();
				if (isReplica()) {
					chapo = Jsoup.clean(chapo, Whitelist.none());
				}
				// Chapo
				mTextViewChapo.setText(APIUpgradeHelper.fromHtml(chapo));
			} else {
				mTextViewChapo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Display the authors of the article
	 */
	private void displayAuthors() {
		if (mTextViewAuthors != null) {
			// Authors show only when the feature flag is on and the text is non-empty; otherwise
			// the view is hidden.
			if (AppManager.isFeatureArticleDetailAuthorsDisplayed(getActivity()) && !TextUtils.isEmpty(mArticle.getAuthors())) {
				String authors = mArticle.getAuthors();
				if (isReplica()) {
					authors = Jsoup.clean(authors, Whitelist.none());
				}

				mTextViewAuthors.setText(APIUpgradeHelper.fromHtml(authors));
			} else {
				mTextViewAuthors.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Display the body of the article
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void displayBody() {
		if (mWebViewBody != null) {
			// An external URL takes priority over any body: the WebView is hidden and the link
			// button is shown instead.
			if (!TextUtils.isEmpty(mArticle.getExternalUrl())) {
				// Hide body
				mWebViewBody.setVisibility(View.GONE);

				// Show button external link
				if (mButtonExternalUrl != null) {
					mButtonExternalUrl.setVisibility(View.VISIBLE);
				}
			} else if (mArticle.getBody() != null && !mArticle.getBody().equals("null")) {
				int typoSize = AbstractArticleDetailFragment.TYPO_SIZE_MIN;

				String keyPrefsTypo = getString(R.string.prefs_user_typoSize);
				if (mUserPreferences.contains(keyPrefsTypo)) {
					// E.g. a stored 20 gives 20, while a missing key keeps 16.
					typoSize = mUserPreferences.getInt(keyPrefsTypo, AbstractArticleDetailFragment.TYPO_SIZE_MIN);
				}

				StringBuilder htmlDoc = new StringBuilder("<html><head><meta http-equiv='Content-Type' content='text/html' charset='UTF-8' />");

				// CSS
				htmlDoc.append("<style type=\"text/css\">")
						.append(AndroidAssetsUtils.getStringFromAsset(getResources().getAssets(), "article/default.css"))
						.append("</style>");
				htmlDoc.append("<style type=\"text/css\">")
						.append(AndroidAssetsUtils.getStringFromAsset(getResources().getAssets(), "article/custom.css"))
						.append("</style>");
				// Placed after both asset stylesheets so this body rule overrides a body font-size
				// of the same specificity in them; e.g. size 20 gives "body {font-size: 20px}".
				htmlDoc.append(String.format("<style type=\"text/css\">body {font-size: %dpx}</style>", typoSize));

				// Close HEAD tag
				htmlDoc.append("</head>");

				// Body
				htmlDoc.append("<body><div class='web_wrapper'>"); // Add an extra div to wrap contents
				// The article body goes in as raw HTML, inside the wrapper div.
				htmlDoc.append(mArticle.getBody());
				htmlDoc.append("</div></body></html>");

				mWebViewBody.getSettings().setJavaScriptEnabled(true);
				mWebViewBody.setFocusable(false);
				// Each link the page tries to follow is handed to UrlHelper.redirect, and
				// returning true keeps the WebView from navigating away from the article.
				mWebViewBody.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, final String url) {

						UrlHelper.redirect(getActivity(), url, true);
						return true;
					}
				});

				try {
					String htmlEncoded = URLEncoder.encode(htmlDoc.toString(), "UTF-8");
					// With a null encoding, loadData treats the data as percent-encoded, where '+'
					// would stay literal; e.g. "a b" encodes to "a+b" and becomes "a b" again,
					// while a real '+' was already encoded as "%2B" and is untouched.
					htmlEncoded = htmlEncoded.replaceAll("\\+", " "); // URLEncoder turns spaces into '+'
					mWebViewBody.loadData(htmlEncoded, "text/html; charset=UTF-8", null);
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this branch is not expected to
					// run.
					ExceptionHelper.handleException(TAG, e, true);
				}

			} else {
				// Hide body
				mWebViewBody.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * ABSTRACT
	 */

	/**
	 * Inflate the main view of the fragment
	 * 
	 * @param inflater
	 * @param container
	 */
	abstract void inflateMainView(LayoutInflater inflater, ViewGroup container);

	/**
	 * Configure menu
	 */
	abstract void configureMenu();

	/**
	 * Inflate menu
	 */
	abstract void inflateMenu(MenuInflater inflater, Menu menu);

	// Called in onCreateView right after inflateMainView and before initTemplateViews; it is where
	// the shared view fields that the base class fills get assigned.
	abstract void initRequiredViews();

	/**
	 * Inflates views
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 */
	abstract void initTemplateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * Configures TemplateView
	 */
	abstract void configureTemplateView();

	/**
	 * Displays views
	 */
	abstract void loadTemplateView();

	/**
	 * Configures fragment's onFragmentDisplayed method
	 */
	abstract void onTemplateDisplayed();

	/**
	 * Start loading template level advertising
	 */
	abstract void startLoadingTemplateAds();
	
	/**
	 * Execute extra onPrepare
	 */
	abstract void onPrepare();
	
	/**
	 * Default onOptionsItemSelected
	 */
	abstract boolean onMenuItemSelected(MenuItem item);

	/**
	 * Execute extra onResume
	 */
	abstract void onResumeTemplateAds();
	
	/**
	 * Execute extra onPause
	 */
	abstract void onPauseTemplateAds();
	
	/**
	 * Execute extra onDestroy
	 */
	abstract void onDestroyTemplateAds();

	/**
	 * Return true if the article is displayed as a replica
	 */
	abstract boolean isReplica();

}
