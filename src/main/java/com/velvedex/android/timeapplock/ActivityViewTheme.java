/*
 * Shows a preview of one theme and lets the user buy it, unlock it by watching, or apply it, then
 * reports the choice to the calling activity through setResult before closing. Callers build the
 * launch intent with createIntent, and onCreate reads those extras to decide which of three button
 * modes to wire up. The purchasing flag is shared by the button clicks, onStop and onResume. It
 * tells onStop whether the activity is being left for a purchase or unlock flow, in which case the
 * app stays unlocked, or for any other reason, in which case the app is relocked and the activity
 * finishes. Tapping the preview image fades the surrounding controls out and back in through
 * hideViews and showViews.
 */
package com.velvedex.android.timeapplock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

import java.util.List;

public class ActivityViewTheme extends Activity {

    public ImageButton buyButton;
    public TextView buyButtonText;
    public TextView themeNameText;
    public TextView setThemeText;
    public ImageView themeImage;
    public CardView cardBack;
    public ImageView gradientView;
    public ImageView backImage;
    public View colorBackground;
    /**
     * Built in onCreate only when the theme is neither owned nor among the suggested ids, so it
     * stays null otherwise; handlePurchase reads it from the listener attached to this same
     * client.
     */
    public BillingClient billingClient;
    /**
     * Set to true by the buy and watch clicks, cleared in onResume, and read by onStop to choose
     * between relocking and keeping the app unlocked.
     */
    public boolean purchasing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_theme);
        themeNameText = (TextView) findViewById(R.id.textThemeNameView);
        themeImage = (ImageView) findViewById(R.id.imageItemDesign);
        cardBack = (CardView) findViewById(R.id.cardBackViewTheme);
        buyButtonText = (TextView) findViewById(R.id.textbuttonBuyViewTheme);
        buyButton = (ImageButton) findViewById(R.id.buttonBuyViewTheme);
        setThemeText = (TextView) findViewById(R.id.textThemeSetThemeView);
        gradientView = (ImageView) findViewById(R.id.gradient_view_theme);
        backImage = (ImageView) findViewById(R.id.imageBackViewTheme);
        colorBackground = findViewById(R.id.viewColorThemeBackground);
        purchasing = false;

        Intent launchIntent = getIntent();
        // The extra is a drawable resource id put there by createIntent; Glide rounds its corners
        // to 24dp, converted to pixels for this screen.
        int imageLocationId = launchIntent.getIntExtra("EXTRA_IMAGE_LOCATION_LOCAL", -1);
        Glide.with(this)
                .load(imageLocationId)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners((int)AppLockUtils.dpToPx(24, this))))
                .into(themeImage);

        final int themeId = getIntent().getIntExtra("EXTRA_THEME_ID", -1);
        final boolean hasToBeUnlocked = getIntent().getBooleanExtra("EXTRA_HAS_UNLOCKED", false);
        final boolean isPremiumSubscription = getIntent().getBooleanExtra("EXTRA_IS_PREMIUM_SUBSCRIPTION", false);
        // Either flag is enough to count as owned: for example, not unlocked but with a premium
        // subscription gives true, so the button reads "Set Theme".
        final boolean isPurchased = hasToBeUnlocked || isPremiumSubscription;

        final String themeName = AppLockUtils.getThemeName(themeId);
        themeNameText.setText(themeName);

        // Three modes are possible: an unowned paid theme gets a buy flow, an unowned suggested
        // theme gets a watch-to-unlock result, and an owned theme gets a set-theme result.
        if (!isPurchased){
            if (!AppLockUtils.suggestedThemeIds.contains(themeId)){
                BillingClient.Builder bcBuilder = BillingClient.newBuilder(this);
                bcBuilder.setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // In the billing library, 0 is the OK response code and 1 is
                        // user-cancelled. Each returned purchase is acknowledged, a cancel is
                        // ignored, and any other code is only logged.
                        if (billingResult.getResponseCode() == 0
                                && purchases != null) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(ActivityViewTheme.this, purchase);
                            }
                        } else if (billingResult.getResponseCode() == 1) {
                            // The user cancelled the purchase flow.
                        } else {
                            // Handle any other error codes.
                            Log.e("ActivityViewTheme", "debugMessage: " + billingResult.getDebugMessage());
                            int errorCodePurchase = billingResult.getResponseCode();
                            Log.e("ActivityViewTheme", "errorCodePurchase: " + errorCodePurchase);
                        }
                    }
                });
                bcBuilder.enablePendingPurchases();
                billingClient = bcBuilder.build();


                // For example, an EXTRA_PRICE of "$1.99" gives the label "Buy for $1.99".
                String price = new StringBuilder("Buy for ").append(getIntent().getStringExtra("EXTRA_PRICE")).toString();
                buyButtonText.setText(price);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is raised before the billing UI covers this activity, so the
                        // onStop it causes keeps the app unlocked instead of relocking and
                        // finishing; the outcome arrives through the listener set above.
                        purchasing = true;
                        AppLockUtils.purchaseThemeById(themeId, ActivityViewTheme.this, billingClient);
                    }
                });
            } else {
                buyButtonText.setText("Watch to Unlock");
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is raised here as well, so the onStop that follows closing with
                        // operation 1 leaves the app unlocked while the caller handles the unlock.
                        purchasing = true;
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("EXTRA_RETURN_OPERATION", 1);
                        returnIntent.putExtra("EXTRA_THEME_ID", getIntent().getIntExtra("EXTRA_THEME_ID", 2));
                        setResult(Activity.RESULT_OK, returnIntent);
                        onBackPressed();
                    }
                });
            }
        } else if (isPurchased

        ){
            buyButtonText.setText("Set Theme");
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Operation 0 asks the caller to apply the theme. Because purchasing stays
                    // false on this path, the onStop that follows relocks the app.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("EXTRA_RETURN_OPERATION", 0);
                    returnIntent.putExtra("EXTRA_THEME_ID", getIntent().getIntExtra("EXTRA_THEME_ID", 2));
                    setResult(Activity.RESULT_OK, returnIntent);
                    onBackPressed();
                }
            });
        }

        cardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When the previewed theme is already the active one, the buy controls are hidden and the
        // "set" label is shown in their place; hideViews and showViews make the same check again.
        final int currentTheme = PrefsStore.getIntPref("INT_THEME", this);
        if (themeId == currentTheme){
            buyButton.setVisibility(View.GONE);
            buyButtonText.setVisibility(View.GONE);
            setThemeText.setVisibility(View.VISIBLE);
        } else {
            buyButton.setVisibility(View.VISIBLE);
            buyButtonText.setVisibility(View.VISIBLE);
            setThemeText.setVisibility(View.GONE);
        }

        themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's visibility stands for the whole overlay; any other state, such as
                // INVISIBLE, leaves the views unchanged.
                if (cardBack.getVisibility() == View.VISIBLE){
                    hideViews(themeId);
                } else if (cardBack.getVisibility() == View.GONE){
                    showViews(themeId);
                }
            }
        });

        // Both casts require the parent of these views to be a ConstraintLayout, otherwise a
        // ClassCastException is thrown.
        ViewGroup.MarginLayoutParams layoutParamsBuy = (ConstraintLayout.LayoutParams) buyButtonText.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParamsSet = (ConstraintLayout.LayoutParams) setThemeText.getLayoutParams();
        // Without a permanent menu key, the navigation bar's height is estimated as the real
        // display height minus the usable height. For example, 2340 minus 2214 gives a bottom
        // margin of 126 pixels, or 0 when the two are equal. With a hardware key, a fixed 16dp
        // margin is used instead.
        boolean hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        if (!hasPermanentMenuKey){
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            int bottomNavBarHeight = 0;
            if (realHeight > height){
                bottomNavBarHeight = realHeight - height;
            }
            layoutParamsBuy.setMargins(layoutParamsBuy.leftMargin, layoutParamsBuy.topMargin, layoutParamsBuy.rightMargin, bottomNavBarHeight);
            layoutParamsSet.setMargins(layoutParamsSet.leftMargin, layoutParamsSet.topMargin, layoutParamsSet.rightMargin, bottomNavBarHeight);
        } else {
            layoutParamsBuy.setMargins(layoutParamsBuy.leftMargin, layoutParamsBuy.topMargin, layoutParamsBuy.rightMargin, (int)AppLockUtils.dpToPx(16, this));
            layoutParamsSet.setMargins(layoutParamsSet.leftMargin, layoutParamsSet.topMargin, layoutParamsSet.rightMargin, (int)AppLockUtils.dpToPx(16, this));
        }

        // Setting the params again applies the new margins and requests a layout.
        buyButtonText.setLayoutParams(layoutParamsBuy);
        setThemeText.setLayoutParams(layoutParamsSet);

        // This lets the window extend under the system bars, which is why the bottom margins above
        // keep the buttons clear of the navigation bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // The color is looked up by name, so theme 5 uses viewThemeColor5. If no such resource
        // exists, the id is 0 and getColor throws Resources.NotFoundException.
        int primaryColorId = getResources().getIdentifier("viewThemeColor" + Integer.toString(themeId), "color", getPackageName());
        int primaryColor = ContextCompat.getColor(this, primaryColorId);
        colorBackground.setBackgroundColor(primaryColor);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen for any reason other than a purchase or unlock relocks the app and
        // finishes the activity, so coming back requires unlocking again.
        if (!purchasing){
            PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", this, true);
            PrefsStore.putBoolPref("IS_ON_STOP_FLAG", this, false);
            finish();
        } else {
            // a purchase is in progress: keep the app unlocked
            Log.d("ActivityViewTheme", "purchasing");
            PrefsStore.putBoolPref("IS_ON_STOP_FLAG", this, true);
            PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", this, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag so that a later stop without a new click relocks the app.
        purchasing = false;
        PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", this, false);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; onStop runs afterwards and may overwrite this lock flag.
        super.onBackPressed();
        PrefsStore.putBoolPref("IS_THIS_APP_LOCKED", this, false);
    }

    /**
     * Packs the extras that onCreate reads back; EXTRA_IMAGE_TYPE is always 0 here.
     */
    public static Intent createIntent(Context context, int themeId, int imageLocId, String formattedPrice, boolean isPurchased, boolean isPremiumSub){
        Intent newIntent = new Intent(context, ActivityViewTheme.class);
        newIntent.putExtra("EXTRA_IMAGE_TYPE", 0);
        newIntent.putExtra("EXTRA_IMAGE_LOCATION_LOCAL", imageLocId);
        newIntent.putExtra("EXTRA_THEME_ID", themeId);
        newIntent.putExtra("EXTRA_PRICE", formattedPrice);
        newIntent.putExtra("EXTRA_HAS_UNLOCKED", isPurchased);
        newIntent.putExtra("EXTRA_IS_PREMIUM_SUBSCRIPTION", isPremiumSub);
        return newIntent;
    }

    /**
     * Acknowledges the purchase by its token, with AppLockUtils.billingListener receiving the
     * result, then returns the theme id without an EXTRA_RETURN_OPERATION and closes. It runs once
     * for each purchase in the list the listener receives.
     */
    public static void handlePurchase(ActivityViewTheme activityViewTheme, Purchase purchase) {
        AcknowledgePurchaseParams.Builder acknowledgeParamsBuilder = AcknowledgePurchaseParams.newBuilder();
        acknowledgeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgeParams = acknowledgeParamsBuilder.build();
        activityViewTheme.billingClient.acknowledgePurchase(acknowledgeParams, AppLockUtils.billingListener);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXTRA_THEME_ID", activityViewTheme.getIntent().getIntExtra("EXTRA_THEME_ID", 2));
        activityViewTheme.setResult(Activity.RESULT_OK, returnIntent);
        activityViewTheme.onBackPressed();
    }

    private void hideViews(int themeId){
        // One animation object is shared by every view so they all fade out together over 300ms,
        // speeding up as they go.
        Animation hideAnim = new AlphaAnimation(1.0f, 0.0f);
        hideAnim.setInterpolator(new AccelerateInterpolator());
        hideAnim.setDuration(300);

        backImage.setAnimation(hideAnim);
        cardBack.setAnimation(hideAnim);
        gradientView.setAnimation(hideAnim);
        themeNameText.setAnimation(hideAnim);

        backImage.setVisibility(View.GONE);
        cardBack.setVisibility(View.GONE);
        gradientView.setVisibility(View.GONE);
        themeNameText.setVisibility(View.GONE);

        // The bottom control to fade matches the choice made in onCreate: the "set" label for the
        // active theme, the buy button and text for any other.
        if (themeId == PrefsStore.getIntPref("INT_THEME", this)){
            setThemeText.setAnimation(hideAnim);
            setThemeText.setVisibility(View.GONE);
        } else {
            buyButton.setAnimation(hideAnim);
            buyButtonText.setAnimation(hideAnim);
            buyButton.setVisibility(View.GONE);
            buyButtonText.setVisibility(View.GONE);
        }
    }

    private void showViews(int themeId){
        // Mirrors hideViews: a 300ms fade-in that slows at the end, applied to the same set of
        // views.
        Animation showAnim = new AlphaAnimation(0.0f, 1.0f);
        showAnim.setInterpolator(new DecelerateInterpolator());
        showAnim.setDuration(300);

        backImage.setAnimation(showAnim);
        cardBack.setAnimation(showAnim);
        gradientView.setAnimation(showAnim);
        themeNameText.setAnimation(showAnim);

        backImage.setVisibility(View.VISIBLE);
        cardBack.setVisibility(View.VISIBLE);
        themeNameText.setVisibility(View.VISIBLE);
        gradientView.setVisibility(View.VISIBLE);

        if (themeId == PrefsStore.getIntPref("INT_THEME", this)){
            setThemeText.setAnimation(showAnim);
            setThemeText.setVisibility(View.VISIBLE);
        } else {
            buyButton.setAnimation(showAnim);
            buyButtonText.setAnimation(showAnim);
            buyButton.setVisibility(View.VISIBLE);
            buyButtonText.setVisibility(View.VISIBLE);
        }
    }
}
