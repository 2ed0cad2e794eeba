/*
 * Triggers a rebind of position 0 in the SettingsFragment's otherSettingsAdapter each time it is
 * run.
 */
package app.settings;

public class UpdateSettingsRunnable implements Runnable {
    public final SettingsFragment fragment;

    public UpdateSettingsRunnable(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.otherSettingsAdapter.notifyItemChanged(0);
    }
}
