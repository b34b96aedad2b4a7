package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ads service's banner (the service is not rebuilt here): an empty view that is
 * never served an ad.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here; the real banner requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
