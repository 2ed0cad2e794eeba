package app.lock.core.common.task;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.velvedex.android.timeapplock.ActivityLock;
import com.velvedex.android.timeapplock.Service.TimeAppLockService;

import app.text.span.PrefsStore;

import java.util.Arrays;
import java.util.TimerTask;

/**
 * Run by the service every 350 ms: finds the app in front from the system's usage events and
 * opens the lock screen over it when it is a locked app.
 */
public class LockCheckTask extends TimerTask {
    public final TimeAppLockService service;
    public String foregroundApp;
    public long lastEventTime;

    public LockCheckTask(TimeAppLockService service) {
        this.service = service;
        this.lastEventTime = System.currentTimeMillis() - 60000;
    }

    @Override
    public void run() {
        UsageStatsManager usageStats = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStats.queryEvents(lastEventTime, System.currentTimeMillis());
        UsageEvents.Event event = new UsageEvents.Event();
        String unlockedApp = PrefsStore.getStringPref("STRING_CURRENT_BLOCKED_APP", service);
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND)
                continue;
            foregroundApp = event.getPackageName();
            lastEventTime = event.getTimeStamp() + 1;
            if (!unlockedApp.equals("") && !foregroundApp.equals(unlockedApp) && !foregroundApp.equals(service.getPackageName())) {
                // another app came to the front: the app just unlocked locks again next time
                PrefsStore.putStringPref("STRING_CURRENT_BLOCKED_APP", service, "");
                unlockedApp = "";
            }
        }
        if (foregroundApp == null || foregroundApp.equals(service.getPackageName()))
            return;

        if (foregroundApp.equals("com.android.settings") && !PrefsStore.getBoolPref("IS_SETTINGS_LOCKED", service))
            return;

        boolean isBlocked = Arrays.asList(PrefsStore.getStringPref("STRING_LIST_BLOCKED_APPS", service).split("%")).contains(foregroundApp);
        if (isBlocked && !foregroundApp.equals(unlockedApp) && !PrefsStore.getBoolPref("IS_APP_LOCK_DISPLAYED", service)) {
            Intent lockIntent = ActivityLock.createLockIntent(service, foregroundApp);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(lockIntent);
            // wait for the next foreground change rather than opening a second lock screen
            foregroundApp = null;
        }
    }
}
