package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's AdRequest (no ad service can be reached here). */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
