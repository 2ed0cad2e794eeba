/*
 * Rebinds the first item of the fragment's otherSettingsAdapter by notifying a change at position
 * 0 when it runs.
 */
package app.settings;

public class OtherSettingsRefreshRunnable implements Runnable {
    public final SettingsFragment fragment;

    public OtherSettingsRefreshRunnable(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.otherSettingsAdapter.notifyItemChanged(0);
    }
}
