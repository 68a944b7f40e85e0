/*
 * Shows a static screen by inflating a single layout, and holds no state, data or listeners of its
 * own.
 */
package com.telritec.mobile.news.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telritec.mobile.news.R;

public class SettingsThematicPushFragment extends Fragment {
    public static final String TAG = SettingsThematicPushFragment.class.getSimpleName();

    public static SettingsThematicPushFragment newInstance() {
        return new SettingsThematicPushFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View mainView = inflater.inflate(R.layout.activity_thematics_pushs, container, false);
        return mainView;
    }
}
