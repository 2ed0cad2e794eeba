/*
 * Checks locking of other apps by driving the Phone through boots, app switches, waits and code
 * entries. It covers the service starting at boot, the lock screen appearing over a locked app and
 * an unlock being kept or dropped. It also calls LockCheckTask directly, so that each case of its
 * decision is checked one foreground event at a time. The remaining tests cover the unlock code
 * for each lock type and time format, the theme suggested on every third lock screen, and the
 * daily service refresh.
 */
package com.velvedex.android.timeapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import com.velvedex.android.timeapplock.Service.TimeAppLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.lock.core.common.task.LockCheckTask;
import app.text.span.AppLockUtils;
import app.theme.preview.Theme10Fragment;
import app.theme.preview.Theme2Fragment;
import app.theme.preview.Theme8Fragment;
import app.theme.settings.ThemeFragment;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** Locking other apps: the service, its check, the lock screen and unlocking. */
@RunWith(RobolectricTestRunner.class)
public class LockTest extends PhoneTest {
    /**
     * The package name that chatLocked installs and locks; it appears in the foreground events and
     * in the lock intent's EXTRA_CURRENT_APP.
     */
    static final String CHAT = "com.example.chat";

    /** The app was set up before: Chat is locked and the first open is past. */
    void chatLocked() {
        // Maps is installed but not locked, so switching to it counts as leaving Chat without a
        // lock screen opening over Maps.
        phone.install(CHAT, "Chat");
        phone.install("com.example.maps", "Maps");
        // The check splits this list on "%", so the leading "%" only adds an empty first element
        // and no package matches it. The list also holds the app's own package, which the check
        // skips anyway. Turning off the first open and the theme suggestion keeps the lock screen
        // plain for these tests.
        prefs().edit().putString("STRING_LIST_BLOCKED_APPS", "%com.velvedex.android.timeapplock%" + CHAT)
                .putBoolean("IS_FIRST_APP_OPEN", false).putBoolean("IS_THEME_SUGGESTION", false).commit();
    }

    @Test
    public void bootStartsTheServiceWhoseCheckLocksAnOpenedLockedAppUntilTheRightCode() throws Exception {
        chatLocked();
        // The boot action sends ACTION_BOOT_COMPLETED; the assertion that follows requires the
        // service to be running in the Phone's services map afterwards.
        perform("boot");
        assertTrue(phone.services.containsKey(TimeAppLockService.class.getName()));
        // Opening Chat records a foreground event. A wait of 1 s runs the service's check at 350
        // ms and 700 ms in Phone.waitFor, and that check is what brings up the lock screen.
        perform("open " + CHAT, "wait 1");
        assertScreenHas("[ActivityLock]");
        assertScreenHas("textAppName \"Chat\"");
        enterCode();
        // After the right code, Chat must be in front with no lock screen left over it.
        assertScreenHas("[" + CHAT);
        // Two more checks run while Chat stays in front. The screen must still show Chat, because
        // the check passes over the app stored in STRING_CURRENT_BLOCKED_APP.
        perform("wait 1");
        assertScreenHas("[" + CHAT);
    }

    @Test
    public void aWrongCodeSaysIncorrectPasswordAndClearsTheEntryAndBackGoesHome() throws Exception {
        chatLocked();
        // A wrong code must not unlock; the lock screen stays, and back must leave it for the home
        // screen rather than for Chat.
        perform("boot", "open " + CHAT, "wait 1");
        enter("9999");
        assertScreenHas("textStatus \"Incorrect password.\"");
        assertScreenLacks("text_password_1");
        perform("back");
        assertScreenHas("[home screen]");
    }

    @Test
    public void leavingTheUnlockedAppAndComingBackLocksItAgain() throws Exception {
        chatLocked();
        perform("boot", "open " + CHAT, "wait 1");
        enterCode();
        // Bringing Maps to the front makes the check clear the remembered unlocked app, so Chat
        // locks again when it is opened next.
        perform("open com.example.maps", "wait 1", "open " + CHAT, "wait 1");
        assertScreenHas("[ActivityLock]");
    }

    @Test
    public void aNotificationOfALockedAppIsShownOnItsLockScreenAndTheAppIsRelaunchedAfterUnlock() throws Exception {
        chatLocked();
        // Notification access must be on before the notify action, because Phone.notifyFrom posts
        // nothing without a listener. Maps is opened between the notification and Chat so that
        // Chat arrives as a fresh foreground change.
        perform("access notifications on", "boot", "notify " + CHAT, "open com.example.maps", "open " + CHAT, "wait 1");
        assertScreenHas("textStatus \"New notification.\"");
        enterCode();
        assertScreenHas("[" + CHAT);
        // After the unlock relaunches Chat, the pref that held the notifying app must be emptied
        // rather than removed.
        assertEquals("", prefs().getString("STRING_NOTIFICATION_APP", null));
    }

