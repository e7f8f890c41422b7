/*
 * Stand-in for the ad service's client library (not served; no ad is ever served here): an ad
 * request and its builder. The request carries nothing, since nothing is ever asked for.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
