/*
 * Polls AppLockUtils.getLockDisplayText and writes it into currentPasswordText only when it
 * differs from what is shown. It then reposts itself on the same handler.
 */
package app.settings;

import android.os.Handler;

import app.text.span.AppLockUtils;

//Refreshes the lock display text every second while the fragment is attached
public class HandlerPostRunnable implements Runnable {
    public final SettingsFragment fragment;
    public final Handler handler;

    public HandlerPostRunnable(SettingsFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }
    @Override
    public void run() {
        // Once the fragment is detached, getActivity returns null, so the runnable stops reposting
        // and the loop ends.
        if (this.fragment.getActivity() != null) {
            if(!this.fragment.currentPasswordText.getText().toString().equals(AppLockUtils.getLockDisplayText(this.fragment.getActivity())))
                this.fragment.currentPasswordText.setText(AppLockUtils.getLockDisplayText(this.fragment.getActivity()));

            handler.postDelayed(this, 1000);
        }
    }
}
