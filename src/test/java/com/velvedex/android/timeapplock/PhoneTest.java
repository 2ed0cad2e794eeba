package com.velvedex.android.timeapplock;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;

import app.text.span.AppLockUtils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.LocalTime;

/** Base of the tests that drive the app on a {@link Phone}, as the README's start does. */
public abstract class PhoneTest {
    protected Phone phone;

    @Before
    public void startPhone() throws Exception {
        // Output goes to a null stream so the tests print nothing. The phone is not started here:
        // each test seeds preferences first and then calls start() itself.
        phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void stopPhone() {
        phone.close();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(phone.app);
    }

    /** Performs each action line. */
    protected void perform(String... lines) throws Exception {
        for (String line : lines)
            phone.perform(line);
    }

    /** Types the current unlock code on the lock screen's keypad (and its check button, if it has one). */
    protected void enterCode() throws Exception {
        // Keeps the typing from crossing a minute boundary. At second 58, for example, it sleeps
        // 61 - 58 = 3 seconds and resumes at about second 1 of the next minute, with the whole
        // minute ahead.
        if (LocalTime.now().getSecond() >= 57)
            Thread.sleep((61 - LocalTime.now().getSecond()) * 1000L);
        enter(AppLockUtils.getLockDisplayText(phone.app));
    }

    /**
     * Taps "button_<char>" for each character. The check button is tapped only if the keypad shows
     * one, and the half-second wait lets the unlock take effect before anything is asserted.
     */
    protected void enter(String code) throws Exception {
        for (char digit : code.toCharArray())
            perform("tap button_" + digit);
        if (screenHas("buttonCheck"))
            perform("tap buttonCheck");
        perform("wait 0.5");
    }

    protected boolean screenHas(String text) {
        // A plain substring match on the screen dump, so multi-line texts also check the order of
        // adjacent views.
        return phone.screenText().contains(text);
    }

    protected void assertScreenHas(String text) {
        String screen = phone.screenText();
        assertTrue("expected \"" + text + "\" on the screen:\n" + screen, screen.contains(text));
    }

    protected void assertScreenLacks(String text) {
        String screen = phone.screenText();
        assertTrue("did not expect \"" + text + "\" on the screen:\n" + screen, !screen.contains(text));
    }
}
