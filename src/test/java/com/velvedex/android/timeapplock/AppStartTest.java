/*
 * Checks that starting the app from its launcher icon first shows the app's own lock screen,
 * titled with the app's name and asking for the code.
 */
package com.velvedex.android.timeapplock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends PhoneTest {

    @Test
    public void theLauncherStartsActivityMainWhichShowsTheAppsOwnLockScreenOnTheFirstOpen() throws Exception {
        phone.start();
        assertScreenHas("[ActivityLock]");
        assertScreenHas("textAppName \"Time AppLock\"");
        assertScreenHas("to unlock!");
    }
}
