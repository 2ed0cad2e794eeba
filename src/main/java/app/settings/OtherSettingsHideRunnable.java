/*
 * When run, asks the SettingsFragment's otherSettingsAdapter to rebind only its first row,
 * position 0.
 */
package app.settings;

public class OtherSettingsHideRunnable implements Runnable {
    public final SettingsFragment fragment;

    public OtherSettingsHideRunnable(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.otherSettingsAdapter.notifyItemChanged(0);
    }
}
