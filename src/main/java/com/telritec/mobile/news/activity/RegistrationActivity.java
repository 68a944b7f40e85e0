/*
 * Shows a sign-up form (e-mail, password, gender, first and last name, two opt-in switches),
 * checks every field on submit and sends the registration in the background through a loader. On
 * success the form is swapped for a success panel, and a second loader logs the new user in with
 * the same credentials. The validators set the error text and icon tint, and also fill per-field
 * flags that the focus listener reads afterwards. The progress dialog's state is saved across
 * configuration changes, so onCreate can reattach to a register loader that is still running.
 */
package com.telritec.mobile.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.DrawableHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.enums.SSOResult;
import com.telritec.mobile.news.factory.builder.RegistrationFactory;
import com.telritec.mobile.news.helper.UniversalAppHelper;
import com.telritec.mobile.news.loader.async.LoginLoaderAsync;
import com.telritec.mobile.news.manager.SSOManager;
import com.telritec.mobile.news.manager.replica.NewspapersManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The overridden getters near the end supply the layouts, title, background colour and popup
 * padding that the parent activity uses.
 */
public class RegistrationActivity extends AbstractAdaptivePopupActivity {
    private static final String EMAIL_REGEX = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
    /**
     * Each loader has its own id, so starting the auto-login loader does not replace the register
     * loader, and the reverse holds too.
     */
    private static final int LOADER__REGISTER = 1;
    private static final int LOADER__AUTO_LOGIN = 2;
    /**
     * Bundle key for whether the progress dialog was showing, which means a register request was
     * in flight.
     */
    private static final String STATE_REGISTERING = "state.registering";
    /**
     * Set as view tags on the edit texts so the shared focus listener can tell which field changed
     * focus.
     */
    private static final String TAG_EMAIL = "tag.email";
    private static final String TAG_PASSWORD = "tag.password";
    private static final String TAG_FIRST_NAME = "tag.first_name";
    private static final String TAG_LAST_NAME = "tag.last_name";

    private TextView mTextViewGenderError;
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private TextInputLayout mTextInputLayoutEmail;
    private TextInputLayout mTextInputLayoutPassword;
    private TextInputLayout mTextInputLayoutFirstName;
    private TextInputLayout mTextInputLayoutLastName;
    private ProgressDialog mDialog;
    private RadioGroup mRadioGroupGender;
    private Switch mSwitchOptIn1;
    private Switch mSwitchOptIn2;
    private ImageView mImageViewEmail;
    private ImageView mImageViewPassword;
    private ImageView mImageViewGender;
    private ImageView mImageViewFirstName;
    private ImageView mImageViewLastName;
    /**
     * Colour values resolved once in onCreate and then passed to updateColorIcon as the tint to
     * apply.
     */
    private int mIconColorNormal;
    private int mIconColorSelected;
    private int mIconColorError;

