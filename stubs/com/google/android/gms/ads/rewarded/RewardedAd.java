package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Mobile Ads SDK's RewardedAd: no ad server can be reached here, so it serves
 * no ad (the load fails with "no fill") unless a test calls {@link #setAdAvailable(boolean)}; a
 * served ad then plays through and earns its reward.
 */
public class RewardedAd {
    private static boolean adAvailable = false;

    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** For tests only: whether the next loads are served an ad. */
    public static void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = adAvailable;
                if (loaded)
                    callback.onRewardedAdLoaded();
                else
                    callback.onRewardedAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded)
            return;
        loaded = false;
        // Unlike the SDK, nothing is displayed: the reward and close callbacks run at once, inside
        // show().
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
