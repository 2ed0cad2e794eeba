/*
 * Writes the vibration switch state to the IS_VIBRATION_ENABLED preference on every toggle, using
 * the owner fragment's activity as context, so each toggle overwrites the stored value.
 */
package app.settings;

import android.widget.CompoundButton;

import app.text.span.PrefsStore;

public class VibrationToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment.OtherSettingsViewHolder owner;

    public VibrationToggleListener(SettingsFragment.OtherSettingsViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isVibrate) {
        PrefsStore.putBoolPref("IS_VIBRATION_ENABLED", owner.fragment.getActivity(), isVibrate);
    }

}
