package com.velvedex.android.timeapplock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;

import c.b.k.d_2;
import c.b.k.e_2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velvedex.android.timeapplock.Service.TimeAppLockService;

import d.c.b.c.y.z;

import app.settings.DontShowCheckedListener;
import app.settings.LockedAppsFragment;
import app.settings.NotNowClickListener;
import app.settings.ReviewClickListener;
import app.settings.ReviewDismissListener;
import app.settings.SettingsFragment;
import app.settings.ThemeFragment;
import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;

public class ActivityMain extends e_2 implements d.e.a.a.d_2, BottomNavigationView.b_2
{

    public ArrayList<Fragment> fragments;
    public d.e.a.a tabNavigator;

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

        if (bottomNavigation.getSelectedItemId() != R.id.page_theme)
            bottomNavigation.setSelectedItemId(R.id.page_theme);
        else
        {
            boolean isDontShowCheckedInit = false;
            boolean didUserRate = false;
            isDontShowCheckedInit = PrefsStore.getBoolPref("IS_DONT_SHOW_REVIEW_DIALOG_AGAIN", this);
            didUserRate = PrefsStore.getBoolPref("DID_USER_RATE", this);

            if (isDontShowCheckedInit || didUserRate)
            {
                boolean m_boolIsThisAppLocked = true;
                PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", this, m_boolIsThisAppLocked);
                f.a();
            }
            else
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_review, null,false);
                final CheckBox chkDontShow = dialogView.findViewById(R.id.chkDontShowReview);
                TextView textNotNow = dialogView.findViewById(R.id.textNotNowReview);
                ImageButton btnReview = dialogView.findViewById(R.id.buttonReview);


                chkDontShow.setOnCheckedChangeListener(new DontShowCheckedListener(this));

                textNotNow.setOnClickListener(new NotNowClickListener(this));

                d_2.a dialogBuilder = new d_2.a(this);
                // Custom content view of the dialog
                AlertController.b_2 dialogParams = dialogBuilder.a_5;
                dialogParams.q = dialogView;
                dialogParams.p = 0;
                dialogParams.r = false;

                ReviewDismissListener eventListener = new ReviewDismissListener(this);

                dialogBuilder.a_5.l = eventListener;
                dialogBuilder.b();

                if (PrefsStore.getBoolPref("IS_SHOWN_REVIEW_DIALOG", this) == false)
                    chkDontShow.setVisibility(View.GONE);
                else
                    chkDontShow.setVisibility(View.VISIBLE);

                PrefsStore.putBoolPref("IS_SHOWN_REVIEW_DIALOG", this, true);

