/*
 * Main screen with three tabs (theme, locked apps, settings) on a bottom navigation bar;
 * FragNavController swaps each tab's root fragment into content_frame. On creation it starts or
 * restarts TimeAppLockService, loads the launcher apps, and adds a settings badge whose visibility
 * updateSettingsVisibility decides. Preferences tie it to the lock screen: onStop relocks the app
 * unless IS_ON_STOP_FLAG is set. onResume sends the user to ActivityLock when the app is locked
 * and its own package is blocked. Back from the theme tab either exits or first shows a review
 * prompt.
 */
package com.velvedex.android.timeapplock;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ncapdevi.fragnav.FragNavController;
import com.velvedex.android.timeapplock.Service.TimeAppLockService;

import app.settings.LockedAppsFragment;
import app.settings.LockAppClickListener;
import app.settings.LockDismissListener;
import app.settings.RateAppClickListener2;
import app.settings.ReviewDialogCheckListener2;
import app.settings.SettingsFragment;
import app.settings.ThemeFragment;
import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements FragNavController.RootFragmentListener, BottomNavigationView.OnNavigationItemSelectedListener
{

    /**
     * Root fragments in tab order: 0 theme, 1 locked apps, 2 settings. getRootFragment and
     * onNavigationItemSelected depend on this order.
     */
    public ArrayList<Fragment> fragments;
    public FragNavController tabNavigator;

    public BottomNavigationView bottomNavigation;

    public ThemeFragment themeFragment;
    public LockedAppsFragment lockedAppsFragment;
    public SettingsFragment settingsFragment;

    public static Intent createStartIntent(Context context)
    {
        return new Intent(context, ActivityMain.class);
    }

    @Override
    public void onBackPressed()
    {

        // From any other tab, back first returns to the theme tab; only on the theme tab does it
        // exit or prompt.
        if (bottomNavigation.getSelectedItemId() != R.id.page_theme)
            bottomNavigation.setSelectedItemId(R.id.page_theme);
        else
        {
            boolean isDontShowCheckedInit = false;
            boolean didUserRate = false;
            isDontShowCheckedInit = PrefsStore.getBoolPref("IS_DONT_SHOW_REVIEW_DIALOG_AGAIN", this);
            didUserRate = PrefsStore.getBoolPref("DID_USER_RATE", this);

            // Users who opted out or already rated exit at once, with the app marked locked for
            // the check in onResume.
            if (isDontShowCheckedInit || didUserRate)
            {
                PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", this, true);
                super.onBackPressed();
            }
            else
            {
                // Otherwise a custom review dialog is shown. The checkbox, the not-now text, the
                // review button and dismissal each get their own listener.
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_review, null,false);
                final CheckBox chkDontShow = dialogView.findViewById(R.id.chkDontShowReview);
                TextView textNotNow = dialogView.findViewById(R.id.textNotNowReview);
                ImageButton btnReview = dialogView.findViewById(R.id.buttonReview);


                chkDontShow.setOnCheckedChangeListener(new ReviewDialogCheckListener2(this));

                textNotNow.setOnClickListener(new LockAppClickListener(this));

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // Custom content view of the dialog
                dialogBuilder.setView(dialogView);

                LockDismissListener eventListener = new LockDismissListener(this);

                dialogBuilder.setOnDismissListener(eventListener);
                dialogBuilder.show();

                // The don't-show-again checkbox is hidden the first time the dialog appears. The
                // flag is set right after, so the checkbox shows on every later appearance.
                if (PrefsStore.getBoolPref("IS_SHOWN_REVIEW_DIALOG", this) == false)
                    chkDontShow.setVisibility(View.GONE);
                else
                    chkDontShow.setVisibility(View.VISIBLE);

                PrefsStore.putBoolPref("IS_SHOWN_REVIEW_DIALOG", this, true);

                btnReview.setOnClickListener(new RateAppClickListener2(this));

            }


        }


    }

    /**
     * Both helpers do the same thing: they send a back press through the activity's back
     * dispatcher.
     */
    public static void popTabHistory(ActivityMain main)
    {
        main.getOnBackPressedDispatcher().onBackPressed();
    }
    public static void popTabFragment(ActivityMain main)
    {
        main.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The lock service is started if it is not running. If it is running, it is stopped and
        // started again, so each creation of this screen restarts it.
        Intent serviceIntent = new Intent(this, TimeAppLockService.class);
        if(!AppLockUtils.isServiceRunning(TimeAppLockService.class, this))
            this.getApplicationContext().startService(serviceIntent);
        else
        {
            this.getApplicationContext().stopService(serviceIntent);
            this.getApplicationContext().startService(serviceIntent);
        }

        bottomNavigation = findViewById(R.id.bottom_app_bar);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        

        // The settings badge is created and tinted here; updateSettingsVisibility then decides
        // whether it shows.
        bottomNavigation.getOrCreateBadge(R.id.page_settings);

        bottomNavigation.getOrCreateBadge(R.id.page_settings).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        updateSettingsVisibility();


        AppLockUtils.loadLauncherApps(this);

        fragments = new ArrayList<>(3);

        themeFragment = new ThemeFragment();
        fragments.add(themeFragment);
        lockedAppsFragment = new LockedAppsFragment();
        fragments.add(lockedAppsFragment);
        settingsFragment = new SettingsFragment();
        fragments.add(settingsFragment);

        // savedInstanceState lets the navigator restore the state saved in onSaveInstanceState.
        // fragments must be filled first, because the builder takes them as the roots.
        tabNavigator = FragNavController.newBuilder(savedInstanceState, this.getSupportFragmentManager(), R.id.content_frame)
                .rootFragments(fragments)
                .rootFragmentListener(this, fragments.size())
                .build();



    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen redirects only when the app is locked or opened for the first time, the stop
        // flag is clear, and the %-joined blocked list holds this package. For example,
        // "com.x%com.velvedex.android.timeapplock" qualifies. finish keeps the main screen off the
        // back stack behind the lock screen.
        boolean isThisAppLocked = PrefsStore.getBoolPref("IS_THIS_APP_LOCKED", this);

        boolean isFirstAppOpen = PrefsStore.getBoolPref("IS_FIRST_APP_OPEN", this);
        boolean isOnStopFlag = PrefsStore.getBoolPref("IS_ON_STOP_FLAG", this);

        if ((isThisAppLocked || isFirstAppOpen) && !isOnStopFlag)
        {
            String blockedAppsJoined = PrefsStore.getStringPref("STRING_LIST_BLOCKED_APPS", this);
            ArrayList<String> blockedAppsList = new ArrayList<String>(Arrays.asList(blockedAppsJoined.split("%")));
            if (blockedAppsList.contains("com.velvedex.android.timeapplock"))
            {
                Intent lockIntent = ActivityLock.createLockIntent(this, "com.velvedex.android.timeapplock");
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(lockIntent);
                finish();
            }

        }

        // The stop flag covers a single stop and resume only; it is cleared after every resume.
        PrefsStore.putBoolPref("IS_ON_STOP_FLAG", this, false);

        PrefsStore.putBoolPref("IS_SETTINGS_LOCKED", this, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        tabNavigator.onSaveInstanceState(outState);
    }


    @Override
    public void onStop() {
        super.onStop();

        // Unless the stop flag is set, leaving the screen marks the app locked and ends the task,
        // so a return goes through onCreate and onResume again.
        if (!PrefsStore.getBoolPref("IS_ON_STOP_FLAG", this))
        {
            PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", this, true);
            Log.d("ActivityMain", "removed task");
            finishAndRemoveTask();
        }
    }

    /**
     * index runs from 0 to 2, matching the order in fragments.
     */
    @Override
    public Fragment getRootFragment(int index) {
        return fragments.get(index);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Any item other than theme or locked apps opens tab 2, settings. Returning true shows the
        // item as selected.
        if (item.getItemId() == R.id.page_theme)
            tabNavigator.switchTab(0);
        else if (item.getItemId() == R.id.page_locked_apps)
            tabNavigator.switchTab(1);
        else
            tabNavigator.switchTab(2);
        return true;
    }

    /**
     * Hides the settings badge only when the notification listener is enabled and either a
     * security question is stored or biometric authentication can succeed.
     */
    public void updateSettingsVisibility()
    {
        BiometricManager biometricManager = null;
        FingerprintManagerCompat fingerprintManager = null;

        // Android Q and later ask BiometricManager.canAuthenticate. Earlier versions map
        // FingerprintManagerCompat's hardware and enrollment checks onto the same BiometricManager
        // codes, so a single comparison covers both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            biometricManager = getSystemService(BiometricManager.class);
        } else {
            fingerprintManager = FingerprintManagerCompat.from(this);
        }

        int authenticationCanStatus = Integer.MAX_VALUE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            authenticationCanStatus = biometricManager.canAuthenticate();

        } else {
            if (!fingerprintManager.isHardwareDetected()) {
                authenticationCanStatus = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                authenticationCanStatus = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
            }
            else{
                authenticationCanStatus = BiometricManager.BIOMETRIC_SUCCESS;
            }
        }



        if (AppLockUtils.isNotificationListenerEnabled(this) && (!PrefsStore.getStringPref("STRING_SECURITY_QUESTION", this).equals("") || authenticationCanStatus == BiometricManager.BIOMETRIC_SUCCESS))
        {
            bottomNavigation.getOrCreateBadge(R.id.page_settings).setVisible(false);
        } else
            bottomNavigation.getOrCreateBadge(R.id.page_settings).setVisible(true);
    }


}
