/*
 * Drives the sign-in screen that decides what a reader may open and which paid offers to show. The
 * fragment builds its state from arguments in onCreate, binds views and listeners in onCreateView
 * through configureView, and then redraws on each resume and on each local user-info broadcast
 * through refreshView. refreshView picks the logged-in or logged-out layout, and both paths end in
 * manageBillingOptions. That method either builds the pass block or inflates paying buttons, then
 * calls manageViews to resize the popup. Login and logout run as loaders on one shared ID, and a
 * third loader fills in the newspaper when none was passed.
 */
package com.telritec.mobile.news.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.AppHelper;
import com.telritec.mobile.common.manager.AnalyticsManager;
import com.telritec.mobile.common.util.KeyboardUtils;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.activity.AuthenticationActivity.AuthenticationContext;
import com.telritec.mobile.news.activity.RegistrationActivity;
import com.telritec.mobile.news.activity.WebViewActivity;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.BillingItem;
import com.telritec.mobile.news.entity.enums.SSOResult;
import com.telritec.mobile.news.entity.replica.REPNewspaper;
import com.telritec.mobile.news.factory.builder.AccessManagerFactory;
import com.telritec.mobile.news.factory.builder.RegistrationFactory;
import com.telritec.mobile.news.factory.builder.UrlBuilderFactory;
import com.telritec.mobile.news.helper.CrashlyticsHelper;
import com.telritec.mobile.news.helper.ExceptionHelper;
import com.telritec.mobile.news.interfaces.IInAppPurchase;
import com.telritec.mobile.news.interfaces.IOnPayButtonClick;
import com.telritec.mobile.news.listener.OnPayingBuyPassClickListener;
import com.telritec.mobile.news.listener.OnPayingUsePassClickListener;
import com.telritec.mobile.news.loader.async.LoginLoaderAsync;
import com.telritec.mobile.news.loader.async.LogoutLoaderAsync;
import com.telritec.mobile.news.loader.async.NewspapersLoaderAsync;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.InAppPurchaseManager;
import com.telritec.mobile.news.manager.PassManager;
import com.telritec.mobile.news.manager.PreferencesManager;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import java.util.List;
import java.util.Map;

public class AuthenticationFragment extends Fragment {
    /**
     * Passed as the log tag to ExceptionHelper.handleException when building a paying button by
     * reflection fails.
     */
    public static String TAG = AuthenticationFragment.class.getSimpleName();

	// ***** CONSTANTS ***** //
	public static final String BROADCAST__USER_INFO = "broadcast.user_info";
    /**
     * Login and logout both restart the loader under this ID, so starting one replaces any loader
     * of the other still held under it.
     */
    private static final int LOADER__AUTHENTICATION = 1;
    private static final int LOADER__NEWSPAPERS = 2;
    /**
     * Holds the AuthenticationContext ordinal, not its name, so onCreate maps it back through
     * values(); reordering the enum constants changes which context a stored number yields.
     */
    private static final String ARG__AUTHENTICATION_CONTEXT = "arg.authentication_context";
	private static final String ARG__FORCE_HAS_RIGHT_ACCESS = "arg.force_has_right_access";
	private static final String ARG__NEWSPAPER = "arg.newspaper";

