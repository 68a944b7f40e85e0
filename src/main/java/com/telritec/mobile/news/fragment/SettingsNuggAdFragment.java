/*
 * Shows one switch that turns a stored preference on or off, reading and writing it through
 * PreferencesManager for the hosting activity. The switch label is worked out from the stored
 * value on creation and after each toggle, so it names the action the next toggle will take.
 */
package com.telritec.mobile.news.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.manager.PreferencesManager;

public class SettingsNuggAdFragment extends Fragment {
    public static final String TAG = SettingsNuggAdFragment.class.getSimpleName();

    private Switch mSwitchPreference;

    public static SettingsNuggAdFragment newInstance() {
        return new SettingsNuggAdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_settings_nuggad, container, false);

        mSwitchPreference = (Switch) mainView.findViewById(R.id.switch_preference);

        displayTitle();
        // The stored value is applied before the listener is attached, so this first setChecked
        // does not write it back.
        mSwitchPreference.setChecked(PreferencesManager.getPrefsNuggAdEnabled(getActivity()));
        mSwitchPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The value is saved before displayTitle runs, because that method reads the
                // preference rather than the switch state.
                PreferencesManager.setPrefsNuggAdEnabled(getActivity(), b);
                displayTitle();
            }
        });

        return mainView;
    }

    private void displayTitle() {
        // The label is the opposite of the current value: when enabled it shows the disable text,
        // and when disabled it shows the enable text.
        if (PreferencesManager.getPrefsNuggAdEnabled(getActivity())) {
            mSwitchPreference.setText(getString(R.string.settingsFragmentNuggAd_preference_disable));
        } else {
            mSwitchPreference.setText(getString(R.string.settingsFragmentNuggAd_preference_enable));
        }
    }
}
