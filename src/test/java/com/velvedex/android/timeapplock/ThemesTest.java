/*
 * Drives the themes tab, the theme preview, purchases, video unlocks and the lock-screen
 * suggestions on a Robolectric phone, checking the screen dump, the files dir and the preferences
 * INT_THEME (read with default 2) and STRING_UNLOCKED_THEMES_VIDEO_ADS (ids each followed by an
 * underscore). Downloads run over the network to the URL in the firebase.storage.url system
 * property, which two tests point at a local server, so waits poll in tenths of a second. A
 * purchase is delivered by calling the billing client's purchases listener found by reflection,
 * and a video unlock by switching the RewardedAd stub's availability, switched off again after
 * each test.
 */
package com.velvedex.android.timeapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.settings.ThemeFragment;
import storageserver.StorageServer;

/** Themes: the store, preview, purchase (unpaid), download and install, video unlock, lock-screen themes and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest extends PhoneTest {

    @After
    public void noAds() {
        // Availability is set on the class itself, so leaving it on would let a later test load a
        // video.
        RewardedAd.setAdAvailable(false);
    }

    ThemeFragment openThemes() throws Exception {
        phone.start();
        enterCode();
        // The cast holds only because entering the code brought the main activity to the front.
        return ((ActivityMain) phone.frontActivity()).themeFragment;
    }

    /** Lets time pass, a tenth of a second at a time, until the condition holds or the seconds are up (downloads run on the network). */
    boolean waitUntil(int seconds, BooleanSupplier condition) throws Exception {
        // At most seconds times ten steps of 0.1 seconds are taken: five seconds gives 50 steps.
        // The final check is returned so callers may assert it or ignore it.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++)
            perform("wait 0.1");
        return condition.getAsBoolean();
    }

    /** Waits up to ten seconds for the chosen theme to become the given one. */
    void waitForTheme(int theme) throws Exception {
        // The wait's result is ignored; the assertion after it reports the theme actually chosen
        // if ten seconds were not enough.
        waitUntil(10, () -> prefs().getInt("INT_THEME", 2) == theme);
        assertEquals(theme, prefs().getInt("INT_THEME", 2));
    }

    /**
     * Asserts that the downloading dialog was shown with the text. Its downloads run on the network's
     * threads and may end it within the same tap, so this looks at every dialog shown, not the screen.
     */
    void assertDownloadingDialogShown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog without this text view gives null and is skipped.
            TextView mainText = dialog.findViewById(R.id.text_downloading_dialog_mainText);
            if (mainText != null && mainText.getText().toString().equals(text))
                return;
        }
        fail("the downloading dialog \"" + text + "\" was not shown");
    }

    @Test
    public void theTabListsTheEighteenThemesInOrderWithTheirStatesAndTheCurrentOneChecked() throws Exception {
        // Seeding "16_" marks theme 16 as unlocked by video, so its row shows Unlocked and SET
        // rather than Locked and UNLOCK.
        prefs().edit().putString("STRING_UNLOCKED_THEMES_VIDEO_ADS", "16_").commit();
        ThemeFragment themes = openThemes();
        assertEquals(Arrays.asList(2, 10, 16, 8), themes.themeOrder.subList(0, 4));
        assertEquals(18, themes.themeOrder.size());
        assertEquals(18, themes.themeAdapter.getItemCount());
        assertScreenHas("txt_item_design_title \"Default\"\n  txt_item_design_price \"Free\"\n  imageCheckSet");
        assertScreenHas("txt_item_design_title \"Gold & Black\"\n  txt_item_design_price \"Locked\"\n  imgLockItemDesign\n  buttonBuyOrSet\n  textButtonBuyOrSet \"UNLOCK\"");
        assertScreenHas("txt_item_design_title \"Butterfly\"\n  txt_item_design_price \"Unlocked\"\n  buttonBuyOrSet\n  textButtonBuyOrSet \"SET\"");
        assertScreenHas("textButtonBuyOrSet \"BUY\"");
        assertScreenHas("cardBuyPremium");
    }

    @Test
    public void anUnlockedThemeIsDownloadedInstalledAndSetAndTheFreeThemeSetBack() throws Exception {
        prefs().edit().putString("STRING_UNLOCKED_THEMES_VIDEO_ADS", "10_").commit();
        openThemes();
        perform("tap buttonBuyOrSet 1");
        assertDownloadingDialogShown("Setting up theme...");
        waitForTheme(10);
        // Setting theme 10 also leaves the files of themes 13 and 12 on disk, the two that follow
        // it in its suggestion list.
        for (String file : new String[]{"theme_13/theme_13_1.png", "theme_13/righteous.ttf", "theme_12/theme_12_7_0.png", "theme_12/pressStart.ttf"})
            assertTrue(file, new File(phone.app.getFilesDir(), file).exists());
        assertEquals("10's suggestions are next", "16_13_12_", prefs().getString("STRING_THEME_SUGGESTION_ID_LIST", null));
        perform("tap textNotNowReview");
        // A second tap on the same button sets the free theme 2 again.
        perform("tap buttonBuyOrSet 1");
        assertScreenHas("toast: Theme setup is done!");
        assertEquals(2, prefs().getInt("INT_THEME", 2));
    }

    @Test
    public void cancellingTheDownloadDeletesWhatWasFetchedAndSetsNothing() throws Exception {
        // a server that serves theme 12 at once and stalls theme 13's download
        String storage = System.getProperty("firebase.storage.url");
        // Port 0 lets the system pick a free port, read back when the storage URL is set.
        HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalling.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Only theme 13 requests that carry a query are held for five seconds; all other
            // requests pass straight through.
            if (exchange.getRequestURI().getPath().contains("theme_13") && query != null) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }
            }
            // substring(3) drops the proxy's own "/v0" prefix, so a path such as "/v0/b/x" is sent
            // as "/b/x" after the original storage base, with the query kept.
            HttpURLConnection real = (HttpURLConnection) new URL(storage + exchange.getRequestURI().getRawPath().substring(3)
                    + (query == null ? "" : "?" + query)).openConnection();
            // The body is read whole first, because sendResponseHeaders needs its length.
            byte[] body = real.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(real.getResponseCode(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        stalling.start();
        // The property is set before the app starts, so the download code reads the proxy's URL.
        System.setProperty("firebase.storage.url", "http://127.0.0.1:" + stalling.getAddress().getPort() + "/v0");
        prefs().edit().putString("STRING_UNLOCKED_THEMES_VIDEO_ADS", "10_").commit();
        openThemes();
        perform("tap buttonBuyOrSet 1");
        File fetched = new File(phone.app.getFilesDir(), "theme_12/theme_12.zip");
        // Theme 12's zip appears while theme 13 is still held, so the back press lands in the
        // middle of the download.
        assertTrue(waitUntil(5, fetched::exists));
        perform("back");
        assertScreenHas("toast: Setup cancelled.");
        assertFalse(fetched.exists());
        // Six seconds outlast the five-second stall, so a theme 13 download that kept going would
        // have written its zip by now.
        perform("wait 6");
        assertFalse(new File(phone.app.getFilesDir(), "theme_13/theme_13.zip").exists());
        assertEquals(2, prefs().getInt("INT_THEME", 2));
        stalling.stop(0);
    }

    @Test
    public void aMissingObjectFailsTheDownload() throws Exception {
        // The temporary storage holds only theme 13's zip, so the other files that setting theme
        // 10 needs are missing from the server.
        File storage = Files.createTempDirectory("storage").toFile();
        File only13 = new File(storage, "theme_13");
        only13.mkdirs();
        Files.copy(new File("stubs/storage/theme_13/theme_13.zip").toPath(), new File(only13, "theme_13.zip").toPath());
        StorageServer server = new StorageServer(storage);
        System.setProperty("firebase.storage.url", server.getUrl());
        prefs().edit().putString("STRING_UNLOCKED_THEMES_VIDEO_ADS", "10_").commit();
        openThemes();
        perform("tap buttonBuyOrSet 1");
        boolean failed = waitUntil(5, () -> screenHas("toast: Error in downloading file."));
        // The server is stopped before the assertions, so a failing assertion does not leave it
        // running.
        server.stop();
        assertTrue(failed);
        assertEquals(2, prefs().getInt("INT_THEME", 2));
    }

    @Test
    public void thePreviewSetsWatchesOrBuysAndReturnsToTheTab() throws Exception {
        prefs().edit().putString("STRING_UNLOCKED_THEMES_VIDEO_ADS", "16_").commit();
        openThemes();
        // With theme 16 unlocked, the three previews show the current theme, a locked theme
        // offering a video, and an unlocked theme that can be set.
        perform("tap imageItemDesign 1");
        assertScreenHas("textThemeSetThemeView \"Current theme\"");
        perform("back", "tap imageItemDesign 2");
        assertScreenHas("textbuttonBuyViewTheme \"Watch to Unlock\"");
        perform("tap buttonBuyViewTheme");
        assertScreenHas("[ActivityMain]");
        assertScreenHas("textButtonUnlock \"Watch video\"");
        perform("back", "tap imageItemDesign 3");
        assertScreenHas("textbuttonBuyViewTheme \"Set Theme\"");
        perform("tap buttonBuyViewTheme");
        assertDownloadingDialogShown("Setting up theme...");
        waitForTheme(16);
        perform("tap textNotNowReview", "tap imageItemDesign 5");
        assertScreenHas("textbuttonBuyViewTheme \"Buy for");
        // Tapping Buy and going back without paying must leave theme 16 chosen.
        perform("tap buttonBuyViewTheme", "back");
        assertScreenHas("[ActivityMain]");
        assertEquals("unpaid: nothing is granted", 16, prefs().getInt("INT_THEME", 2));
    }

    static PurchasesUpdatedListener purchasesListener(BillingClient client) throws Exception {
        // Each field's type is searched for a method with no parameters returning
        // PurchasesUpdatedListener; the first match is called on that field's value, and an
        // AssertionError is thrown if none is found.
        for (Field field : client.getClass().getDeclaredFields())
            for (Method method : field.getType().getDeclaredMethods())
                if (method.getReturnType() == PurchasesUpdatedListener.class && method.getParameterCount() == 0) {
                    field.setAccessible(true);
                    method.setAccessible(true);
                    return (PurchasesUpdatedListener) method.invoke(field.get(client));
                }
        throw new AssertionError("no purchases listener");
    }

    @Test
    public void buyingAThemeUnpaidGrantsNothingAndAPurchaseUnlocksDownloadsAndSetsIt() throws Exception {
        ThemeFragment themes = openThemes();
        // With no payment made, the purchase flow shows no dialog and unlocks nothing.
        perform("tap buttonBuyOrSet 4", "tap buttonBuyPremium");
        assertScreenLacks("[dialog]");
        assertFalse(themes.premiumUnlocked);
        assertEquals(2, prefs().getInt("INT_THEME", 2));

        // The product id is built from the fifth id in the tab's order, so it names the theme on
        // that row.
        int theme = themes.themeOrder.get(4);
        Purchase purchase = new Purchase("{\"productId\":\"theme_" + theme + "\",\"purchaseToken\":\"token\",\"purchaseState\":1}", "signature");
        // Response code 0 is the billing library's OK, so the listener handles the purchase as
        // successful.
        purchasesListener(themes.billingClient).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(purchase));
        // settle runs the work the purchase posted, so the toast and the download start before the
        // checks.
        phone.settle();
        assertScreenHas("toast: New theme is added to your collection.");
        assertTrue(themes.purchasedThemes.get(theme));
        waitForTheme(theme);
        assertTrue(new File(phone.app.getFilesDir(), "theme_" + theme + "/theme_" + theme + "_1.png").exists());
        perform("home");
        assertEquals("leaving ends the billing connection", BillingClient.ConnectionState.CLOSED, themes.billingClient.getConnectionState());
    }

    @Test
    public void withNoAdTheVideoFailsToLoadAndAServedAdUnlocksTheThemeForGood() throws Exception {
        openThemes();
        // The stub has no ad at this point, so the video fails to load.
        perform("tap buttonBuyOrSet 1", "tap buttonUnlockTheme");
        assertScreenHas("toast: Failed to load video.");
        RewardedAd.setAdAvailable(true);
        perform("tap buttonUnlockTheme", "wait 1");
        assertEquals("10_", prefs().getString("STRING_UNLOCKED_THEMES_VIDEO_ADS", null));
        waitForTheme(10);
        perform("tap textNotNowReview", "home", "open com.velvedex.android.timeapplock");
        // The lock screen may or may not be in front on reopening; the code is typed only if it
        // is.
        if (screenHas("[ActivityLock]"))
            enterCode();
        assertScreenHas("txt_item_design_title \"Gold & Black\"\n  txt_item_design_price \"Unlocked\"");
    }

    @Test
    public void theLockScreenSuggestsAThemeEveryThirdUnlockAndItsVideoUnlocksIt() throws Exception {
        phone.install("com.example.chat", "Chat");
        // The counter starts at 2 so this unlock of the blocked chat app is the third since the
        // last suggestion, and the lock screen shows suggestions.
        prefs().edit().putString("STRING_LIST_BLOCKED_APPS", "%com.example.chat").putBoolean("IS_FIRST_APP_OPEN", false)
                .putInt("INT_NUM_UNLOCK_SINCE_SUGGESTION", 2).commit();
        perform("boot", "open com.example.chat", "wait 1");
        enterCode();
        assertScreenHas("textNameBuyThemeSuggest \"Gold & Black Theme\"");
        assertScreenHas("textNameBuyThemeSuggest \"Unlock all 14 premium themes\"");
        assertScreenHas("textNameBuyThemeSuggest \"Turn off theme suggestions\"");
        RewardedAd.setAdAvailable(true);
        perform("tap buttonBuyThemeSuggest 1", "tap buttonUnlockTheme", "wait 1");
        waitForTheme(10);
        assertEquals("10_", prefs().getString("STRING_UNLOCKED_THEMES_VIDEO_ADS", null));
        perform("tap buttonGoToApp");
        assertScreenHas("[com.example.chat");
    }

    @Test
    public void eachOfTheEighteenLockScreenThemesOpensAndTakesTheCode() throws Exception {
        phone.install("com.example.chat", "Chat");
        prefs().edit().putString("STRING_LIST_BLOCKED_APPS", "%com.example.chat").putBoolean("IS_FIRST_APP_OPEN", false)
                .putBoolean("IS_THEME_SUGGESTION", false).commit();
        // The fourteen listed themes are unzipped from the stub storage so their files exist
        // without downloading; ids 2, 8, 10 and 16 are not unzipped.
        for (int theme : new int[]{1, 3, 4, 5, 6, 7, 9, 11, 12, 13, 14, 15, 17, 18})
            unzip(theme);
        perform("boot");
        for (int theme = 1; theme <= 18; theme++) {
            prefs().edit().putInt("INT_THEME", theme).commit();
            perform("open com.example.chat", "wait 1");
            // Theme 7 shows the app name in upper case, the other themes as installed.
            assertScreenHas("textAppName \"" + (theme == 7 ? "CHAT" : "Chat") + "\"");
            ImageView tenthKey = phone.frontActivity().findViewById(R.id.image_button_9);
            // Only themes whose layout has this key need an image on it.
            if (tenthKey != null)
                assertNotNull("theme " + theme + "'s tenth key image", tenthKey.getDrawable());
            enterCode();
            assertScreenHas("[com.example.chat");
            perform("home");
        }
    }

    /**
     * Each entry is written under theme_N by its own name; no directories are made for nested
     * names, and Files.copy reads the zip stream up to the end of the current entry.
     */
    void unzip(int theme) throws Exception {
        File dir = new File(phone.app.getFilesDir(), "theme_" + theme);
        dir.mkdirs();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
                new java.io.FileInputStream("stubs/storage/theme_" + theme + "/theme_" + theme + ".zip"))) {
            for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                Files.copy(zip, new File(dir, entry.getName()).toPath());
        }
    }
}
