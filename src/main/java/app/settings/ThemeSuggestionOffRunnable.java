/*
 * Running it notifies the fragment's otherSettingsAdapter that item 0 changed, so that row is
 * bound again.
 */
package app.settings;

public class ThemeSuggestionOffRunnable implements Runnable {
    public final SettingsFragment fragment;

    public ThemeSuggestionOffRunnable(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.otherSettingsAdapter.notifyItemChanged(0);
    }
}
