/*
 * Stand-in for the ad service's client library (not served; no ad is ever served here): the
 * listener of an ad request. All callbacks do nothing unless overridden.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
