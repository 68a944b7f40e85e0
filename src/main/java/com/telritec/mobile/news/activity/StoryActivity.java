/*
 * Lets the user write a story, optionally with a phone number and a media attachment from the
 * intent, and send it to the support address through an external mail application. The validate
 * listener builds the body, sets mIsMailSent, then hands off to EmailHelper. When the user comes
 * back, onResume sees both flags set and closes the screen. The soft keyboard is requested in
 * onStart and hidden in onStop.
 */
package com.telritec.mobile.news.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.common.helper.EmailHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.helper.ToolbarHelper;

public class StoryActivity extends AbstractBaseActivity {

    /* Debugging */
    public static String TAG = StoryActivity.class.getSimpleName();

    /* Extras */
    public static final String EXTRA__MEDIA_URL = "extra.media_url";

	/* Attributs */
    private boolean mIsAlreadyStarted;
    /**
     * Set just before the mail application is opened; onResume reads it to decide whether to
     * close.
     */
    private boolean mIsMailSent;
    /**
     * Stays null unless the media extra exists and is non-empty; passed unchanged to EmailHelper
     * as the attachment.
     */
    private Uri mMediaUri;

	/* Views */
    private EditText mEditTextContent;
	private EditText mEditTextPhoneNumber;

    /***********************************************************************************************
     * Lifecycle
     **********************************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate layout for content view
        View view = APIUpgradeHelper.inflate(getLayoutInflater(), R.layout.activity_story, false);
        // Added at index 0 so the content is the DrawerLayout's first child, the position
        // DrawerLayout uses for the main content.
        mDrawerLayout.addView(view, 0);

		Button buttonValidate = (Button) findViewById(R.id.button_validate);
		Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        mEditTextContent = (EditText) findViewById(R.id.editText_content);
		mEditTextPhoneNumber = (EditText) findViewById(R.id.editText_phone);

		// Extract intent

        // Gets media
        Bundle bundle = getIntent().getExtras();
        // Both the key and a non-empty value are checked, so Uri.parse never gets null or an empty
        // string.
        if (bundle != null && bundle.containsKey(EXTRA__MEDIA_URL) && !TextUtils.isEmpty(getIntent().getExtras().getString(EXTRA__MEDIA_URL))) {
            mMediaUri = Uri.parse(getIntent().getExtras().getString(EXTRA__MEDIA_URL));
        }

        // Set universal toolbar theme
        ToolbarHelper.setUniversalToolbarTheme(this, getSupportActionBar(), mToolbar, false, true, getString(R.string.activityTitle_storyActivity));

        // Set listeners
		buttonValidate.setOnClickListener(new OnValidateClickListener());
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the keyboard on the content field each time the screen becomes visible.
        imm.showSoftInput(mEditTextContent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mail send -> Finish
        if (mIsAlreadyStarted && mIsMailSent) {
            finish();
        } else {
            // The first resume only marks the start. A later resume closes the screen only once the
            // mail application has been opened.
            mIsAlreadyStarted = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the content field's window token to close a keyboard opened in onStart.
        imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
    }

    /***********************************************************************************************
     * onClick
     **********************************************************************************************/

	private class OnValidateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Define email receipt/title/content/attachment
            String[] emailAddresses = { AppManager.getSupportEmail(v.getContext()) };

            // Set content
			String emailContent;
			// Without a phone number, the body is only the story text.
			if (TextUtils.isEmpty(mEditTextPhoneNumber.getText().toString())) {
				emailContent = String.format(mLocale, "%s", mEditTextContent.getText().toString());
			} else {
				// Example: story "Fire downtown" and phone "0600" give "Fire downtown \n\n <label>
				// : 0600", where the label comes from storyActivity_email_phone_number.
				emailContent = String.format(mLocale, "%s \n\n %s : %s", mEditTextContent.getText().toString(), getString(R.string.storyActivity_email_phone_number), mEditTextPhoneNumber.getText().toString());
			}

			// Open mail application
			mIsMailSent = true;
			// The flag is already set when the mail application takes over, so the next onResume
			// finishes this screen.
			EmailHelper.sendEmail(StoryActivity.this, emailAddresses, getString(R.string.storyActivity_email_subject), emailContent, mMediaUri);
		}

	}
}