	// ***** ATTRIBUTES ***** //
	private IInAppPurchase mIInAppPurchase;
	/**
	 * -1 means the count is still unknown and makes createPassButtons show the pass progress view.
	 * 0 selects the buy-pass block, and any other value selects the use-pass block.
	 */
	private int mNumberOfPassAvailable = -1;
	private boolean mIsLargeOrXLargeScreen;
	private ProgressDialog mDialog;
	private SharedPreferences mSharedPreferencesUser;
	private AuthenticationContext mAuthenticationContext;
	private REPNewspaper mNewspaper;
	/**
	 * Null means no override, so hasRightAccess asks SSOManager; a non-null value wins until a
	 * successful login sets it back to null.
	 */
	private Boolean mForceHasRightAccess = null;
	/**
	 * Redraws on each BROADCAST__USER_INFO, including the ones this fragment sends itself after
	 * login, logout and the no-internet refresh.
	 */
	private BroadcastReceiver mUserInformationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshView();
		}
	};
	/**
	 * Acts only when usePass() is true: it reloads the pass count from PassManager before
	 * redrawing, so createPassButtons sees the new number.
	 */
	private BroadcastReceiver mNumberOfPassUpdatedBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If broadcast coming from usePass call, refresh number of pass
			if (AccessManagerFactory.getInstance().usePass()) {
				mNumberOfPassAvailable = PassManager.getNumberOfPassAvailable();
				refreshView();
			}
		}
	};

	// ***** VIEWS ***** //
	private View mViewLoadingActivity;
	private View mViewLogin;
	private View mViewLogout;
	private View mViewContainerAuthentication;
	private TextView mTextViewLostPassword;
	private TextView mTextViewNotAMember;
	private EditText mEditTextLogin;
	private EditText mEditTextPassword;
	private TextView mTextViewUsername;
	private TextView mTextViewAccessDenied;
	private SwitchCompat mSwitchCompat;
	private Button mButtonLogin;
	private Button mButtonRegistration;
	private Button mButtonLogout;
	private View mViewBillingOptions;
	private View mViewOffersGlobal;
	private LinearLayout mLinearLayoutPayingButtons;
	private View mViewPassGlobal;
	private View mViewPassUsePass;
	private Button mButtonFreemiumUsePass;
	private Button mButtonFreemiumBuyPass;
	private View mViewPassBuyPass;
	private View mViewPassNoInternet;
	private Button mButtonFreemiumNoInternetRefresh;
	private View mViewPassProgressView;

	public static AuthenticationFragment newInstance(AuthenticationContext authenticationContext) {
		return newInstance(authenticationContext, null, null);
	}

	public static AuthenticationFragment newInstance(AuthenticationContext authenticationContext,
													 REPNewspaper newspaper) {
		return newInstance(authenticationContext, newspaper, null);
	}
	/**
	 * Only non-null optional values are written, so onCreate can tell an absent newspaper or
	 * override from a passed one by key presence. A null authenticationContext throws at name().
	 */
	public static AuthenticationFragment newInstance(AuthenticationContext authenticationContext,
													 REPNewspaper newspaper,
													 @Nullable Boolean forceHasRightAccess) {
		Bundle bundle = new Bundle();
		// valueOf(name()) resolves to the same constant, so this stores the ordinal of the given
		// context.
		bundle.putInt(ARG__AUTHENTICATION_CONTEXT, AuthenticationContext.valueOf(authenticationContext.name()).ordinal());

		if (newspaper != null) {
			bundle.putParcelable(ARG__NEWSPAPER, newspaper);
		}

		if (forceHasRightAccess != null) {
			bundle.putBoolean(ARG__FORCE_HAS_RIGHT_ACCESS, forceHasRightAccess);
		}

		AuthenticationFragment fragment = new AuthenticationFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Reconfigures an instance that already has views, without touching its arguments. It must run
	 * after onCreateView because configureView dereferences the bound views, and it does not
	 * redraw; the next refreshView does that.
	 */
	public void fakeNewInstance(AuthenticationContext authenticationContext,
								REPNewspaper newspaper,
								@Nullable Boolean forceHasRightAccess) {

		if (newspaper != null) {
			mNewspaper = newspaper;
		} else {
			// With no newspaper, the favorite edition is looked up asynchronously. initLoader
			// reuses a loader already held under this ID instead of starting another.
			getLoaderManager().initLoader(LOADER__NEWSPAPERS, null, new NewspapersLoaderCallback(getActivity()));
		}

		mForceHasRightAccess = forceHasRightAccess;
		mAuthenticationContext = authenticationContext;
		configureView();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must implement IInAppPurchase or this cast throws; the reference is
		// handed to every pay-button listener.
		mIInAppPurchase = (IInAppPurchase)context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, the context stays null, no newspaper loader starts and no override is
		// set.
		if (getArguments() != null) {
			if (getArguments().containsKey(ARG__AUTHENTICATION_CONTEXT)) {
				mAuthenticationContext = AuthenticationContext.values()[getArguments().getInt(ARG__AUTHENTICATION_CONTEXT)];
			} else {
				// A bundle that lacks the context key falls back to the plain AUTHENTICATION
				// context.
				mAuthenticationContext = AuthenticationContext.AUTHENTICATION;
			}

			// The newspaper loader starts only when the bundle has no non-null newspaper; the
			// result then arrives later in NewspapersLoaderCallback.
			if (getArguments().containsKey(ARG__NEWSPAPER) && getArguments().getParcelable(ARG__NEWSPAPER) != null) {
				mNewspaper = (REPNewspaper) getArguments().getParcelable(ARG__NEWSPAPER);
			} else {
				getLoaderManager().initLoader(LOADER__NEWSPAPERS, null, new NewspapersLoaderCallback(getActivity()));
			}

			if (getArguments().containsKey(ARG__FORCE_HAS_RIGHT_ACCESS)) {
				mForceHasRightAccess = getArguments().getBoolean(ARG__FORCE_HAS_RIGHT_ACCESS);
			}
		}
		// Cached once here; it decides, together with the ARTICLE context, whether the popup
		// background and padding rules in configureView and manageViews apply.
		mIsLargeOrXLargeScreen = AppHelper.isLargeOrXLargeScreen(getActivity());
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_authentication, container, false);

		mViewLoadingActivity = mainView.findViewById(R.id.progress_view);
		mViewLogin = mainView.findViewById(R.id.linearLayout_login);
		mViewLogout = mainView.findViewById(R.id.linearLayout_logout);
		mViewBillingOptions = mainView.findViewById(R.id.frameLayout_billing_options);
		mViewOffersGlobal = mainView.findViewById(R.id.linearLayout_offers);
		mViewPassGlobal = mainView.findViewById(R.id.frameLayout_pass);
		mViewPassUsePass = mainView.findViewById(R.id.linearLayout_pass_use_pass);
		mViewPassBuyPass = mainView.findViewById(R.id.linearLayout_freemium_buy_pass);
		mViewPassNoInternet = mainView.findViewById(R.id.linearLayout_freemium_no_internet);
		mButtonFreemiumNoInternetRefresh = (Button)mainView.findViewById(R.id.button_freemium_refresh);
		mButtonFreemiumUsePass = (Button)mainView.findViewById(R.id.button_pass_use_pass);
		mButtonFreemiumBuyPass = (Button)mainView.findViewById(R.id.button_freemium_buy_pass);
		mViewPassProgressView = mainView.findViewById(R.id.progressBar_pass);

		mEditTextLogin = (EditText)mainView.findViewById(R.id.editText_email);
		mEditTextPassword = (EditText)mainView.findViewById(R.id.editText_password);
		mTextViewUsername = (TextView)mainView.findViewById(R.id.textView_username);
        mTextViewAccessDenied = (TextView)mainView.findViewById(R.id.textView_cannotReadArticle);

		mSwitchCompat = (SwitchCompat)mainView.findViewById(R.id.switchCompat);
		mButtonLogin = (Button)mainView.findViewById(R.id.button_login);
		mButtonLogout = (Button)mainView.findViewById(R.id.button_logout);
		mButtonRegistration = (Button)mainView.findViewById(R.id.button_registration);
        mTextViewLostPassword = (TextView)mainView.findViewById(R.id.textView_lost_pwd);
		mLinearLayoutPayingButtons = (LinearLayout)mainView.findViewById(R.id.linearLayout_paying_buttons);
        mViewContainerAuthentication = mainView.findViewById(R.id.linearLayout_authentication);
		mTextViewNotAMember = (TextView)mainView.findViewById(R.id.textView_not_a_member);

		// Stores the remember-me flag that configureView reads and
		// OnRememberMeCheckedChangeListener writes.
		mSharedPreferencesUser = getActivity().getSharedPreferences(getString(R.string.prefs_user), Context.MODE_PRIVATE);

		// Must follow all findViewById calls above, because configureView attaches listeners to
		// these views.
		configureView();

		// Register broadcast receiver
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserInformationBroadcastReceiver,
				new IntentFilter(BROADCAST__USER_INFO));

		// Register broadcast receiver
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNumberOfPassUpdatedBroadcastReceiver,
				new IntentFilter("broadcast.number_of_pass_updated"));

        return mainView;
    }

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on each resume picks up a login or logout that happened while another screen
		// was in front.
		refreshView();
	}

	@Override
	public void onDestroyView() {
		// Both receivers registered in onCreateView are removed here, so the broadcasts stop
		// reaching views that are being torn down.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserInformationBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNumberOfPassUpdatedBroadcastReceiver);

		super.onDestroyView();
	}

	/**
	 * Binds listeners and static state and can run more than once, from onCreateView and
	 * fakeNewInstance; each run replaces the click listeners with new instances.
	 */
	private void configureView() {
		if (AccessManagerFactory.getInstance().usePass()) {
			// Both pass listeners are built from the state current at this call: the activity,
			// mNewspaper as set now, and the purchase helper.
			mNumberOfPassAvailable = PassManager.getNumberOfPassAvailable();

			View.OnClickListener onPayingUsePassClickListener = new OnPayingUsePassClickListener();
			((IOnPayButtonClick)onPayingUsePassClickListener).setActivity(getActivity());
			((IOnPayButtonClick)onPayingUsePassClickListener).setNewspaper(mNewspaper);
			((IOnPayButtonClick)onPayingUsePassClickListener).setIInAppPurchaseHelper(mIInAppPurchase);
			mButtonFreemiumUsePass.setOnClickListener(onPayingUsePassClickListener);

			View.OnClickListener onPayingBuyPassClickListener = new OnPayingBuyPassClickListener();
			((IOnPayButtonClick)onPayingBuyPassClickListener).setActivity(getActivity());
			((IOnPayButtonClick)onPayingBuyPassClickListener).setNewspaper(mNewspaper);
			((IOnPayButtonClick)onPayingBuyPassClickListener).setIInAppPurchaseHelper(mIInAppPurchase);
			mButtonFreemiumBuyPass.setOnClickListener(onPayingBuyPassClickListener);

			// The refresh button rebuilds the pass block at once, then broadcasts user info, which
			// brings this fragment back through refreshView.
			mButtonFreemiumNoInternetRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createPassButtons();
					// Refresh information for user subscription
					// Send broadcast
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BROADCAST__USER_INFO));
				}
			});
		}


		// In an article opened on a large or extra-large screen the fragment sits in a popup, so
		// the container gets the popup background.
		if (AuthenticationContext.ARTICLE == mAuthenticationContext && mIsLargeOrXLargeScreen) {
            mViewContainerAuthentication.setBackgroundColor(APIUpgradeHelper.getColor(getActivity(), R.color.ArticleDetailTemplateStandardFragment_bg_popup));
        }

		mSwitchCompat.setOnCheckedChangeListener(new OnRememberMeCheckedChangeListener(getActivity()));
		mTextViewLostPassword.setOnClickListener(new OnLostPasswordClickListener());
		mButtonRegistration.setOnClickListener(new OnRegistrationClickListener());

		// The preference defaults to true, so the switch is only forced off when a false value was
		// stored; otherwise it keeps the state from the layout.
		if(!mSharedPreferencesUser.getBoolean(getString(R.string.prefs_user_rememberMe), true)) {
			mSwitchCompat.setChecked(false);
		}
		// Keeps the soft keyboard hidden when the screen opens, even though it holds text fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mButtonLogin.setOnClickListener(new OnLoginClickListener());
        mButtonLogout.setOnClickListener(new OnLogoutClickListener());

		// Sets the message once at bind time; loginUpdateView and logoutUpdateView set it again on
		// each redraw.
		setAccessDeniedText();

		// When registration is inactive, both the prompt text and its button are removed from the
		// layout.
		if (!RegistrationFactory.getInstance().isActive()) {
			mTextViewNotAMember.setVisibility(View.GONE);
			mButtonRegistration.setVisibility(View.GONE);
		}
	}

    /**
     * The sole switch between the two layouts, decided by SSOManager.hasValidCredentials at call
     * time.
     */
    private void refreshView() {
		if (SSOManager.hasValidCredentials()) {
			loginUpdateView();
		} else {
			logoutUpdateView();
		}
    }

	private boolean hasRightAccess() {
		// Example: after newInstance(ctx, paper, true), this returns true whatever SSOManager
		// says, until a successful login clears the field.
		return mForceHasRightAccess != null ? mForceHasRightAccess.booleanValue() : SSOManager.hasAccessRights();
	}

	private void loginUpdateView() {
        // The loading view is shown and hidden within this same synchronous call.
        mViewLoadingActivity.setVisibility(View.VISIBLE);
		mViewLogin.setVisibility(View.GONE);
		mViewLogout.setVisibility(View.VISIBLE);
		mTextViewUsername.setText(CredentialsManager.getDisplayedUserName());
		setAccessDeniedText();
		// With access, billing options are hidden first, but manageBillingOptions below can show
		// them again; createPassButtons does so in any context other than AUTHENTICATION.
		if (hasRightAccess()) {
			mViewBillingOptions.setVisibility(View.GONE);
		}
		// Billing options are rebuilt on each redraw because credentials, access rights and the
		// pass count can all change between redraws.
		manageBillingOptions();

		mViewLoadingActivity.setVisibility(View.GONE);
    }
	
	private void logoutUpdateView() {
		mViewLoadingActivity.setVisibility(View.VISIBLE);
		mViewLogin.setVisibility(View.VISIBLE);
		mViewLogout.setVisibility(View.GONE);
		setAccessDeniedText();
		// Outside pass mode the offers block is shown here, and createPayingButtons shows it again
		// before manageViews decides the final visibility from the number of items.
		if (!AccessManagerFactory.getInstance().usePass()) {
			mViewOffersGlobal.setVisibility(View.VISIBLE);
		}
		manageBillingOptions();

		mViewLoadingActivity.setVisibility(View.GONE);
    }

	private void manageBillingOptions() {
		// usePass() picks between the pass block and a list of paying buttons; only one of the two
		// is built per call.
		if (AccessManagerFactory.getInstance().usePass()) {
			createPassButtons();
		} else {
			// Create and add paying elements
			createPayingButtons();
		}
	}

	private void createPassButtons() {
		// The pass block appears only for a signed-in user, and in the AUTHENTICATION context only
		// if that user lacks access rights. Example: a signed-in user with rights in
		// AUTHENTICATION falls to the else branch and the block is hidden.
		if (SSOManager.hasValidCredentials() && (AuthenticationContext.AUTHENTICATION != mAuthenticationContext
				|| !SSOManager.hasAccessRights())) {
			mViewBillingOptions.setVisibility(View.VISIBLE);
			mViewPassGlobal.setVisibility(View.VISIBLE);
			mViewPassNoInternet.setVisibility(View.GONE);
			mViewPassProgressView.setVisibility(View.GONE);
			mViewPassUsePass.setVisibility(View.GONE);
			mViewPassBuyPass.setVisibility(View.GONE);

			// Offline, only the no-internet view with its refresh button shows, and manageViews is
			// not called on this path.
			if (!AppHelper.isNetworkConnection(getActivity())) {
				mViewPassNoInternet.setVisibility(View.VISIBLE);
			} else {
				AnalyticsManager.sendGAView(getActivity(), getString(R.string.analytics_screen_authentication_noSubscription), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
				AnalyticsManager.trackXitiPage(getActivity(), getString(R.string.analytics_screen_authentication_noSubscription));

				// -1 is the unknown-count sentinel set at start and on logout, so the spinner
				// shows until the pass-count broadcast reloads the value.
				if (-1 == mNumberOfPassAvailable) {
					mViewPassProgressView.setVisibility(View.VISIBLE);
				} else if (0 == mNumberOfPassAvailable) {
                    mViewPassBuyPass.setVisibility(View.VISIBLE);
                } else {
                    mViewPassUsePass.setVisibility(View.VISIBLE);
                    // The count is formatted with the app locale into an HTML string resource.
                    // Example: with 3 passes, the label gets 3 in its placeholder.
                    CharSequence text = APIUpgradeHelper.fromHtml(String.format(AppManager.getLocale(), getString(R.string.includeBoxAuthenticationBillingOptions_pass_usePass_label), mNumberOfPassAvailable), 0);
                    ((TextView)mViewPassUsePass.findViewById(R.id.textView_pass_nbr_pass)).setText(text);
                }
				// Passes 1 because exactly one pass sub-block was made visible, which makes
				// manageViews show the pass container and apply the smaller popup padding.
				manageViews(1);
			}
        } else {
			// Passing 0 hides both the pass and offers containers and enlarges the popup padding.
			mViewPassGlobal.setVisibility(View.GONE);
			manageViews(0);
		}
	}

	private void createPayingButtons() {
		// Items come from AppManager; each one becomes one row with a label and a pay button.
		List<BillingItem> payingElements = AppManager.getBillingOptions(getContext());
		View elt;
		TextView textViewLabel;
		Button buttonPay;
		String price;
		int count = 0;
		mViewOffersGlobal.setVisibility(View.VISIBLE);
		// Clearing first keeps repeated redraws from stacking duplicate rows.
		mLinearLayoutPayingButtons.removeAllViews();

		try {
			for (BillingItem billingItem : payingElements) {
				// In-app-purchase items are skipped when no user is signed in, or in the
				// AUTHENTICATION context when the user already has rights; other items are always
				// shown.
				if ((!SSOManager.hasValidCredentials() && billingItem.isInAppPurchase())
						|| (AuthenticationContext.AUTHENTICATION == mAuthenticationContext && SSOManager.hasAccessRights() && billingItem.isInAppPurchase())) {
					continue;
				}

				// Sent inside the loop, so the screen view is logged once per row shown and not at
				// all when every item is skipped.
				AnalyticsManager.sendGAView(getActivity(), getString(R.string.analytics_screen_authentication_noSubscription), CredentialsManager.getLoginId(), CredentialsManager.getStatus(), CredentialsManager.getRole(), null);
				AnalyticsManager.trackXitiPage(getActivity(), getString(R.string.analytics_screen_authentication_noSubscription));

				elt = APIUpgradeHelper.inflate(getActivity().getLayoutInflater(), R.layout.item_authentication_paying_element);
				textViewLabel = (TextView)elt.findViewById(R.id.textView);
				buttonPay = (Button)elt.findViewById(R.id.button);

				textViewLabel.setText(billingItem.getLabel());
				// Each button carries its item's listener URL as its view tag.
				buttonPay.setTag(billingItem.getListenerUrl());
				// In-app items show the day-access price from InAppPurchaseManager, and the others
				// show the item's own button label.
				if (billingItem.isInAppPurchase() == true) {
					price = InAppPurchaseManager.getDayAccessPriceAsString(getActivity());
					// An empty price leaves the button text the inflated layout already had.
					if (!TextUtils.isEmpty(price)) {
						buttonPay.setText(price);
					}
				} else {
					buttonPay.setText(billingItem.getButtonLabel());
				}
				// The listener class is created by name through its no-argument constructor and
				// must implement both View.OnClickListener and IOnPayButtonClick for the casts
				// below to succeed.
				View.OnClickListener onClickListener = (View.OnClickListener)Class.forName(billingItem.getButtonListenerClassName()).newInstance();
				((IOnPayButtonClick)onClickListener).setActivity(getActivity());
				((IOnPayButtonClick)onClickListener).setNewspaper(mNewspaper);
				((IOnPayButtonClick)onClickListener).setIInAppPurchaseHelper(mIInAppPurchase);
				buttonPay.setOnClickListener(onClickListener);
				mLinearLayoutPayingButtons.addView(elt);
				count ++;
			}
			// Reached only when every item was built; the count of rows actually added decides the
			// container visibility and padding.
			manageViews(count);
		} catch (IllegalAccessException e) {
			// Any of these reflection failures ends the loop early, leaving the rows added so far
			// and skipping manageViews.
			ExceptionHelper.handleException(TAG, e, true);
		} catch (ClassNotFoundException e) {
			ExceptionHelper.handleException(TAG, e, true);
		} catch (java.lang.InstantiationException e) {
			ExceptionHelper.handleException(TAG, e, true);
		}
	}

	private void manageViews(int numberOfPayingElements) {
		// Zero elements hides both offer containers and, in the article popup, enlarges the
		// padding so the login form fills the popup.
		if(0 == numberOfPayingElements) {
			mViewOffersGlobal.setVisibility(View.GONE);
			mViewPassGlobal.setVisibility(View.GONE);

			// Enlarge paddings to fill popup
			if (AuthenticationContext.ARTICLE == mAuthenticationContext && mIsLargeOrXLargeScreen) {
				// Example: if both dimensions are 10 px, a portrait popup gets 30 px top and
				// bottom when signed in, 20 px when not, and a landscape popup gets 30 px left and
				// right.
				int paddingTopAndBottom = (int)getResources().getDimension(R.dimen.authenticationFragment_dim_paddingTopAndBottom_popup);
				int paddingLeftAndRight = (int)getResources().getDimension(R.dimen.authenticationFragment_dim_paddingLeftAndRight_popup);

				// is_portrait is a boolean resource, so the orientation comes from the resource
				// qualifiers, not from a runtime check.
				if (getResources().getBoolean(R.bool.is_portrait)) {
					if (SSOManager.hasValidCredentials()) {
						paddingTopAndBottom *= 3;
					} else {
						paddingTopAndBottom *= 2;
					}
				} else {
					paddingLeftAndRight *= 3;
				}
				mViewContainerAuthentication.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
				mViewContainerAuthentication.setBackgroundColor(APIUpgradeHelper.getColor(getActivity(), R.color.ArticleDetailTemplateStandardFragment_bg_popup));
			}
		} else {
			// Only the container for the current mode is shown; the other keeps whatever
			// visibility it had.
			if (AccessManagerFactory.getInstance().usePass()) {
				mViewPassGlobal.setVisibility(View.VISIBLE);
			} else {
				mViewOffersGlobal.setVisibility(View.VISIBLE);
			}

			// Add paddings for reduce popup
			if (AuthenticationContext.ARTICLE == mAuthenticationContext && mIsLargeOrXLargeScreen) {
				int paddingTopAndBottom = (int)getResources().getDimension(R.dimen.authenticationFragment_dim_paddingTopAndBottom_popup);
				int paddingLeftAndRight = (int)getResources().getDimension(R.dimen.authenticationFragment_dim_paddingLeftAndRight_popup);

				// With elements shown, only a signed-in portrait popup doubles the vertical
				// padding. Example: 10 px becomes 20 px, and all other cases keep the base values.
				if (getResources().getBoolean(R.bool.is_portrait) && SSOManager.hasValidCredentials()) {
					paddingTopAndBottom *= 2;
				}

				mViewContainerAuthentication.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
				mViewContainerAuthentication.setBackgroundColor(APIUpgradeHelper.getColor(getActivity(), R.color.ArticleDetailTemplateStandardFragment_bg_popup));
			}
		}
	}

    private void setAccessDeniedText() {
		// A message is set only in the ARTICLE or KIOSK context; in AUTHENTICATION the view's
		// visibility is left as it was.
		if ((isAdded() || isDetached()) && (AuthenticationContext.ARTICLE == mAuthenticationContext || AuthenticationContext.KIOSK == mAuthenticationContext)) {
			mTextViewAccessDenied.setVisibility(View.VISIBLE);
			boolean hasValidCredentials = SSOManager.hasValidCredentials();

			// In pass mode, unauthenticated users get a message chosen by context, while signed-in
			// users without rights get the no-subscription message.
			if (AccessManagerFactory.getInstance().usePass()) {
				// If user comes from article and he is not authenticated
				if (AuthenticationContext.ARTICLE == mAuthenticationContext && !hasValidCredentials) {
					mTextViewAccessDenied.setText(getString(R.string.authenticationFragment_text_accessDenied_freemium_article_not_authenticated));
					// Else If user comes from kiosk activity and he is not authenticated
				} else if (!hasValidCredentials) {
					mTextViewAccessDenied.setText(getString(R.string.authenticationFragment_text_accessDenied_freemium_kiosk_not_authenticated));
					// Else if user is authenticated but has not the right to access the content
				} else if (!hasRightAccess()) {
					mTextViewAccessDenied.setText(getString(R.string.authenticationFragment_text_accessDenied_freemium_no_subscription));
					// Else this state should not happen but let's inform user of a generic error message
				} else {
					mTextViewAccessDenied.setText(getString(R.string.authenticationFragment_text_accessDenied_error));
				}
			} else {
				// If user is not authenticated
				if (!hasValidCredentials) {
					mTextViewAccessDenied.setText(getString(R.string.authenticationFragment_text_accessDenied_not_authenticated));
					// Else if user is authenticated but has not the right to access the content
				} else if (!hasRightAccess()) {
					// The no-subscription message embeds the app name through the app locale.
					mTextViewAccessDenied.setText(String.format(
							AppManager.getLocale(),
							getString(R.string.authenticationFragment_text_accessDenied_no_subscription), 
							getString(R.string.app_name)));
					// Else this state should not happen but let's inform user of a generic error message
				} else {
					mTextViewAccessDenied.setText(getString(R.string.authenticationFragment_text_accessDenied_error));
				}
			}
        }
    }

	private void startConnection() {
		// Without a network, only a toast is shown and no loader runs.
		if (AppHelper.isNetworkConnection(getActivity())) {
			String username = mEditTextLogin.getText().toString();
			String pwd = mEditTextPassword.getText().toString();

			// If either field is empty, the method returns quietly, with no dialog and no message.
			if (username.length() > 0 && pwd.length() > 0) {
				Bundle args = new Bundle();
				args.putString("arg.login", username);
				args.putString("arg.password", pwd);
								
				// The indeterminate dialog stays until LoginLoaderCallback.onLoadFinished
				// dismisses it through mDialog.
				mDialog = ProgressDialog.show(getActivity(), "",
						getString(R.string.toast__auth__login_progress), true);

				// The bundle keys must match the ones LoginLoaderCallback.onCreateLoader reads.
				// restartLoader discards any earlier attempt under this ID, so each tap starts a
				// fresh login.
				getLoaderManager().restartLoader(LOADER__AUTHENTICATION, args, new LoginLoaderCallback(getActivity()));
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.toast__network__no_connection), Toast.LENGTH_LONG).show();
		}
	}

	private class OnLostPasswordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), WebViewActivity.class);
			Bundle extras = new Bundle();
			// WebViewActivity receives the lost-password URL through the extra.url key.
			extras.putString("extra.url", UrlBuilderFactory.getInstance().getLostPasswordUrl());
			intent.putExtras(extras);
			startActivity(intent);
			// Sent analytics
			AnalyticsManager.sendGAEvent(v.getContext(), getString(R.string.analytics_event_category_connection),
					getString(R.string.analytics_event_connexionRdvsite), getString(R.string.analytics_event_connexionRdvsite));
			AnalyticsManager.trackXitiPage(v.getContext(), getString(R.string.analytics_event_connexionRdvsite));
		}
	}

	private class OnLoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The analytics below are sent whether or not startConnection actually began a login.
			startConnection();

			// Sent analytics
			AnalyticsManager.sendGAEvent(v.getContext(), getString(R.string.analytics_event_category_connection),
					getString(R.string.analytics_event_connexionValide), getString(R.string.analytics_event_connexionValide));
			AnalyticsManager.trackXitiPage(v.getContext(), getString(R.string.analytics_event_connexionValide));
		}
	}

	private class OnLogoutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The LogoutLoaderCallback constructor opens its progress dialog, so the dialog
			// appears on the tap, before the loader starts.
			getLoaderManager().restartLoader(LOADER__AUTHENTICATION, null, new LogoutLoaderCallback(getActivity()));
		}
	}

	private class OnRememberMeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private Context mContext;

		public OnRememberMeCheckedChangeListener(Context context) {
			mContext = context;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Reads the switch itself rather than the isChecked argument; both carry the same
			// state here.
			if (mSwitchCompat.isChecked()) {
				// commit() writes synchronously, so the flag is on disk before the callback
				// returns.
				mSharedPreferencesUser.edit().putBoolean(mContext.getString(R.string.prefs_user_rememberMe), true).commit();
			} else {
				mSharedPreferencesUser.edit().putBoolean(mContext.getString(R.string.prefs_user_rememberMe), false).commit();
			}
		}
	}

	/**
	 * Opens the registration screen.
	 */
	private class OnRegistrationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getContext(), RegistrationActivity.class));
		}
	}

	private class LoginLoaderCallback implements LoaderManager.LoaderCallbacks<SSOResult> {
		private Context mContext;

		public LoginLoaderCallback(Context context) {
			mContext = context;
		}

		@Override
		public Loader<SSOResult> onCreateLoader(int id, Bundle args) {
			// Reads the credentials that startConnection put into the bundle.
			return new LoginLoaderAsync(mContext, args.getString("arg.login"), args.getString("arg.password"));
		}

		@Override
		public void onLoadFinished(Loader<SSOResult> loader, SSOResult result) {
			// mDialog is the dialog startConnection opened just before restarting this loader.
			mDialog.dismiss();

			switch (result.getStatus()) {
				case SUCCESS:
					// Clears any forced access so the checks below use the real rights from
					// SSOManager.
					AuthenticationFragment.this.mForceHasRightAccess = null;

					CrashlyticsHelper.updateUserInformation(mContext);

					// In pass mode, the count is reset and re-requested while the spinner shows;
					// the pass-count broadcast receiver then reloads the value and redraws.
					if (AccessManagerFactory.getInstance().usePass()) {
						mViewPassProgressView.setVisibility(View.VISIBLE);
						PassManager.resetNumberOfPass();
						PassManager.updateNumberOfPass(getActivity(), null);
					}

					loginUpdateView();
					KeyboardUtils.hideKeyboard(getActivity());

					// Outside the ARTICLE context, a user who now has rights leaves the screen by
					// finishing the host activity.
					if (AuthenticationContext.ARTICLE != mAuthenticationContext && hasRightAccess()) {
						getActivity().finish();
					}

					// Marks the newspapers cache for refresh, since the content a user may see can
					// change after login.
					NewspapersManager.setForceRefreshCache();

					// Refresh information for user subscription
					// Send broadcast
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BROADCAST__USER_INFO));
					break;
				case NETWORK_ERROR:
					Toast.makeText(mContext, R.string.toast__network__no_connection, Toast.LENGTH_LONG).show();
					break;
				case UNKNOWN_ERROR:
					Toast.makeText(mContext, R.string.toast__auth__failed, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader<SSOResult> loader) {
		}
	}

	private class LogoutLoaderCallback implements LoaderManager.LoaderCallbacks<Void> {
		private ProgressDialog mProgressDialog;
		private Activity mActivity;

		public LogoutLoaderCallback(Activity activity) {
			mActivity = activity;
			// Shown as soon as this callback is constructed and dismissed in onLoadFinished.
			mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.toast__auth__logout_progress), true);
		}

		@Override
		public Loader<Void> onCreateLoader(int id, Bundle args) {
			return new LogoutLoaderAsync(mActivity);
		}

		@Override
		public void onLoadFinished(Loader<Void> loader, Void data) {
			// Dismisses the opened dialog
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			CrashlyticsHelper.updateUserInformation(mActivity);

			// Number of pass unknown
			mNumberOfPassAvailable = -1;

			// With the count back at -1, a later pass-block build shows the spinner instead of a
			// stale number.
			logoutUpdateView();

			// Refresh information for user subscription
			// Send broadcast
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(BROADCAST__USER_INFO));
			// As after login, the newspapers cache is marked for refresh once the user has
			// changed.
			NewspapersManager.setForceRefreshCache();
		}

		@Override
		public void onLoaderReset(Loader<Void> loader) {
		}
	}

	private class NewspapersLoaderCallback implements LoaderManager.LoaderCallbacks<Map<String, List<REPNewspaper>>> {

		private Context mContext;

		public NewspapersLoaderCallback(Context context) {
			mContext = context;
		}

		@Override
		public Loader<Map<String, List<REPNewspaper>>> onCreateLoader(int id, Bundle args) {
			// The loader is created with its second argument false; its meaning lies in
			// NewspapersLoaderAsync.
			return new NewspapersLoaderAsync(mContext, false);
		}

		@Override
		public void onLoadFinished(Loader<Map<String, List<REPNewspaper>>> loader, Map<String, List<REPNewspaper>> newspapers) {
			if (newspapers != null) {
				// The result maps an edition ID to its newspapers, and the favorite edition ID
				// from preferences selects the list.
				String favoriteEditionId = PreferencesManager.getPrefsReaderFavoriteEditionId(mContext);

				// A missing key, an empty list or a null result leaves mNewspaper unchanged and
				// the billing options as they were.
				if (newspapers.containsKey(favoriteEditionId) && newspapers.get(favoriteEditionId).size() > 0) {
					mNewspaper = newspapers.get(favoriteEditionId).get(0);
					// Rebuilds the billing options so newly built paying-button listeners receive
					// the newspaper just chosen.
					manageBillingOptions();
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Map<String, List<REPNewspaper>>> loader) {
		}
	}
}
