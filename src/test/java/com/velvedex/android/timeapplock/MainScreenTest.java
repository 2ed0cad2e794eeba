/*
 * Opens the app through its own lock screen and walks its main screen. The tests switch between
 * the three tabs and tick and untick apps in the locked-apps list. They check that leaving the app
 * locks it again, while a trip to the system settings to grant access does not. They also cover
 * the review dialog shown on back, which offers don't-show-again from its second showing, and the
 * settings and locked-apps activities run on their own.
 */
package com.velvedex.android.timeapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The main screen: opening the app, its three tabs, the locked-apps list and the review dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends PhoneTest {

    /**
     * Installs two apps to fill the list, starts the app and enters the code, leaving the main
     * screen in front.
     */
    void openMainScreen() throws Exception {
        phone.install("com.example.chat", "Chat");
        phone.install("com.example.maps", "Maps");
        phone.start();
        enterCode();
    }

    @Test
    public void theFirstOpenShowsThemeTwoWithTheTimeAndTheRightCodeOpensTheMainScreen() throws Exception {
        phone.start();
        // The first open shows the lock screen with the current time and the code to enter, on
        // theme 2.
        assertScreenHas("textStatus \"Time is ");
        assertScreenHas("Enter " + app.text.span.AppLockUtils.getLockDisplayText(phone.app) + " to unlock!");
        assertTrue(((ActivityLock) phone.frontActivity()).getSupportFragmentManager().getFragments().get(0) instanceof app.theme.preview.Theme2Fragment);
        // Back closes the lock screen, and 1.1 s is longer than a second, so any clock that kept
        // running would have rescheduled itself by now.
        perform("back", "wait 1.1");
        // No task is left scheduled on the main looper, so the lock screen stopped its clock when
        // it was closed.
        assertEquals("closing the lock screen ends its clock", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        perform("open com.velvedex.android.timeapplock");
        enterCode();
        assertScreenHas("[ActivityMain]");
        assertScreenHas("txt_item_design_title \"Default\"");
    }

    @Test
    public void leavingTheAppLocksItAgainUnlessItOpenedTheSystemSettings() throws Exception {
        openMainScreen();
        // Going home is the app leaving the front, which must mark it locked.
        perform("home");
        assertTrue(prefs().getBoolean("IS_THIS_APP_LOCKED", false));
        perform("open com.velvedex.android.timeapplock");
        assertScreenHas("[ActivityLock]");
        enterCode();
        // With usage access still off, as the Phone starts, ticking Chat (row 2) leads to the
        // grant button. That button opens a system settings action, which Phone.appFor maps to the
        // settings package.
        perform("tap page_locked_apps", "tap chk_app_to_block 2", "tap buttonGrantPermission");
        assertScreenHas("[com.android.settings");
        // While the app sends the user to settings, settings locking is switched off, so the check
        // does not lock settings then.
        assertFalse(prefs().getBoolean("IS_SETTINGS_LOCKED", true));
        // Granting access and returning must go straight to the main screen, with no lock screen,
        // and settings locking must be back on.
        perform("access usage on", "open com.velvedex.android.timeapplock");
        assertScreenHas("[ActivityMain]");
        assertTrue(prefs().getBoolean("IS_SETTINGS_LOCKED", false));
    }

    @Test
    public void theBottomBarSwitchesTabsAndBackReturnsToThemes() throws Exception {
        openMainScreen();
        // This tap finds the tab by its shown text rather than by its id.
        perform("tap Locked apps");
        assertScreenHas("textLockAppType \"Recommended\"");
        perform("tap page_settings");
        assertScreenHas("spinnerPasswordType");
        assertScreenLacks("textLockAppType");
        perform("back");
        assertScreenHas("txt_item_design_title");
        assertScreenLacks("spinnerPasswordType");
    }

    @Test
    public void theSettingsBadgeShowsUntilNotificationAccessAndASecurityQuestionAreSet() throws Exception {
        openMainScreen();
        BottomNavigationView bar = phone.frontActivity().findViewById(R.id.bottom_app_bar);
        // The badge is shown while notification access is off and no security question is set.
        assertTrue(bar.getBadge(R.id.page_settings).isVisible());
        perform("access notifications on");
        prefs().edit().putString("STRING_SECURITY_QUESTION", "Pet?").commit();
        ((ActivityMain) phone.frontActivity()).updateSettingsVisibility();
        assertFalse(bar.getBadge(R.id.page_settings).isVisible());
    }

    @Test
    public void theListShowsThisAppUnderRecommendedAndTheOthersByNameAndTickingLocks() throws Exception {
        openMainScreen();
        perform("access usage on", "tap page_locked_apps");
        String screen = phone.screenText();
        // Each index is where that label first appears in the screen text, and the following
        // assertion requires them to come in list order.
        int recommended = screen.indexOf("Recommended"), self = screen.indexOf("\"Time AppLock\""), yours = screen.indexOf("Your Apps"),
                chat = screen.indexOf("\"Chat\""), maps = screen.indexOf("\"Maps\""), settings = screen.indexOf("\"Settings\"");
        assertTrue(screen, recommended < self && self < yours && yours < chat && chat < maps && maps < settings);
        // The rows run this app (1), Chat (2), Maps (3), Settings (4), so row 2 is Chat, and
        // ticking it twice adds Chat to the pref and then removes it.
        perform("tap chk_app_to_block 2");
        assertTrue(prefs().getString("STRING_LIST_BLOCKED_APPS", "").contains("com.example.chat"));
        perform("tap chk_app_to_block 2");
        assertFalse(prefs().getString("STRING_LIST_BLOCKED_APPS", "").contains("com.example.chat"));
    }

    @Test
    public void untickingThisAppOrTheSettingsAppAsksFirstAndTheAnswerAppliesToItsRow() throws Exception {
        openMainScreen();
        // The second tap on row 4, Settings, unticks it, and that untick asks before changing
        // anything.
        perform("access usage on", "tap page_locked_apps", "tap chk_app_to_block 4", "tap chk_app_to_block 4");
        assertScreenHas("Other people can now uninstall this app");
        // While the question is open, the row still shows ticked: the name line and the check box
        // line come one after the other, as Phone.describe writes them.
        assertScreenHas("txt_blocked_app_name \"Settings\"\n  chk_app_to_block \"[x]\"");
        perform("tap textButtonDisableLock");
        assertScreenHas("txt_blocked_app_name \"Settings\"\n  chk_app_to_block \"[ ]\"");
        assertFalse(prefs().getString("STRING_LIST_BLOCKED_APPS", "").contains("com.android.settings"));

        // Row 1 is the app itself, whose question warns of opening instead of uninstalling.
        perform("tap chk_app_to_block 1");
        assertScreenHas("Other people can now open this app");
        // Keep leaves the row ticked; only disabling the lock unticks it and drops the package
        // from the pref.
        perform("tap buttonKeepLock");
        assertScreenHas("txt_blocked_app_name \"Time AppLock\"\n  chk_app_to_block \"[x]\"");
        perform("tap chk_app_to_block 1", "tap textButtonDisableLock");
        assertScreenHas("txt_blocked_app_name \"Time AppLock\"\n  chk_app_to_block \"[ ]\"");
        assertFalse(prefs().getString("STRING_LIST_BLOCKED_APPS", "").contains("com.velvedex.android.timeapplock"));
    }

    @Test
    public void backOnThemesShowsTheReviewDialogAndNotNowLeavesAndLocks() throws Exception {
        openMainScreen();
        // Back on the themes tab shows the review dialog. The first time, it has no
        // don't-show-again box.
        perform("back");
        assertScreenHas("[dialog]");
        assertScreenLacks("chkDontShowReview");
        perform("tap textNotNowReview");
        assertScreenHas("[home screen]");
        assertTrue(prefs().getBoolean("IS_THIS_APP_LOCKED", false));
    }

    @Test
    public void rateOpensTheStorePageAndTheDialogIsNotShownAgain() throws Exception {
        openMainScreen();
        perform("back", "tap buttonReview");
        // The rate button opens a market link, which Phone.appFor maps to the store package.
        assertScreenHas("[com.android.vending");
        assertTrue(prefs().getBoolean("DID_USER_RATE", false));
        perform("open com.velvedex.android.timeapplock");
        enterCode();
        // After the user has rated, back leaves without showing the dialog again.
        perform("back");
        assertScreenHas("[home screen]");
    }

    @Test
    public void dontShowAgainIsOfferedFromTheSecondTimeAndRemembered() throws Exception {
        openMainScreen();
        // The first back shows the dialog, and Not now leaves. The second time the app is opened
        // and left, the dialog offers the don't-show-again box.
        perform("back", "tap textNotNowReview", "open com.velvedex.android.timeapplock");
        enterCode();
        perform("back");
        assertScreenHas("chkDontShowReview");
        perform("tap chkDontShowReview");
        assertTrue(prefs().getBoolean("IS_DONT_SHOW_REVIEW_DIALOG_AGAIN", false));
    }

    @Test
    public void theSettingsAndLockedAppsActivitiesHostTheirFragmentsOnTheirOwn() throws Exception {
        phone.install("com.example.chat", "Chat");
        // A settings activity is set up once before the one that is checked. The settle that
        // follows runs whatever work the activities posted.
        Robolectric.buildActivity(ActivitySettings.class).setup();
        ActivityListLockedApps lockedApps = Robolectric.buildActivity(ActivityListLockedApps.class).setup().get();
        phone.settle();
        // The apps installed here are this app, Chat and the Settings app that the Phone installs,
        // so the adapter's count less 2 must be 3.
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) lockedApps.findViewById(R.id.recycler_locked_apps)).getAdapter().getItemCount() - 2);
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The password type spinner holds five entries, as many as the distinct lock types in
        // LockTest's code cases.
        assertEquals(5, ((android.widget.Spinner) settings.findViewById(R.id.spinnerPasswordType)).getAdapter().getCount());
    }
}
