/*
 * Stand-in for the ad service's client library (not served; no ad is ever served here): a
 * full-screen ad. Like the banner, loadAd reports a failed load (no fill) to the listener later, on
 * the main thread; the ad is never loaded and show does nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private final PublisherAdView ad;

    public PublisherInterstitialAd(Context context) {
        ad = new PublisherAdView(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(PublisherAdRequest request) {
        ad.loadAd(request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
