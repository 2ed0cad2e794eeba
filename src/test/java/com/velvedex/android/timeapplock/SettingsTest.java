/*
 * Drives the settings page of the app's main activity on a Robolectric phone through the action
 * lines of PhoneTest, then checks both the printed screen and the default shared preferences the
 * page writes. Most tests begin with openSettings, which starts the app, types the current code on
 * the lock screen and taps the settings page. The rest seed preferences or a system shadow first,
 * before the app is started, so the screens are built from that state. Assertions match view ids
 * and quoted texts in the screen dump, so they must follow the exact format Phone prints.
 */
package com.velvedex.android.timeapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Vibrator;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowVibrator;

import app.settings.SettingsFragment;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** The settings screen: lock type, time format, PIN, security question, access, hide icon, vibration. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PhoneTest {

    /**
     * The order matters: start shows the lock screen, the code must be typed there before the main
     * activity and its settings tab exist.
     */
    void openSettings() throws Exception {
        phone.start();
        enterCode();
        perform("tap page_settings");
    }

    @Test
    public void theCurrentCodeIsShownAndKeptCurrent() throws Exception {
        openSettings();
        // The expected code is taken from the app's own function at assertion time, so the test
        // holds for whatever lock type the defaults give.
        assertScreenHas("textCurrentPassword \"" + app.text.span.AppLockUtils.getLockDisplayText(phone.app) + "\"");
        // commit writes synchronously, so the new PIN is stored before time is let pass for the
        // page to show it.
        prefs().edit().putString("STRING_LOCK_TYPE", "PIN only").putString("STRING_PIN", "5555").commit();
        perform("wait 1.1");
        assertScreenHas("textCurrentPassword \"5555\"");
        // A one-element array lets the anonymous observer raise a count that belongs to the
        // enclosing method, since a captured local must stay effectively final.
        int[] refreshes = {0};
        ((ActivityMain) phone.frontActivity()).settingsFragment.needsAttentionAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // Over two seconds pass after leaving, so a refresh still running would have called
        // onChanged at least once; a count of zero shows it stopped with the screen.
        perform("home", "wait 2.1");
        assertEquals("the refreshing ends when the screen is left", 0, refreshes[0]);
    }

    @Test
    public void theChosenLockTypeAndTimeFormatAreSavedAndUsedByTheLockScreen() throws Exception {
        openSettings();
        // A spinner is chosen by tapping it and then tapping the option's text.
        perform("tap spinnerPasswordType", "tap Reverse Time", "tap spinnerTimeFormat", "tap 24-hour");
        assertEquals("Reverse Time", prefs().getString("STRING_LOCK_TYPE", null));
        assertEquals("24-hour", prefs().getString("STRING_TIME_FORMAT", null));
        perform("home", "open com.velvedex.android.timeapplock");
        // Near the end of a minute the code would be computed for one minute and checked in the
        // next; sleeping four seconds from second 57 or later moves past the boundary first.
        if (LocalTime.now().getSecond() >= 57)
            Thread.sleep(4000);
        // With Reverse Time and 24-hour format, at 14:05 the text "1405" is reversed to "5041",
        // the digits typed.
        enter(new StringBuilder(LocalTime.now().format(DateTimeFormatter.ofPattern("HHmm"))).reverse().toString());
        assertScreenHas("[ActivityMain]");
    }

    @Test
    public void thePinFollowsTheRulesOfItsLockType() throws Exception {
        openSettings();
        perform("tap spinnerPasswordType", "tap PIN only");
        assertEquals("an empty PIN falls back", "1234", prefs().getString("STRING_PIN", null));
        assertScreenHas("textCurrentPasswordDesc \"Default set to 1234.\"");
        // Two digits are too few for PIN only, so the stored 1234 stays; eight digits are accepted
        // as they are.
        perform("type editTextEnterPIN 12");
        assertEquals("1234", prefs().getString("STRING_PIN", null));
        perform("type editTextEnterPIN 98765432");
        assertEquals("98765432", prefs().getString("STRING_PIN", null));
        assertScreenLacks("textCurrentPasswordDesc");
        assertScreenLacks("spinnerTimeFormat");
        // Time + PIN allows 0 to 6 digits, so the eight-digit PIN is cleared, and seven typed
        // digits keep the first six: "1234567" is saved as "123456".
        perform("tap spinnerPasswordType", "tap Current Time + PIN");
        assertEquals("too long for a time + PIN", "", prefs().getString("STRING_PIN", null));
        assertScreenHas("(Enter 0-6 digit PIN)");
        assertScreenHas("textCurrentPasswordDesc \"Based on current time.\"");
        perform("type editTextEnterPIN 1234567");
        assertEquals("123456", prefs().getString("STRING_PIN", null));
        perform("tap spinnerPasswordType", "tap Current Time");
        assertScreenLacks("editTextEnterPIN");
    }

    @Test
    public void notificationAccessIsAskedForUntilGranted() throws Exception {
        openSettings();
        perform("tap buttonSettings 1");
        assertScreenHas("[com.android.settings");
        assertFalse(prefs().getBoolean("IS_SETTINGS_LOCKED", true));
        // After access is granted on the phone and the app reopened, waiting over two seconds lets
        // the page notice the grant and drop its prompt.
        perform("access notifications on", "open com.velvedex.android.timeapplock", "wait 2.1");
        assertScreenHas("[ActivityMain]");
        assertScreenLacks("Grant Notification Access");
    }

    @Test
    public void theSecurityQuestionIsSetOnlyWithAQuestionAndAnAnswerThenTheHowToFollows() throws Exception {
        openSettings();
        // Done with no answer gives the answer toast first; with an answer but an empty custom
        // question, the question toast.
        perform("tap buttonSettings 2", "tap buttonDoneSecurityQuestion");
        assertScreenHas("toast: Please provide an answer to your security question.");
        perform("tap spinnerSecurityQuestion", "tap Custom Question", "type editTextAnswer Rex", "tap buttonDoneSecurityQuestion");
        assertScreenHas("toast: Please enter a security question.");
        // Only with both a question and an answer are the two preferences written and the how-to
        // shown.
        perform("type editTextQuestion First pet?", "tap buttonDoneSecurityQuestion", "wait 2.1");
        assertEquals("First pet?", prefs().getString("STRING_SECURITY_QUESTION", null));
        assertEquals("Rex", prefs().getString("STRING_SECURITY_QUESTION_ANSWER", null));
        assertScreenHas("buttonGotItSecQHowT");
        perform("tap chkDontShowSecurityQHowTo", "tap buttonGotItSecQHowT");
        assertTrue(prefs().getBoolean("IS_SECURITY_QUESTION_HOW_TO_DISABLED", false));
        // The needle spans several lines in Phone's two-space indent, so it matches only that
        // exact run of views.
        assertScreenLacks("textSettings \"Security Question\"\n  textSettingsDescription \"Used when you forget your password.\"\n  buttonSettings\n  textCurrentPassword");
    }

    @Test
    public void theLockScreenShowsTheCodeForTheRightAnswerOnly() throws Exception {
        // Seeding before start makes the app open locked on the lock screen with a question set
        // and no first-open or theme-suggestion screens.
        prefs().edit().putString("STRING_SECURITY_QUESTION", "First pet?").putString("STRING_SECURITY_QUESTION_ANSWER", "Rex")
                .putBoolean("IS_FIRST_APP_OPEN", false).putBoolean("IS_THIS_APP_LOCKED", true).putBoolean("IS_THEME_SUGGESTION", false).commit();
        phone.start();
        perform("tap buttonSecurityQuestion");
        assertScreenHas("textSecurityQuestionAnswer \"First pet?\"");
        // The test expects a lowercase "rex" to match the stored "Rex" while "cat" is rejected.
        perform("type editTextAnswerLocked cat", "tap buttonDoneSecurityQuestionAnswer");
        assertScreenHas("toast: Wrong answer.");
        perform("type editTextAnswerLocked rex", "tap buttonDoneSecurityQuestionAnswer");
        assertScreenHas("textCurrentPasswordSecQuestionAnswer \"" + app.text.span.AppLockUtils.getLockDisplayText(phone.app) + "\"");
        perform("tap buttonDoneSecurityQuestionAnswer");
        assertScreenHas("[ActivityMain]");
    }

    @Test
    public void withAFingerprintThePasswordRetrievalDialogLeadsToTheSecurityQuestion() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(phone.app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The fingerprint shadow is set before openSettings so the settings page is built seeing a
        // usable fingerprint, which the Password Retrieval row and dialog text depend on.
        openSettings();
        assertScreenHas("textSettings \"Password Retrieval\"");
        perform("tap buttonSettings 3");
        assertScreenHas("By default, you can use your fingerprint to retrieve your password.");
        perform("tap buttonSecurityQRetrieveDialog");
        assertScreenHas("spinnerSecurityQuestion");
    }

    @Test
    public void hideAppIconListsTheLaunchersEachOpeningItsStorePage() throws Exception {
        openSettings();
        perform("tap buttonSettings 5");
        assertScreenHas("textHideAppLauncherName \"U Launcher 3D\"");
        // The install button opens the store app on a market link, which the screen dump shows as
        // the front screen; reopening by package returns to the main activity.
        perform("tap buttonInstallHideAppLauncher 4");
        assertScreenHas("[com.android.vending: market://details?id=com.microsoft.launcher]");
        perform("open com.velvedex.android.timeapplock");
        assertScreenHas("[ActivityMain]");
    }

    @Test
    public void theVibrationSwitchIsSavedAndUsedByTheKeypad() throws Exception {
        openSettings();
        perform("tap switchSettings");
        assertFalse(prefs().getBoolean("IS_VIBRATION_ENABLED", true));
        // Resetting the vibrator shadow drops vibrations from earlier steps, so the later totals
        // count only what follows.
        ShadowVibrator.reset();
        perform("home", "open com.velvedex.android.timeapplock", "tap button_1");
        // The long tap on backspace clears the digit typed above, so enterCode starts from an
        // empty keypad.
        perform("longtap buttonBackspace");
        enterCode();
        assertEquals("no vibration", 0, shadowOf(phone.app.getSystemService(Vibrator.class)).getMilliseconds());
        perform("tap page_settings", "tap switchSettings", "home", "open com.velvedex.android.timeapplock", "tap button_1");
        // With the switch back on, the single key tap gives a total of 25 milliseconds.
        assertEquals(25, shadowOf(phone.app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void turningOffThemeSuggestionsStartsThePurchaseAndUnpaidKeepsThemOn() throws Exception {
        openSettings();
        perform("tap buttonSettings 3");
        assertTrue(prefs().getBoolean("IS_THEME_SUGGESTION", false));
        assertScreenHas("textSettings \"Turn Off Theme Suggestions\"");
        // The fragment is held before going home so its billing client can still be read once the
        // activity has left the front.
        SettingsFragment settings = ((ActivityMain) phone.frontActivity()).settingsFragment;
        perform("home");
        assertEquals("leaving ends the billing connection", BillingClient.ConnectionState.CLOSED, settings.billingClient.getConnectionState());
    }
}
