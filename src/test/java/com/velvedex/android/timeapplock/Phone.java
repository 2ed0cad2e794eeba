/*
 * Runs the app inside a simulated phone. Each action line updates shared state: the stack of the
 * app's screens, frontApp for another app in front, and the service controllers keyed by class
 * name. After each action, settle keeps picking up the activities and services the app started or
 * stopped until a round changes nothing, and print then writes screenText. Every change of the app
 * in front is recorded as a usage event, which is what the service's check reads. The service's
 * own timer is cancelled as the service starts, and waitFor runs its task instead on the calling
 * thread as time passes.
 */
package com.velvedex.android.timeapplock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velvedex.android.timeapplock.Service.NotificationListener;
import com.velvedex.android.timeapplock.Service.TimeAppLockService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import storageserver.StorageServer;

/**
 * A phone for the app under Robolectric, driven by a user's actions (one a line, see README):
 * its launcher and installed apps, the front screen (an activity of the app, or another app),
 * the app's services, the system's record of foreground changes and the user's settings. The
 * storage stand-in server serves stubs/storage on this machine.
 */
public class Phone {
    /**
     * The package treated as the home screen; screenText prints it as "[home screen]".
     */
    public static final String LAUNCHER = "com.android.launcher3";

    /** An activity of the app, the activity that started it, and the app that was in front before it. */
    static class Screen {
        /**
         * Drives the activity through its lifecycle; get() gives the activity itself.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * The intent the activity was started with, handed back to the caller together with the
         * activity's result.
         */
        final Intent intent;
        /**
         * The activity in front when this one was started; it receives the result when this one
         * finishes, or null when nothing of the app was in front.
         */
        final Activity caller;
        /**
         * The other app that was in front when this screen opened, or null when it opened over one
         * of the app's screens. When the screen finishes, this decides whether that app or the
         * screen below comes back.
         */
        final String appBehind;