    @Test
    public void theServiceRestartsWhenItIsDestroyed() throws Exception {
        perform("boot");
        // Destroying the service's controller directly imitates the system killing it. The settle
        // that follows must then find a start request for the service and run it again.
        phone.services.remove(TimeAppLockService.class.getName()).destroy();
        phone.settle();
        assertTrue(phone.services.containsKey(TimeAppLockService.class.getName()));
    }

    /** Runs the service's check once with the given app in front; returns the app the lock screen opened for, or null. */
    String check(LockCheckTask task, String front) throws InterruptedException {
        // The event is stamped with the current time, which is what the check's queryEvents window
        // reads. Each call adds exactly one MOVE_TO_FOREGROUND event after the previous one.
        shadowOf(phone.app.getSystemService(UsageStatsManager.class)).addEvent(front, System.currentTimeMillis(),
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The 2 ms pause puts the event strictly between the task's lastEventTime and the time the
        // task queries to. For example, if the previous event was stamped t, lastEventTime became
        // t+1, so this event must be stamped at least t+1 to be read.
        Thread.sleep(2);
        task.run();
        // This is the lock intent the check started, or null when it returned early or found the
        // app not locked.
        Intent started = shadowOf(phone.app).getNextStartedActivity();
        return started == null ? null : started.getStringExtra("EXTRA_CURRENT_APP");
    }

    @Test
    public void theCheckLocksOnlyLockedAppsThatWereNotJustUnlockedAndLeavesSettingsAloneWhileUnlocked() throws Exception {
        chatLocked();
        prefs().edit().putString("STRING_LIST_BLOCKED_APPS", "%com.velvedex.android.timeapplock%" + CHAT + "%com.android.settings").commit();
        // The task runs on a created service, apart from the Phone's own copy and its timer, so
        // each call to check below is the only run of the check.
        LockCheckTask task = new LockCheckTask(Robolectric.buildService(TimeAppLockService.class).create().get());
        assertEquals(CHAT, check(task, CHAT));
        // The app's own package makes the check return before reading the blocked list.
        assertNull("the app itself locks in ActivityMain", check(task, phone.app.getPackageName()));
        // Maps is not in the blocked list, so no lock screen opens for it.
        assertNull(check(task, "com.example.maps"));

        // While IS_APP_LOCK_DISPLAYED is true, a locked app in front still opens no second lock
        // screen.
        prefs().edit().putBoolean("IS_APP_LOCK_DISPLAYED", true).commit();
        assertNull("a lock screen is already shown", check(task, CHAT));
        prefs().edit().putBoolean("IS_APP_LOCK_DISPLAYED", false).putString("STRING_CURRENT_BLOCKED_APP", CHAT).commit();
        // Chat is the app just unlocked, so the check passes over it.
        assertNull("just unlocked", check(task, CHAT));
        // Maps coming to the front makes the check empty STRING_CURRENT_BLOCKED_APP. The next line
        // verifies that, and the line after it shows Chat locking again.
        assertNull(check(task, "com.example.maps"));
        assertEquals("forgotten once another app came to the front", "", prefs().getString("STRING_CURRENT_BLOCKED_APP", null));
        assertEquals(CHAT, check(task, CHAT));

        // The settings package is in the blocked list, but while IS_SETTINGS_LOCKED is false the
        // check returns before looking at the list.
        prefs().edit().putBoolean("IS_SETTINGS_LOCKED", false).commit();
        assertNull(check(task, "com.android.settings"));
        prefs().edit().putBoolean("IS_SETTINGS_LOCKED", true).commit();
        assertEquals("com.android.settings", check(task, "com.android.settings"));
    }

    @Test
    public void theCodeIsTheTimeReversedOrNotWithThePinOrThePinAlone() {
        // Each case is the lock type, the time format, the time pattern (prefixed with "reverse"
        // when reversed, or empty for no time) and the PIN expected after the time. At 13:07 with
        // 24-hour time, "Reverse Time + PIN" expects "7031" followed by "42", that is "703142".
        prefs().edit().putString("STRING_PIN", "42").commit();
        String[][] cases = {
                {"Current Time", "12-hour", "hhmm", ""}, {"Current Time", "24-hour", "HHmm", ""},
                {"Current Time + PIN", "24-hour", "HHmm", "42"}, {"Reverse Time", "12-hour", "reverse hhmm", ""},
                {"Reverse Time + PIN", "24-hour", "reverse HHmm", "42"}, {"PIN only", "12-hour", "", "42"}};
        for (String[] c : cases) {
            prefs().edit().putString("STRING_LOCK_TYPE", c[0]).putString("STRING_TIME_FORMAT", c[1]).commit();
            // The expected time is computed from the clock at almost the same moment as the code
            // under test reads it.
            String time = c[2].isEmpty() ? "" : LocalTime.now().format(DateTimeFormatter.ofPattern(c[2].replace("reverse ", "")));
            // A reversed 12-hour time at 09:05 goes from "0905" to "5090".
            if (c[2].startsWith("reverse"))
                time = new StringBuilder(time).reverse().toString();
            assertEquals(c[0] + ", " + c[1], time + c[3], AppLockUtils.getLockDisplayText(phone.app));
        }
    }

    /**
     * Each call builds a new ActivityLock for the given app without creating it, and asks it for
     * its fragment. The count of these calls is what the theme rotation in the next test follows.
     */
    ThemeFragment lockScreenFragment(String app) {
        return (ThemeFragment) Robolectric.buildActivity(ActivityLock.class,
                ActivityLock.createLockIntent(phone.app, app)).get().createFragment();
    }

    @Test
    public void everyThirdUnlockSuggestsTheNextThemeNotOwnedInTurn() {
        // "16_" marks theme 16 as owned through video ads, which puts it among the themes that the
        // suggestion skips.
        prefs().edit().putBoolean("IS_FIRST_APP_OPEN", false).putString("STRING_UNLOCKED_THEMES_VIDEO_ADS", "16_").commit();
        // The first two calls give the chosen theme 2; the third is the first suggestion, theme
        // 10.
        assertTrue(lockScreenFragment(CHAT) instanceof Theme2Fragment);
        assertTrue(lockScreenFragment(CHAT) instanceof Theme2Fragment);
        ThemeFragment third = lockScreenFragment(CHAT);
        assertTrue(third instanceof Theme10Fragment);
        assertTrue(third.suggestionsEnabled);
        lockScreenFragment(CHAT);
        lockScreenFragment(CHAT);
        // The suggestions go 10, then 16, which is skipped as owned, then 8 on the sixth call.
        assertTrue("16 is owned: skipped", lockScreenFragment(CHAT) instanceof Theme8Fragment);
        lockScreenFragment(CHAT);
        lockScreenFragment(CHAT);
        // The ninth call wraps back to theme 10.
        assertTrue("wraps around", lockScreenFragment(CHAT) instanceof Theme10Fragment);
        lockScreenFragment(CHAT);
        lockScreenFragment(CHAT);
        // The twelfth call would be a suggestion, but on the app's own lock screen the chosen
        // theme is kept.
        assertTrue("never on the app's own lock screen", lockScreenFragment(phone.app.getPackageName()) instanceof Theme2Fragment);

        // Buying 10 and 8 leaves no suggestion the user lacks, so even a suggestion turn gives
        // theme 2.
        prefs().edit().putString("STRING_BOUGHT_THEMES", "10_8_").commit();
        assertTrue("all suggestions owned: the chosen theme", lockScreenFragment(CHAT) instanceof Theme2Fragment);
        prefs().edit().putBoolean("IS_THEME_SUGGESTION", false).putString("STRING_BOUGHT_THEMES", "").commit();
        // With suggestions switched off, three calls in a row, which would include a suggestion
        // turn, all give the chosen theme.
        for (int i = 0; i < 3; i++)
            assertTrue("suggestions off", lockScreenFragment(CHAT) instanceof Theme2Fragment);
    }

    @Test
    public void theLockScreenStopsTheServiceForARefreshOnceADay() throws Exception {
        // A last refresh 25 hours back is more than a day old, so creating the lock screen must
        // stop the service.
        prefs().edit().putLong("LONG_LAST_REFRESH_SERVICE", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        phone.install(CHAT, "Chat");
        perform("boot");
        Robolectric.buildActivity(ActivityLock.class, ActivityLock.createLockIntent(phone.app, CHAT)).create();
        Intent stopped = shadowOf(phone.app).getNextStoppedService();
        assertEquals(TimeAppLockService.class.getName(), stopped.getComponent().getClassName());
        // The refresh time must be set anew, to within the last minute.
        assertTrue(prefs().getLong("LONG_LAST_REFRESH_SERVICE", 0) > System.currentTimeMillis() - 60000);
    }
}
