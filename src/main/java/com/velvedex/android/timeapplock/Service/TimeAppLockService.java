/*
 * Keeps a foreground service alive that runs LockCheckTask every 350ms on a Timer. onCreate posts
 * the required ongoing notification, onStartCommand restarts the timer on every start request, and
 * onDestroy cancels the timer and broadcasts to ServiceRestartBroadcastReceiver, which starts the
 * service again. START_STICKY also asks the system to recreate the service after it is killed.
 */
package com.velvedex.android.timeapplock.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.velvedex.android.timeapplock.R;

import app.lock.core.common.task.LockCheckTask;

import java.util.Timer;
import java.util.TimerTask;

public class TimeAppLockService extends Service{

    public Timer timer;
    public TimerTask timerTask;
    public int restartCount = 0;

    public TimeAppLockService() {}

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On O and later, the channel has to exist before the notification is built.
        // IMPORTANCE_LOW keeps it silent, and the startForeground call meets the obligation
        // created by startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("time.app.lock.service",
                    "Time AppLock Service", NotificationManager.IMPORTANCE_LOW);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.setDescription("Background service for Time AppLock. App will not function when you disable this.");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(chan);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "time.app.lock.service");
            builder.setOngoing(true);
            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            builder.setChannelId("time.app.lock.service");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(getColor(R.color.colorPrimary));
            builder.setContentTitle("AppLock Service");
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory("service");

            Notification notification = builder.build();
            startForeground(1, notification);
        } else {
            // Below O there are no channels, so a null channel id is accepted; this branch uses
            // notification id 2 instead of 1.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null);
            builder.setOngoing(true);
            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            builder.setContentTitle("AppLock Service");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(getColor(R.color.colorPrimary));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory("service");

            Notification notification = builder.build();
            startForeground(2, notification);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("TimeAppLockService", "destroyed service");
        // The explicit broadcast brings the service back through ServiceRestartBroadcastReceiver
        // after each destroy.
        Intent broadcastIntent = new Intent(this, ServiceRestartBroadcastReceiver.class);
        sendBroadcast(broadcastIntent);
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

            Log.d("TimeAppLockService", "startTimer");
            // a repeated start must not leave an earlier timer running
            if (timer != null){
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new LockCheckTask(this);
            // A delay of 0 runs the first check at once, then again 350ms after each run ends,
            // since Timer.schedule uses fixed-delay timing on the timer's own background thread.
            timer.schedule(timerTask, 0, 350);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
