package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: no ad is fetched, so it holds nothing.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The device id is dropped, while the ad service's real builder records it as a test
         * device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
