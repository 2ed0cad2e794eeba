/*
 * Starts TimeAppLockService again whenever any broadcast reaches it, as a foreground service on
 * Android O and later; TimeAppLockService.onDestroy sends it one.
 */
package com.velvedex.android.timeapplock.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceRestartBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, TimeAppLockService.class));
        } else {
            context.startService(new Intent(context, TimeAppLockService.class));
        }
    }
}
