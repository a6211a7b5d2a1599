package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads' AdRequest (not served here): a request for an ad; there is no
 * ad network behind it.
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    /** Builds a request. */
    public static class Builder {

        /**
         * The device id is dropped rather than recorded.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
