/*
 * Starts TimeAppLockService for every broadcast received; a boot-completed action only adds a log
 * line, and both branches start the service the same way. On Android O and later,
 * startForegroundService requires the service to call startForeground soon, which
 * TimeAppLockService.onCreate does.
 */
package com.velvedex.android.timeapplock.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class PhoneOpenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            Log.d("PhoneOpen", "phone opened, starting broadcast receiver action");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, TimeAppLockService.class));
            } else {
                context.startService(new Intent(context, TimeAppLockService.class));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, TimeAppLockService.class));
        } else {
            context.startService(new Intent(context, TimeAppLockService.class));
        }
    }
}
