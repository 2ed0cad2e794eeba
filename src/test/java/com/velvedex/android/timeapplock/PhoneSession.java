package com.velvedex.android.timeapplock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The README's start: the app on a phone under Robolectric. Starts the app as the launcher does,
 * then performs the user's actions read from standard input, one a line, printing the front
 * screen after each (named so that the test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {

    /**
     * Runs the session through JUnit so Robolectric sets up the Android environment before any app
     * code runs. The exit status is 0 only if the run passed, and failure traces go to standard
     * error.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneSession.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Phone phone = new Phone(System.out);
        phone.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until the end of input. Blank lines and lines starting with "#" are skipped; a "#"
        // after leading spaces is not skipped.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            // An IllegalArgumentException is printed as "! message" and the session goes on. Any
            // other exception ends the test.
            try {
                phone.perform(line);
            } catch (IllegalArgumentException e) {
                System.out.println("! " + e.getMessage());
            }
        }
        phone.close();
    }
}
