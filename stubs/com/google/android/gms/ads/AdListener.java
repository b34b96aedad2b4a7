package com.google.android.gms.ads;

/**
 * Stand-in for the ads service's listener (the service is not rebuilt here): the app overrides
 * both callbacks; the stand-in only ever calls onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