    /**
     * Set to true on the first submit and never reset here. From then on the focus listener leaves
     * a field whose flag is false in its error tint.
     */
    boolean mIsSubmitting = false;
    /**
     * One flag per field with the result of the last submit's validation; all are false until the
     * first submit.
     */
    boolean mIsEmailValidate = false;
    boolean mIsPasswordValidate = false;
    boolean mIsSexValidate = false;
    boolean mIsFirstNameValidate = false;
    boolean mIsLastNameValidate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textViewTitle = (TextView) getMainView().findViewById(R.id.textViewTitle);
        TextView textViewCGU = (TextView) getMainView().findViewById(R.id.textView_cgu);
        TextView textViewSuccessText3 = (TextView) getMainView().findViewById(R.id.textView_success_text3);
        TextView textViewSuccessContinue = (TextView) getMainView().findViewById(R.id.textView_success_continue);
        mEditTextEmail = (EditText) getMainView().findViewById(R.id.editText_email);
        mEditTextPassword = (EditText) getMainView().findViewById(R.id.editText_password);
        mEditTextFirstName = (EditText) getMainView().findViewById(R.id.editText_firstName);
        mEditTextLastName = (EditText) getMainView().findViewById(R.id.editText_lastName);
        mRadioGroupGender = (RadioGroup) getMainView().findViewById(R.id.radioGroup);
        mTextViewGenderError = (TextView) getMainView().findViewById(R.id.textView_gender_error);
        mTextInputLayoutEmail = (TextInputLayout) getMainView().findViewById(R.id.textInputLayout_email);
        mTextInputLayoutPassword = (TextInputLayout) getMainView().findViewById(R.id.textInputLayout_password);
        mTextInputLayoutFirstName = (TextInputLayout) getMainView().findViewById(R.id.textInputLayout_firstName);
        mTextInputLayoutLastName = (TextInputLayout) getMainView().findViewById(R.id.textInputLayout_lastName);
        mSwitchOptIn1 = (Switch) getMainView().findViewById(R.id.switch_optin_1);
        mSwitchOptIn2 = (Switch) getMainView().findViewById(R.id.switch_optin_2);
        Button buttonSubmit = (Button) getMainView().findViewById(R.id.button);
        mImageViewEmail = (ImageView) getMainView().findViewById(R.id.imageView_email);
        mImageViewPassword = (ImageView) getMainView().findViewById(R.id.imageView_password);
        mImageViewGender = (ImageView) getMainView().findViewById(R.id.imageView_gender);
        mImageViewFirstName = (ImageView) getMainView().findViewById(R.id.imageView_firstname);
        mImageViewLastName = (ImageView) getMainView().findViewById(R.id.imageView_lastname);

        mIconColorNormal = APIUpgradeHelper.getColor(this, R.color.grey13);
        mIconColorSelected = APIUpgradeHelper.getColor(this, R.color.app_color);
        mIconColorError = APIUpgradeHelper.getColor(this, R.color.form_error);

        // The title, the third success line and the second opt-in label each fill a String.format
        // placeholder with the app name.
        textViewTitle.setText(String.format(getString(R.string.registrationActivity_title), getString(R.string.app_name)));
        textViewSuccessText3.setText(String.format(getString(R.string.registrationActivity_success_text3), getString(R.string.app_name)));
        mSwitchOptIn2.setText(String.format(getString(R.string.registrationActivity_optIn2), getString(R.string.app_name)));

        // Each field gets its tag and its own listener instance; the listener reads the tag to
        // pick which icon gets the selected colour.
        mEditTextEmail.setTag(TAG_EMAIL);
        mEditTextEmail.setOnFocusChangeListener(new OnEditTextFocusChangedListener());
        mEditTextPassword.setTag(TAG_PASSWORD);
        mEditTextPassword.setOnFocusChangeListener(new OnEditTextFocusChangedListener());
        mEditTextFirstName.setTag(TAG_FIRST_NAME);
        mEditTextFirstName.setOnFocusChangeListener(new OnEditTextFocusChangedListener());
        mEditTextLastName.setTag(TAG_LAST_NAME);
        mEditTextLastName.setOnFocusChangeListener(new OnEditTextFocusChangedListener());

        // Errors start hidden; each validator turns its field's error on when the field fails.
        mTextInputLayoutEmail.setErrorEnabled(false);
        mTextInputLayoutPassword.setErrorEnabled(false);
        mTextInputLayoutFirstName.setErrorEnabled(false);
        mTextInputLayoutLastName.setErrorEnabled(false);

        textViewCGU.setOnClickListener(new OnCGUClickListener());
        textViewSuccessContinue.setOnClickListener(new OnSuccessContinueClickListener());
        buttonSubmit.setOnClickListener(new OnSubmitClickListener());

