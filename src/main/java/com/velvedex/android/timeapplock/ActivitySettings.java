/*
 * Hosts the settings screen by giving FragmentHostActivity a new SettingsFragment as its only
 * content.
 */
package com.velvedex.android.timeapplock;

import androidx.fragment.app.Fragment;

import app.settings.FragmentHostActivity;
import app.settings.SettingsFragment;

public class ActivitySettings extends FragmentHostActivity {
    @Override
    public Fragment createFragment() {
        return new SettingsFragment();
    }
}
