package com.google.firebase.storage;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for Firebase Storage's task scheduler: the threads that the network work runs on. */
public class StorageTaskScheduler {
    public static final Executor COMMAND_POOL_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "FirebaseStorage-Command");
        thread.setDaemon(true);
        return thread;
    });
}
