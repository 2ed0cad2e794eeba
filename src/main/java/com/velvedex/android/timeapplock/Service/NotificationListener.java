/*
 * On each posted notification, records the package of a blocked app that posted it in
 * STRING_NOTIFICATION_APP, but only while that pref is empty and never for this app's own package.
 */
package com.velvedex.android.timeapplock.Service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import app.text.span.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);

        Log.d("NotificationListener", "posted ntifi");
        String blockedAppPrefs = PrefsStore.getStringPref("STRING_LIST_BLOCKED_APPS", this);
        // The blocked list is stored as package names joined by '%', so "a.b%c.d" becomes [a.b,
        // c.d].
        ArrayList<String> blockedApps = new ArrayList<>(Arrays.asList(blockedAppPrefs.split("%")));
        String notificationApp = PrefsStore.getStringPref("STRING_NOTIFICATION_APP", this);

        StatusBarNotification notifications[] = getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            // The blocked-app check runs only if the posting package also appears among the active
            // notifications, and the loop stops at the first such match.
            if (notification.getPackageName().equals(sbn.getPackageName())){
                if (blockedApps.contains(sbn.getPackageName())){
                    // Writing only into an empty pref means the first recorded package stays in
                    // place until something else clears it.
                    if (notificationApp.equals("")){
                        if (!sbn.getPackageName().equals("com.velvedex.android.timeapplock")){
                            Log.d("NotificationListener", "notification: " + sbn.getPackageName());
                            PrefsStore.putStringPref("STRING_NOTIFICATION_APP", this, sbn.getPackageName());
                        }
                    }
                }
                break;
            }
        }
    }
}