                btnReview.setOnClickListener(new ReviewClickListener(this));

            }


        }


    }

    public static void popTabHistory(ActivityMain main)
    {
        main.f.a();
    }
    public static void popTabFragment(ActivityMain main)
    {
        main.f.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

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
        

        d.c.b.c.r.e_2 menuView = bottomNavigation.c_4;

        menuView.e(R.id.page_settings);
        d.c.b.c.o.a m_badge = menuView.x.get(R.id.page_settings);

        if (m_badge == null) {
            Context context = menuView.getContext();
            int t_defStyleAttr = d.c.b.c.o.a.s;
            int t_defStyleRes = d.c.b.c.o.a.r;
            m_badge = new d.c.b.c.o.a(context);
            TypedArray a = d.c.b.c.d0.k.d(context, null, d.c.b.c.l.Badge, t_defStyleAttr,
                    t_defStyleRes);
            m_badge.h(a.getInt(d.c.b.c.l.Badge_maxCharacterCount, 4));
            if (a.hasValue(d.c.b.c.l.Badge_number)) {
                m_badge.i(a.getInt(d.c.b.c.l.Badge_number, 0));
            }
            // backgroundColor
            m_badge.e(z.k(context, a, d.c.b.c.l.Badge_backgroundColor)
                    .getDefaultColor());
            if (a.hasValue(d.c.b.c.l.Badge_badgeTextColor)) {
                m_badge.g(z.k(context, a, d.c.b.c.l.Badge_badgeTextColor)
                        .getDefaultColor());
            }
            // badgeGravity
            m_badge.f(a.getInt(d.c.b.c.l.Badge_badgeGravity, 8388661));
            // horizontalOffset
            int m_hOffset = a
                    .getDimensionPixelOffset(d.c.b.c.l.Badge_horizontalOffset, 0);
            m_badge.i.j_2 = m_hOffset;
            m_badge.j();
            // verticalOffset
            int m_vOffset = a
                    .getDimensionPixelOffset(d.c.b.c.l.Badge_verticalOffset, 0);
            m_badge.i.k_2 = m_vOffset;
            m_badge.j();

            a.recycle();
            menuView.x.put(R.id.page_settings, m_badge);
        }

        menuView.e(R.id.page_settings);

        d.c.b.c.r.b_2 m_desiredItem = null;
        d.c.b.c.r.b_2[] m_menuItems = menuView.l_2 ;

        if (m_menuItems != null) {
            for (d.c.b.c.r.b_2 menuItem : m_menuItems) {
                if (menuItem.getId() == R.id.page_settings) {
                    m_desiredItem = menuItem;
                    break;
                }
            }
        }
        // if item is already representing the view, we can attach the badge
        // right now
        if (m_desiredItem != null) {
            m_desiredItem.setBadge(m_badge);
        }

        bottomNavigation.a(R.id.page_settings).e(c.j.e.a.b(this, R.color.colorPrimary));

        updateSettingsVisibility();


        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pApps = this.getPackageManager().queryIntentActivities(mainIntent, 0);
        AppLockUtils.appItems = new ArrayList<AppLockUtils.AppItem>();
        AppLockUtils.AppItem timeAppItem = null;
        for (int i = 0; i < pApps.size(); i++)
        {
            String appName = pApps.get(i).loadLabel(getPackageManager()).toString();
            String packageName = pApps.get(i).activityInfo.packageName;
            Drawable icon = pApps.get(i).loadIcon(getPackageManager());
            if (packageName.equals("com.velvedex.android.timeapplock"))
            {
                timeAppItem = new AppLockUtils.AppItem(appName, packageName, icon);
            }
            else
            {
                AppLockUtils.AppItem listItem = new AppLockUtils.AppItem(appName, packageName, icon);
                AppLockUtils.appItems.add(listItem);
            }

        }
        Collections.sort(AppLockUtils.appItems, new AppLockUtils.AppItemNameComparator());
        AppLockUtils.appItems.add(0, timeAppItem);

        fragments = new ArrayList<>(3);

        themeFragment = new ThemeFragment();
        fragments.add(themeFragment);
        lockedAppsFragment = new LockedAppsFragment();
        fragments.add(lockedAppsFragment);
        settingsFragment = new SettingsFragment();
        fragments.add(settingsFragment);

        d.e.a.a.b_2 nb = d.e.a.a.f(savedInstanceState, this.m(), R.id.content_frame);

        nb.e = (nb.g = fragments).size();
        if (nb.e > 20)
        {
            throw new IllegalArgumentException("Number of root fragments cannot be greater than 20");
        }

        nb.c = this;
        nb.e = fragments.size();
        if (nb.e > 20)
        {
            throw new IllegalArgumentException("Number of tabs cannot be greater than" + " 20");
        }
        if (nb.f == 1 || nb.f == 2)
        {
            throw new IllegalStateException("Switch handler needs to be set for " + "unique or unlimited tab history strategy");
        }
        tabNavigator = new d.e.a.a(nb, nb.h, null);



    }

    @Override
    public void onResume() {
        super.onResume();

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

        PrefsStore.putBoolPref("IS_ON_STOP_FLAG", this, false);

        PrefsStore.putBoolPref("IS_SETTINGS_LOCKED", this, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        d.e.a.a savedInstance = tabNavigator;
        outState.putInt(d.e.a.a.m, savedInstance.f);
        outState.putInt(d.e.a.a.n, savedInstance.e);
        Fragment currentFragment = savedInstance.d();
        if (currentFragment != null) {
            outState.putString(d.e.a.a.o,
                    currentFragment.y);
        }
        try {
            JSONArray tabHistoryJson = new JSONArray();
            for (Stack<Fragment> tabStack : savedInstance.b) {
                JSONArray tabHistory = new JSONArray();
                for (Fragment fragment : tabStack) {
                    tabHistory.put(fragment.y);
                }
                tabHistoryJson.put(tabHistory);
            }
            outState.putString(d.e.a.a.p,
                    tabHistoryJson.toString());
        } catch (Throwable ignore) {
        }
        savedInstance.k.a(outState);
    }


    @Override
    public void onStop() {
        super.onStop();

        if (!PrefsStore.getBoolPref("IS_ON_STOP_FLAG", this))
        {
            PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", this, true);
            Log.d("ActivityMain", "removed task");
            finishAndRemoveTask();
        }
    }

    public void updateSettingsVisibility()
    {
        BiometricManager m_biometricManager = null;
        c.j.g.a.b_2 m_fingerprintManager = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            m_biometricManager = getSystemService(BiometricManager.class);
        } else {
            m_fingerprintManager = new c.j.g.a.b_2(this);
        }

        int authenticationCanStatus = Integer.MAX_VALUE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            authenticationCanStatus = m_biometricManager.canAuthenticate();

        } else {
            if (!m_fingerprintManager.c()) {
                authenticationCanStatus = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            } else if (!m_fingerprintManager.b()) {
                authenticationCanStatus = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
            }
            else{
                authenticationCanStatus = BiometricManager.BIOMETRIC_SUCCESS;
            }
        }



        if (AppLockUtils.isNotificationListenerEnabled(this) && (!PrefsStore.getStringPref("STRING_SECURITY_QUESTION", this).equals("") || authenticationCanStatus == BiometricManager.BIOMETRIC_SUCCESS))
        {
            bottomNavigation.a(R.id.page_settings).setVisible(false, false);
        } else
            bottomNavigation.a(R.id.page_settings).setVisible(true, false);
    }


}
