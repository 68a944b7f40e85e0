package com.telritec.mobile.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.TestWait;
import com.telritec.mobile.news.manager.CredentialsManager;
import com.telritec.mobile.news.manager.SSOManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * Account screens against the local sign-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class; a server already listening on the port is reused.
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        // Before each test, LocalBroadcastManager is reset and the networks get their WIFI/MOBILE
        // type names, as TestDevice does.
        TestDevice.connectWifi();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean shown(Activity activity, int id) {
        // isShown is true only if the view and all its ancestors are visible and it is attached to
        // a window.
        return activity.findViewById(id).isShown();
    }

    @Test
    public void registeredAccountLogsInShowsItsNameAndLogsOut() throws Exception {
        // The first 8 characters of a random UUID are hex digits, giving a login like
        // "reg1a2b3c4d", so each run registers an email the server hasn't seen.
        String login = "reg" + UUID.randomUUID().toString().substring(0, 8);
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.editText_email, login + "@example.org");
        type(registration, R.id.editText_password, "secret12");
        registration.findViewById(R.id.radioButton_mister).performClick();
        type(registration, R.id.editText_firstName, "Jean");
        type(registration, R.id.editText_lastName, "Dupont");
        registration.findViewById(R.id.button).performClick();
        // Registration also logs the new account in, so the wait needs both the success panel and
        // valid credentials.
        TestWait.until("registration and its login", () -> shown(registration, R.id.linearLayout_success) && SSOManager.hasValidCredentials());

        // the menu shows the account, and its row opens the account screen
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A HomeActivity built after login reads the stored account's name into the menu header.
        assertEquals("Jean Dupont", ((TextView) home.findViewById(R.id.textView_username)).getText().toString());
        home.findViewById(R.id.linearLayout_login).performClick();
        Intent account = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), account.getComponent().getClassName());
        // The account screen is built by hand from the captured intent, so any extras the home
        // screen set are carried over.
        Activity authentication = Robolectric.buildActivity(AuthenticationActivity.class, account).setup().get();
        assertTrue(shown(authentication, R.id.linearLayout_logout));
        assertEquals("Jean Dupont", ((TextView) authentication.findViewById(R.id.textView_username)).getText().toString());

        // Logout must clear both the SSO credentials check and the stored login token, as checked
        // below.
        authentication.findViewById(R.id.button_logout).performClick();
        TestWait.until("logout", () -> shown(authentication, R.id.linearLayout_login));
        assertFalse(SSOManager.hasValidCredentials());
        assertNull(CredentialsManager.getLoginToken());

        // the same account, with a wrong password
        type(authentication, R.id.editText_email, login + "@example.org");
        // Typed into the same activity, whose login form is shown again after logout.
        type(authentication, R.id.editText_password, "wrong123");
        authentication.findViewById(R.id.button_login).performClick();
        // A refused login shows up only as this toast; the credentials stay invalid and the form
        // stays.
        TestWait.until("refusal", () -> authentication.getString(R.string.toast__auth__failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SSOManager.hasValidCredentials());
        assertTrue(shown(authentication, R.id.linearLayout_login));

        // The lost-password link opens a WebViewActivity on the URL from the
        // conf_webservice_account_lostPassword_url resource.
        authentication.findViewById(R.id.textView_lost_pwd).performClick();
        Intent lostPassword = shadowOf(authentication).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), lostPassword.getComponent().getClassName());
        assertEquals(authentication.getString(R.string.conf_webservice_account_lostPassword_url), lostPassword.getStringExtra("extra.url"));
    }

    @Test
    public void registrationRefusesBadFieldsAndAnEmailAlreadyUsed() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // "demo@example" has no domain suffix, no gender is picked and the first name is one
        // letter, giving three errors at once; password and last name pass, so their layouts keep
        // a null error.
        type(registration, R.id.editText_email, "demo@example");
        type(registration, R.id.editText_password, "demo1234");
        type(registration, R.id.editText_firstName, "C");
        type(registration, R.id.editText_lastName, "Martin");
        // The errors are checked right after the click without waiting, so this validation happens
        // before any request.
        registration.findViewById(R.id.button).performClick();
        assertEquals(registration.getString(R.string.registrationActivity_error1_email), error(registration, R.id.textInputLayout_email));
        assertTrue(shown(registration, R.id.textView_gender_error));
        assertEquals(registration.getString(R.string.registrationActivity_error_firstName), error(registration, R.id.textInputLayout_firstName));
        assertNull(error(registration, R.id.textInputLayout_password));
        assertNull(error(registration, R.id.textInputLayout_lastName));

        // The fields are now valid, so this refusal comes from the server: the email is already
        // used, which gives both a toast and the error2 message under the field, and the form
        // stays shown.
        type(registration, R.id.editText_email, "demo@example.org");
        registration.findViewById(R.id.radioButton_madam).performClick();
        type(registration, R.id.editText_firstName, "Camille");
        registration.findViewById(R.id.button).performClick();
        TestWait.until("refusal", () -> registration.getString(R.string.toast__registration__error_login).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(registration.getString(R.string.registrationActivity_error2_email), error(registration, R.id.textInputLayout_email));
        assertTrue(shown(registration, R.id.linearLayout_form));
        assertFalse(SSOManager.hasValidCredentials());
    }

    /**
     * Gives null when the layout has no error set, so assertNull can check that a field passed.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void rememberMeOffLogsOutAtTheNextStart() throws Exception {
        AuthenticationActivity authentication = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        type(authentication, R.id.editText_email, "demo@example.org");
        type(authentication, R.id.editText_password, "demo1234");
        // Clicking the switch flips remember-me before logging in; the next start below must then
        // drop the session.
        authentication.findViewById(R.id.switchCompat).performClick();
        authentication.findViewById(R.id.button_login).performClick();
        TestWait.until("login", () -> shown(authentication, R.id.linearLayout_logout));
        assertEquals("Camille Martin", ((TextView) authentication.findViewById(R.id.textView_username)).getText().toString());

        // Building a SplashActivity stands for the next app start. The token is cleared after
        // setup returns, hence the wait.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestWait.until("logout at start", () -> CredentialsManager.getLoginToken() == null);
        assertFalse(SSOManager.hasValidCredentials());
    }
}
