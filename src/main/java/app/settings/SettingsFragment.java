/*
 * Builds the settings screen, where the lock type, time format and PIN are read from and written
 * back to PrefsStore, plus two lists: a "needs attention" list of setup prompts and a four-row
 * list of other options. A Handler loop started in onCreateView rebinds the needs-attention rows
 * every two seconds until onDestroyView clears it. Each bind also decides whether the whole
 * needs-attention card shows and sets the password card's top margin to match. A billing client
 * connects when the view is created; its setup callback and purchase listener set
 * themeSuggestionsOff, which the other-settings adapter reads when row 0 is rebound.
 * onActivityResult links the security question dialog and the how-to dialog through request codes
 * 0 and 1.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.SecurityQuestionDialog;
import app.ui.dialog.SecurityQuestionHowToDialog;
import app.text.span.AppLockUtils;
import app.text.span.LockTypeAdapter;
import app.text.span.PrefsStore;

import com.velvedex.android.timeapplock.ActivityMain;
import com.velvedex.android.timeapplock.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class SettingsFragment extends Fragment {

    /**
     * Set true when an owned "turn_off_theme_suggestions" or "premium_subscription" purchase is
     * found, when such a purchase completes, or when the purchase switch is turned on.
     * OtherSettingsAdapter row 0 reads it to hide its content. Each billing setup resets it to
     * false before it scans purchases.
     */
    public boolean themeSuggestionsOff;

    public TextView currentPasswordText, timeFormatLabel, pinLabel, pinHintText;
    public Spinner passwordTypeSpinner, timeFormatSpinner;
    public EditText pinEditText;
    public RecyclerView needsAttentionRecycler;
    public NeedsAttentionAdapter needsAttentionAdapter;
    public RecyclerView otherSettingsRecycler;
    public OtherSettingsAdapter otherSettingsAdapter;
    /**
     * Assigned only when the host activity is ActivityMain; otherwise it stays null, so each
     * updateSettingsVisibility call is guarded.
     */
    public ActivityMain activity;
    public CardView needsAttentionCard, passwordCard;

    /**
     * Built and connected in onCreateView and ended in onDestroyView; it is also used to launch
     * the theme purchase and to acknowledge purchases.
     */
    public BillingClient billingClient;
    /**
     * Created on the thread that runs onCreateView, the main thread, so its posted runnables may
     * touch views; onDestroyView removes everything posted to it.
     */
    public Handler handler;

    /**
     * Has exactly two rows: row 0 prompts for notification listener access and row 1 prompts for a
     * password retrieval method. A row whose condition is already met collapses to GONE instead of
     * being removed, so the item count never changes.
     */
    public class NeedsAttentionAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false leaves attaching the item to the RecyclerView,
            // which requires that.
            View item = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_settings, parent, false);

            return new NeedsAttentionViewHolder(item);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NeedsAttentionViewHolder nHolder = (NeedsAttentionViewHolder) holder;
            // The row's identity comes from the holder's adapter position; every branch below keys
            // on it.
            int adapterPosition = nHolder.getAdapterPosition();
            boolean isVisible = true;

            // Neither row uses the switch, so it is hidden before the row is filled in.
            nHolder.switchView.setVisibility(View.GONE);

            // Row 0 is shown only while notification listener access is missing; once access is
            // granted, isVisible false collapses the row on the next bind.
            if (adapterPosition == 0) {
                if (!AppLockUtils.isNotificationListenerEnabled(getActivity())) {
                    nHolder.iconView.setImageResource(R.drawable.img_notification);
                    nHolder.titleText.setText("Grant Notification Access");
                    nHolder.descriptionText.setText("Required to properly display" +
                            " notifications of blocked apps.");
                    nHolder.itemView.setVisibility(View.VISIBLE);
                    nHolder.settingsButton.setVisibility(View.VISIBLE);
                    nHolder.iconView.setVisibility(View.VISIBLE);
                    nHolder.titleText.setVisibility(View.VISIBLE);
                    nHolder.descriptionText.setVisibility(View.VISIBLE);
                } else
                    isVisible = false;
            } else if (adapterPosition == 1) {
                //security question
                String question = PrefsStore.getStringPref("STRING_SECURITY_QUESTION", getActivity());

                Context context = getActivity();
                BiometricManager biometricManager = null;
                FingerprintManagerCompat fingerprintManager = null;

                // Picks the biometric API: on Android Q and later BiometricManager reports a
                // status directly, and earlier devices use FingerprintManagerCompat.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    biometricManager = context.getSystemService(BiometricManager.class);
                else
                    fingerprintManager = FingerprintManagerCompat.from(context);

                // On pre-Q devices the two fingerprint checks are mapped onto BiometricManager's
                // constants, so the code below handles one status value on every API level.
                int status;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    status = biometricManager.canAuthenticate();
                else if (!fingerprintManager.isHardwareDetected()) //not hardware detected for fingerprint
                    status = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                else if (!fingerprintManager.hasEnrolledFingerprints()) //no fingerprint added
                    status = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                else
                    status = BiometricManager.BIOMETRIC_SUCCESS;

                // Row 1 appears only when biometrics cannot be used and no security question is
                // stored. Example: a device with a sensor but no enrolled fingerprint and an empty
                // question gives NONE_ENROLLED, so the row reads "Password Retrieval". Once a
                // question is saved, the row collapses whatever the status is.
                if (status != BiometricManager.BIOMETRIC_SUCCESS && question.equals("")) {
                    nHolder.itemView.setVisibility(View.VISIBLE);

                    switch (status) {
                        case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                            nHolder.iconView.setImageResource(R.drawable.ic_security_question);
                            nHolder.titleText.setText("Security Question");
                            nHolder.descriptionText.setText("Used when you forget your password.");
                            break;
                        case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                            nHolder.iconView.setImageResource(R.drawable.ic_key);
                            nHolder.titleText.setText("Password Retrieval");
                            nHolder.descriptionText.setText("Setup the method on how you will retrieve your password.");
                    }

                    nHolder.itemView.setVisibility(View.VISIBLE);
                    nHolder.settingsButton.setVisibility(View.VISIBLE);
                    nHolder.iconView.setVisibility(View.VISIBLE);
                    nHolder.titleText.setVisibility(View.VISIBLE);
                    nHolder.descriptionText.setVisibility(View.VISIBLE);
                } else
                    isVisible = false;
            }

            // Each bind sets a new listener, replacing the one left on a recycled holder, so the
            // stored position always matches the row currently shown.
            nHolder.settingsButton.setOnClickListener(new OptionClickListener(nHolder, adapterPosition));

            // The card-level result is recomputed on every bind of either row, so both rows reach
            // the same decision. The params object is changed in place and then set again so the
            // layout picks up the new margin.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) passwordCard.getLayoutParams();
            // The card stays visible while notification access is missing, or while no
            // security question is set and biometrics can't be used
            boolean showCard = !AppLockUtils.isNotificationListenerEnabled(getActivity());
            // Mirrors the two row conditions: the card shows if either row would. Example: access
            // granted, empty question and canAuthenticate returning SUCCESS give showCard false,
            // so the card is hidden and the password card's top margin becomes 0.
            if (!showCard && PrefsStore.getStringPref("STRING_SECURITY_QUESTION", getActivity()).equals("")) {
                Context context = getActivity();
                BiometricManager biometricManager = null;
                FingerprintManagerCompat fingerprintManager = null;

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    biometricManager = context.getSystemService(BiometricManager.class);
                else
                    fingerprintManager = FingerprintManagerCompat.from(context);

                int status;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    status = biometricManager.canAuthenticate();
                else if (!fingerprintManager.isHardwareDetected())
                    status = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                else if (!fingerprintManager.hasEnrolledFingerprints())
                    status = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                else
                    status = BiometricManager.BIOMETRIC_SUCCESS;

                showCard = status != BiometricManager.BIOMETRIC_SUCCESS;
            }

            if (showCard) {
                needsAttentionCard.setVisibility(View.VISIBLE);

                // With the card shown, an 8dp top margin, converted to pixels, spaces the password
                // card below it.
                params.setMargins(params.getMarginStart(), (int) AppLockUtils.dpToPx(8f, getActivity()),
                        params.getMarginEnd(), params.bottomMargin);

                passwordCard.setLayoutParams(params);

                if (activity != null)
                    activity.updateSettingsVisibility();
            } else {
                needsAttentionCard.setVisibility(View.GONE);
                params.setMargins(params.getMarginStart(), 0, params.getMarginEnd(),
                        params.bottomMargin);

                passwordCard.setLayoutParams(params);
                if (activity != null)
                    activity.updateSettingsVisibility();
                // With the card hidden, the row is collapsed too, so no stale content stays sized
                // inside a GONE card.
                isVisible = false;
            }

            // Collapses the row and every child, including the divider, so a hidden row takes up
            // no height in the list.
            if (!isVisible) {
                nHolder.itemView.setVisibility(View.GONE);
                nHolder.settingsButton.setVisibility(View.GONE);
                nHolder.iconView.setVisibility(View.GONE);
                nHolder.titleText.setVisibility(View.GONE);
                nHolder.descriptionText.setVisibility(View.GONE);
                nHolder.switchView.setVisibility(View.GONE);
                nHolder.dividerView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // Fixed at two; positions 0 and 1 are the only cases onBindViewHolder handles.
            return 2;
        }
    }

    /**
     * Looks up the item_settings child views once per inflated item so binds can reuse them. The
     * ids match OtherSettingsViewHolder, since both lists inflate the same layout.
     */
    public class NeedsAttentionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds an explicit reference to the enclosing fragment, the same instance the inner class
         * already captures.
         */
        public final SettingsFragment fragment = SettingsFragment.this;

        public View itemView, dividerView;
        public ImageButton settingsButton;
        public ImageView iconView;
        public TextView titleText, descriptionText;
        public Switch switchView;

        public NeedsAttentionViewHolder(View itemView) {
            super(itemView);
            settingsButton = itemView.findViewById(R.id.buttonSettings);
            iconView = itemView.findViewById(R.id.imageFingerprintDialogRetrieve);
            titleText = itemView.findViewById(R.id.textSettings);
            descriptionText = itemView.findViewById(R.id.textSettingsDescription);
            switchView = itemView.findViewById(R.id.switchSettings);
            dividerView = itemView.findViewById(R.id.divider_settings);
            // Stores the item view in this class's own itemView field, which hides the ViewHolder
            // field of the same name; both refer to the same view.
            this.itemView = itemView;
        }
    }

    /**
     * Has four fixed rows: 0 theme suggestions, 1 password retrieval or security question, 2 hide
     * app, 3 vibration. Every row shares the item_settings layout and is filled in by position.
     */
    public class OtherSettingsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_settings, parent, false);

            return new OtherSettingsViewHolder(item);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            OtherSettingsViewHolder oHolder = (OtherSettingsViewHolder) holder;
            final int adapterPosition = oHolder.getAdapterPosition();

            // Resets the row and divider to visible first, because a recycled holder may still
            // carry row 0's hidden state.
            oHolder.itemView.setVisibility(View.VISIBLE);
            oHolder.dividerView.setVisibility(View.VISIBLE);

            // Row 1's label depends on biometric support, computed the same way as in the
            // needs-attention list. Example: a pre-Q device with a sensor but no fingerprints
            // gives NONE_ENROLLED, so the row says "Password Retrieval"; a device without usable
            // hardware gets "Security Question".
            if (adapterPosition == 1) {
                //security question
                Context context = getActivity();
                BiometricManager biometricManager = null;
                FingerprintManagerCompat fingerprintManager = null;

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    biometricManager = context.getSystemService(BiometricManager.class);
                else
                    fingerprintManager = FingerprintManagerCompat.from(context);

                int status;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    status = biometricManager.canAuthenticate();
                else if (!fingerprintManager.isHardwareDetected()) //not hardware detected for fingerprint
                    status = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                else if (!fingerprintManager.hasEnrolledFingerprints()) //no fingerprint added
                    status = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                else
                    status = BiometricManager.BIOMETRIC_SUCCESS;

                if (status != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE &&
                        status != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {

                    switch (status) {
                        case BiometricManager.BIOMETRIC_SUCCESS:
                        case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                            oHolder.iconView.setImageResource(R.drawable.ic_key);
                            oHolder.titleText.setText("Password Retrieval");
                            oHolder.descriptionText.setText("Setup the method on how you will retrieve your password.");
                            break;
                    }
                } else {
                    oHolder.iconView.setImageResource(R.drawable.ic_security_question);
                    oHolder.titleText.setText("Security Question");
                    oHolder.descriptionText.setText("Used when you forget your password.");
                }

                oHolder.switchView.setVisibility(View.GONE);
            } else if (adapterPosition == 0) {
                //premium theme suggestions
                oHolder.iconView.setImageResource(R.drawable.ic_theme);
                oHolder.switchView.setVisibility(View.GONE);

                // When suggestions are off, only the child views are hidden; the row itself stays
                // VISIBLE from the reset at the top of the bind.
                if (!themeSuggestionsOff) {
                    oHolder.iconView.setVisibility(View.VISIBLE);
                    oHolder.titleText.setVisibility(View.VISIBLE);
                    oHolder.descriptionText.setVisibility(View.VISIBLE);
                    oHolder.settingsButton.setVisibility(View.VISIBLE);
                    oHolder.dividerView.setVisibility(View.VISIBLE);
                    oHolder.titleText.setText("Turn Off Theme Suggestions");
                    oHolder.descriptionText.setText("The app currently suggests premium themes" +
                            " for you from time to time.");
                } else {
                    oHolder.iconView.setVisibility(View.GONE);
                    oHolder.titleText.setVisibility(View.GONE);
                    oHolder.descriptionText.setVisibility(View.GONE);
                    oHolder.settingsButton.setVisibility(View.GONE);
                    oHolder.dividerView.setVisibility(View.GONE);
                }
            } else if (adapterPosition == 2) {
                //hide app
                oHolder.iconView.setImageResource(R.drawable.ic_hide);
                oHolder.switchView.setVisibility(View.GONE);

                oHolder.titleText.setText("Hide App");
                oHolder.descriptionText.setText("Make the app icon invisible on the app launcher.");
                oHolder.dividerView.setVisibility(View.VISIBLE);
            } else if (adapterPosition == 3) {
                //vibration
                oHolder.iconView.setImageResource(R.drawable.ic_vibration);
                // Vibration is the only row that shows its switch; the other branches hide it.
                oHolder.switchView.setVisibility(View.VISIBLE);

                oHolder.titleText.setText("Vibration");
                oHolder.descriptionText.setText("Enable vibration when you click on " +
                        "the app lock.");
                oHolder.dividerView.setVisibility(View.GONE);
                // The checked state is loaded from IS_VIBRATION_ENABLED before this bind's
                // listener is attached, so VibrationToggleListener only receives changes made
                // after this point.
                oHolder.switchView.setChecked(PrefsStore.getBoolPref("IS_VIBRATION_ENABLED", getActivity()));

                // A new listener is attached on each bind and replaces the one from a previous
                // bind of this holder.
                oHolder.switchView.setOnCheckedChangeListener(new VibrationToggleListener(oHolder));
            }

            // Every row gets a click listener that carries its position, so one listener class can
            // serve all four rows.
            oHolder.settingsButton.setOnClickListener(new ThemeOptionClickListener(oHolder, adapterPosition));
        }

        @Override
        public int getItemCount() {
            // Fixed at four, matching the positions handled in onBindViewHolder.
            return 4;
        }
    }

    public class OtherSettingsViewHolder extends RecyclerView.ViewHolder {

        public final SettingsFragment fragment = SettingsFragment.this;

        public View itemView, dividerView;
        public ImageButton settingsButton;
        public ImageView iconView;
        public TextView titleText, descriptionText;
        public Switch switchView;

        public OtherSettingsViewHolder(View itemView) {
            super(itemView);
            settingsButton = itemView.findViewById(R.id.buttonSettings);
            iconView = itemView.findViewById(R.id.imageFingerprintDialogRetrieve);
            titleText = itemView.findViewById(R.id.textSettings);
            descriptionText = itemView.findViewById(R.id.textSettingsDescription);
            switchView = itemView.findViewById(R.id.switchSettings);
            dividerView = itemView.findViewById(R.id.divider_settings);
            this.itemView = itemView;
        }
    }

    /**
     * Binds the views, fills both spinners and the PIN field from saved preferences, and only then
     * attaches listeners that write changes back. It then starts the refresh loop, creates both
     * adapters and connects billing. The order matters: values set before a listener is attached
     * are not written back to preferences.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        currentPasswordText = view.findViewById(R.id.textCurrentPassword);
        passwordTypeSpinner = view.findViewById(R.id.spinnerPasswordType);
        timeFormatLabel = view.findViewById(R.id.textTimeFormatSettings);
        timeFormatSpinner = view.findViewById(R.id.spinnerTimeFormat);
        pinLabel = view.findViewById(R.id.textEnterPINSettings);
        pinEditText = view.findViewById(R.id.editTextEnterPIN);
        needsAttentionCard = view.findViewById(R.id.cardNeedsAttention);
        passwordCard = view.findViewById(R.id.cardPassword);
        pinHintText = view.findViewById(R.id.textCurrentPasswordDesc);

        // For any other host, activity stays null.
        if (getActivity() instanceof ActivityMain)
            activity = (ActivityMain) getActivity();

        //setup password type spinner
        String currentLockType = PrefsStore.getStringPref("STRING_LOCK_TYPE", getActivity());
        // Maps the saved lock type to its spinner position. lockTypeNames backs both the adapter
        // and the selection listener, so list order is what ties positions to stored values.
        int currentIndex = AppLockUtils.lockTypeNames.indexOf(currentLockType);
        ArrayAdapter<String> spinAdapter;

        spinAdapter = new LockTypeAdapter(getActivity(), AppLockUtils.lockTypeNames, 0);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        passwordTypeSpinner.setAdapter(spinAdapter);

        passwordTypeSpinner.setSelection(currentIndex);

        //now set up the time format spinner
        currentLockType = PrefsStore.getStringPref("STRING_TIME_FORMAT", getActivity());
        // Reuses currentLockType for the saved time format string and finds its index in
        // timeFormatNames.
        currentIndex = AppLockUtils.timeFormatNames.indexOf(currentLockType);

        spinAdapter = new LockTypeAdapter(getActivity(), AppLockUtils.timeFormatNames, 0);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        timeFormatSpinner.setAdapter(spinAdapter);

        timeFormatSpinner.setSelection(currentIndex);

        // The PIN field is filled here, before the TextWatcher below is added, so this first
        // setText does not write the PIN back.
        currentPasswordText.setText(AppLockUtils.getLockDisplayText(getActivity()));
        pinEditText.setText(PrefsStore.getStringPref("STRING_PIN", getActivity()));
        // Sets the initial visibility of the PIN and time format controls for the saved lock type.
        updateLockTypeViews(PrefsStore.getStringPref("STRING_LOCK_TYPE", getActivity()));

        passwordTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same lockTypeNames list the adapter displays, so the
                // saved string matches the visible choice.
                String lockType = AppLockUtils.lockTypeNames.get(i);

                PrefsStore.putStringPref("STRING_LOCK_TYPE", getActivity(), lockType);
                currentPasswordText.setText(AppLockUtils.getLockDisplayText(getActivity()));
                updateLockTypeViews(lockType);

                // Keeps the stored PIN valid for the new type. Switching to "PIN only" with no PIN
                // stores the default "1234". Switching to a time-based type with a PIN longer than
                // 6 clears it, because those types cap the field at 6 digits. Example: "12345678"
                // followed by "Current Time + PIN" leaves "".
                if (lockType.equals("PIN only") && PrefsStore.getStringPref("STRING_PIN", getActivity()).equals(""))
                    PrefsStore.putStringPref("STRING_PIN", getActivity(), "1234");
                else if ((lockType.equals("Current Time + PIN") || lockType.equals("Reverse Time + PIN"))
                        && PrefsStore.getStringPref("STRING_PIN", getActivity()).length() > 6) {
                    PrefsStore.putStringPref("STRING_PIN", getActivity(), "");
                }

                // In "PIN only" mode the default "1234" is shown as an empty field so the hint
                // appears. That setText fires the watcher: an empty string is shorter than 4, so
                // "1234" is stored again.
                if (lockType.equals("PIN only")) {
                    pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    pinEditText.setHint("Enter 4-10 digit PIN");
                    if (PrefsStore.getStringPref("STRING_PIN", getActivity()).equals("1234"))
                        pinEditText.setText("");
                    else
                        pinEditText.setText(PrefsStore.getStringPref("STRING_PIN", getActivity()));
                }
                else if (lockType.equals("Current Time + PIN") || lockType.equals("Reverse Time + PIN")) {
                    // Time-based types allow 0 to 6 digits; the length filter enforces the cap as
                    // the user types.
                    pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    pinEditText.setHint("Enter 0-6 digit PIN");
                    pinEditText.setMaxEms(6);
                    pinEditText.setText(PrefsStore.getStringPref("STRING_PIN", getActivity()));
                }

                // Called after the field text is set, so the hint's length check sees the new
                // text.
                updatePinHint();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        timeFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String timeFormat = AppLockUtils.timeFormatNames.get(i);

                // Saves the chosen format and re-renders the lock summary, which depends on it.
                PrefsStore.putStringPref("STRING_TIME_FORMAT", getActivity(), timeFormat);
                currentPasswordText.setText(AppLockUtils.getLockDisplayText(getActivity()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves the PIN on every keystroke. In "PIN only" mode anything shorter than 4
                // characters stores "1234", so that mode never keeps a short PIN. Example: typing
                // "12" stores "1234", and "12345" stores "12345". In time-based modes the text is
                // stored as typed, including an empty string.
                if (PrefsStore.getStringPref("STRING_LOCK_TYPE", getActivity()).equals("PIN only")) {
                    if (s.toString().equals("") || s.toString().length() < 4)
                        PrefsStore.putStringPref("STRING_PIN", getActivity(), "1234");
                    else
                        PrefsStore.putStringPref("STRING_PIN", getActivity(), s.toString());
                }
                else
                    PrefsStore.putStringPref("STRING_PIN", getActivity(), s.toString());

                currentPasswordText.setText(AppLockUtils.getLockDisplayText(getActivity()));
                // Refreshes the hint so "Default set to 1234." appears or hides as the length
                // crosses 4.
                updatePinHint();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        handler = new Handler();
        // Anything this runnable posts through the same handler is also cancelled by
        // onDestroyView.
        handler.post(new HandlerPostRunnable(this, handler));
        //refresh the needs attention list at two second intervals
        handler.post(new Runnable() {
            @Override
            public void run() {
                needsAttentionAdapter.notifyDataSetChanged();
                handler.postDelayed(this, 2000);
            }
        });

        needsAttentionRecycler = view.findViewById(R.id.recycler_needs_attention);
        needsAttentionRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created after passwordCard and needsAttentionCard are bound, because its bind code reads
        // both cards.
        needsAttentionAdapter = new NeedsAttentionAdapter();
        needsAttentionRecycler.setAdapter(needsAttentionAdapter);

        otherSettingsRecycler = view.findViewById(R.id.recycler_other_settings);
        otherSettingsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        otherSettingsAdapter = new OtherSettingsAdapter();
        otherSettingsRecycler.setAdapter(otherSettingsAdapter);

        BillingClient.Builder builder = BillingClient.newBuilder(getActivity());
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
                // Code 0 is BillingResponseCode.OK and 1 is USER_CANCELED, which is quietly
                // ignored; any other code is logged. Only the first SKU of each purchase is
                // compared.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getSkus().get(0).equals("turn_off_theme_suggestions")) {
                            handleThemePurchase(SettingsFragment.this, purchase);
                        }
                    }
                } else if (billingResult.getResponseCode() == 1) {
                    // Response code 1 is not logged
                } else {
                    Log.e("FragmentSettings", "debugMessage: " + billingResult.getDebugMessage());
                    Log.e("FragmentSettings", "errorCodePurchase: " + billingResult.getResponseCode());
                }
            }
        });
        builder.enablePendingPurchases();
        // The listener above receives results of purchase flows launched through this client,
        // including the one started by onPurchaseSwitchChanged.
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Runs whatever the setup result is: it clears the flag, then sets it again if any
                // owned in-app purchase has either SKU that turns suggestions off.
                themeSuggestionsOff = false;
                List<Purchase> results = billingClient.queryPurchases("inapp").getPurchasesList();

                if (results != null) {
                    for (Purchase res : results) {
                        if (res != null) {
                            Log.d("FragmentSettings", res.getSkus().get(0));
                            if (res.getSkus().get(0).equals("turn_off_theme_suggestions")) {
                                themeSuggestionsOff = true;
                            } else if (res.getSkus().get(0).equals("premium_subscription")) {
                                themeSuggestionsOff = true;
                            }
                        }
                    }
                }

                // Rebinding is posted through the RecyclerView so it runs on that view's UI
                // thread, after any layout already in progress.
                otherSettingsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        // All rows are notified, although only row 0 reads themeSuggestionsOff.
                        for (int i = 0; i < otherSettingsAdapter.getItemCount(); i++)
                            otherSettingsAdapter.notifyItemChanged(i);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the two-second refresh loop so no runnable touches adapters or views after they
        // are destroyed.
        handler.removeCallbacksAndMessages(null);
        // A new client is built and connected the next time onCreateView runs.
        billingClient.endConnection();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds row 0 right away on return, for example from the notification access settings,
        // instead of waiting for the next two-second tick. This is skipped while the card is
        // hidden.
        if (needsAttentionAdapter != null && needsAttentionCard.getVisibility() == View.VISIBLE) {
            needsAttentionAdapter.notifyItemChanged(0);
        }

        // Clears IS_ON_STOP_FLAG each time this fragment resumes.
        PrefsStore.putBoolPref("IS_ON_STOP_FLAG", getActivity(), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Code 0 is the SecurityQuestionDialog result, since
        // this fragment registers itself as that dialog's target with code 0; code 1 carries an
        // IS_SECURITY_QUESTION extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    //result of the security question dialog
                    needsAttentionAdapter.notifyItemChanged(1);

                    if (!PrefsStore.getBoolPref("IS_SECURITY_QUESTION_HOW_TO_DISABLED", getActivity())) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        SecurityQuestionHowToDialog dialogFragment = new SecurityQuestionHowToDialog();
                        dialogFragment.show(fragmentManager, "DialogSecurityQuestionHowTo");
                    }
                    break;
                case 1:
                    // Request code 1 relies on a non-null data intent to read the extra.
                    boolean isSecurityQuestion = data.getBooleanExtra("IS_SECURITY_QUESTION",
                            false);
                    boolean doNotShowQuestion = PrefsStore.getBoolPref("IS_SECURITY_QUESTION_HOW_TO_DISABLED",
                            getActivity());

                    // If a security question was chosen, the dialog opens with this fragment as
                    // target, so its result comes back through case 0. Otherwise the how-to dialog
                    // appears only when biometrics are ready and the user has not turned it off.
                    if (isSecurityQuestion) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        SecurityQuestionDialog dialogFragment = new SecurityQuestionDialog();
                        dialogFragment.setTargetFragment(this, 0);
                        dialogFragment.show(fragmentManager, "DialogSecurityQuestion");
                    } else {
                        Context context = getActivity();
                        BiometricManager biometricManager = null;
                        FingerprintManagerCompat fingerprintManager = null;

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            biometricManager = context.getSystemService(BiometricManager.class);
                        else
                            fingerprintManager = FingerprintManagerCompat.from(context);

                        int status;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            status = biometricManager.canAuthenticate();
                        else if (!fingerprintManager.isHardwareDetected()) //not hardware detected for fingerprint
                            status = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                        else if (!fingerprintManager.hasEnrolledFingerprints()) //no fingerprint added
                            status = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                        else
                            status = BiometricManager.BIOMETRIC_SUCCESS;

                        if (status == BiometricManager.BIOMETRIC_SUCCESS && !doNotShowQuestion) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            SecurityQuestionHowToDialog dialogFragment = new SecurityQuestionHowToDialog();
                            dialogFragment.show(fragmentManager, "DialogSecurityQuestionHowTo");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only switch index 1 is handled. On, it turns suggestions off locally and in
     * IS_THEME_SUGGESTION. Off, it turns them back on and then launches the
     * "turn_off_theme_suggestions" purchase; if that completes, the purchases listener calls
     * handleThemePurchase, which turns them off again.
     */
    public void onPurchaseSwitchChanged(int index, boolean state) {
        if (index == 1) {
            Log.d("FragmentSettings", "hasPurchaseSwitch: " + state);
            if (state) {
                themeSuggestionsOff = true;
                PrefsStore.putBoolPref("IS_THEME_SUGGESTION", getActivity(), false);

                otherSettingsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < otherSettingsAdapter.getItemCount(); i++) {
                            otherSettingsAdapter.notifyItemChanged(i);
                        }
                    }
                });
            } else {
                themeSuggestionsOff = false;

                otherSettingsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < otherSettingsAdapter.getItemCount(); i++)
                            otherSettingsAdapter.notifyItemChanged(i);
                    }
                });

                PrefsStore.putBoolPref("IS_THEME_SUGGESTION", getActivity(), true);
                AppLockUtils.launchSkuPurchase("turn_off_theme_suggestions", getActivity(),
                        billingClient);
            }
        }
    }

    /**
     * Static, so it reaches views and the billing client through the fragment passed in, which
     * must still have its view and client. The flag and row 0 change only for the matching SKU,
     * but every purchase passed in is acknowledged.
     */
    public static void handleThemePurchase(final SettingsFragment fragment, Purchase purchase) {
        if (purchase.getSkus().get(0).equals("turn_off_theme_suggestions")) {
            PrefsStore.putBoolPref("IS_THEME_SUGGESTION", fragment.getActivity(), false);

            fragment.themeSuggestionsOff = true;

            Toast.makeText(fragment.getActivity(), "Theme suggestions are now off.", Toast.LENGTH_SHORT).show();

            fragment.otherSettingsRecycler.post(new Runnable() {
                @Override
                public void run() {
                    // Only row 0 depends on themeSuggestionsOff, so only it is rebound.
                    fragment.otherSettingsAdapter.notifyItemChanged(0);
                }
            });
        }

        // Acknowledges the purchase by its token; AppLockUtils.billingListener receives the
        // result.
        AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
        paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams = paramsBuilder.build();

        fragment.billingClient.acknowledgePurchase(acknowledgePurchaseParams, AppLockUtils.billingListener);
    }

    /**
     * Shows the PIN controls for the three PIN-based types, and hides the time format only for
     * "PIN only". Example: "Reverse Time + PIN" shows both; any other type name hides the PIN
     * field and shows the time format.
     */
    public void updateLockTypeViews(String lockType) {
        if (lockType.equals("Current Time + PIN") || lockType.equals("Reverse Time + PIN")
                || lockType.equals("PIN only")) {
            pinLabel.setVisibility(View.VISIBLE);
            pinEditText.setVisibility(View.VISIBLE);
        } else {
            pinLabel.setVisibility(View.GONE);
            pinEditText.setVisibility(View.GONE);
        }

        if (lockType.equals("PIN only")) {
            timeFormatLabel.setVisibility(View.GONE);
            timeFormatSpinner.setVisibility(View.GONE);
        } else {
            timeFormatLabel.setVisibility(View.VISIBLE);
            timeFormatSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the saved lock type, not the spinner. In "PIN only" mode a field shorter than 4
     * characters shows "Default set to 1234.", matching the watcher's stored fallback; the hint
     * hides at 4 or more. Other types always show "Based on current time."
     */
    public void updatePinHint() {
        if (PrefsStore.getStringPref("STRING_LOCK_TYPE", getActivity()).equals("PIN only")) {
            if (pinEditText.length() < 4) {
                pinHintText.setVisibility(View.VISIBLE);
                pinHintText.setText("Default set to 1234.");
            } else
                pinHintText.setVisibility(View.GONE);
        } else {
            pinHintText.setVisibility(View.VISIBLE);
            pinHintText.setText("Based on current time.");
        }
    }
}
