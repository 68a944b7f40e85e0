/*
 * Runs SSOManager.login off the main thread with the login and password given to the constructor,
 * and delivers the resulting SSOResult as the loader's result.
 */
package com.telritec.mobile.news.loader.async;

import android.content.Context;

import com.telritec.mobile.common.async.AbstractAsyncTaskLoader;
import com.telritec.mobile.news.entity.enums.SSOResult;
import com.telritec.mobile.news.manager.SSOManager;

/**
 * An {@link AsyncTaskLoader}<{@link SSOResult}> which log in the user using the given credentials:
 * login and password
 *
 */
public class LoginLoaderAsync extends AbstractAsyncTaskLoader<SSOResult> {

    /**
     * These are keys for passing credentials to whatever code builds this loader, and the loader
     * itself takes the credentials only as constructor arguments.
     */
    public static final String ARG__LOGIN = "arg.login";
    public static final String ARG__PASSWORD = "arg.password";
    private String mLogin;
    private String mPassword;

    public LoginLoaderAsync(Context context, String login, String password) {
        super(context);
        mLogin = login;
        mPassword = password;
    }

    @Override
    public SSOResult loadInBackground() {
        return SSOManager.login(getContext(), mLogin, mPassword, null);
    }
}
