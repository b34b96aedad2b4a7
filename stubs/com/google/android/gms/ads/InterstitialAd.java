package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads service's full-screen ad (the service is not rebuilt here): no ad is ever
 * served, so each load fails at once and there is nothing to show.
 */
public class InterstitialAd {

    /** The code passed to onAdFailedToLoad: the stand-in has no ad to give. */
    private static final int NO_AD = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        if (listener != null) {
            // Called before loadAd returns, unlike the real ad, which reports its result later.
            listener.onAdFailedToLoad(NO_AD);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
