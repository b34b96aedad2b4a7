/*
 * Holds app-wide public static strings; both picker screens read the two ad unit IDs when they set
 * up their banner and interstitial ads.
 */
package evveno.flowerclocklivewallpaper;

public class EvvenoConst {

    /**
     * These fields are not final, so any code can reassign them before the ads are set up.
     */
    public static String BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static String MORE_APPS_LINK = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    public static String SHARE_APPS_LINK = "https://play.google.com/store/apps/details?id=evveno.flowerclocklivewallpaper";
    public static String RATE_APPS_LINK = "https://play.google.com/store/apps/details?id=evveno.flowerclocklivewallpaper";
    public static String Ad_id_1 = "https://play.google.com/store/apps/details?id=com.example.sampleapp1&hl=en";
    public static String Ad_id_2 = "https://play.google.com/store/apps/details?id=com.example.sampleapp2&hl=en";
}
