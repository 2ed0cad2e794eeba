/*
 * Helpers for an app lock: Play Billing flows for theme purchases, theme id lookups and
 * suggestions, the text a lock expects, a sorted list of launcher apps, checks for running
 * services and notification access, and a daily service refresh. Billing works through callbacks.
 * A static helper calls startConnection with a BillingClientStateListener. Once setup finishes,
 * that listener either queries SKU details and launches the purchase flow, or reads owned
 * purchases and reports to the calling fragment. Settings are read and written through
 * PrefsStore's keys. The static launcherApps list is shared and is rebuilt by loadLauncherApps.
 */
package app.text.span;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.settings.SettingsFragment;
import app.settings.ThemeFragment;

import com.velvedex.android.timeapplock.Service.NotificationListener;
import com.velvedex.android.timeapplock.Service.TimeAppLockService;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

public class AppLockUtils {

    /**
     * Ids left out of getThemeMap, so they get no SKU key; 2 is still listed in defaultThemeIds.
     */
    public static final ArrayList<Integer> excludedThemeIds = new ArrayList<>(Arrays.asList(2));
    /**
     * One shared callback for every acknowledgePurchase call in ThemePurchaseChecker; it only logs
     * the response code, so a failed acknowledgement has no further effect here.
     */
    public static AcknowledgePurchaseResponseListener billingListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d("Logic", "purchase acknowledged: " + billingResult.getResponseCode());
        }
    };


    /**
     * Opens the Play purchase screen for one SKU, in two async steps: setup finished, then SKU
     * details returned. It is used by purchaseThemeById. The activity is kept so the flow can be
     * launched from the second callback.
     */
    public static final class SkuPurchaseStarter implements BillingClientStateListener {
        private final String sku;
        private final BillingClient billingClient;
        private final Activity activity;

        public SkuPurchaseStarter(String sku, BillingClient billingClient, Activity activity) {
            this.sku = sku;
            this.billingClient = billingClient;
            this.activity = activity;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Response code 0 is the billing library's OK; any other setup result is only logged
            // and no purchase starts.
            if (billingResult.getResponseCode() == 0) {
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(this.sku);
                SkuDetailsParams.Builder a = SkuDetailsParams.newBuilder();
                a.setSkusList(skuList);
                a.setType(BillingClient.SkuType.INAPP);
                // The query holds only this.sku, so the response can carry at most its details;
                // the matching loop below still checks each returned SKU.
                this.billingClient.querySkuDetailsAsync(a.build(), new PurchaseQueryListener(this));
            } else {
                Log.d("Logic", "billing not ok");
            }
        }

        @Override
        public void onBillingServiceDisconnected() {}

        /**
         * Inner (non-static) listener that gets its starter through the constructor and reads the
         * starter's private fields directly.
         */
        public final class PurchaseQueryListener implements SkuDetailsResponseListener {
            private final SkuPurchaseStarter starter;

            public PurchaseQueryListener(SkuPurchaseStarter starter) {
                this.starter = starter;
            }

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> purchases) {
                // A null list with an OK code falls into the else branch as well, so nothing
                // launches.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (SkuDetails purchase : purchases) {
                        String purchaseSku = purchase.getSku();
                        if (this.starter.sku.equals(purchaseSku)) {
                            // IS_ON_STOP_FLAG (default false in PrefsStore) is written as true
                            // before the billing screen opens, so it is already stored when the
                            // flow takes over the activity.
                            PrefsStore.putBoolPref("IS_ON_STOP_FLAG", this.starter.activity, true);
                            BillingFlowParams.Builder a = BillingFlowParams.newBuilder();
                            a.setSkuDetails(purchase);
                            BillingFlowParams params = a.build();
                            starter.billingClient.launchBillingFlow(this.starter.activity, params);
                        }
                    }
                } else Log.d("Logic", "response: " + billingResult.getResponseCode());
            }
        }
    }

    /**
     * Same two-step flow as SkuPurchaseStarter, with the same query type and the same flag write;
     * it is reached through launchSkuPurchase, whose SKU is not limited to theme keys.
     */
    public static final class InAppPurchaseStarter implements BillingClientStateListener {
        private final String sku;
        private final BillingClient billingClient;
        private final Activity activity;

        public InAppPurchaseStarter(String sku, BillingClient billingClient, Activity activity) {
            this.sku = sku;
            this.billingClient = billingClient;
            this.activity = activity;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) {
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(this.sku);
                SkuDetailsParams.Builder a = SkuDetailsParams.newBuilder();
                a.setSkusList(skuList);
                a.setType(BillingClient.SkuType.INAPP);
                this.billingClient.querySkuDetailsAsync(a.build(), new PurchaseQueryListener(this));
            } else {
                Log.d("Logic", "billing not ok");
            }
        }

        @Override
        public void onBillingServiceDisconnected() {}

        public final class PurchaseQueryListener implements SkuDetailsResponseListener {
            private final InAppPurchaseStarter starter;

            public PurchaseQueryListener(InAppPurchaseStarter starter) {
                this.starter = starter;
            }

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> purchases) {
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (SkuDetails purchase : purchases) {
                        String purchaseSku = purchase.getSku();
                        if (this.starter.sku.equals(purchaseSku)) {
                            PrefsStore.putBoolPref("IS_ON_STOP_FLAG", this.starter.activity, true);
                            BillingFlowParams.Builder a = BillingFlowParams.newBuilder();
                            a.setSkuDetails(purchase);
                            BillingFlowParams params = a.build();
                            starter.billingClient.launchBillingFlow(this.starter.activity, params);
                        }
                    }
                } else Log.d("Logic", "response: " + billingResult.getResponseCode());
            }
        }
    }

    /**
     * After connecting, reads the user's owned in-app purchases and reports whether sku counts as
     * owned to the fragment that asked. What it does depends on the fragment's class and on index.
     */
    public static final class ThemePurchaseChecker implements BillingClientStateListener {
        private final BillingClient billingClient;
        private final String sku;
        private final int index;
        private final Fragment fragment;

        public ThemePurchaseChecker(BillingClient billingClient, String sku, int index, Fragment fragment) {
            this.billingClient = billingClient;
            this.sku = sku;
            this.index = index;
            this.fragment = fragment;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Setup result code is not checked here; the purchase query runs for any result.
            boolean isThemePurchased = false;
            // queryPurchases reads owned "inapp" items without a network round trip, which is why
            // the result can be used at once in this callback.
            List<Purchase> purchasesList = this.billingClient
                    .queryPurchases("inapp").getPurchasesList();
            if (purchasesList != null) {
                for (Purchase purchase : purchasesList) {
                    AcknowledgePurchaseParams.Builder acknowledgeParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                    acknowledgeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgeParams = acknowledgeParamsBuilder.build();
                    // Every owned purchase gets an acknowledgement request on each check, not only
                    // the one for sku; results go to billingListener.
                    billingClient.acknowledgePurchase(acknowledgeParams, billingListener);
                    Log.d("Logic", purchase.getSkus().get(0));
                    // Only the first SKU of each purchase is compared. A match on sku or on
                    // "premium_subscription" marks the theme as owned; for example, owning
                    // premium_subscription makes "theme_7" count as owned.
                    if (purchase.getSkus().get(0).equals(this.sku)) isThemePurchased = true;
                    if (purchase.getSkus().get(0).equals("premium_subscription")) isThemePurchased = true;
                }
            }
            String mTempPurchasedThemeName = this.sku;
            int mTempPurchaseIndex = this.index;
            Fragment fragment = this.fragment;
            // Dispatch order matters: app.settings.ThemeFragment is tested first, then
            // app.theme.settings.ThemeFragment, then SettingsFragment; any other fragment gets no
            // callback.
            if (fragment instanceof ThemeFragment) {
                ThemeFragment themeFragment = (ThemeFragment) fragment;
                // In app.settings.ThemeFragment only index 0 acts. sku must be a key of
                // getThemeMap (e.g. "theme_5" gives 5), or the unboxing cast fails.
                if (mTempPurchaseIndex == 0) {
                    int themeToDownload = (Integer) getThemeMap().get(mTempPurchasedThemeName);
                    // Owned themes go straight to the download dialog. Otherwise a new purchase
                    // flow starts, using the fragment's own billingClient and its activity.
                    if (isThemePurchased) themeFragment.showThemeDownloadDialog(themeToDownload);
                    else if (!isThemePurchased)
                        purchaseThemeById(
                                themeToDownload,
                                themeFragment.getActivity(),
                                themeFragment.billingClient
                        );
                }
            } else if (fragment instanceof app.theme.settings.ThemeFragment) {
                // Here ownership saves the theme id as INT_THEME, making it the selected theme,
                // and shows a toast; when not owned nothing happens.
                app.theme.settings.ThemeFragment themeFragment = (app.theme.settings.ThemeFragment) fragment;
                if (isThemePurchased) {
                    PrefsStore.putIntPref(
                            "INT_THEME",
                            themeFragment.getActivity(),
                            (Integer) getThemeMap().get(mTempPurchasedThemeName)
                    );
                    Toast.makeText(themeFragment.getActivity(),
                            "A new theme is added to your collection!." ,Toast.LENGTH_SHORT).show();
                }
            } else if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).onPurchaseSwitchChanged(mTempPurchaseIndex, isThemePurchased);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {}
    }

    /**
     * Static Members
     * */

    public static final ArrayList<Integer> suggestedThemeIds = new ArrayList<>(Arrays.asList(
            10, 16, 8));

    /**
     * Same ids as suggestedThemeIds with 2 in front; 2 has no SKU because excludedThemeIds leaves
     * it out of getThemeMap.
     */
    public static final ArrayList<Integer> defaultThemeIds = new ArrayList<>(Arrays.asList(
            2, 10, 16, 8));

    /**
     * Null until loadLauncherApps runs. Each call builds a new list and assigns it here, so
     * readers holding the old reference keep the old contents.
     */
    public static ArrayList<ThemeItem> launcherApps;

    /**
     * One launcher entry: display label, package name and icon. Despite the name it holds apps,
     * not themes.
     */
    public static class ThemeItem {

        public String name;
        public String packageName;
        public Drawable icon;

        public ThemeItem(String name, String packageName, Drawable icon) {
            this.name = name;
            this.packageName = packageName;
            this.icon = icon;
        }
    }

    /**
     * Looks up a currency's symbol as it is written in a locale that actually uses that currency,
     * instead of the device's default locale.
     */
    public static class CurrencySymbols {

        /**
         * Ordered by ISO currency code, so Currency objects are compared by code rather than by
         * identity.
         */
        public static SortedMap<Currency,Locale> localeByCurrency = new TreeMap<>(new Comparator<Currency>() {
            @Override
            public int compare(Currency c1, Currency c2) {
                return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
            }
        });

        static {
            // Runs once when the class loads. When several locales share a currency, put
            // overwrites, so the last locale returned for that currency is the one kept.
            for (Locale locale : Locale.getAvailableLocales()) {
                try {
                    // Locales without a country, such as a bare language, make getInstance throw;
                    // the empty catch skips them.
                    Currency currency = Currency.getInstance(locale);
                    localeByCurrency.put(currency, locale);
                } catch (Exception e) {}
            }
        }

        /**
         * currencyCode must be a valid ISO 4217 code or Currency.getInstance throws. The symbol
         * comes from the locale mapped in localeByCurrency.
         */
        public static String getCurrencySymbol(String currencyCode) {
            Currency c = Currency.getInstance(currencyCode);
            return c.getSymbol(localeByCurrency.get(c));
        }

    }

    /**
     * Orders ThemeItems by String.compareTo on name, which is case-sensitive: "Zoom" sorts before
     * "alarm" because uppercase letters come first.
     */
    public static class ThemeItemNameComparator implements Comparator<ThemeItem> {
        @Override
        public int compare(ThemeItem a, ThemeItem b)
        {
            return a.name.compareTo(b.name);
        }
    }


    /**
     * These strings are the exact values getLockDisplayText compares STRING_LOCK_TYPE against, so
     * their spelling must match.
     */
    public static final ArrayList<String> lockTypeNames = new ArrayList<>(Arrays.asList(
            "Current Time", "Current Time + PIN",  "Reverse Time","Reverse Time + PIN", "PIN only"));

    /**
     * Must match the STRING_TIME_FORMAT values written in PrefsStore and tested in
     * getLockDisplayText.
     */
    public static final ArrayList<String> timeFormatNames = new ArrayList<>(Arrays.asList(
            "12-hour", "24-hour"));

    /**
     * Compact patterns have no separator: at 14:05 the 12-hour one prints "0205" and the 24-hour
     * one prints "1405".
     */
    public static final DateTimeFormatter compact12hFormatter = DateTimeFormat.forPattern("hhmm");
    public static final DateTimeFormatter compact24hFormatter = DateTimeFormat.forPattern("HHmm");
    /**
     * With separators and a half-day marker: 14:05 prints "02:05 PM" and "14:05".
     */
    public static final DateTimeFormatter colon12hFormatter = DateTimeFormat.forPattern("hh:mm aa");
    public static final DateTimeFormatter colon24hFormatter = DateTimeFormat.forPattern("HH:mm");

    /**
     * Utility Methods
     * */


    public static void queryPurchaseForFragment(String sku, int index, Fragment fragment, BillingClient billingClient) {
        // Returns right away; the result reaches the fragment later through ThemePurchaseChecker's
        // callback.
        billingClient.startConnection(new ThemePurchaseChecker(billingClient, sku, index, fragment));
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, with float division: at 480 dpi, 10 dp gives
     * 10 * 3 = 30 px.
     */
    public static float dpToPx(float dp, Context context){
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static final String stripDecimalZeros(String price) {
        int i = price.lastIndexOf(".");
        // Only an exact ".00" tail after the last dot is dropped: "4.00" becomes "4", while
        // "4.50", "1.000" and "400" are returned unchanged.
        return i < 0 || !price.substring(i, price.length()).equals(".00") ? price : price.substring(0, i);
    }

    public static final String getFilesDirPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * Maps a reference theme id (1 to 18) to three suggested theme ids. Any other id returns an
     * empty list. A new list is built on every call, so callers may change it.
     */
    public static ArrayList<Integer> getSuggestedThemeIds(int refId) {
        ArrayList<Integer> suggestedThemeIds = new ArrayList<>();

        if (refId == 2) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    10, 16, 8));
        } else if (refId == 1) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    16, 17, 9));
        } else if (refId == 3) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    5, 7, 18));
        } else if (refId == 4) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    8, 10, 13));
        } else if (refId == 5) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    15, 18, 3));
        } else if (refId == 6) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    13, 10, 8));
        } else if (refId == 7) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    12, 3, 5));
        } else if (refId == 8) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    10, 13, 6));
        } else if (refId == 9) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    17, 11, 14));
            // For Gold & Black
        } else if (refId == 10) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    16, 13, 12));

        } else if (refId == 11) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    16, 1, 17));

        } else if (refId == 12) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    7, 10, 18));

            // For Techno
        } else if (refId == 13) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    8, 6, 18));

        } else if (refId == 14) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    1, 16, 11));

        } else if (refId == 15) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    5, 3, 7));

        } else if (refId == 16) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    11, 17, 10));

            // For Hearts
        } else if (refId == 17) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    9, 16, 11));

            // For Nebula
        } else if (refId == 18) {
            suggestedThemeIds = new ArrayList<>(Arrays.asList(
                    15, 5, 13));
        }

        return suggestedThemeIds;
    }

    /**
     * A new map is built on each call: keys "theme_1" to "theme_18", minus the excluded ids, so 17
     * entries with "theme_2" missing. The map is bidirectional, so inverseBidiMap turns an id back
     * into its SKU.
     */
    public static final BidiMap<String, Integer> getThemeMap() {
        BidiMap<String, Integer> themeMap =  new DualHashBidiMap<>();
        for (int i = 1; i <= 18; ++i) {
            if (!excludedThemeIds.contains(i))
                themeMap.put("theme_" + Integer.toString(i), i);
        }
        return themeMap;
    }

    /**
     * Builds the code the lock expects from the stored lock type, time format, current local time
     * and PIN.
     */
    public static String getLockDisplayText(Context context) {
        String currentLockType = PrefsStore.getStringPref(
                "STRING_LOCK_TYPE",
                context
        );
        String timeFormat = PrefsStore.getStringPref(
                "STRING_TIME_FORMAT",
                context
        );
        DateTime now = new DateTime(DateTimeZone.forTimeZone(TimeZone.getDefault()));

        String lockDisplayText = "";

        // Only the four time-based types add a time part. If the format is neither known value,
        // that part stays empty.
        if (currentLockType.equals("Current Time")
                || currentLockType.equals("Current Time + PIN")
                || currentLockType.equals("Reverse Time")
                || currentLockType.equals("Reverse Time + PIN")){
            if (timeFormat.equals("12-hour"))
                lockDisplayText += compact12hFormatter.print(now);
            else if (timeFormat.equals("24-hour"))
                lockDisplayText += compact24hFormatter.print(now);
            // Reversal covers only the time digits: 14:05 in 24-hour is "1405", which reversed is
            // "5041".
            if (currentLockType.equals("Reverse Time")
                    || currentLockType.equals("Reverse Time + PIN")) {
                StringBuilder tempStringBuilder = new StringBuilder(lockDisplayText);
                tempStringBuilder.reverse();
                lockDisplayText = tempStringBuilder.toString();
            }
        }
        // PIN is appended after any time part: "Reverse Time + PIN" with PIN "12" at 14:05
        // (24-hour) gives "504112". "PIN only" gives just the PIN.
        if (currentLockType.equals("Current Time + PIN")
                || currentLockType.equals("Reverse Time + PIN")
                || currentLockType.equals("PIN only"))
            lockDisplayText += PrefsStore.getStringPref("STRING_PIN", context);
        // Any lock type not tested above gives an empty string.
        return lockDisplayText;
    }

    // Fills launcherApps with the launcher's apps: this app first, then the others by name
    public static void loadLauncherApps(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Every activity that answers MAIN/LAUNCHER is returned, so an app with several launcher
        // activities appears once for each.
        List<ResolveInfo> launcherActivities = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        launcherApps = new ArrayList<ThemeItem>();
        ThemeItem timeAppItem = null;
        for (int i = 0; i < launcherActivities.size(); i++)
        {
            String appName = launcherActivities.get(i).loadLabel(context.getPackageManager()).toString();
            String packageName = launcherActivities.get(i).activityInfo.packageName;
            Drawable icon = launcherActivities.get(i).loadIcon(context.getPackageManager());
            // This app's own entry is kept aside rather than sorted; if several of its activities
            // match, the last one wins.
            if (packageName.equals("com.velvedex.android.timeapplock"))
            {
                timeAppItem = new ThemeItem(appName, packageName, icon);
            }
            else
            {
                ThemeItem listItem = new ThemeItem(appName, packageName, icon);
                launcherApps.add(listItem);
            }

        }
        Collections.sort(launcherApps, new ThemeItemNameComparator());
        // Inserted after sorting so it stays first. When no entry matched, index 0 holds null.
        launcherApps.add(0, timeAppItem);
    }

    /**
     * Matches by fully qualified class name against the services ActivityManager reports.
     * MAX_VALUE asks for every entry instead of a capped number.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE
        );
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, NotificationListener.class);
        // The secure setting holds the enabled listeners as flattened component names in one
        // string; it is null when none are stored.
        String flat = Settings.Secure.getString(
                context.getContentResolver(),
                "enabled_notification_listeners"
        );
        // A substring test of this app's listener component within that string.
        return flat != null && flat.contains(cn.flattenToString());
    }

    /**
     * Billing Methods
     * */

    public static void launchSkuPurchase(String sku, Activity activity, BillingClient billingClient) {
        // Purchase starts asynchronously: connection setup, then SKU query, then the billing flow
        // inside InAppPurchaseStarter.
        billingClient.startConnection(new InAppPurchaseStarter(sku, billingClient, activity));
    }

    public static void purchaseThemeById(int themeId, Activity activity, BillingClient billingClient) {
        // Turns a theme id into its SKU, e.g. 5 becomes "theme_5". An excluded or out-of-range id
        // gives null.
        String sku = (String) AppLockUtils.getThemeMap().inverseBidiMap().get(themeId);
        billingClient.startConnection(new SkuPurchaseStarter(sku, billingClient, activity));
    }


    /**
     * Stops the lock service once at least 24 hours have passed since the stored refresh time, or
     * if that time is in the future, and then restamps it with the current time.
     */
    public static void checkServiceRefresh(Context context){
        DateTime now = new DateTime(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        DateTime lastRefreshTime = new DateTime(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // the current time becomes the fallback, and is stored, when nothing was stored yet
        PrefsStore.longDefaults.put(
                "LONG_LAST_REFRESH_SERVICE",
                System.currentTimeMillis()
        );
        // Reads the stored millis, falling back to the current time placed in longDefaults above.
        long lastRefreshTimeLong = prefs.getLong(
                "LONG_LAST_REFRESH_SERVICE",
                PrefsStore.longDefaults.get("LONG_LAST_REFRESH_SERVICE")
        );
        // First call stores the fallback, so the first refresh comes 24 hours after the first
        // check rather than at once.
        if (!prefs.contains("LONG_LAST_REFRESH_SERVICE"))
            prefs.edit().putLong("LONG_LAST_REFRESH_SERVICE", lastRefreshTimeLong).apply();
        // lastRefreshTime starts at construction time; it is replaced by the stored value unless
        // both are equal to the millisecond.
        if (lastRefreshTimeLong != lastRefreshTime.getMillis())
            lastRefreshTime = lastRefreshTime.withMillis(lastRefreshTimeLong);
        // Whole hours, truncated: 23 h 59 min counts as 23, so nothing happens yet.
        Hours duration = Hours.hoursBetween(lastRefreshTime, now);
        int hoursFromRefresh = duration.getHours();
        Log.d("Logic", "hoursServiceRefresh: " + hoursFromRefresh);
        // A negative result means the stored time lies ahead of now, for example after the clock
        // was set back; this also triggers the reset.
        if (hoursFromRefresh >= 24 || hoursFromRefresh < 0) {
            Intent intent = new Intent(context, TimeAppLockService.class);
            // The service is only stopped here, never started. The timestamp is updated whether or
            // not it was running.
            if (AppLockUtils.isServiceRunning(TimeAppLockService.class, context))
                context.getApplicationContext().stopService(intent);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(
                    "LONG_LAST_REFRESH_SERVICE",
                    now.getMillis()
            ).apply();
        }
    }

    /**
     * Stores the suggestions for suggestionId as underscore-joined ids under
     * STRING_THEME_SUGGESTION_ID_LIST.
     */
    public static void saveSuggestionIds(Context context, int suggestionId) {

        String suggestionThemeIdsString = "";

        ArrayList<Integer> suggestionThemeIds = getSuggestedThemeIds(suggestionId);

        for (int themeId : suggestionThemeIds) {

            // Each id is followed by "_", so 2 yields "10_16_8_" with a trailing separator, and an
            // unknown id stores "".
            suggestionThemeIdsString += Integer.toString(themeId) + "_";

        }

        PrefsStore.putStringPref(
                "STRING_THEME_SUGGESTION_ID_LIST",
                context,
                suggestionThemeIdsString
        );
    }

    /**
     * Theme related Methods
     * */
    public static String getThemeName(int themeNumber) {
        // Display name for a theme id; ids outside 1 to 18 give an empty string.
        String name = "";

        if (themeNumber == 1) {
            name = "Purple";
        } else if (themeNumber == 2) {
            name = "Default";
        } else if (themeNumber == 3) {
            name = "Minimal Orange";
        } else if (themeNumber == 4) {
            name = "Dark Valley";
        } else if (themeNumber == 5) {
            name = "Material";
        } else if (themeNumber == 6) {
            name = "Turbo";
        } else if (themeNumber == 7) {
            name = "Modern";
        } else if (themeNumber == 8) {
            name = "Hexagon";
        } else if (themeNumber == 9) {
            name = "Paris";
        } else if (themeNumber == 10) {
            name = "Gold & Black";
        } else if (themeNumber == 11) {
            name = "Pink Kitty";
        } else if (themeNumber == 12) {
            name = "Retro";
        } else if (themeNumber == 13) {
            name = "Techno";
        } else if (themeNumber == 14) {
            name = "Scribbles";
        } else if (themeNumber == 15) {
            name = "Calm Nights";
        } else if (themeNumber == 16) {
            name = "Butterfly";
        } else if (themeNumber == 17) {
            name = "Hearts";
        } else if (themeNumber == 18) {
            name = "Nebula";
        }

        return name;
    }
}
