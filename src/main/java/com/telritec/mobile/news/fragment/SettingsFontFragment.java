package com.telritec.mobile.news.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telritec.mobile.news.R;

/**
 * Font settings screen. The layout is inflated as is, with no views bound in code.
 */
public class SettingsFontFragment extends Fragment {

    // Tags used for logs.
    public static final String TAG = SettingsFontFragment.class.getSimpleName();

    /**
     * Takes no arguments, so no Bundle is set.
     */
    public static SettingsFontFragment newInstance() {
        return new SettingsFontFragment();
    }

    // Méthodes

    /**
     * Méthode appelée lors de la création de la vue.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // L'analyse de la vue.
        View mainView = inflater.inflate(R.layout.fragment_settings_font, container, false);

        return mainView;
    }

}
