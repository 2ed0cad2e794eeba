package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.internal.SmartHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Storage's StorageTask: work run on the scheduler's threads whose
 * progress, success and failure reach the listeners on the main thread.
 */
public abstract class StorageTask<ResultT> {
    private final SmartHandler handler = new SmartHandler(null);
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();
    private final List<OnSuccessListener<? super ResultT>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    /**
     * In this and the other add methods, a listener added after its event was delivered is never
     * called, whereas Firebase calls late success and failure listeners with the existing result.
     */
    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        successListeners.add(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    void queue() {
        StorageTaskScheduler.COMMAND_POOL_EXECUTOR.execute(() -> {
            try {
                run();
            } catch (Exception e) {
                handler.callBack(() -> {
                    for (OnFailureListener listener : failureListeners)
                        listener.onFailure(e);
                });
            }
        });
    }

    abstract void run() throws Exception;

    void notifyProgress(ResultT snapshot) {
        handler.callBack(() -> {
            for (OnProgressListener<? super ResultT> listener : progressListeners)
                listener.onProgress(snapshot);
        });
    }

    void notifySuccess(ResultT snapshot) {
        handler.callBack(() -> {
            for (OnSuccessListener<? super ResultT> listener : successListeners)
                listener.onSuccess(snapshot);
        });
    }
}
