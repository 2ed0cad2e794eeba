/*
 * Shows 18 lock-screen themes in a two-column grid and drives how each is unlocked, bought,
 * downloaded and set. onCreateView fixes the display order (excluded ids, then suggested ids, then
 * the remaining ids shuffled), seeds purchasedThemes from the video-ad preference, and opens a
 * Play Billing connection whose purchase updates go through handlePurchase. The adapter binds each
 * row from themeOrder, purchasedThemes, premiumUnlocked, premiumPrices and the INT_THEME
 * preference; partial rebinds with integer payloads animate between the button and the check mark,
 * or refresh only the lock status. Dialogs targeted at this fragment return to onActivityResult
 * with request codes 0, 1 or 2, which updates preferences and notifies the changed rows.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.velvedex.android.timeapplock.R;

import app.ui.dialog.ThemeDownloadDialog;
import app.ui.dialog.WatchVideoDialog;
import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ThemeFragment extends Fragment {

    // Payloads for partial updates of the items in the theme list
    private static final int UPDATE_TYPE_THEME_BUTTON = 0;
    /**
     * Value 1 swaps a row's action button for the check mark; value 2 rewrites only its price
     * text, label and lock icon.
     */
    private static final int UPDATE_TYPE_CHECK_MARK = 1;
    private static final int UPDATE_TYPE_THEME_STATUS = 2;

    public ThemeAdapter themeAdapter;
    public RecyclerView recyclerView;
    public CardView premiumCard;
    public TextView buyPremiumText, premiumSavingsText;
    public ImageButton buyPremiumButton;
    public BillingClient billingClient;
    /**
     * Theme id to displayed price text. It is created empty in onCreateView only when an activity
     * is attached, and rows at position 4 onward show a price only once an entry exists.
     */
    public HashMap<Integer, String> premiumPrices;
    /** The order of the themes that will appear in the theme list. */
    public ArrayList<Integer> themeOrder, lockedThemeIds;
    /**
     * Theme id to owned flag, filled for every id from 1 to 18 in onCreateView so that unboxing
     * get(id) in the adapter always finds an entry; unlockTheme and onActivityResult later set
     * entries to true.
     */
    public HashMap<Integer,Boolean> purchasedThemes;
    /**
     * Set true once a premium subscription purchase is handled; the adapter then treats every
     * theme as owned.
     */
    public boolean premiumUnlocked = false;
    public boolean billingReady = false;
    public boolean isBusy = false;
    public AppBarLayout appBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);

        // Determine the order in which the themes will appear in the theme list
        themeOrder = new ArrayList<>();
        // Position in themeOrder decides how a row binds: position 0 shows as free, 1 to 3 as
        // video-ad unlockable, and 4 onward as paid, so the lists added first land in those slots.
        themeOrder.addAll(AppLockUtils.excludedThemeIds);
        // Then add the suggested themes
        themeOrder.addAll(AppLockUtils.suggestedThemeIds);
        // Lastly, add the rest of the themes in shuffled order.
        lockedThemeIds = new ArrayList<>();
        // Collects the ids 1 to 18 not already placed; for example, if 1, 2, 3 and 4 are placed,
        // this yields 5 to 18. The shuffle runs on every onCreateView, so the order of these ids
        // changes each time the view is rebuilt.
        for (int i = 1; i <= 18; i++) {
            if (!themeOrder.contains(i)) {
                lockedThemeIds.add(i);
            }
        }
        Collections.shuffle(lockedThemeIds);
        themeOrder.addAll(lockedThemeIds);

        AppLockUtils.getFilesDirPath(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_designs);
        premiumCard = (CardView) view.findViewById(R.id.cardBuyPremium);
        buyPremiumButton = (ImageButton) view.findViewById(R.id.buttonBuyPremium);
        buyPremiumText = (TextView) view.findViewById(R.id.textBuyPremiumThemes);
        premiumSavingsText = (TextView) view.findViewById(R.id.textPremiumThemesSavings);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.collapsiblePurchaseCard);

        themeAdapter = new ThemeAdapter();
        recyclerView.setAdapter(themeAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Receives the results of purchase flows run on this client. On OK with a list, every
        // purchase goes to handlePurchase; a user cancel is ignored, and other codes are only
        // logged.
        PurchasesUpdatedListener billingListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> list) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(ThemeFragment.this, purchase);
                    }
                } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                } else {
                    // Handle any other error codes.
                    Log.e("FragmentMain", "debugMessage: " + responseCode.getDebugMessage());
                    Log.e("FragmentMain", "errorCodePurchase: " + responseCode.getResponseCode());
                }
            }
        };

        // Play Billing requires enablePendingPurchases() before build(); a pending purchase later
        // arrives with a non-PURCHASED state and handlePurchase skips it.
        BillingClient.Builder builder = BillingClient.newBuilder(getActivity());
        BillingClient.Builder billingClientBuilder = builder.setListener(billingListener);
        BillingClient.Builder billingClientBuilder1 = billingClientBuilder.enablePendingPurchases();
        this.billingClient = billingClientBuilder1.build();

        // Find out which themes the user has purchased
        purchasedThemes = new HashMap<>();
        // The preference holds ids joined by underscores: "3_7_" splits into "3" and "7", because
        // split drops trailing empty pieces. Pieces that are not integers are skipped.
        String unlockedVideoAdThemeIdsString = PrefsStore.getStringPref("STRING_UNLOCKED_THEMES_VIDEO_ADS", getActivity());
        String[] unlockedVideoAdThemeIdsStringSplit = unlockedVideoAdThemeIdsString.split("_");
        List<Integer> unlockedVideoAdThemeIds = new ArrayList<>();
        for (String s : unlockedVideoAdThemeIdsStringSplit) {
            try {
                unlockedVideoAdThemeIds.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
        // An id counts as owned here only if it is excluded or was unlocked by a video ad.
        for (int i = 1; i <= 18; i++) {
            if (AppLockUtils.excludedThemeIds.contains(i) || unlockedVideoAdThemeIds.contains(i)) {
                // Theme already purchased
                purchasedThemes.put(i, true);
            } else {
                // Theme not yet purchased
                purchasedThemes.put(i, false);
            }
        }

        // The button and the whole card launch the same premium_subscription flow, and its result
        // arrives in billingListener.
        buyPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLockUtils.launchSkuPurchase("premium_subscription", getActivity(), billingClient);
            }
        });
        premiumCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLockUtils.launchSkuPurchase("premium_subscription", getActivity(), billingClient);
            }
        });

        // The connection listener receives this fragment. premiumPrices is created just before the
        // connection starts, so it exists when the asynchronous callback runs.
        if (getActivity() != null) {
            premiumPrices = new HashMap<>();
            billingClient.startConnection(new ThemeBillingQueryListener(this));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the client built in onCreateView; a rebuilt view creates and connects a new one.
        billingClient.endConnection();
    }

    /**
     * Static and given the fragment explicitly, so the billing listener can pass
     * ThemeFragment.this. Only a PURCHASED purchase is acknowledged and applied; pending ones wait
     * for a later update.
     */
    public static void handlePurchase(ThemeFragment fragment, Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // Pending or unspecified purchases do not unlock anything yet
            return;
        }
        AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
        paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams params = paramsBuilder.build();
        // Acknowledges with the purchase token, and AppLockUtils.billingListener receives the
        // outcome. Only the first SKU of the purchase is examined below.
        fragment.billingClient.acknowledgePurchase(params, AppLockUtils.billingListener);

        if (!purchase.getSkus().get(0).equals("premium_subscription")) {
            // If a theme in-app product is purchased
            int newThemeId = AppLockUtils.getThemeMap().get(purchase.getSkus().get(0));
            fragment.unlockTheme(newThemeId, true);
        } else if (purchase.getSkus().get(0).equals("premium_subscription")) {
            // If the premium in-app product is purchased
            PrefsStore.putBoolPref("IS_THEME_SUGGESTION", fragment.getActivity(), false);
            fragment.setPurchaseCardVisible(View.GONE);
            // Update the proper theme status if premium was bought
            fragment.premiumUnlocked = true;
            // Rebinds with the status payload, so only price, label and lock icon change, starting
            // after the excluded themes.
            fragment.themeAdapter.notifyItemRangeChanged(AppLockUtils.excludedThemeIds.size(), 17, UPDATE_TYPE_THEME_STATUS);
            // Notify user that premium is bought and all themes are unlocked.
            Toast.makeText(fragment.getActivity(), "Awesome! You've unlocked all themes!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentMain","onResume");
        // Clears the flag that OptionClickListener sets true before opening the system
        // notification settings.
        PrefsStore.putBoolPref("IS_ON_STOP_FLAG", getActivity(), false);
    }

    /**
     * Only GONE and VISIBLE are handled; any other value leaves the layout unchanged. Dropping
     * ScrollingViewBehavior together with the hidden app bar stops the list from being offset
     * below the bar, and requestLayout applies the changed params.
     */
    public void setPurchaseCardVisible(int visibility) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) recyclerView.getLayoutParams();
        if (visibility == View.GONE) {
            appBarLayout.setVisibility(View.GONE);
            params.setBehavior(null);
            recyclerView.requestLayout();
        } else if (visibility == View.VISIBLE) {
            appBarLayout.setVisibility(View.VISIBLE);
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            recyclerView.requestLayout();
        }
    }

    public class ThemeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_design, parent, false);
            return new ThemeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ThemeViewHolder themeHolder = (ThemeViewHolder) holder;
            // All themeOrder lookups in this bind use getAdapterPosition() rather than the
            // position argument.
            int adapterPosition = themeHolder.getAdapterPosition();

            // Set action buttons
            int currentTheme = PrefsStore.getIntPref("INT_THEME", getActivity());

            Log.d("FragmentMain", "currentTheme: " + currentTheme);
            Log.d("FragmentMain", "themeOrder: " + themeOrder.toString());

            // The row of the active theme shows only the check mark; every other row shows the
            // action button and label instead.
            if (currentTheme == themeOrder.get(adapterPosition)) {
                themeHolder.actionButton.setVisibility(View.GONE);
                themeHolder.actionLabel.setVisibility(View.GONE);
                themeHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                themeHolder.actionButton.setVisibility(View.VISIBLE);
                themeHolder.actionLabel.setVisibility(View.VISIBLE);
                themeHolder.checkIcon.setVisibility(View.GONE);
            }

            int themeId = themeOrder.get(adapterPosition);
            themeHolder.titleText.setText(AppLockUtils.getThemeName(themeId));
            String themeFileName = "theme_" + String.valueOf(themeOrder.get(adapterPosition));

            // Listeners are recreated on each bind, so a recycled holder always carries the
            // current theme id and position.
            themeHolder.actionButton.setOnClickListener(new ThemeItemClickListener(themeHolder, themeId, adapterPosition));

            // Position 0 is always free. Positions 1 to 3 re-read the video-ad preference on each
            // bind and show UNLOCK unless their id is listed there or premium is unlocked.
            if (adapterPosition == 0) {
                themeHolder.actionLabel.setText("SET");
                themeHolder.priceText.setText("Free");
                themeHolder.lockIcon.setVisibility(View.GONE);
            } else if (adapterPosition < 4) {
                List<Integer> unlockedVideoAdThemeIds = new ArrayList<>();
                String unlockedVideoAdThemeIdsString = PrefsStore.getStringPref("STRING_UNLOCKED_THEMES_VIDEO_ADS", getActivity());
                String[] unlockedVideoAdThemeIdsStringSplit = unlockedVideoAdThemeIdsString.split("_");
                for (String s : unlockedVideoAdThemeIdsStringSplit) {
                    try {
                        unlockedVideoAdThemeIds.add(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        Log.e("FragmentMain", "error in parsing unlock theme id: " + s);
                    }
                }
                if (!unlockedVideoAdThemeIds.contains(themeId) && !premiumUnlocked) {
                    // Not unlocked
                    themeHolder.actionLabel.setText("UNLOCK");
                    themeHolder.priceText.setText("Locked");
                    themeHolder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    // Unlocked
                    themeHolder.actionLabel.setText("SET");
                    themeHolder.priceText.setText("Unlocked");
                    themeHolder.lockIcon.setVisibility(View.GONE);
                }
            } else {
                // Later positions start as BUY. Price and lock appear only when a price is known
                // and the theme is not owned, and ownership or premium then overrides the row with
                // Purchased and SET.
                themeHolder.actionLabel.setText("BUY");
                if ((premiumPrices.get(themeId) != null) && !purchasedThemes.get(themeId)) {
                    themeHolder.priceText.setText(premiumPrices.get(themeId));
                    themeHolder.lockIcon.setVisibility(View.VISIBLE);
                }
                // Update the status if the theme is purchased already or if the premium is purchased already.
                if (purchasedThemes.get(themeId) || premiumUnlocked) {
                    // Purchased
                    themeHolder.priceText.setText("Purchased");
                    themeHolder.actionLabel.setText("SET");
                    themeHolder.lockIcon.setVisibility(View.GONE);
                }
            }

            // Resolves the preview drawable by name, so theme 7 looks up item_theme_7;
            // getIdentifier returns 0 when no such drawable exists. The id is also kept on the
            // holder.
            int imgResId = getActivity().getResources().getIdentifier
                    ("item_" + themeFileName, "drawable", getActivity().getPackageName());
            themeHolder.iconResId = imgResId;

            // Loads the preview with corners rounded by 12 dp converted to pixels, showing the
            // placeholder until the image arrives.
            Glide.with(getActivity())
                    .load(imgResId)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners((int) AppLockUtils.dpToPx(12.0F, getActivity()))))
                    .placeholder(R.drawable.placeholder)
                    .into(themeHolder.themeImage);

            themeHolder.themeImage.setOnClickListener(new ThemePreviewClickListener(themeHolder, themeId));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            ThemeViewHolder themeHolder = (ThemeViewHolder) holder;

            if (payloads.isEmpty()) {
                // If nothing is specified in the payload, update view holder regularly
                onBindViewHolder(themeHolder, position);
            } else {
                if (payloads.get(0) instanceof Integer) {
                    int updateType = (int) payloads.get(0);

                    Animation zoomInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_right);
                    Animation zoomOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out_right);

                    // Used on the previously active theme's row: the button zooms in, the check
                    // mark zooms out, and the button becomes clickable again.
                    if (updateType == UPDATE_TYPE_THEME_BUTTON) {
                        // If the update is to update the button and icon to original state from check mark
                        themeHolder.actionButton.setAnimation(zoomInAnim);
                        themeHolder.actionLabel.setAnimation(zoomInAnim);
                        themeHolder.checkIcon.setAnimation(zoomOutAnim);

                        themeHolder.actionButton.setClickable(true);
                        themeHolder.actionButton.setVisibility(View.VISIBLE);
                        themeHolder.actionLabel.setVisibility(View.VISIBLE);
                        themeHolder.checkIcon.setVisibility(View.GONE);
                    } else if (updateType == UPDATE_TYPE_CHECK_MARK) {
                        // If the update is to show check mark from original state
                        themeHolder.actionButton.setAnimation(zoomOutAnim);
                        themeHolder.actionLabel.setAnimation(zoomOutAnim);
                        themeHolder.checkIcon.setAnimation(zoomInAnim);

                        // The newly active row's button is made unclickable and hidden. If the
                        // theme is owned, the price text follows its category: Free for excluded,
                        // Unlocked for suggested, Purchased otherwise.
                        themeHolder.actionButton.setClickable(false);
                        themeHolder.actionButton.setVisibility(View.GONE);
                        themeHolder.actionLabel.setVisibility(View.GONE);
                        themeHolder.checkIcon.setVisibility(View.VISIBLE);

                        // Update price text not to display "Locked"
                        int themeId = themeOrder.get(position);
                        if (purchasedThemes.get(themeId) || premiumUnlocked) {
                            if (AppLockUtils.excludedThemeIds.contains(themeId)) {
                                themeHolder.priceText.setText("Free");
                            } else if (AppLockUtils.suggestedThemeIds.contains(themeId)) {
                                themeHolder.priceText.setText("Unlocked");
                            } else {
                                themeHolder.priceText.setText("Purchased");
                            }
                            themeHolder.actionLabel.setText("SET");
                            themeHolder.lockIcon.setVisibility(View.GONE);
                        }
                    } else if (updateType == UPDATE_TYPE_THEME_STATUS) {
                        // If the update is to update the locked status of the item only
                        int themeId = themeOrder.get(position);
                        // If unlocked, update the price text and remove action button and lock icon
                        if (purchasedThemes.get(themeId) || premiumUnlocked) {
                            if (AppLockUtils.excludedThemeIds.contains(themeId)) {
                                themeHolder.priceText.setText("Free");
                            } else if (AppLockUtils.suggestedThemeIds.contains(themeId)) {
                                themeHolder.priceText.setText("Unlocked");
                            } else {
                                themeHolder.priceText.setText("Purchased");
                            }
                            themeHolder.actionLabel.setText("SET");
                            themeHolder.lockIcon.setVisibility(View.GONE);
                        }
                        // If not yet unlocked, update the button to a locked state and change the price text
                        else {
                            // A theme not yet owned gets its lock back: suggested themes return to
                            // the video-ad UNLOCK state, and the others show their stored price
                            // with BUY.
                            themeHolder.lockIcon.setVisibility(View.VISIBLE);
                            if (AppLockUtils.suggestedThemeIds.contains(themeId)) {
                                themeHolder.priceText.setText("Locked");
                                themeHolder.actionLabel.setText("UNLOCK");
                            } else {
                                themeHolder.priceText.setText(premiumPrices.get(themeId));
                                themeHolder.actionLabel.setText("BUY");
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at 18, the number of ids from 1 to 18 placed in themeOrder.
            return 18;
        }

    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        /**
         * Gives click listeners that receive this holder a route back to the enclosing fragment.
         */
        public final ThemeFragment fragment = ThemeFragment.this;

        public TextView titleText, priceText, actionLabel;
        public ImageButton actionButton;
        public ImageView themeImage, lockIcon, checkIcon;
        /**
         * Drawable id resolved in onBindViewHolder for this row's preview image.
         */
        public int iconResId;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.txt_item_design_title);
            priceText = (TextView) itemView.findViewById(R.id.txt_item_design_price);
            actionButton = (ImageButton) itemView.findViewById(R.id.buttonBuyOrSet);
            actionLabel = (TextView) itemView.findViewById(R.id.textButtonBuyOrSet);
            themeImage = (ImageView) itemView.findViewById(R.id.imageItemDesign);
            lockIcon = (ImageView) itemView.findViewById(R.id.imgLockItemDesign);
            checkIcon = (ImageView) itemView.findViewById(R.id.imageCheckSet);
        }

    }

    /**
     * The theme id travels as the BUNDLE_THEME argument, and request code 2 routes the dialog's
     * result to onActivityResult, which unlocks that theme.
     */
    public void showWatchVideoDialog(int themeId) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        WatchVideoDialog watchVideoDialog = new WatchVideoDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("BUNDLE_THEME", themeId);
        watchVideoDialog.setArguments(arguments);
        watchVideoDialog.setTargetFragment(this, 2);
        watchVideoDialog.show(fragmentManager, "DialogWatchVideoAd");
    }

    /**
     * The suggested ids for themeId and a status message go to the dialog; request code 0 routes
     * its completion to onActivityResult, which sets the theme.
     */
    public void showThemeDownloadDialog(int themeId) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ThemeDownloadDialog downloadDialog = ThemeDownloadDialog.newInstance(themeId, AppLockUtils.getSuggestedThemeIds(themeId), "Setting up theme...");
        downloadDialog.setTargetFragment(this, 0);
        downloadDialog.show(fragmentManager, "DialogDownloadTheme");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on, so cancelled dialogs change nothing. The request code tells
        // which dialog returned: 0 download, 1 preview, 2 video ad.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // Return from a download dialog
                int currentTheme = PrefsStore.getIntPref("INT_THEME", getActivity());
                int newTheme = data.getIntExtra("EXTRA_THEME_NAME", 2);
                purchasedThemes.put(newTheme, true);

                themeAdapter.notifyItemChanged(themeOrder.indexOf(currentTheme), UPDATE_TYPE_THEME_BUTTON);
                themeAdapter.notifyItemChanged(themeOrder.indexOf(newTheme), UPDATE_TYPE_CHECK_MARK);
                PrefsStore.putIntPref("INT_THEME", getActivity(), newTheme);
                PrefsStore.putIntPref("INT_NUM_UNLOCK_SINCE_SUGGESTION", getActivity(), 0);
                AppLockUtils.saveSuggestionIds(getActivity(), newTheme);
                // Stores the last index of the new theme's suggestion list; for example, a list of
                // 3 ids stores 2.
                PrefsStore.putIntPref("INT_LAST_THEME_SUGGESTION", getActivity(), AppLockUtils.getSuggestedThemeIds(newTheme).size()-1);

                boolean dontShowAgain = PrefsStore.getBoolPref("IS_DONT_SHOW_REVIEW_DIALOG_AGAIN", getActivity());
                boolean didUserRate = PrefsStore.getBoolPref("DID_USER_RATE", getActivity());
                // After a successful setup, the review prompt appears only if the user has neither
                // rated nor opted out.
                if (!dontShowAgain && !didUserRate) {
                    // Inflate the layout for the app review dialog.
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_review, null, false);
                    CheckBox dontShowReviewAgainCheck = (CheckBox) dialogView.findViewById(R.id.chkDontShowReview);
                    TextView notNowButton = (TextView) dialogView.findViewById(R.id.textNotNowReview);
                    ImageButton reviewButton = (ImageButton) dialogView.findViewById(R.id.buttonReview);

                    // Build the review dialog with the custom layout.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    AlertDialog reviewDialog = builder.show();

                    dontShowReviewAgainCheck.setOnCheckedChangeListener(new ReviewDialogCheckListener(this));
                    notNowButton.setOnClickListener(new DialogDismissListener(this, reviewDialog));
                    // The opt-out checkbox is hidden the first time the dialog appears and visible
                    // on later showings, because IS_SHOWN_REVIEW_DIALOG is set only after this
                    // check.
                    if (!PrefsStore.getBoolPref("IS_SHOWN_REVIEW_DIALOG", getActivity())) {
                        dontShowReviewAgainCheck.setVisibility(View.GONE);
                    } else {
                        dontShowReviewAgainCheck.setVisibility(View.VISIBLE);
                    }
                    PrefsStore.putBoolPref("IS_SHOWN_REVIEW_DIALOG", getActivity(), true);
                    reviewButton.setOnClickListener(new RateAppClickListener(this));
                }
            } else if (requestCode == 1) {
                // On return from a preview dialog
                int returnOperation = data.getIntExtra("EXTRA_RETURN_OPERATION", 0);
                int themeId = data.getIntExtra("EXTRA_THEME_ID", 2);
                if (returnOperation == 0) {
                    // The operation in the theme preview dialog is to download and set the theme
                    if (themeId == 2) {
                        int currentTheme = PrefsStore.getIntPref("INT_THEME", getActivity());
                        int newTheme = data.getIntExtra("EXTRA_THEME_NAME", 2);

                        themeAdapter.notifyItemChanged(themeOrder.indexOf(currentTheme), UPDATE_TYPE_THEME_BUTTON);
                        themeAdapter.notifyItemChanged(themeOrder.indexOf(newTheme), UPDATE_TYPE_CHECK_MARK);
                        PrefsStore.putIntPref("INT_THEME", getActivity(), themeId);
                        PrefsStore.putIntPref("INT_NUM_UNLOCK_SINCE_SUGGESTION", getActivity(), 0);
                        Toast.makeText(getActivity(), "Theme setup is done!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Start theme download
                        showThemeDownloadDialog(themeId);
                    }
                } else if (returnOperation == 1) {
                    // The operation in the theme preview dialog is to watch a video ad to unlock a theme
                    showWatchVideoDialog(themeId);
                }
            } else if (requestCode == 2) {
                // On return from a Watch Video Ad dialog
                int unlockedThemeId = data.getIntExtra("BUNDLE_THEME", -1);
                // Passes isPurchased as false, so no purchase toast is shown for a video-ad
                // unlock.
                unlockTheme(unlockedThemeId, false);
            }
        }
    }

    /*
     * Unlocks the theme corresponding with themeId and ensures that the theme is downloaded.
     */
    public void unlockTheme(int themeId, boolean isPurchased) {
        String themeFileName = "theme_" + Integer.toString(themeId);
        // The download dialog is shown first; its result returns with request code 0 and makes the
        // theme active.
        showThemeDownloadDialog(themeId);

        PrefsStore.putIntPref("INT_NUM_UNLOCK_SINCE_SUGGESTION", getActivity(), 0);

        String unlockedThemesString = PrefsStore.getStringPref("STRING_BOUGHT_THEMES", getActivity());
        // Appends the id and an underscore, so "5_" plus theme 9 becomes "5_9_", the same joined
        // format that onCreateView parses from the video-ad preference.
        PrefsStore.putStringPref("STRING_BOUGHT_THEMES", getActivity(), unlockedThemesString + Integer.toString(themeId) + "_");
        purchasedThemes.put(themeId, true);

        // For theme 9 the download counts as present when <files dir>/theme_9/theme_9.zip exists;
        // the row's lock status is refreshed here only when that file is missing.
        File zipFile = new File(AppLockUtils.getFilesDirPath(getActivity())
                + "/" + themeFileName + "/" + themeFileName + ".zip");
        // If the theme is not downloaded yet, update status of the item in the theme list
        if (!zipFile.exists()) {
            themeAdapter.notifyItemChanged(themeOrder.indexOf(themeId), UPDATE_TYPE_THEME_STATUS);
        }

        if (isPurchased) {
            Toast.makeText(getActivity(), "New theme is added to your collection.", Toast.LENGTH_SHORT).show();
        }
    }

}
