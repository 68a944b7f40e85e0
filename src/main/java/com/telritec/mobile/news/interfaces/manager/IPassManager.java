/*
 * Callback that reports the result of using a pass for a newspaper, including whether the token
 * was invalid.
 */
package com.telritec.mobile.news.interfaces.manager;

import com.telritec.mobile.news.entity.replica.REPNewspaper;

public interface IPassManager {
    void onUsePassListener(boolean isInvalidToken, REPNewspaper newspaper);
}