        /**
         * No field is checked here, so a null intent or controller only fails where it is used.
         */
        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller, String appBehind) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.appBehind = appBehind;
        }
    }

    /**
     * The Robolectric application, which provides every system service and every shadow used here.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's activities from bottom to top; the last one is in front whenever frontApp is null.
     */
    public final List<Screen> screens = new ArrayList<>();
    /**
     * Keyed by the service's class name. updateRunningServices mirrors this map into the
     * ActivityManager's running services list.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The package of the other app in front, or null while one of the app's screens is in front.
     * Everything that reads it relies on exactly one of the two being true at a time.
     */
    public String frontApp = LAUNCHER;
    /** What the other app in front was opened on (a store page, a web page), if anything. */
    public String frontData;
    /**
     * The stream that print writes each screen to.
     */
    private final PrintStream out;
    private final StorageServer storage;
    /**
     * Set only while notification access is on; notifyFrom posts nothing while it is null.
     */
    private ServiceController<NotificationListener> notificationListener;
    /**
     * The number of toasts shown before the current action, so screenText lists only the toasts
     * that action raised.
     */
    private int toastsBefore = 0;
    /**
     * Incremented before each use, so the notifications get ids 1, 2, 3 and so on.
     */
    private int notificationId = 0;

    /**
     * The storage server is started first, and its URL is put in a system property for the app's
     * storage client to use.
     */
    public Phone(PrintStream out) throws IOException {
        this.out = out;
        storage = new StorageServer(new File("stubs/storage"));
        System.setProperty("firebase.storage.url", storage.getUrl());
        // The settings app is installed like any other app, so it shows in the list and has a
        // label.
        install("com.android.settings", "Settings");
        // Without an icon for the app's own package, anything that loads that icon would find
        // none.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.BLUE));
        // a phone without fingerprint hardware
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Usage access starts off, so the app asks for it as it would on a new phone.
        access("usage", false);
        // the app's process starts its manifest's content providers
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // The launcher is recorded as the first foreground event, so the first query of usage
        // events sees a known app in front.
        recordForeground(LAUNCHER);
    }

    /** Taps the app's icon in the launcher and prints the screen. */
    public void start() {
        // Opening the app's own package starts ActivityMain, or brings its last screen back.
        open(app.getPackageName());
        settle();
        print();
    }

    public void close() {
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        services.clear();
        storage.stop();
    }

    /** Performs one action line and prints the front screen. */
    public void perform(String line) throws Exception {
        // The count is taken before the action runs, so that screenText afterwards shows only the
        // toasts raised by this action.
        toastsBefore = shadowOf(app).getShownToasts().size();
        // The line is split into at most 3 parts, so "type field hello world" gives "type",
        // "field" and "hello world".
        String[] words = line.trim().split("\\s+", 3);
        String action = words[0];
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (action) {
            // Without a label, the package name is used as the label.
            case "install": install(arg, rest.isEmpty() ? arg : rest); break;
            case "open": open(arg); break;
            case "home": goTo(LAUNCHER); break;
            // The topmost shown dialog takes back first, then the front activity, and with neither
            // of them the user goes home.
            case "back":
                List<Dialog> dialogs = shownDialogs();
                if (!dialogs.isEmpty()) dialogs.get(dialogs.size() - 1).onBackPressed();
                else if (front() != null) front().controller.get().onBackPressed();
                else goTo(LAUNCHER);
                break;
            // tap and longtap take everything after the action word as the view name, so "tap
            // chk_app_to_block 2" looks up "chk_app_to_block 2".
            case "tap": tap(find(line.substring(4).trim())); break;
            case "longtap": find(line.substring(8).trim()).performLongClick(); break;
            case "type": ((EditText) find(arg)).setText(rest); break;
            case "boot": app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
            case "notify": notifyFrom(arg); break;
            case "access": access(arg, rest.equals("on")); break;
            // The argument is in seconds and may be fractional: "wait 1.1" waits 1100 ms.
            case "wait": waitFor((long) (Double.parseDouble(arg) * 1000)); break;
            case "shot": shot(arg); break;
            default: throw new IllegalArgumentException("unknown action: " + action);
        }
        // Settling before print makes the screen include whatever the action started or finished.
        settle();
        print();
    }

    /**
     * Registers the package with a launcher activity named package + ".MainActivity" under a MAIN
     * and LAUNCHER filter, so queries for launchable apps find it, labelled and with a gray icon.
     */
    public void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
    }

    /** The user opens an app from the launcher. */
    public void open(String packageName) {
        // Any package other than the app's own just comes to the front.
        if (!packageName.equals(app.getPackageName())) {
            goTo(packageName);
            return;
        }
        // This is the intent the launcher would send; it is used only when the app has no screen
        // yet.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When one of the app's screens is already in front, opening the app again does nothing.
        if (front() != null)
            return; // already in front
        // An app that was left keeps its screens, and the top one is restarted with the app
        // recorded as coming to the front.
        if (!screens.isEmpty())
            bringBack(screens.get(screens.size() - 1), app.getPackageName());
        else
            startScreen(launch, null);
    }

    /** Another app (or the launcher) comes to the front: the app's screen is left. */
    public void goTo(String packageName) {
        // The app's top screen is paused and stopped but kept in screens, so opening the app later
        // can bring it back.
        Screen top = front();
        if (top != null) {
            top.controller.pause().stop();
        }
        frontApp = packageName;
        // Only settle sets frontData, after goTo returns, so an app opened directly shows its
        // label alone.
        frontData = null;
        // The event lets the service's check see the switch on its next run.
        recordForeground(packageName);
    }

    public void access(String what, boolean on) {
        if (what.equals("usage")) {
            // MODE_ERRORED rather than MODE_IGNORED is what denied usage access reads as here.
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), app.getPackageName(), on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        } else if (what.equals("notifications")) {
            ComponentName listener = new ComponentName(app, NotificationListener.class);
            // The enabled listener setting holds the flattened component while access is on, and
            // is empty while it is off.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", on ? listener.flattenToString() : "");
            // The listener is created once when access turns on and destroyed when it turns off,
            // so repeated "on" or "off" lines change nothing.
            if (on && notificationListener == null) {
                notificationListener = Robolectric.buildService(NotificationListener.class).create();
            } else if (!on && notificationListener != null) {
                notificationListener.destroy();
                notificationListener = null;
            }
        } else {
            throw new IllegalArgumentException("access usage|notifications on|off");
        }
    }

    /** An app posts a notification; the app's listener hears of it when it has notification access. */
    public void notifyFrom(String packageName) {
        // Without notification access, the notification is dropped, just as it would never reach
        // the app.
        if (notificationListener == null)
            return;
        Notification notification = new Notification.Builder(app, "default").setContentTitle("New message").build();
        // The notification is posted as if by the given package, with that package as its tag and
        // the next notification id.
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, ++notificationId, null,
                Process.myUid(), 0, notification, UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
        // It is added to the active notifications before onNotificationPosted is called, so it is
        // already among them while the listener handles it.
        shadowOf(notificationListener.get()).addActiveNotification(sbn);
        notificationListener.get().onNotificationPosted(sbn);
    }

    /**
     * Time passes: the main looper runs, and so does the service's timer task, every 350 ms as its
     * timer would (the phone runs it on this thread, so the usage events it reads are not written
     * under it).
     */
    public void waitFor(long millis) throws InterruptedException {
        // Time passes in 50 ms steps, and a wait shorter than 50 ms runs no step at all. For
        // waitFor(1000) there are 20 steps, and the check runs at 350 ms and 700 ms.
        for (long passed = 50; passed <= millis; passed += 50) {
            // The real sleep moves System.currentTimeMillis on with the looper's clock, so usage
            // events recorded during the wait get later timestamps.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ServiceController<? extends Service> service = services.get(TimeAppLockService.class.getName());
            // The check runs only while the service is in the services map; before a boot, or
            // after the service was stopped, waiting runs no check.
            if (service != null && passed % 350 == 0)
                ((TimeAppLockService) service.get()).timerTask.run();
            // Settling after every step lets a lock screen that the check started come to the
            // front before the next step.
            settle();
        }
    }

    /** Runs what the app posted, starts what it started and ends what it finished, until nothing changes. */
    public void settle() {
        // A round runs the main looper and then takes in the activities started, the services
        // started and stopped, and the screens finished. The loop ends after the first round that
        // changes nothing, and at most 100 rounds run, so a cycle of starts cannot hang the test.
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                ComponentName component = started.getComponent();
                // Activities of the app become new screens, whose caller is the activity that was
                // in front.
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    Screen top = front();
                    startScreen(started, top == null ? null : top.controller.get());
                } else {
                    // Any other intent brings the app it resolves to into the front, and keeps its
                    // data, such as a store or web link, for the screen label.
                    goTo(appFor(started));
                    frontData = started.getDataString();
                }
            }
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                changed = true;
                startService(started);
            }
            while ((started = shadowOf(app).getNextStoppedService()) != null) {
                changed = true;
                // The service is removed from the map and the running services list before it is
                // destroyed, so code running during destroy no longer sees it as running.
                ServiceController<? extends Service> service = services.remove(started.getComponent().getClassName());
                updateRunningServices();
                if (service != null) service.destroy();
            }
            // A copy of the list is walked because finishScreen removes screens from it.
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.controller.get().isFinishing() || screen.controller.get().isDestroyed()) {
                    changed = true;
                    finishScreen(screen);
                }
            }
            if (!changed)
                return;
        }
    }

    /** The app's screen in front, or null when another app is in front. */
    public Screen front() {
        // A non-null frontApp means another app is in front, even when the app still has screens.
        if (frontApp != null || screens.isEmpty())
            return null;
        return screens.get(screens.size() - 1);
    }

    public Activity frontActivity() {
        Screen top = front();
        return top == null ? null : top.controller.get();
    }

    /**
     * A view inside an AdapterView, such as a list row or a spinner's dropdown entry, is clicked
     * through the AdapterView at its position, so the item listener runs.
     */
    private static void tap(View view) {
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The view that a tap on "name" reaches: by id name (optionally "name n" for the n-th), else by shown text. */
    public View find(String name) {
        // Pending layout is done first, so views just added or shown can be found.
        drawFrames();
        String[] parts = name.split(" ");
        // A trailing number picks the n-th match: "chk_app_to_block 2" gives index 2 and key
        // "chk_app_to_block". "Locked apps" ends in a word, not a number, so the whole name is the
        // key, with index 1.
        int index = parts.length == 2 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 1;
        // A trailing " 1" is also cut from the key, so "row 1" looks for "row".
        String key = index > 1 || name.endsWith(" 1") ? parts[0] : name;
        List<View> matches = new ArrayList<>();
        // The topmost dialog is searched first and the activity last, so match 1 is the view
        // nearest the user.
        for (View root : roots())
            collect(root, key, matches);
        if (matches.size() < index)
            throw new IllegalArgumentException("no view \"" + name + "\" on the screen");
        View view = matches.get(index - 1);
        // A match that is not clickable, such as a label inside a row, is replaced by its nearest
        // clickable or long-clickable ancestor. The walk stops below an AdapterView, so tap can
        // click the row as an item.
        while (!view.isClickable() && !view.isLongClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView))
            view = (View) view.getParent();
        return view;
    }

    /** The shown views' id names and texts, the front dialog's first. */
    public String screenText() {
        drawFrames();
        StringBuilder text = new StringBuilder();
        Screen top = front();
        if (top == null) {
            // The label falls back to the opened link, or to the package, when the package has no
            // installed label.
            CharSequence label = frontData != null ? frontData : frontApp;
            try {
                label = app.getPackageManager().getApplicationLabel(app.getPackageManager().getApplicationInfo(frontApp, 0));
            } catch (Exception ignored) {
            }
            // Another app prints as "[package: label]", for example "[com.android.settings:
            // Settings]", and the launcher prints as "[home screen]".
            text.append("[").append(frontApp.equals(LAUNCHER) ? "home screen" : frontApp + ": " + label).append("]\n");
        } else {
            text.append("[").append(top.controller.get().getClass().getSimpleName()).append("]\n");
            describe(top.controller.get().getWindow().getDecorView(), text);
            // Dialogs are listed after the activity, oldest first.
            for (Dialog dialog : shownDialogs()) {
                text.append("[dialog]\n");
                describe(dialog.getWindow().getDecorView(), text);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Only the toasts raised since the current action began are listed.
        for (int i = toastsBefore; i < toasts.size(); i++)
            text.append("toast: ").append((CharSequence) ReflectionHelpers.getField(Shadow.extract(toasts.get(i)), "text")).append("\n");
        return text.toString();
    }

    public void print() {
        out.print(screenText());
        out.flush();
    }

    public void shot(String fileName) throws IOException {
        // Another app in front has no views here, so the picture is blank white.
        View root = front() != null ? front().controller.get().getWindow().getDecorView() : null;
        // Before the first layout, the sizes are 0, and 480 by 800 is used instead.
        int width = root != null && root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root != null && root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (root != null) {
            root.draw(canvas);
            for (Dialog dialog : shownDialogs()) {
                View dialogView = dialog.getWindow().getDecorView();
                canvas.save();
                // Each dialog is drawn centred on the activity, as the system would place it.
                canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        // The bitmap is saved as a PNG at full quality under the given file name.
        try (FileOutputStream file = new FileOutputStream(fileName)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    /** Lets the screen lay out what changed, as the next frames would. */
    private void drawFrames() {
        // At most 10 frames of 16 ms each run, while any root still has a layout pending; the loop
        // stops at the first frame that has none.
        for (int frame = 0; frame < 10; frame++) {
            boolean requested = false;
            for (View root : roots())
                requested |= root.isLayoutRequested();
            if (!requested)
                return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The screen below is paused before the new activity is set up, and stopped afterwards unless
     * it was destroyed in the meantime. This follows the system's order for one activity opening
     * over another.
     */
    private void startScreen(Intent intent, Activity caller) {
        Screen below = front();
        // appBehind is set only when another app was in front, so finishing this screen brings
        // that app back rather than an older screen.
        String appBehind = below == null ? frontApp : null;
        if (below != null)
            below.controller.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        Screen screen = new Screen(controller, intent, caller, appBehind);
        screens.add(screen);
        // frontApp is cleared before setup runs, so code in the new activity's lifecycle already
        // finds its app in front.
        frontApp = null;
        // Opening an activity over another app records the app as coming to the front, which is
        // the event the check reads.
        recordForeground(app.getPackageName());
        controller.setup();
        if (below != null && !below.controller.get().isDestroyed())
            below.controller.stop();
    }

    /**
     * Hands the finishing screen's result to its caller, brings the screen below or the app behind
     * to the front, and then stops and destroys the activity unless it already was destroyed.
     */
    private void finishScreen(Screen screen) {
        boolean wasFront = screen == front();
        int position = screens.indexOf(screen);
        Activity activity = screen.controller.get();
        if (wasFront && !activity.isDestroyed())
            screen.controller.pause();
        screens.remove(screen);
        // A destroyed caller gets no result.
        if (screen.caller != null && !screen.caller.isDestroyed()) {
            try {
                // A caller that used startActivity has no matching request, and Robolectric
                // throws; the catch below takes that case.
                shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: no result goes back
            }
        }
        if (wasFront) {
            // Only a screen that opened over another of the app's screens returns to the screen
            // below it. For example, a lock screen opened over Chat finishes back to Chat, even if
            // the app has older screens.
            if (position > 0 && screen.appBehind == null) {
                bringBack(screens.get(position - 1), null);
            } else {
                // Without a recorded app behind it, the last screen of the app returns to the
                // launcher, and the change is recorded for the check.
                frontApp = screen.appBehind == null ? LAUNCHER : screen.appBehind;
                recordForeground(frontApp);
            }
        }
        if (!activity.isDestroyed()) {
            if (wasFront) screen.controller.stop();
            screen.controller.destroy();
        }
    }

    /**
     * Brings a stopped screen back to the front; recordAs, when given, is recorded as the app
     * coming to the front.
     */
    private void bringBack(Screen screen, String recordAs) {
        frontApp = null;
        if (recordAs != null) recordForeground(recordAs);
        screen.controller.restart().resume();
    }

    /**
     * Each service class is created once and keeps its controller across starts, and every start
     * request runs startCommand again.
     */
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            // The service is created with the intent that started it.
            service = Robolectric.buildService(serviceClass(name), intent).create();
            services.put(name, service);
            updateRunningServices();
        }
        service.startCommand(0, 1);
        // The real timer is cancelled so that its task runs only from waitFor on the test thread.
        // There, it cannot race the usage events that actions record.
        if (service.get() instanceof TimeAppLockService)
            ((TimeAppLockService) service.get()).timer.cancel();
    }

    /**
     * Rebuilds the ActivityManager's running services list from the map, each entry under the
     * app's own package.
     */
    private void updateRunningServices() {
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setServices(running);
    }

    /**
     * Adds the MOVE_TO_FOREGROUND event that LockCheckTask reads, stamped with the current
     * wall-clock time.
     */
    private void recordForeground(String packageName) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(packageName, System.currentTimeMillis(),
                UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * The checks run in order: an explicit component, a home intent, a settings action, a market
     * link, then any other link, which opens the browser package. Anything else falls back to the
     * launcher.
     */
    private String appFor(Intent intent) {
        if (intent.getComponent() != null)
            return intent.getComponent().getPackageName();
        if (intent.hasCategory(Intent.CATEGORY_HOME))
            return LAUNCHER;
        if (intent.getAction() != null && intent.getAction().startsWith("android.settings."))
            return "com.android.settings";
        if (intent.getData() != null && Objects.equals(intent.getData().getScheme(), "market"))
            return "com.android.vending";
        if (intent.getData() != null)
            return "com.android.chrome";
        return LAUNCHER;
    }

    /**
     * Dialogs are added last-shown first, and the front activity's window goes last.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = shownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            roots.add(dialogs.get(i).getWindow().getDecorView());
        if (front() != null)
            roots.add(front().controller.get().getWindow().getDecorView());
        return roots;
    }

    /** The dialogs shown over the front activity. */
    private List<Dialog> shownDialogs() {
        // Each dialog's context is unwrapped down to its activity, so only dialogs belonging to
        // the front activity count, and dialogs of stopped screens are left out.
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper)
                context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == frontActivity())
                shown.add(dialog);
        }
        return shown;
    }

    private void collect(View view, String key, List<View> matches) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown())
            return;
        // A view matches on its id name or on exactly the text it shows.
        if (key.equals(idName(view)) || (view instanceof TextView && key.equals(((TextView) view).getText().toString())))
            matches.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), key, matches);
    }

    /**
     * Writes one line per shown view, as two spaces, the id name and the text in quotes; newlines
     * inside the text are written as \n.
     */
    private void describe(View view, StringBuilder text) {
        if (!view.isShown())
            return;
        String id = idName(view);
        String shown = view instanceof TextView ? ((TextView) view).getText().toString().replace("\n", "\\n") : "";
        // An empty field shows its hint in brackets, such as "(PIN)".
        if (view instanceof EditText && shown.isEmpty() && ((EditText) view).getHint() != null)
            shown = "(" + ((EditText) view).getHint() + ")";
        // Check boxes and switches add "[x]" or "[ ]". A check box with no text prints as
        // chk_app_to_block "[x]".
        if (view instanceof CompoundButton)
            shown += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        // A view with no text is listed only when it has an id name and is clickable or is an
        // image.
        if (!shown.trim().isEmpty() || (id != null && (view.isClickable() || view instanceof ImageView)))
            text.append("  ").append(id == null ? "" : id).append(shown.trim().isEmpty() ? "" : (id == null ? "" : " ") + "\"" + shown.trim() + "\"").append("\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), text);
    }

    /**
     * App resource ids carry package id 0x7f, so ids below 0x7f000000, such as framework ids and
     * generated ids, give no name.
     */
    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0x7f000000)
            return null;
        try {
            return app.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds the activity class named in the intent's component; an unknown class fails the test
     * through IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the service class by the name it was started under; an unknown class fails the test
     * through IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
