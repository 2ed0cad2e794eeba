/*
 * Hosts the locked-apps list screen: it loads the launcher apps through AppLockUtils, then returns
 * a LockedAppsFragment as the screen's content.
 */
package com.velvedex.android.timeapplock;

import androidx.fragment.app.Fragment;

import app.settings.FragmentHostActivity;
import app.settings.LockedAppsFragment;
import app.text.span.AppLockUtils;

public class ActivityListLockedApps extends FragmentHostActivity
{
    @Override
    public Fragment createFragment() {
        AppLockUtils.loadLauncherApps(this);
        return new LockedAppsFragment();
    }
}
