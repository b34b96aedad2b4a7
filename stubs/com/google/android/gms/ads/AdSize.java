package com.google.android.gms.ads;

/**
 * Stand-in for the ads service's banner sizes (the service is not rebuilt here).
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
