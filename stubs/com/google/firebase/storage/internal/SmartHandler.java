package com.google.firebase.storage.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.storage.StorageTaskScheduler;

import java.util.concurrent.Executor;

/** Stand-in for Firebase Storage's SmartHandler: runs a task's callbacks on the main thread, or on the given executor. */
public class SmartHandler {
    public final Executor executor;
    public final Handler handler;

    public SmartHandler(Executor executor) {
        this.executor = executor;
        if (this.executor == null) {
            this.handler = new Handler(Looper.getMainLooper());
        } else {
            this.handler = null;
        }

    }

    public void callBack(Runnable command) {
        Preconditions.checkNotNull(command);
        if (handler == null) {
            if (executor != null) {
                executor.execute(command);
            } else {
                StorageTaskScheduler.COMMAND_POOL_EXECUTOR.execute(command);
            }
        } else {
            handler.post(command);
        }
    }
}
