/*
 * Opens MainSettings from a running wallpaper before each test and checks what its menu entries
 * start and how its exit dialog behaves. Started activities come from the shadow activity's queue,
 * where each getNextStartedActivity call removes the oldest, so every click is followed by exactly
 * one read in the same order. The InterstitialAd class here reports every loadAd as failed at
 * once, which lets a listener count how often the screen loads an interstitial.
 */
package evveno.flowerclocklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainSettings settings;
    private ShadowActivity shadow;

    @Before
    public void openFromTheWallpaper() throws Exception {
        Host.startWallpaper(480, 800);
        settings = Host.openSettings();
        shadow = shadowOf(settings);
    }

    @Test
    public void menuEntriesStartTheirScreensAndChoosers() {
        ViewGroup banner = settings.findViewById(R.id.adView);
        // The banner slot is a container whose first child must be the AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        settings.findViewById(R.id.txtSetBacks).performClick();
        assertEquals(Backgrounds.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.txtSetClock).performClick();
        assertEquals(Clocks.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Rate, share and more are each wrapped in a system chooser; chosen() unwraps them so the
        // inner intent can be checked.
        settings.findViewById(R.id.txtAppRate).performClick();
        Intent rate = chosen();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(EvvenoConst.RATE_APPS_LINK, rate.getDataString());
        settings.findViewById(R.id.txtAppShare).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(EvvenoConst.SHARE_APPS_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.txtAppMore).performClick();
        Intent more = chosen();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(EvvenoConst.MORE_APPS_LINK, more.getDataString());
    }

    /**
     * Fails unless the next started activity is a chooser, then returns the intent it carries in
     * EXTRA_INTENT.
     */
    private Intent chosen() {
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsDoTheirJobs() {
        int[] loads = {0};
        // The screen's own interstitial is read by its field name, so renaming that field breaks
        // this test; its listener is replaced so each later load, failing at once, adds one to
        // loads.
        InterstitialAd interstitial = ReflectionHelpers.getField(settings, "interstitial");
        interstitial.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                loads[0]++;
            }
        });

        Dialog dialog = back();
        assertTrue(dialog.findViewById(R.id.cadllMain).getBackground() instanceof GradientDrawable);
        // Each ad image in the dialog starts an activity whose data is the matching EvvenoConst
        // id.
        dialog.findViewById(R.id.imgAd1).performClick();
        assertEquals(EvvenoConst.Ad_id_1, shadow.getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.imgAd2).performClick();
        assertEquals(EvvenoConst.Ad_id_2, shadow.getNextStartedActivity().getDataString());
        // No must close the dialog, keep the screen open and start exactly one interstitial load;
        // idling first lets work the button posted run before the checks.
        dialog.findViewById(R.id.cadbtnNo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());
        assertEquals(1, loads[0]);

        dialog = back();
        // With Robolectric's activity checks off by default, More starts the view intent directly,
        // with no chooser.
        dialog.findViewById(R.id.cadbtnMore).performClick();
        assertFalse(dialog.isShowing());
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(EvvenoConst.MORE_APPS_LINK, more.getDataString());

        // No app for the link on this device: the system chooser, always there, gets it.
        shadowOf(settings.getApplication()).checkActivities(true);
        // Registering this entry lets the chooser intent resolve once activity checks are on, so
        // the chooser start succeeds and can be read back.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        back().findViewById(R.id.cadbtnMore).performClick();
        assertEquals(EvvenoConst.MORE_APPS_LINK, chosen().getDataString());

        dialog = back();
        // Yes must close the dialog and finish the screen.
        dialog.findViewById(R.id.cadbtnYes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(settings.isFinishing());
    }

    private Dialog back() {
        // Back must open the exit dialog instead of finishing; the newest dialog is the one this
        // press showed.
        settings.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(settings.isFinishing());
        return dialog;
    }
}
