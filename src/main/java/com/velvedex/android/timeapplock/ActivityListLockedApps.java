package com.velvedex.android.timeapplock;

import androidx.fragment.app.Fragment;

import app.settings.FragmentHostActivity;
import app.settings.LockedAppsFragment;

public class ActivityListLockedApps extends FragmentHostActivity
{
    @Override
    public Fragment createFragment() {
        return new LockedAppsFragment();
    }
}