        // When the factory reports useConnect(), the connect image and first success line are
        // shown and the "miss" option is taken out of the gender group, leaving "madam" and
        // "mister".
        if (RegistrationFactory.getInstance().useConnect()) {
            getMainView().findViewById(R.id.imageView_connect).setVisibility(View.VISIBLE);
            getMainView().findViewById(R.id.textView_success_text1).setVisibility(View.VISIBLE);
            mRadioGroupGender.removeView(findViewById(R.id.radioButton_miss));
        }

        // A register request still running from before a configuration change is reattached to
        // this instance, with its progress dialog shown again.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_REGISTERING)
                && getSupportLoaderManager().getLoader(LOADER__REGISTER) != null) {
            // initLoader with an id that already has a loader reuses that loader and only swaps in
            // this callback. onCreateLoader is not called, so the form values captured by this new
            // callback are not sent again.
            mDialog = ProgressDialog.show(this, "", getString(R.string.toast__registration__progress), true);
            getSupportLoaderManager().initLoader(LOADER__REGISTER, null, new RegisterLoaderCallback(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // True only between a submit that passed validation and the arrival of the register
        // result, while the dialog is on screen.
        outState.putBoolean(STATE_REGISTERING, mDialog != null && mDialog.isShowing());
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity that owns it.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The success panel replaces the form inside the same screen; no other activity is started.
     */
    private void switchToSuccessView() {
        getMainView().findViewById(R.id.linearLayout_form).setVisibility(View.GONE);
        getMainView().findViewById(R.id.linearLayout_success).setVisibility(View.VISIBLE);
    }

    /**
     * find() succeeds if any part of the text matches the pattern. On failure it shows the first
     * e-mail error and tints the icon red; on success it hides the error and restores the normal
     * tint.
     */
    private boolean validateEmail() {
        boolean result = false;
        Pattern emailPattern = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = emailPattern.matcher(mEditTextEmail.getText());
        if (!matcher.find()) {
            mTextInputLayoutEmail.setErrorEnabled(true);
            mTextInputLayoutEmail.setError(getString(R.string.registrationActivity_error1_email));
            updateColorIcon(mImageViewEmail, mIconColorError);
        } else {
            mTextInputLayoutEmail.setErrorEnabled(false);
            updateColorIcon(mImageViewEmail, mIconColorNormal);
            result = true;
        }
        return result;
    }

    /**
     * The password only has to meet validateString's length rule, for example "ab" passes and "a"
     * fails.
     */
    private boolean validatePassword() {
        boolean result = false;
        if (!validateString(mEditTextPassword.getText().toString())) {
            mTextInputLayoutPassword.setErrorEnabled(true);
            mTextInputLayoutPassword.setError(getString(R.string.registrationActivity_error_password));
            updateColorIcon(mImageViewPassword, mIconColorError);
        } else {
            mTextInputLayoutPassword.setErrorEnabled(false);
            updateColorIcon(mImageViewPassword, mIconColorNormal);
            result = true;
        }
        return result;
    }

    private boolean validateGender() {
        boolean result = false;
        // -1 means no radio button is checked. In that case the gender error label is shown,
        // because the gender group has no TextInputLayout.
        if (mRadioGroupGender.getCheckedRadioButtonId() == -1) {
            mTextViewGenderError.setVisibility(View.VISIBLE);
            updateColorIcon(mImageViewGender, mIconColorError);
        } else {
            mTextViewGenderError.setVisibility(View.GONE);
            updateColorIcon(mImageViewGender, mIconColorNormal);
            result = true;
        }
        return result;
    }

    private boolean validateFirstName() {
        boolean result = false;
        if (!validateString(mEditTextFirstName.getText().toString())) {
            mTextInputLayoutFirstName.setErrorEnabled(true);
            mTextInputLayoutFirstName.setError(getString(R.string.registrationActivity_error_firstName));
            updateColorIcon(mImageViewFirstName, mIconColorError);
        } else {
            mTextInputLayoutFirstName.setErrorEnabled(false);
            updateColorIcon(mImageViewFirstName, mIconColorNormal);
            result = true;
        }
        return result;
    }

    private boolean validateLastName() {
        boolean result = false;
        if (!validateString(mEditTextLastName.getText().toString())) {
            mTextInputLayoutLastName.setErrorEnabled(true);
            mTextInputLayoutLastName.setError(getString(R.string.registrationActivity_error_lastName));
            updateColorIcon(mImageViewLastName, mIconColorError);
        } else {
            mTextInputLayoutLastName.setErrorEnabled(false);
            updateColorIcon(mImageViewLastName, mIconColorNormal);
            result = true;
        }
        return result;
    }

    /**
     * The bounds include both ends: 2 characters pass, 1 or 101 fail. An empty string fails the
     * isEmpty check before the length is read.
     */
    private boolean validateString(String text) {
        boolean result = false;
        int minCar = 2;
        int maxCar = 100;
        if (!TextUtils.isEmpty(text) && text.length() >= minCar && text.length() <= maxCar) {
            result = true;
        }
        return result;
    }

    /**
     * Swaps in a tinted version of the current drawable; the second argument is a colour value,
     * not a resource id.
     */
    private void updateColorIcon(ImageView imageView, int colorResId) {
        imageView.setImageDrawable(DrawableHelper.setTint(imageView.getDrawable(), colorResId));
    }

    @Override
    int getSmartphoneLayoutResId() {
        return R.layout.activity_registration;
    }

    @Override
    int getPopupLayoutResId() {
        return R.layout.include_registration;
    }

    @Override
    int getActivityTitleResId() {
        return R.string.activityTitle_registration;
    }

    @Override
    int getBackgroundColorResId() {
        return R.color.registerActivity_bg;
    }

    @Override
    boolean hasDefaultPopupPadding() {
        return true;
    }

    /**
     * Click listener for Continue button at the end of the success registration
     */
    private class OnSuccessContinueClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Reached from the success panel after registration; it opens the news screen through
            // UniversalAppHelper.
            UniversalAppHelper.displayNewsActivity(view.getContext());
        }
    }

    /**
     * Click listener for the CGU link
     */
    private class OnCGUClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // InfoActivity gets the terms page title and a local asset URL through the
            // "extra.label" and "extra.url" extras.
            Intent intent = new Intent(view.getContext(), InfoActivity.class);
            intent.putExtra("extra.label", getString(R.string.activityTitle_cgu));
            intent.putExtra("extra.url", "file:///android_asset/infos/cgu.html");
            startActivity(intent);
        }
    }

    private class OnSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The flag is set before validating so later focus changes respect the results. Each
            // validator runs in its own statement, so every invalid field shows its error at the
            // same time rather than stopping at the first one.
            mIsSubmitting = true;
            mIsEmailValidate = validateEmail();
            mIsPasswordValidate = validatePassword();
            mIsSexValidate = validateGender();
            mIsFirstNameValidate = validateFirstName();
            mIsLastNameValidate = validateLastName();
            if (mIsEmailValidate && mIsPasswordValidate && mIsSexValidate && mIsFirstNameValidate && mIsLastNameValidate) {
                // restartLoader drops any earlier register loader, so each submit that passes
                // validation sends a fresh request. The new callback captures the form values as
                // they are at this moment.
                mDialog = ProgressDialog.show(view.getContext(), "", getString(R.string.toast__registration__progress), true);
                getSupportLoaderManager().restartLoader(LOADER__REGISTER, null, new RegisterLoaderCallback(view.getContext()));
            }
        }
    }

    private class OnEditTextFocusChangedListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Runs on both focus gain and focus loss. It first resets to normal every icon not
            // flagged by a failed submit, then tints the focused field's icon with the selected
            // colour. For example, after a submit where only the password failed, focusing the
            // e-mail turns its icon to the app colour while the password icon stays red. The
            // gender icon is not touched here.
            if (!mIsSubmitting || mIsEmailValidate) updateColorIcon(mImageViewEmail, mIconColorNormal);
            if (!mIsSubmitting || mIsPasswordValidate) updateColorIcon(mImageViewPassword, mIconColorNormal);
            if (!mIsSubmitting || mIsFirstNameValidate) updateColorIcon(mImageViewFirstName, mIconColorNormal);
            if (!mIsSubmitting || mIsLastNameValidate) updateColorIcon(mImageViewLastName, mIconColorNormal);
            if (TAG_EMAIL.equals(view.getTag())) {
                if (!mIsSubmitting || mIsEmailValidate) {
                    updateColorIcon(mImageViewEmail, mIconColorSelected);
                }
            } else if (TAG_PASSWORD.equals(view.getTag())) {
                if (!mIsSubmitting || mIsPasswordValidate) {
                    updateColorIcon(mImageViewPassword, mIconColorSelected);
                }
            } else if (TAG_FIRST_NAME.equals(view.getTag())) {
                if (!mIsSubmitting || mIsFirstNameValidate) {
                    updateColorIcon(mImageViewFirstName, mIconColorSelected);
                }
            } else if (TAG_LAST_NAME.equals(view.getTag())) {
                if (!mIsSubmitting || mIsLastNameValidate) {
                    updateColorIcon(mImageViewLastName, mIconColorSelected);
                }
            }
        }
    }

    /**
     * Loader callbacks of the LOADER__REGISTER loader
     */
    public class RegisterLoaderCallback implements LoaderManager.LoaderCallbacks<SSOResult> {
        /**
         * A snapshot of the form taken when the callback is built, so edits made while the request
         * runs do not change what is sent.
         */
        private Context mContext;
        private String mEmail;
        private String mPassword;
        private String mFirstName;
        private String mLastName;
        private String mGender;
        private boolean mOptInNewsletter;
        private boolean mOptInOffers;

        RegisterLoaderCallback(Context context) {
            mContext = context;
            mEmail = mEditTextEmail.getText().toString();
            mPassword = mEditTextPassword.getText().toString();
            mFirstName = mEditTextFirstName.getText().toString();
            mLastName = mEditTextLastName.getText().toString();

            // Gender is sent as the visible label text of the checked button. If none of the three
            // ids is checked, mGender stays null.
            if (R.id.radioButton_miss == mRadioGroupGender.getCheckedRadioButtonId()) {
                RadioButton radioButton = (RadioButton) mRadioGroupGender.findViewById(R.id.radioButton_miss);
                mGender = radioButton.getText().toString();
            } else if (R.id.radioButton_madam == mRadioGroupGender.getCheckedRadioButtonId()) {
                RadioButton radioButton = (RadioButton) mRadioGroupGender.findViewById(R.id.radioButton_madam);
                mGender = radioButton.getText().toString();
            } else if (R.id.radioButton_mister == mRadioGroupGender.getCheckedRadioButtonId()) {
                RadioButton radioButton = (RadioButton) mRadioGroupGender.findViewById(R.id.radioButton_mister);
                mGender = radioButton.getText().toString();
            }

            mOptInNewsletter = mSwitchOptIn1.isChecked();
            mOptInOffers = mSwitchOptIn2.isChecked();
        }

        @Override
        public Loader<SSOResult> onCreateLoader(int id, Bundle args) {

            // Called only when the LoaderManager needs a new loader, that is from restartLoader in
            // the submit path.
            return new RegisterLoaderAsync(mContext, mEmail, mPassword,
                    mFirstName, mLastName, mGender, mOptInNewsletter, mOptInOffers);
        }

        @Override
        public void onLoadFinished(Loader<SSOResult> loader, SSOResult result) {
            // The dialog is dismissed first, whatever the status, so it never stays up after a
            // result.
            mDialog.dismiss();
            if (SSOResult.Status.SUCCESS == result.getStatus()) {
                // Request the user info
                switchToSuccessView();
                // Credentials are read from the loader that made the request, not from this
                // callback. After a reattach in onCreate, this callback's snapshot comes from the
                // restored form rather than from what was sent.
                RegisterLoaderAsync registerLoader = (RegisterLoaderAsync) loader;
                getSupportLoaderManager().restartLoader(LOADER__AUTO_LOGIN,
                        null, new AutoLoginLoaderCallback(mContext, registerLoader.mEmail, registerLoader.mPassword));
            } else if (SSOResult.Status.PARAMETERS_ERROR == result.getStatus()) {
                // The parameters error is shown as a toast and as the second e-mail error text,
                // with the e-mail icon tinted red.
                Toast.makeText(mContext, getString(R.string.toast__registration__error_login), Toast.LENGTH_LONG).show();
                mTextInputLayoutEmail.setError(RegistrationActivity.this.getString(R.string.registrationActivity_error2_email));
                updateColorIcon(mImageViewEmail, mIconColorError);
            } else if (SSOResult.Status.NETWORK_ERROR == result.getStatus()) {
                Toast.makeText(mContext, getString(R.string.toast__network__no_connection), Toast.LENGTH_LONG).show();
            } else if (SSOResult.Status.UNKNOWN_ERROR == result.getStatus()) {
                Toast.makeText(mContext, getString(R.string.toast__error__unknown), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<SSOResult> loader) {

        }
    }

    /**
     * AsyncLoader used to perform the registration
     */
    public static class RegisterLoaderAsync extends AbstractAsyncTaskLoader<SSOResult> {
        private String mEmail;
        private String mPassword;
        private String mFirstName;
        private String mLastName;
        private String mGender;
        private boolean mOptInNewsletter;
        private boolean mOptInOffers;

        RegisterLoaderAsync(Context context, String email, String password, String firstName, String lastName,
                            String gender, boolean optInNewsletter, boolean optInOffers) {
            super(context);
            mEmail = email;
            mPassword = password;
            mFirstName = firstName;
            mLastName = lastName;
            mGender = gender;
            mOptInNewsletter = optInNewsletter;
            mOptInOffers = optInOffers;
        }

        @Override
        public SSOResult loadInBackground() {
            // Makes the blocking createUser call with the captured values; its SSOResult is
            // delivered to RegisterLoaderCallback.onLoadFinished.
            return SSOManager.createUser(getContext(), mEmail, mPassword, mFirstName, mLastName, mGender, mOptInNewsletter, mOptInOffers);
        }
    }

    /**
     * Loader callbacks used to log the user in after the registration
     */
    public class AutoLoginLoaderCallback implements LoaderManager.LoaderCallbacks<SSOResult> {
        private Context mContext;
        private String mLogin;
        private String mPassword;

        /**
         * login is the e-mail just registered, handed over from the finished register loader.
         */
        AutoLoginLoaderCallback(Context context, String login, String password) {
            mContext = context;
            mLogin = login;
            mPassword = password;
        }

        @Override
        public Loader<SSOResult> onCreateLoader(int id, Bundle args) {
            return new LoginLoaderAsync(mContext, mLogin, mPassword);
        }

        @Override
        public void onLoadFinished(Loader<SSOResult> loader, SSOResult result) {
            // On success, the newspapers cache is marked for a forced refresh and a local
            // "broadcast.user_info" intent tells listeners in the app to pick up the logged-in
            // user. Network and unknown errors each show a toast.
            switch (result.getStatus()) {
                case SUCCESS:
                    NewspapersManager.setForceRefreshCache();
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("broadcast.user_info"));
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mContext, R.string.toast__network__no_connection, Toast.LENGTH_LONG).show();
                    break;
                case UNKNOWN_ERROR:
                    Toast.makeText(mContext, R.string.toast__auth__failed, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<SSOResult> loader) {

        }
    }
}
