/*
 * Stand-in for the ad service's client library (not served; no ad is ever served here): a
 * full-screen ad that never loads.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
