/*
 * Checks the SSO client's request signing and its token renewal against the local server. The
 * signing test rebuilds the expected signature on its own: secret, timestamp and body are joined
 * by semicolons, hashed with SHA-256 and Base64-encoded. The renewal test signs in, marks the
 * stored token as expired through CredentialsManager, and then expects ensureValidToken to fetch a
 * fresh one.
 */
package com.telritec.mobile.news.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telritec.mobile.news.TestDevice;
import com.telritec.mobile.news.TestServer;
import com.telritec.mobile.news.app.AppManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The sign-in and access rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOManagerTest {

    private Context mContext;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Before
    public void device() {
        TestDevice.connectWifi();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void requestsAreSignedWithTheSecretTheTimeAndTheBody() throws Exception {
        // The body is passed already form-encoded (%40 for @), and the signature must cover it
        // exactly as given.
        Map<String, String> headers = SSOManager.getSecureRequestHeader(mContext, "login=a%40b.org&password=x");
        // Takes the timestamp from the returned headers, so the expected signature does not depend
        // on when the call ran.
        String raw = AppManager.getWebserviceSsoV2ApiSecret(mContext) + ";" + headers.get("X-Timestamp") + ";login=a%40b.org&password=x";
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(raw.getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, headers.get("X-Signature"));
        assertEquals(AppManager.getWebserviceSsoV2ApiKey(mContext), headers.get("X-Apikey"));
        // X-Timestamp is in whole seconds: compared with the clock divided by 1000, a gap under 60
        // s passes.
        assertTrue(Math.abs(Long.parseLong(headers.get("X-Timestamp")) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void anExpiredTokenIsRenewedWithTheStoredCredentials() throws Exception {
        SSOManager.login(mContext, "demo@example.org", "demo1234", null);
        String token = CredentialsManager.getLoginToken();
        // A validity in the past makes the stored token count as expired.
        CredentialsManager.setLoginTokenValidity(mContext, "2001-01-01T00:00:00+0000");

        SSOManager.ensureValidToken(mContext, null);
        assertNotEquals(token, CredentialsManager.getLoginToken());
        // The new validity is stored in the same form as the one set above, e.g.
        // 2001-01-01T00:00:00+0000, and must now lie in the future.
        Date validity = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).parse(CredentialsManager.getLoginTokenValidity());
        assertTrue(validity.after(new Date()));
        // The demo account can sign in but is given no access rights.
        assertFalse(SSOManager.hasAccessRights());
    }
}
