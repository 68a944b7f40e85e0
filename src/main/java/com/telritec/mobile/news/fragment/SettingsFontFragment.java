package com.telritec.mobile.news.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.telritec.mobile.news.R;

/**
 * Font settings screen. Its seek bar goes from TYPO_SIZE_MIN to TYPO_SIZE_MAX; each change is saved in
 * the user prefs, where the article screens read it, and announced with BROADCAST__FONT_SIZE.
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

        final SharedPreferences userPreferences = getActivity().getSharedPreferences(getString(R.string.prefs_user), 0);
        SeekBar seekBar = (SeekBar) mainView.findViewById(R.id.seekBar_typoSize);
        seekBar.setMax(AbstractArticleDetailFragment.TYPO_SIZE_MAX - AbstractArticleDetailFragment.TYPO_SIZE_MIN);
        seekBar.setProgress(userPreferences.getInt(getString(R.string.prefs_user_typoSize), AbstractArticleDetailFragment.TYPO_SIZE_MIN) - AbstractArticleDetailFragment.TYPO_SIZE_MIN);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userPreferences.edit().putInt(getString(R.string.prefs_user_typoSize), AbstractArticleDetailFragment.TYPO_SIZE_MIN + progress).apply();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(AbstractArticleDetailFragment.BROADCAST__FONT_SIZE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return mainView;
    }

}
