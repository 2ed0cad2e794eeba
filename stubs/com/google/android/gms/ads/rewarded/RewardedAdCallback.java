package com.google.android.gms.ads.rewarded;

/** Stand-in for the Mobile Ads SDK's RewardedAdCallback. */
public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem rewardItem);

    public void onRewardedAdClosed() {
    }
}
