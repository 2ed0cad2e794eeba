/*
 * Builds the lock screen shown over a locked app and picks which themed fragment to show from
 * stored preferences. createFragment counts the lock screens built since the last theme
 * suggestion. Once three or more have passed and suggestions are on, it swaps the user's theme for
 * the next suggested theme they do not own; a first app open forces theme 2 instead. The chosen
 * fragment gets the locked package and two flags through applyLockState, which copies the fields
 * createFragment set just before it. Leaving the screen by back press or onStop ends the task and
 * clears the displayed and notification-app preferences.
 */
package com.velvedex.android.timeapplock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.settings.FragmentHostActivity;
import app.theme.settings.ThemeFragment;
import app.theme.preview.Theme10Fragment;
import app.theme.preview.Theme11Fragment;
import app.theme.preview.Theme12Fragment;
import app.theme.preview.Theme13Fragment;
import app.theme.preview.Theme14Fragment;
import app.theme.preview.Theme15Fragment;
import app.theme.preview.Theme16Fragment;
import app.theme.preview.Theme17Fragment;
import app.theme.preview.Theme18Fragment;
import app.theme.preview.Theme1Fragment;
import app.theme.preview.Theme2Fragment;
import app.theme.preview.Theme3Fragment;
import app.theme.preview.Theme4Fragment;
import app.theme.preview.Theme5Fragment;
import app.theme.preview.Theme6Fragment;
import app.theme.preview.Theme7Fragment;
import app.theme.preview.Theme8Fragment;
import app.theme.preview.Theme9Fragment;
import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class ActivityLock extends FragmentHostActivity {

    /**
     * Copied into the fragment by applyLockState; it is true only when a suggested theme replaced
     * the user's own theme on this lock screen.
     */
    public boolean isSuggestionShown;
    /**
     * True when the locked package equals the STRING_NOTIFICATION_APP preference, unless this is a
     * first app open.
     */
    public boolean isNotificationApp;

    @Override
    public Fragment createFragment()
    {
        // This is the user's chosen theme, used unless a suggestion or the first-open override
        // replaces it below.
        int themeNumber = PrefsStore.getIntPref("INT_THEME", this);
        // The package being locked, set by createLockIntent; it can be this app's own package when
        // ActivityMain locks itself.
        String unlockedApp = getIntent().getStringExtra("EXTRA_CURRENT_APP");
        boolean isSuggestionsEnabled = PrefsStore.getBoolPref("IS_THEME_SUGGESTION", this);
        isSuggestionShown = false;
        // The counter is bumped on every lock screen, before the check. After a reset to 0, the
        // third creation is the first that can suggest.
        Integer numUnlocksSinceSuggestion = PrefsStore.getIntPref("INT_NUM_UNLOCK_SINCE_SUGGESTION", this);
        numUnlocksSinceSuggestion++;
        PrefsStore.putIntPref("INT_NUM_UNLOCK_SINCE_SUGGESTION", this, numUnlocksSinceSuggestion);

        //Algorithm for deciding when and which theme to display

        if (numUnlocksSinceSuggestion >= 3  && isSuggestionsEnabled && !unlockedApp.equals("com.velvedex.android.timeapplock"))
        {
            // Reached only with three or more lock screens since the last reset, suggestions
            // enabled, and a package other than this app. unlockedApp must be non-null here,
            // because equals is called on it once the first two conditions hold.
            isSuggestionShown = true;

            // Owned theme ids are stored as one underscore-joined string, e.g. "4_9" gives ids 4
            // and 9.
            String[] boughtThemes = PrefsStore.getStringPref("STRING_BOUGHT_THEMES", this).split("_");

            // Themes the user already owns: bought or unlocked through video ads
            List<Integer> boughtPopular = new ArrayList<>();

            // Theme 2 is counted as owned, so it is never picked as a suggestion.
            if (!boughtPopular.contains(2))
                boughtPopular.add(2);

            for (int c = 0; c < boughtThemes.length; c++)
            {
                // Entries that do not parse as integers are skipped instead of aborting the lock
                // screen.
                try
                {
                    boughtPopular.add(Integer.parseInt(boughtThemes[c]));
                } catch (NumberFormatException nfe) {}
            }

            // Themes unlocked through video ads also count as owned; they are parsed the same way.
            String[] videoAdUnlockedThemesList = PrefsStore.getStringPref("STRING_UNLOCKED_THEMES_VIDEO_ADS", this).split("_");

            for (int c = 0; c < videoAdUnlockedThemesList.length; c++)
            {
                try
                {
                    boughtPopular.add(Integer.parseInt(videoAdUnlockedThemesList[c]));
                } catch (NumberFormatException nfe) {}
            }

            // This is the ordered candidate list, also joined by underscores. Its entries are
            // parsed without a catch, so each one must be an integer.
            String[] suggestIDListStr = PrefsStore.getStringPref("STRING_THEME_SUGGESTION_ID_LIST", this).split("_");

            List<Integer> suggestIDList = new ArrayList<>();
            List<Boolean> isPurchased = new ArrayList<>();
            for (int l = 0; l < suggestIDListStr.length; l++)
            {
                int id = Integer.parseInt(suggestIDListStr[l]);
                suggestIDList.add(id);
                // isPurchased runs parallel to suggestIDList, with one flag per candidate in the
                // same order.
                if (boughtPopular.contains(id))
                {
                    isPurchased.add(true);
                } else
                {
                    isPurchased.add(false);
                }
            }

            // When every candidate is owned there is nothing to suggest, so the user's theme
            // stays. The counter is not reset here, so the next lock screen checks again.
            if (!isPurchased.contains(false))
            {
                themeNumber = PrefsStore.getIntPref("INT_THEME", this);
                isSuggestionShown = false;
            } else
            {
                // This is an index into suggestIDList, not a theme id.
                int lastSuggest = PrefsStore.getIntPref("INT_LAST_THEME_SUGGESTION", this);

                // Walk the suggestion list, wrapping around, from the last suggestion to the next theme not owned yet
                int m;
                // The scan starts at the index after the last suggestion, wraps to 0 past the end,
                // and stops at the first unowned candidate. Example: list "3_5_7", owned {2,5},
                // last index 0. m=1 holds the owned 5; m=2 holds 7, so theme 7 is shown and 2 is
                // stored. Next time m=3 wraps to 0 and theme 3 is chosen.
                for (m = lastSuggest + 1; m != lastSuggest; m++) {
                    if (m >= suggestIDList.size()) {
                        m = 0;
                    }
                    if (!boughtPopular.contains(suggestIDList.get(m))) {
                        break;
                    }
                }
                themeNumber = suggestIDList.get(m);
                // Storing the index makes suggestions rotate through the list. Resetting the
                // counter means two more lock screens pass before the next suggestion.
                PrefsStore.putIntPref("INT_LAST_THEME_SUGGESTION", this, m);
                PrefsStore.putIntPref("INT_NUM_UNLOCK_SINCE_SUGGESTION", this, 0);
            }
        }

        isNotificationApp = false;
        // onBackPressed and onStop clear this preference whenever the lock screen goes away.
        String notifyApp = PrefsStore.getStringPref("STRING_NOTIFICATION_APP", this);

        if (notifyApp.equals(unlockedApp))
            isNotificationApp = true;

        // A first app open overrides everything above: theme 2, no suggestion and no notification
        // flag.
        if (PrefsStore.getBoolPref("IS_FIRST_APP_OPEN", this))
        {
            isSuggestionShown = false;
            isNotificationApp = false;
            themeNumber = 2;
        }


        // Each branch creates the matching fragment, sets the package it blocks, then calls
        // applyLockState, which reads the flags as they stand at that moment.
        if (themeNumber == 1)
        {
            Theme1Fragment theme1Fragment = new Theme1Fragment();

            theme1Fragment.blockedPackage = unlockedApp;
            applyLockState(theme1Fragment);

            return theme1Fragment;
        }
        else if (themeNumber == 2)
        {
            Theme2Fragment theme2Fragment = new Theme2Fragment();
            theme2Fragment.blockedPackage = unlockedApp;
            applyLockState(theme2Fragment);

            return theme2Fragment;
        }
        else if (themeNumber == 3)
        {
            Theme3Fragment theme3Fragment = new Theme3Fragment();
            theme3Fragment.blockedPackage = unlockedApp;
            applyLockState(theme3Fragment);

            return theme3Fragment;
        }
        else if (themeNumber == 4)
        {
            Theme4Fragment theme4Fragment = new Theme4Fragment();
            theme4Fragment.blockedPackage = unlockedApp;
            applyLockState(theme4Fragment);

            return theme4Fragment;
        }
        else if (themeNumber == 5)
        {
            Theme5Fragment theme5Fragment = new Theme5Fragment();
            theme5Fragment.blockedPackage = unlockedApp;
            applyLockState(theme5Fragment);

            return theme5Fragment;
        }
        else if (themeNumber == 6)
        {
            Theme6Fragment theme6Fragment = new Theme6Fragment();
            theme6Fragment.blockedPackage = unlockedApp;
            applyLockState(theme6Fragment);

            return theme6Fragment;
        }
        else if (themeNumber == 6)
        {
            Theme6Fragment theme6Fragment = new Theme6Fragment();
            theme6Fragment.blockedPackage = unlockedApp;
            applyLockState(theme6Fragment);

            return theme6Fragment;
        }
        else if (themeNumber == 7)
        {
            Theme7Fragment theme7Fragment = new Theme7Fragment();
            theme7Fragment.blockedPackage = unlockedApp;
            applyLockState(theme7Fragment);

            return theme7Fragment;
        }
        else if (themeNumber == 8)
        {
            Theme8Fragment theme8Fragment = new Theme8Fragment();
            theme8Fragment.blockedPackage = unlockedApp;
            applyLockState(theme8Fragment);

            return theme8Fragment;

        } else if (themeNumber == 9)
        {
            Theme9Fragment theme9Fragment = new Theme9Fragment();
            theme9Fragment.blockedPackage = unlockedApp;
            applyLockState(theme9Fragment);

            return theme9Fragment;
        } else if (themeNumber == 10)
        {
            Theme10Fragment theme10Fragment = new Theme10Fragment();
            theme10Fragment.blockedPackage = unlockedApp;
            applyLockState(theme10Fragment);

            return theme10Fragment;
        }  else if (themeNumber == 11)
        {
            Theme11Fragment theme11Fragment = new Theme11Fragment();
            theme11Fragment.blockedPackage = unlockedApp;
            applyLockState(theme11Fragment);

            return theme11Fragment;
        } else if (themeNumber == 11)
        {
            Theme11Fragment theme11Fragment = new Theme11Fragment();
            theme11Fragment.blockedPackage = unlockedApp;
            applyLockState(theme11Fragment);

            return theme11Fragment;
        } else if (themeNumber == 12)
        {
            Theme12Fragment theme12Fragment = new Theme12Fragment();
            theme12Fragment.blockedPackage = unlockedApp;
            applyLockState(theme12Fragment);

            return theme12Fragment;
        } else if (themeNumber == 13)
        {
            Theme13Fragment theme13Fragment = new Theme13Fragment();
            theme13Fragment.blockedPackage = unlockedApp;
            applyLockState(theme13Fragment);

            return theme13Fragment;
        } else if (themeNumber == 14)
        {
            Theme14Fragment theme14Fragment = new Theme14Fragment();
            theme14Fragment.blockedPackage = unlockedApp;
            applyLockState(theme14Fragment);

            return theme14Fragment;
        }
        else if (themeNumber == 15)
        {
            Theme15Fragment theme15Fragment = new Theme15Fragment();
            theme15Fragment.blockedPackage = unlockedApp;
            applyLockState(theme15Fragment);

            return theme15Fragment;
        }
        else if (themeNumber == 16)
        {
            Theme16Fragment theme16Fragment = new Theme16Fragment();
            theme16Fragment.blockedPackage = unlockedApp;
            applyLockState(theme16Fragment);

            return theme16Fragment;
        }
        else if (themeNumber == 17)
        {
            Theme17Fragment theme17Fragment = new Theme17Fragment();
            theme17Fragment.blockedPackage = unlockedApp;
            applyLockState(theme17Fragment);

            return theme17Fragment;
        }
        else if(themeNumber == 18)
        {
            Theme18Fragment theme18Fragment = new Theme18Fragment();
            theme18Fragment.blockedPackage = unlockedApp;
            applyLockState(theme18Fragment);

            return theme18Fragment;
        }
        else {
            // Any theme number without a branch falls back to a Theme2Fragment, returned without
            // blockedPackage or applyLockState.
            return new Theme2Fragment();
        }

    }

    /**
     * Re-reads the package from the launching intent rather than from the local variable in
     * createFragment.
     */
    public void applyLockState(ThemeFragment themeFragment)
    {
        themeFragment.suggestionsEnabled = isSuggestionShown;
        themeFragment.appPackage = getIntent().getStringExtra("EXTRA_CURRENT_APP");
        themeFragment.notificationPending = isNotificationApp;
    }

    /**
     * The package travels as EXTRA_CURRENT_APP, which both createFragment and applyLockState read
     * back.
     */
    public static Intent createLockIntent(Context context, String currentApp)
    {
        Intent intent = new Intent(context, ActivityLock.class);
        intent.putExtra("EXTRA_CURRENT_APP", currentApp);
        return intent;
    }

    /**
     * Back never returns to the locked app. It opens the home screen, ends this task, and resets
     * the same two preferences that onStop resets.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAndRemoveTask();
        PrefsStore.putStringPref("STRING_NOTIFICATION_APP", this, "");
        PrefsStore.putBoolPref("IS_APP_LOCK_DISPLAYED", this, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Check service status
        AppLockUtils.checkServiceRefresh(this);


        // The displayed flag is set here and again in onResume, so it is true while this screen is
        // up; back and onStop clear it.
        PrefsStore.putBoolPref("IS_APP_LOCK_DISPLAYED", this, true);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        PrefsStore.putBoolPref("IS_APP_LOCK_DISPLAYED", this, true);

        // Also sets IS_SETTINGS_LOCKED, as ActivityMain.onResume does.
        PrefsStore.putBoolPref("IS_SETTINGS_LOCKED", this, true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen for any reason ends the task, so the next launch builds the lock
        // screen from scratch.
        finishAndRemoveTask();

        PrefsStore.putStringPref("STRING_NOTIFICATION_APP", this, "");
        PrefsStore.putBoolPref("IS_APP_LOCK_DISPLAYED", this, false);
    }
}
