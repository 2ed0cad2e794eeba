/*
 * Shows a themed app-lock screen and sells theme upgrades from the same fragment. applyTheme takes
 * a ThemeConfig and binds views from its root view. It loads numbered theme images either from
 * files or from drawable resources, builds the keypad, and sets up the recovery button and the
 * billing client. onResume connects billing, fetches prices for three products and reconciles
 * cached purchases into preferences, then pushes the prices into ThemeSuggestionAdapter through
 * Integer payloads. Dialogs report back through onActivityResult with request codes 0 to 3, and
 * unlockApp ends the lock screen. applyTheme has to run before onResume, because onResume uses
 * billingClient and theme, which only applyTheme sets.
 */
package app.theme.settings;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velvedex.android.timeapplock.ActivityMain;
import com.velvedex.android.timeapplock.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;
import app.text.span.TypefaceStyleSpan;
import app.theme.config.ThemeConfig;
import app.ui.dialog.PasswordRetrieveDialog;
import app.ui.dialog.SecurityQuestionAnswerDialog;
import app.ui.dialog.ThemeDownloadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ThemeFragment extends Fragment {

    /**
     * Panel that holds the suggestion list. It starts INVISIBLE and only revealSuggestions makes
     * it visible.
     */
    public View suggestionView;
    public ImageButton securityQuestionButton, backspaceButton, goToAppButton;
    public TextView securityQuestionLockText, statusText, appNameText;
    public ImageView backspaceImage, appIcon, backgroundImage, securityQuestionImage, notificationImage;
    /**
     * Maps each digit 0 to 9 to its keypad ImageButton. applyTheme rebuilds this map on every
     * call.
     */
    public HashMap<Integer, ImageButton> keypadButtons;
    public RecyclerView suggestionRecycler;

    /**
     * Built in applyTheme, connected in each onResume that is not skipped, and ended in onDestroy.
     */
    public BillingClient billingClient;
    public ThemeSuggestionAdapter adapter;
    /**
     * The price strings stay null until onSkuDetailsResponse fills them. Payload 0 binding reads
     * them, so a row refreshed before the response would show "Buy for null".
     */
    public String themePrice, premiumPrice, savingsText, suggestionOffPrice, enteredCode;
    /**
     * blockedPackage decides which branch unlockApp takes, and appPackage supplies the icon and
     * label. Both have to be set before applyTheme and unlockApp run.
     */
    public String blockedPackage, appPackage;
    public Vibrator vibrator;
    /**
     * Once stopClockUpdates is true, the clock runnable stops reposting itself.
     * notificationPending changes the status text, shows image 13, and makes unlockApp launch the
     * blocked app.
     */
    public boolean vibrationEnabled, suggestionsTurnedOff, stopClockUpdates, notificationPending;
    /**
     * suggestionsEnabled gates the whole suggestion panel and the adapter. themeBought switches
     * row 0 to "Setup Theme".
     */
    public boolean firstAppOpen, suggestionsEnabled, themeBought;
    /**
     * downloadTheme sets this flag. The next onResume clears it instead of reconnecting billing.
     */
    public boolean themeSetupPending;
    public ThemeConfig theme;

    public ThemeFragment() {
        themeBought = false;
        suggestionsTurnedOff = false;
        stopClockUpdates = false;
        themeSetupPending = false;
    }

    /**
     * Binds every theme view found under theme.rootView; a missing optional view is skipped. It
     * needs an attached activity, theme.rootView and appPackage, and it builds a fresh
     * billingClient on each call.
     */
    public void applyTheme(ThemeConfig themeConfig) {
        theme = themeConfig;
        firstAppOpen = false;
        // This preference read replaces the false assigned on the line before.
        firstAppOpen = PrefsStore.getBoolPref("IS_FIRST_APP_OPEN", getActivity());
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrationEnabled = PrefsStore.getBoolPref("IS_VIBRATION_ENABLED", getActivity());
        statusText = theme.rootView.findViewById(R.id.textStatus);
        // notificationPending has to be set before this call to affect the text. When firstAppOpen
        // is true, the clock loop below replaces this text on its first tick.
        if (notificationPending && statusText != null){
            statusText.setText("New notification.");
        }
        if (statusText != null && (themeConfig.typeface != null)) {
            statusText.setTypeface(theme.typeface);
        }
        securityQuestionButton = theme.rootView.findViewById(R.id.buttonSecurityQuestion);

        securityQuestionImage = theme.rootView.findViewById(R.id.imageSecurityQuestion);

        // On a first open, the recovery controls are hidden and the status line becomes a clock
        // that refreshes every second.
        if (firstAppOpen && statusText != null){
            securityQuestionButton.setVisibility(View.GONE);
            if (securityQuestionImage != null){
                securityQuestionImage.setVisibility(View.GONE);
            }
            stopClockUpdates = false;
            String timeFormatStr = PrefsStore.getStringPref("STRING_TIME_FORMAT", getActivity());
            DateTimeFormatter f;
            // Any stored value other than "24-hour", including an empty one, falls back to the
            // 12-hour formatter.
            if (timeFormatStr.equals("12-hour")) {
                f = AppLockUtils.colon12hFormatter;
            } else if (timeFormatStr.equals("24-hour")) {
                f = AppLockUtils.colon24hFormatter;
            } else {
                f = AppLockUtils.colon12hFormatter;
            }
            DateTimeFormatter finalF = f;
            // The font is created once, outside the runnable, so every tick reuses the same
            // Typeface.
            Typeface extraBoldNunito = Typeface.createFromAsset(getActivity().getAssets(), "font/nunito_extra_bold.ttf");
            // The handler uses the calling thread's looper. post runs the first tick at once, and
            // each tick reposts itself after 1000 ms.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        DateTime now = new DateTime(DateTimeZone.forTimeZone(TimeZone.getDefault()));
                        String timeText = "Time is " + finalF.print(now) + "." + "\n";
                        String lockDisplayText = AppLockUtils.getLockDisplayText(getActivity());
                        String statusTextStr = timeText + "Enter " + lockDisplayText + " to unlock!";
                        SpannableStringBuilder ssb = new SpannableStringBuilder(statusTextStr);
                        // the bold span covers the four characters after "Enter "
                        int nunitoStart = timeText.length() + "Enter ".length();
                        // Worked example: if timeText is "Time is 10:30.\n" (15 chars), the span
                        // runs from 21 to 25. lockDisplayText needs at least four characters for
                        // these bounds to fall inside the string.
                        int nunitoEnd = timeText.length() + "Enter ".length() + 4;

                        ssb.setSpan(new TypefaceStyleSpan("", extraBoldNunito), nunitoStart, nunitoEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        statusText.setText(ssb);
                    }
                    // unlockApp and onDestroy set stopClockUpdates, which ends the loop. While the
                    // activity is detached the text is not touched, but the loop keeps polling.
                    if (!stopClockUpdates){
                        handler.postDelayed(this, 1000);
                    }

                }
            });
        }

        // If appPackage is not installed, NameNotFoundException is caught, only the stack trace is
        // printed, and the icon keeps whatever it showed before.
        PackageManager packageManager = getContext().getPackageManager();
        appIcon = theme.rootView.findViewById(R.id.imageAppIcon);
        if (appIcon != null) {
            try {
                Drawable drawable = packageManager.getApplicationIcon(appPackage);
                Glide.with(getActivity())
                        .load(drawable)
                        .into(appIcon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        appNameText = theme.rootView.findViewById(R.id.textAppName);
        if (appNameText != null) {
            // nameTypeface takes priority; otherwise the label uses the general theme typeface.
            if (theme.nameTypeface != null) {
                appNameText.setTypeface(theme.nameTypeface);
            } else {
                appNameText.setTypeface(theme.typeface);
            }

            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(appPackage, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
            // getApplicationLabel returns a CharSequence, cast here to String. A package that
            // cannot be resolved shows "(unknown app)" instead.
            String applicationName = (String) (applicationInfo != null
                    ? packageManager.getApplicationLabel(applicationInfo) : "(unknown app)");
            if (theme.uppercaseName){
                applicationName = applicationName.toUpperCase();
            }
            appNameText.setText(applicationName);
        }

        // The background is image 1: for a theme folder "theme_5" that is
        // <filesDir>/theme_5/theme_5_1.png, or drawable theme_5_1 when fromResources is set.
        backgroundImage = (ImageView) themeConfig.rootView.findViewById(R.id.theme_background);
        if (backgroundImage != null) {
            if (!theme.fromResources) {
                File imgFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName + "/" + theme.folderName + "_" + Integer.toString(1) + ".png");
                Glide.with(getActivity())
                        .load(imgFile)
                        .into(backgroundImage);
            } else {
                Glide.with(getActivity())
                        .load(getThemeDrawableId(1))
                        .into(backgroundImage);

            }

        }

        keypadButtons = new HashMap<Integer, ImageButton>();

        // Each digit's views are found by resource name: txt_button_i, txt_button_i_abc and
        // button_i. getIdentifier returns 0 for a missing name, and the text views are
        // null-checked, but a button view is expected for every digit.
        for (int i = 0; i <= 9; i++) {
            int txt_id = getResources().getIdentifier("txt_button_" + Integer.toString(i),
                    "id", getContext().getPackageName());
            TextView txt = (TextView) theme.rootView.findViewById(txt_id);

            int txt_id_abc = getResources().getIdentifier("txt_button_" + Integer.toString(i) + "_abc",
                    "id", getContext().getPackageName());
            TextView txt_abc = (TextView) theme.rootView.findViewById(txt_id_abc);

            if (txt != null && theme.typeface != null) {
                txt.setTypeface(theme.typeface);
                txt.setIncludeFontPadding(false);
            }
            // The letter label uses altTypeface, but the guard checks typeface, so a theme with no
            // typeface leaves both labels untouched.
            if (txt_abc != null && theme.typeface != null) {
                txt_abc.setTypeface(theme.altTypeface);
                txt_abc.setIncludeFontPadding(false);
            }

            int button_id = getResources().getIdentifier("button_" + Integer.toString(i),
                    "id", getContext().getPackageName());
            final ImageButton button = (ImageButton) theme.rootView.findViewById(button_id);
            // Without a background resource, each digit button draws its pressed and normal state
            // through its image drawable.
            if (!theme.hasButtonBackground) {
                button.setBackground(null);

                // Themes without per-digit images share images 7 and 8 for every digit through
                // createButtonSelector(0).
                if (!theme.hasButtonImages) {
                    button.setImageDrawable(createButtonSelector(0));
                } else {
                    StateListDrawable stateButtonDrawable = new StateListDrawable();

                    if (!theme.noExitFade) {
                        stateButtonDrawable.setExitFadeDuration(400);
                    }
                    Drawable normal;
                    Drawable pressed;
                    // Per-digit images add the digit to the name: for folder theme_4 and digit 3,
                    // normal is theme_4_7_3.png and pressed is theme_4_8_3.png. Theme 16 reads the
                    // same names from drawable resources instead of files.
                    if (theme.themeNumber != 16) {
                        String normalpath = AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName
                                + "/" + theme.folderName + "_" + Integer.toString(7) + "_" + Integer.toString(i) + ".png";
                        String pressedpath = AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName
                                + "/" + theme.folderName + "_" + Integer.toString(8) + "_" + Integer.toString(i) + ".png";
                        normal = Drawable.createFromPath(normalpath);
                        pressed = Drawable.createFromPath(pressedpath);
                    } else {
                        String normalName = theme.folderName + "_" + Integer.toString(7) + "_" + Integer.toString(i);
                        String pressedName = theme.folderName + "_" + Integer.toString(8) + "_" + Integer.toString(i);
                        int normalResId = getActivity().getResources().getIdentifier(normalName, "drawable", getActivity().getPackageName());
                        int pressedResId = getActivity().getResources().getIdentifier(pressedName, "drawable", getActivity().getPackageName());
                        normal = ContextCompat.getDrawable(getActivity(), normalResId);
                        pressed = getActivity().getDrawable(pressedResId);
                    }

                    // StateListDrawable uses the first state set that matches. The empty set
                    // matches every state, so the pressed entry has to be added before it.
                    stateButtonDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
                    stateButtonDrawable.addState(new int[]{}, normal);
                    button.setImageDrawable(stateButtonDrawable);
                }

                // Only the digit 0 button is shifted. Its bottom margin is raised when the usable
                // display height (getSize) is smaller than the real height (getRealSize).
                if (i == 0) {
                    Display display = ((WindowManager) getActivity()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int height = size.y;

                    Display display2 = ((WindowManager) getActivity()
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point size2 = new Point();
                    display2.getRealSize(size2);
                    int height2 = size2.y;

                    boolean hasPhysicalButtons = height < height2;
                    if (hasPhysicalButtons) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) button.getLayoutParams();
                        int startMarginBottom = ((ViewGroup.MarginLayoutParams) params).bottomMargin;

                        int navigationBarHeight = 0;

                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int usableHeight = dm.heightPixels;
                        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                        int realHeight = dm.heightPixels;
                        // Worked example: real height 2340 and usable height 2214 give
                        // navigationBarHeight 126. At density 3, 24dp is 72px, so the new bottom
                        // margin is startMarginBottom + 54.
                        if (realHeight > usableHeight)
                            navigationBarHeight = realHeight - usableHeight;

                        params.setMargins(((ViewGroup.MarginLayoutParams) params).leftMargin,
                                ((ViewGroup.MarginLayoutParams) params).topMargin,
                                ((ViewGroup.MarginLayoutParams) params).rightMargin,
                                startMarginBottom + navigationBarHeight - (int) AppLockUtils.dpToPx(24f, getActivity()));

                        button.setLayoutParams(params);
                    } else {
                        Log.d("FragmentThemeParent", "hindi nagtrigger");
                    }
                } else {
                    Log.d("FragmentThemeParent", "hindi nagtrigger");
                }
            } else {
                // A background resource replaces the state images. The image drawable from the
                // layout is left as it is.
                button.setBackgroundResource(theme.buttonBackgroundRes);
            }

            keypadButtons.put(i, button);
        }

        backspaceButton = themeConfig.rootView.findViewById(R.id.buttonBackspace);
        backspaceImage = theme.rootView.findViewById(R.id.imageBackspace);
        // Backspace uses image 5. Folder theme_2 loads it from the bundled drawable theme_2_5
        // rather than from the files directory.
        if (backspaceImage != null && !theme.folderName.equals("theme_2")) {
            File imgFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName
                    + "/" + theme.folderName + "_" + Integer.toString(5) + ".png");
            Glide.with(getActivity())
                    .load(imgFile)
                    .into(backspaceImage);
        } else if (theme.folderName.equals("theme_2")){
            Glide.with(getActivity())
                    .load(R.drawable.theme_2_5)
                    .into(backspaceImage);
        }

        // With no background resource, backspace uses selector type 1, which is images 5 and 6.
        if (theme.hasButtonBackground) {
            backspaceButton.setBackgroundResource(theme.buttonBackgroundRes);
        } else {
            backspaceButton.setBackground(null);
            backspaceButton.setImageDrawable(createButtonSelector(1));
        }

         Context context = getActivity();
         BiometricManager mBiometricManager = null;
         FingerprintManagerCompat fingerprintManagerCompat = null;
         // On Android Q and later the platform BiometricManager reports readiness. Earlier
         // versions check fingerprint hardware and enrollment through FingerprintManagerCompat and
         // map the result onto the same BiometricManager codes.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         mBiometricManager = context.getSystemService(BiometricManager.class);
         } else {
         fingerprintManagerCompat = FingerprintManagerCompat.from(context);
         }

         // Before Q the status stays BIOMETRIC_SUCCESS only when hardware is present and at least
         // one fingerprint is enrolled.
         int authStatus = BiometricManager.BIOMETRIC_SUCCESS;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         authStatus = mBiometricManager.canAuthenticate();
         } else {
         //noinspection deprecation
         if (!fingerprintManagerCompat.isHardwareDetected()) {
         authStatus = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
         } else if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
         authStatus = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
         }
         }

         // An empty string means no security question has been saved. The visibility rules below
         // and the click branches compare against it.
         String securityQuestion = PrefsStore.getStringPref("STRING_SECURITY_QUESTION", getActivity());

        int finalAuthStatus = authStatus;
        // Which recovery path opens: biometrics ready and no question opens the biometric prompt.
        // A question without biometrics opens the question dialog (request 0). Both present opens
        // the retrieve chooser (request 1). With neither, the click only vibrates.
        securityQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate(25);
         if (finalAuthStatus == BiometricManager.BIOMETRIC_SUCCESS && securityQuestion.equals("")) {
                 showBiometricPrompt();

         } else if (!securityQuestion.equals("") && finalAuthStatus != BiometricManager.BIOMETRIC_SUCCESS) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    SecurityQuestionAnswerDialog dialogSecurityQuestion = SecurityQuestionAnswerDialog
                            .newInstance(false);
                    dialogSecurityQuestion.setTargetFragment(ThemeFragment.this, 0);
                    dialogSecurityQuestion.show(fm, "DialogSecurityQuestion");
         } else if (!securityQuestion.equals("") && finalAuthStatus == BiometricManager.BIOMETRIC_SUCCESS){
                FragmentManager fm = getActivity().getSupportFragmentManager();
                PasswordRetrieveDialog passFragment = PasswordRetrieveDialog.newInstance(1);
                passFragment.setTargetFragment(ThemeFragment.this, 1);
                passFragment.show(fm, "DialogPasswordRetrieve");

         }
            }
        });

        securityQuestionLockText = theme.rootView.findViewById(R.id.textSecurityQuestionLock);
        if (securityQuestionLockText != null && (theme.typeface != null)) {
            // The lock text shows "?" and is hidden only when neither recovery method exists. The
            // image and button below follow the same rule.
            securityQuestionLockText.setText("?");
            securityQuestionLockText.setTypeface(theme.typeface);
            if (securityQuestion.equals("") && authStatus!= BiometricManager.BIOMETRIC_SUCCESS){
                securityQuestionLockText.setVisibility(View.GONE);
            } else {
                securityQuestionLockText.setVisibility(View.VISIBLE);
            }

        }

        if (securityQuestionImage != null && theme.folderName != "theme_2"){
            // The security-question image is image 11 from the theme folder.
            File imgFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName
                    + "/" + theme.folderName + "_" + Integer.toString(11) + ".png");
            Glide.with(getActivity())
                    .load(imgFile)
                    .into(securityQuestionImage);
            if (securityQuestion.equals("") && authStatus!= BiometricManager.BIOMETRIC_SUCCESS){
                securityQuestionImage.setVisibility(View.GONE);
            } else {
                securityQuestionImage.setVisibility(View.VISIBLE);
            }
        }

        // On a first open the button stays hidden whatever recovery is available, matching what
        // the clock branch above did.
        if (!firstAppOpen){
            if (securityQuestion.equals("") && authStatus!= BiometricManager.BIOMETRIC_SUCCESS){
                securityQuestionButton.setVisibility(View.GONE);
            } else {
                securityQuestionButton.setVisibility(View.VISIBLE);
            }
        } else {
            securityQuestionButton.setVisibility(View.GONE);
        }

        // A theme with neither lock text nor image draws the button itself with selector type 3,
        // which is images 11 and 12.
        if (securityQuestionLockText == null && securityQuestionImage == null) {
            securityQuestionButton.setBackground(null);
            securityQuestionButton.setImageDrawable(createButtonSelector(3));
        }

        notificationImage = theme.rootView.findViewById(R.id.imageNotification);
        if (notificationImage != null){
            // The notification image is hidden by default and shown with image 13 only while a
            // notification is pending.
            notificationImage.setVisibility(View.GONE);
        }
        if (notificationImage != null && notificationPending){
            notificationImage.setVisibility(View.VISIBLE);

            File imgFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName
                    + "/" + theme.folderName + "_" + Integer.toString(13) + ".png");
            Glide.with(getActivity())
            .load(imgFile)
            .into(notificationImage);
        }

        suggestionView = theme.rootView.findViewById(R.id.viewThemeSuggestion);
         // The panel starts INVISIBLE so that revealSuggestions can animate it in. The adapter is
         // created only here, so it stays null when the panel is missing or suggestions are
         // disabled.
         if(suggestionView != null && suggestionsEnabled){
            suggestionView.setVisibility(View.INVISIBLE);
             goToAppButton = suggestionView.findViewById(R.id.buttonGoToApp);
             goToAppButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                    unlockApp();
                 }
             });

             suggestionRecycler = suggestionView.findViewById(R.id.recycler_theme_suggestion_buy);
             goToAppButton = suggestionView.findViewById(R.id.buttonGoToApp);

             RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
             suggestionRecycler.setLayoutManager(mLayoutManager);
             adapter = new ThemeSuggestionAdapter();
             suggestionRecycler.setAdapter(adapter);
         }


        BillingClient.Builder builder = BillingClient.newBuilder(getActivity());
        // Purchase updates are handled by each purchase's first SKU. Every purchase is
        // acknowledged first, with AppLockUtils.billingListener as the callback.
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {
                    for (Purchase purchase : list) {
                        // acknowledge purchase
                        AcknowledgePurchaseParams.Builder acknowledgeParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                        acknowledgeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                        AcknowledgePurchaseParams acknowledgeParams = acknowledgeParamsBuilder.build();
                        billingClient.acknowledgePurchase(acknowledgeParams, AppLockUtils.billingListener);

                        // Any SKU other than the two fixed product ids is treated as a theme SKU
                        // and mapped to a theme number through getThemeMap. That number is saved
                        // as INT_THEME, row 0 is refreshed with payload 1, and the theme download
                        // dialog is opened.
                        if (!purchase.getSkus().get(0).equals("premium_subscription") && !purchase.getSkus().get(0).equals("turn_off_theme_suggestions")) {
                            int themeInt = AppLockUtils.getThemeMap().get(purchase.getSkus().get(0));
                            PrefsStore.putIntPref("INT_THEME", getActivity(), themeInt);
                            themeBought = true;
                            adapter.notifyItemChanged(0, new Integer(1));

                            downloadTheme(themeInt);

                            Toast.makeText(getActivity(), "New theme is added to your collection.", Toast.LENGTH_SHORT).show();

                        } else if (purchase.getSkus().get(0).equals("premium_subscription")){
                            unlockApp();
                            PrefsStore.putBoolPref("IS_THEME_SUGGESTION", getActivity() ,false);
                            Toast.makeText(getActivity(), "Awesome! You unlocked all themes!", Toast.LENGTH_SHORT).show();
                        } else if (purchase.getSkus().get(0).equals("turn_off_theme_suggestions")){
                            // Turning suggestions off refreshes only row 2, with payload 2, so it
                            // swaps its button for the unlocked label.
                            suggestionsTurnedOff = true;
                            adapter.notifyItemChanged(2, new Integer(2));
                            PrefsStore.putBoolPref("IS_THEME_SUGGESTION", getActivity() ,false);
                            Toast.makeText(getActivity(), "Theme suggestions are now turned off.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // The user cancelled the purchase flow; nothing to do.
                } else {
                    // Any result other than OK or USER_CANCELED is only logged, with the debug
                    // message and the response code.
                    Log.e("FragmentThemeParent", "debugMessage: " + billingResult.getDebugMessage() );
                    Log.e("FragmentThemeParent", "errorCodePurchase: " + billingResult.getResponseCode() );
                }
            }
        });

        // The billing library requires pending purchases to be enabled before build.
        builder.enablePendingPurchases();
        billingClient = builder.build();


    }

    public final void showBiometricPrompt() {
        // The callback runs on the main executor, so dialogs can be shown directly. A successful
        // scan opens the answer dialog in show mode (true) with request code 0, and errors are
        // only logged.
        BiometricPrompt biometricPrompt = new BiometricPrompt(ThemeFragment.this, ContextCompat.getMainExecutor(getActivity().getApplicationContext()),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        SecurityQuestionAnswerDialog dialogShowAnswer = SecurityQuestionAnswerDialog
                                .newInstance(true);
                        dialogShowAnswer.setTargetFragment(ThemeFragment.this, 0);
                        dialogShowAnswer.show(fm, "DialogShowAnswer");
                    }
                    @Override
                    public void onAuthenticationError(int errorCode,
                                  CharSequence errString) {
                        Log.e("FragmentThemeParent", "error: " + errString );
                    }
                });


        // The negative button text is required by BiometricPrompt when device credentials are not
        // allowed as a fallback.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Retrieve Password")
                .setSubtitle("Show password when fingerprint is valid.")
                .setNegativeButtonText("Cancel")
                .build();


        biometricPrompt.authenticate(promptInfo);
    }

    public void unlockApp(){
        // Stops the clock loop and clears the first-open flag, so the next lock screen starts
        // without the clock.
        stopClockUpdates = true;
        PrefsStore.putBoolPref("IS_FIRST_APP_OPEN", getActivity(), false);
        // When the blocked package is a different app, it is recorded as the current blocked app
        // and this task is removed. With a pending notification, the blocked app's launch intent
        // is started first, in a new task.
        if (!blockedPackage.equals("com.velvedex.android.timeapplock")) {
            PrefsStore.putStringPref("STRING_CURRENT_BLOCKED_APP", getActivity(), blockedPackage);
            if (notificationPending){
                Intent LaunchIntent = getActivity().getPackageManager().
                        getLaunchIntentForPackage(blockedPackage);
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(LaunchIntent);
            }
            PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", getActivity(), true);
            PrefsStore.putBoolPref("IS_ON_STOP_FLAG", getActivity(), false);
            // finishAndRemoveTask also takes the lock screen out of the recent-apps list.
            getActivity().finishAndRemoveTask();
        } else {
            // When the lock guards this app itself, it is marked unlocked and the main activity
            // replaces this one.
            PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", getActivity(), false);
            PrefsStore.putBoolPref("IS_ON_STOP_FLAG", getActivity(), false);
            Intent intent = ActivityMain.createStartIntent(getActivity());
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelled dialogs change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request codes: 0 is the question or answer dialog, 1 is the retrieve chooser, 2 is the
        // theme download dialog, and 3 means the current theme has been acquired.
        if (requestCode == 0) {
            boolean isUnlocked = data.getBooleanExtra("EXTRA_IS_UNLOCKED", false);
            if(isUnlocked){
                // A confirmed unlock shows the suggestion panel, or unlocks the app straight away
                // when suggestions are disabled.
                revealSuggestions();
            }
        } else if (requestCode == 1) {
            //get something from dialog
            int result = data.getIntExtra("EXTRA_RESULT_RETRIEVE", -1);
            // The chooser's choice 0 retries with biometrics, and choice 1 falls back to the
            // security question. Any other value, including the default -1, does nothing.
            if (result == 0) {
                showBiometricPrompt();
            } else if (result == 1) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                SecurityQuestionAnswerDialog dialogSecurityQuestion = SecurityQuestionAnswerDialog
                        .newInstance(false);
                dialogSecurityQuestion.setTargetFragment(ThemeFragment.this, 0);
                dialogSecurityQuestion.show(fm, "DialogSecurityQuestion");
            }
        } else if (requestCode == 2) {
            // Payload 3 swaps row 0's button for a "Purchased" or "Unlocked" label. Suggestion ids
            // are saved for the chosen theme, which defaults to 2, and the suggestion index is
            // reset to 0.
            adapter.notifyItemChanged(0, new Integer(3));
            int theme = data.getIntExtra("EXTRA_THEME_NAME", 2);
            AppLockUtils.saveSuggestionIds(getActivity(), theme);
            PrefsStore.putIntPref("INT_LAST_THEME_SUGGESTION", getActivity(),0);
            Toast.makeText(getActivity(), "Theme setup is done!", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 3){
            // Here the field theme is used; it is not shadowed in this branch. The current theme
            // is saved and then set up just as a purchase would be.
            int themeNumber = theme.themeNumber;
            PrefsStore.putIntPref("INT_THEME", getActivity(), themeNumber);
            themeBought = true;
            adapter.notifyItemChanged(0, new Integer(1));
            downloadTheme(themeNumber);
            Toast.makeText(getActivity(), "New theme is added to your collection.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing when vibration is disabled in preferences, so callers never need to check the
     * flag.
     */
    public void vibrate(long timeMillis) {
        if(vibrationEnabled) {
            vibrator.vibrate(timeMillis);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Consumes exactly one resume after downloadTheme without reconnecting billing.
        if (themeSetupPending){
            themeSetupPending = false;
        } else {
            // Connect to the billing service.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        if (getActivity() != null) {
                            // The billing client is ready. You can query purchases here.
                            if (suggestionView != null && suggestionsEnabled) {
                                // Get price details
                                List<String> skuList = new ArrayList<String>();
                                // Three SKUs are queried: the current theme's SKU, found through
                                // the inverse theme map, plus the premium and suggestion-off
                                // products.
                                int selectedTheme = theme.themeNumber;
                                String themeSku = AppLockUtils.getThemeMap().inverseBidiMap().get(selectedTheme);
                                skuList.add(themeSku);
                                skuList.add("premium_subscription");
                                skuList.add("turn_off_theme_suggestions");

                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(skuList);
                                params.setType(BillingClient.SkuType.INAPP);
                                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                    // These fields keep values across the loop. Prices are in
                                    // micros and stay 0 if a SKU is missing from the response.
                                    public long themeVal, premiumVal;
                                    public String currSymbol = "";
                                    @Override
                                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                  @Nullable List<SkuDetails> skuDetailsList) {
                                        int responseCode = billingResult.getResponseCode();
                                        if (responseCode == BillingClient.BillingResponseCode.OK
                                                && skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                if (!skuDetails.getSku().equals("premium_subscription")
                                                        && !skuDetails.getSku().equals("turn_off_theme_suggestions")) {
                                                    themePrice = AppLockUtils.stripDecimalZeros(skuDetails.getPrice());
                                                    themeVal = skuDetails.getPriceAmountMicros();
                                                } else if (skuDetails.getSku().equals("premium_subscription")) {
                                                    premiumPrice = AppLockUtils.stripDecimalZeros(skuDetails.getPrice());
                                                    premiumVal = skuDetails.getPriceAmountMicros();
                                                    currSymbol = AppLockUtils.CurrencySymbols.getCurrencySymbol(skuDetails.getPriceCurrencyCode());
                                                } else if (skuDetails.getSku().equals("turn_off_theme_suggestions")) {
                                                    suggestionOffPrice = AppLockUtils.stripDecimalZeros(skuDetails.getPrice());
                                                }
                                            }
                                            // Worked example: theme 990000 and premium 4990000
                                            // micros give (13860000 - 4990000) / 1000000, which
                                            // truncates to 8, so the text reads "Save " + symbol +
                                            // "8! 70% off!".
                                            int savingsInt = (int) (((themeVal * 14) - premiumVal) / 1000000);
                                            savingsText = "Save " + currSymbol
                                                    + Integer.toString(savingsInt) + "! 70% off!";
                                            // Payload 0 fills in the price text on all three rows
                                            // at once.
                                            adapter.notifyItemRangeChanged(0, 3, new Integer(0));

                                        } else {
                                            Log.d("FragmentThemeParent", "response: " + responseCode);
                                        }
                                    }
                                });
                            }

                            // The bought-theme list is cleared and rebuilt from cached purchases
                            // on every successful connection. Owned ids start from
                            // excludedThemeIds plus the ad-unlocked ids.
                            PrefsStore.putStringPref("STRING_BOUGHT_THEMES", getActivity(),"");
                            ArrayList<Integer> allInclusiveList = new ArrayList<Integer>();
                            allInclusiveList.addAll(AppLockUtils.excludedThemeIds);
                            // The ad-unlocked ids are separated by underscores: "3_7_" splits into
                            // "3" and "7", because split drops trailing empty strings. An empty
                            // preference gives one empty token, which fails to parse and is
                            // skipped.
                            String[] ids = PrefsStore.getStringPref("STRING_UNLOCKED_THEMES_VIDEO_ADS", getActivity()).split("_");
                            for (int i = 0; i < ids.length; i++)
                                try
                                {
                                    int id = Integer.parseInt(ids[i]);
                                    allInclusiveList.add(id);
                                }
                                catch (NumberFormatException e)
                                {
                                    // skip entries that are not numbers
                                }

                            boolean hasPremium = false;
                            boolean hasTurnedOffSuggestion = false;
                            // returns purchases, checks only cache
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                            if (purchasesList != null) {
                                for (Purchase purchase : purchasesList) {
                                    if (purchase == null){
                                        continue;
                                    } else if (!purchase.getSkus().get(0).equals("turn_off_theme_suggestions") && !purchase.getSkus().get(0).equals("premium_subscription")) {
                                        // Each theme purchase adds its number to the owned ids and
                                        // appends "n_" to STRING_BOUGHT_THEMES. For example,
                                        // themes 4 and 9 give "4_9_".
                                        int purchasedThemeNum = AppLockUtils.getThemeMap().get(purchase.getSkus().get(0));
                                        allInclusiveList.add(purchasedThemeNum);
                                        String purchasedThemes = PrefsStore.getStringPref("STRING_BOUGHT_THEMES", getActivity());
                                        purchasedThemes = purchasedThemes + Integer.toString(purchasedThemeNum) + "_";
                                        PrefsStore.putStringPref("STRING_BOUGHT_THEMES", getActivity(), purchasedThemes);
                                    }

                                    // Premium also counts as having turned suggestions off.
                                    if (purchase.getSkus().get(0).equals("premium_subscription")) {
                                        hasPremium = true;
                                        hasTurnedOffSuggestion = true;
                                    }
                                    if (purchase.getSkus().get(0).equals("turn_off_theme_suggestions")) {
                                        hasTurnedOffSuggestion = true;
                                    }
                                    // The suggestion-off purchase updates row 2 only when the
                                    // panel and the adapter exist.
                                    if (suggestionView != null && suggestionsEnabled) {
                                        if (purchase.getSkus().get(0).equals("turn_off_theme_suggestions")) {
                                            suggestionsTurnedOff = true;
                                            adapter.notifyItemChanged(2, new Integer(2));
                                            PrefsStore.putBoolPref("IS_THEME_SUGGESTION", getActivity() ,false);
                                        }
                                    }
                                }
                            }
                            // If the saved theme is neither owned nor free and there is no
                            // premium, the theme falls back to 2. The suggestion index moves to
                            // the last of theme 2's suggested ids.
                            if (!allInclusiveList.contains(PrefsStore.getIntPref("INT_THEME", getActivity()))
                                    && !hasPremium) {
                                PrefsStore.putIntPref("INT_THEME", getActivity(), 2);
                                PrefsStore.putIntPref("INT_LAST_THEME_SUGGESTION", getActivity(),AppLockUtils.getSuggestedThemeIds(2).size() -1);
                                AppLockUtils.saveSuggestionIds(getActivity(), 2);
                            }
                            // The suggestion preference is forced back on only when no purchase
                            // turns suggestions off.
                            if (!hasTurnedOffSuggestion){
                                PrefsStore.putBoolPref("IS_THEME_SUGGESTION", getActivity() ,true);
                            }
                        }
                    } else {
                        // Billing client is not ready.
                            Log.d("FragmentThemeParent", "billing not ok");
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
        }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Ends the clock loop and the billing connection when the fragment is destroyed.
        stopClockUpdates = true;

        if (billingClient != null) {
            Log.d("FragmentThemeParent", "ended billing client parent");
            billingClient.endConnection();
        }
    }

    public void downloadTheme(int themeNumber){
        // Flags the next onResume to skip billing and opens the download dialog with request code
        // 2. onActivityResult handles that result.
        themeSetupPending = true;
        FragmentManager fm = getActivity().getSupportFragmentManager();

        ThemeDownloadDialog dialogDownloadTheme = ThemeDownloadDialog
                .newInstance(themeNumber, AppLockUtils.getSuggestedThemeIds(themeNumber), "Setting up theme...");
        dialogDownloadTheme.setTargetFragment(ThemeFragment.this, 2);
        dialogDownloadTheme.show(fm, "DialogDownloadTheme");
    }

    /**
     * Looks up the views that all three row layouts share; an id missing from a layout leaves its
     * field null. premiumImage exists only in the view type 1 layout.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final ThemeFragment themeFragment = ThemeFragment.this;
        public ImageView themeImage, premiumImage;
        public  TextView nameText, savingsText, priceText, unlockedText;
        public ImageButton buyButton;
        public ThemeViewHolder(View itemView, int viewType) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.imageBuyThemeSuggest);
            nameText = itemView.findViewById(R.id.textNameBuyThemeSuggest);
            savingsText = itemView.findViewById(R.id.textSavingsBuySuggest);
            buyButton = itemView.findViewById(R.id.buttonBuyThemeSuggest);
            priceText = itemView.findViewById(R.id.textBuyThemeSuggestPrice);
            unlockedText  = itemView.findViewById(R.id.textUnlockedThemeSuggest);
            if(viewType == 1){
                premiumImage  = itemView.findViewById(R.id.imagePremiumDesigns);
            }
        }
    }

    /**
     * Always three rows, and each row's position is also its view type: 0 is the current theme, 1
     * is premium, and 2 is turning suggestions off.
     */
    public class ThemeSuggestionAdapter extends RecyclerView.Adapter<ThemeViewHolder> {


        @Override
        public int getItemViewType(int position) {
                return position;
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            // The row icon is drawable item_theme_<n>_suggest; for theme 4 that is
            // item_theme_4_suggest.
            int themeIconResId = getActivity().getResources().getIdentifier("item_theme_"
                    + Integer.toString(theme.themeNumber) + "_suggest", "drawable",
                    getActivity().getPackageName());

            if (viewType == 0) {
                holder.nameText.setText(AppLockUtils.getThemeName(theme.themeNumber) + " Theme");

                Glide.with(getActivity())
                        .load(themeIconResId)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners((int) AppLockUtils.dpToPx(24f, getActivity()))))
                        .into(holder.themeImage);

                // Prices are not set in the full bind; they arrive later with payload 0. Only a
                // bought theme shows "Setup Theme" here.
                holder.buyButton.setOnClickListener(new ThemeUnlockClickListener(holder));

                if (themeBought){
                    holder.priceText.setText("Setup Theme");
                }

            } else if (viewType == 1) {

                Glide.with(getActivity())
                        .load(themeIconResId)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners((int) AppLockUtils.dpToPx(16f, getActivity()))))
                        .into(holder.themeImage);
                // Theme 10 uses the second premium artwork, and every other theme uses the first.
                if (theme.themeNumber != 10) {
                    Glide.with(getActivity())
                            .load(R.drawable.img_premium_designs)
                            .into(holder.premiumImage);
                } else {
                    Glide.with(getActivity())
                            .load(R.drawable.img_premium_designs_2)
                            .into(holder.premiumImage);
                }
                holder.nameText.setText("Unlock all 14 premium themes");

                holder.buyButton.setOnClickListener(new SubscribeClickListener(holder));

            } else if (viewType == 2) {

                Glide.with(getActivity())
                        .load(themeIconResId)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners((int) AppLockUtils.dpToPx(24f, getActivity()))))
                        .into(holder.themeImage);
                holder.nameText.setText("Turn off theme suggestions");

                holder.buyButton.setOnClickListener(new DisableSuggestionsClickListener(holder));
                // Same visibility rule as payload 2, so a full rebind keeps the turned-off state.
                if (suggestionsTurnedOff){
                    holder.buyButton.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.GONE);
                    holder.unlockedText.setVisibility(View.VISIBLE);
                } else {
                    holder.buyButton.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.unlockedText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position,
                                     @NonNull List<Object> payloads) {
            // An empty payload list means a full bind. Otherwise only the first payload is read,
            // as an Integer code: 0 prices, 1 row 0 price state, 2 turn-off state, 3 after setup.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                Object firstObject = payloads.get(0);
                if (firstObject instanceof Integer){
                    int payload = (Integer) firstObject;
                    if (payload == 0){
                        if (position == 0) {
                            // Themes in suggestedThemeIds show "Watch to Unlock" instead of a
                            // price.
                            if (AppLockUtils.suggestedThemeIds.contains(theme.themeNumber)) {
                                holder.priceText.setText("Watch to Unlock");
                            } else {
                                holder.priceText.setText("Buy for " + themePrice);
                            }
                        } else if (position == 1) {
                            holder.savingsText.setVisibility(View.VISIBLE);
                            holder.savingsText.setText(savingsText);
                            holder.priceText.setText("Buy for " + premiumPrice);
                        } else if (position == 2){
                            holder.priceText.setText("Buy for " + suggestionOffPrice);
                        }
                    } else if (payload == 1){
                        if (themeBought){
                            holder.priceText.setText("Setup Theme");
                        } else {
                            if (AppLockUtils.suggestedThemeIds.contains(theme.themeNumber)) {
                                holder.priceText.setText("Unlock Theme");
                            } else {
                                holder.priceText.setText("Buy for " + themePrice);
                            }
                        }
                    } else if (payload == 2){
                        if (suggestionsTurnedOff){
                            holder.buyButton.setVisibility(View.GONE);
                            holder.priceText.setVisibility(View.GONE);
                            holder.unlockedText.setVisibility(View.VISIBLE);
                        } else {
                            holder.buyButton.setVisibility(View.VISIBLE);
                            holder.priceText.setVisibility(View.VISIBLE);
                            holder.unlockedText.setVisibility(View.GONE);
                        }
                    } else if (payload == 3){
                        // Payload 3 keeps the button only for an unbought theme that is not a
                        // suggested theme. Otherwise the label reads "Unlocked" for suggested
                        // themes and "Purchased" for the rest.
                        if (!themeBought && !AppLockUtils.suggestedThemeIds.contains(theme.themeNumber)) {
                            holder.buyButton.setVisibility(View.VISIBLE);
                            holder.priceText.setVisibility(View.VISIBLE);
                            holder.unlockedText.setVisibility(View.GONE);
                        } else {
                            holder.buyButton.setVisibility(View.GONE);
                            holder.priceText.setVisibility(View.GONE);
                            holder.unlockedText.setVisibility(View.VISIBLE);
                            if (AppLockUtils.suggestedThemeIds.contains(theme.themeNumber)) {
                                holder.unlockedText.setText("Unlocked");
                            } else {
                                holder.unlockedText.setText("Purchased");
                            }

                        }
                    }
                }
            }
        }
        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItemView;
            // Each view type inflates its own layout without attaching it, since RecyclerView
            // attaches the row itself.
            if (viewType == 0) {
                listItemView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_theme_suggestion,
                        parent, false);
            } else if (viewType == 1) {
                listItemView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_premium_subscriptions,
                        parent, false);
            } else if (viewType == 2) {
                listItemView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_turn_off_suggestion,
                        parent, false);
            } else {
                listItemView = null;
            }
            return new ThemeViewHolder(listItemView, viewType);
        }
    }

    public void revealSuggestions(){
        // With suggestions disabled, the panel is skipped and the app unlocks at once.
        if(!suggestionsEnabled) {
            unlockApp();
        } else {

            // The reveal grows from the panel's center out to its corners. A 1080x1920 view gives
            // center (540, 960) and a radius of about 1101.4.
            int cx = suggestionView.getWidth() / 2;
            int cy = suggestionView.getHeight() / 2;
            float finalRadius = (float) Math.hypot(cx, cy);
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(suggestionView, cx, cy, 0, finalRadius);
            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator());

            // The panel is made visible before the animation starts, so the reveal has something
            // to draw.
            suggestionView.setVisibility(View.VISIBLE);
            anim.start();
            // The listener is added after start, but onAnimationEnd still fires, and it hides the
            // recovery controls behind the panel.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (securityQuestionImage != null){
                        securityQuestionImage.setVisibility(View.GONE);
                    }
                    if (securityQuestionButton != null){
                        securityQuestionButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            // OR-ing keeps the existing UI flags and adds the light status bar flag, so the status
            // bar icons turn dark.
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Maps the button type to an image pair: 0 is 7 and 8, 1 is 5 and 6, 2 is 9 and 10, 3 is 11
     * and 12. Any other type leaves both drawables null.
     */
    public StateListDrawable createButtonSelector(int buttonType) {
        StateListDrawable stateButtonDrawable = new StateListDrawable();
        if (!theme.noExitFade) {
            stateButtonDrawable.setExitFadeDuration(400);
        }
        Drawable normalDrawable = null;
        Drawable pressedDrawable = null;

        if (buttonType == 0) {
            normalDrawable = loadThemeDrawable(7);
            pressedDrawable = loadThemeDrawable(8);
        } else if (buttonType == 1) {
            normalDrawable = loadThemeDrawable(5);
            pressedDrawable = loadThemeDrawable(6);
        } else if (buttonType == 2) {
            normalDrawable = loadThemeDrawable(9);
            pressedDrawable = loadThemeDrawable(10);
        } else if (buttonType == 3) {
            normalDrawable = loadThemeDrawable(11);
            pressedDrawable = loadThemeDrawable(12);
        }

        // Pressed is added before the catch-all empty state, because StateListDrawable uses the
        // first match.
        stateButtonDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateButtonDrawable.addState(new int[]{}, normalDrawable);
        return stateButtonDrawable;
    }

    public Drawable loadThemeDrawable(int imageNumber) {
        // File-based themes read <filesDir>/<folder>/<folder>_<n>.png, and Drawable.createFromPath
        // returns null when the file cannot be decoded. Resource themes look up drawable
        // <folder>_<n>.
        if (!theme.fromResources) {
            String path = AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName
                    + "/" + theme.folderName + "_" + imageNumber + ".png";
            return Drawable.createFromPath(path);
        } else {
            String name = theme.folderName + "_" + Integer.toString(imageNumber);
            int resId = getActivity().getResources().getIdentifier(name
                    , "drawable", getActivity().getPackageName());
            return ContextCompat.getDrawable(getActivity(), resId);
        }
    }

    public int getThemeDrawableId(int imageNumber) {
            // Always resolves a drawable resource name, whatever fromResources says. getIdentifier
            // returns 0 when no such drawable exists.
            String name = theme.folderName + "_" + Integer.toString(imageNumber);
            int resId = getActivity().getResources().getIdentifier(name
                    , "drawable", getActivity().getPackageName());
            return resId;
    }

}
