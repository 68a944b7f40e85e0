/*
 * Lets a caller force the fragment's on-displayed handling to run.
 */
package com.telritec.mobile.common.interfaces;

public interface IVisibilityFragment {
    void forceCallOnFragmentDisplayed();
}
