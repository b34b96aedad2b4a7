/*
 * Drives the background and clock picker screens the way users reach them, from a running
 * wallpaper through MainSettings, and checks that each button press shows up both in the screen's
 * preview view and in the wallpaper's next frame. The stored bgID and clockID are set in shared
 * preferences before the engine starts, and the plus and minus buttons are expected to rewrite
 * them with wrap-around. Most checks search Robolectric's text record of draw calls; the last test
 * renders real pixels and finds the second hand by its red colour.
 */
package evveno.flowerclocklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static View preview(Activity screen) {
        // The preview is taken to be the first child of the screen's R.id.layout container.
        return ((ViewGroup) screen.findViewById(R.id.layout)).getChildAt(0);
    }

    /** The preview's next draw and the wallpaper's next frame both show the given bitmap. */
    private static void shows(View preview, WallpaperService.Engine engine, String drawn) {
        // The shadow canvas records draw calls as text, so its description names each bitmap drawn
        // by resource, which the assertion searches.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        preview.draw(canvas);
        String previewed = shadowOf(canvas).getDescription();
        assertTrue(previewed, previewed.contains("drawable/" + drawn));
        // Advancing the main looper one second lets the engine draw its next frame, so the last
        // frame reflects the choice just made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String frame = Host.lastFrame(engine);
        assertTrue(frame, frame.contains("drawable/" + drawn));
    }

    @Test
    public void backgroundButtonsStepWithWrapAndThePreviewFollows() throws Exception {
        // Stored IDs are zero-based while resource names are one-based: bgID 23 shows bg24.
        Host.prefs().edit().putInt("bgID", 23).commit();
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        Backgrounds screen = Host.openFromSettings(R.id.txtSetBacks, Backgrounds.class);
        View preview = preview(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        shows(preview, engine, "bg24 scaled to 480 x 800");

        // Plus from 23 gives 24 (bg25), plus again wraps to 0 (bg1), and minus from 0 wraps back
        // to 24, the last of 25 backgrounds.
        screen.findViewById(R.id.btnbg_p).performClick();
        shows(preview, engine, "bg25 scaled");
        screen.findViewById(R.id.btnbg_p).performClick();
        assertEquals(0, Host.prefs().getInt("bgID", -1));
        shows(preview, engine, "bg1 scaled");
        screen.findViewById(R.id.btnbg_m).performClick();
        assertEquals(24, Host.prefs().getInt("bgID", -1));
        shows(preview, engine, "bg25 scaled");
    }

    @Test
    public void clockButtonsStepWithWrapAndThePreviewFollows() throws Exception {
        // clockID 14 shows set 15; each later check looks at a different piece of a set (dial,
        // second hand, hour hand) so more than one drawn piece is covered.
        Host.prefs().edit().putInt("clockID", 14).commit();
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        Clocks screen = Host.openFromSettings(R.id.txtSetClock, Clocks.class);
        View preview = preview(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        shows(preview, engine, "dial_15 at");

        // Plus 14 to 15, plus 15 wraps to 0, minus 0 wraps to 15: sixteen clock sets, IDs 0 to 15.
        screen.findViewById(R.id.btnclock_p).performClick();
        shows(preview, engine, "shand_16 at");
        screen.findViewById(R.id.btnclock_p).performClick();
        assertEquals(0, Host.prefs().getInt("clockID", -1));
        shows(preview, engine, "hhand_1 at");
        screen.findViewById(R.id.btnclock_m).performClick();
        assertEquals(15, Host.prefs().getInt("clockID", -1));
        shows(preview, engine, "dial_16 at");
    }

    @Test
    public void offlineTheBannerIsGoneAndTheScreenStillWorks() throws Exception {
        Host.prefs().edit().putInt("bgID", 0).commit();
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the screen is expected to hide the banner while the picker
        // buttons keep working.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Backgrounds screen = Host.openFromSettings(R.id.txtSetBacks, Backgrounds.class);

        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        // From bgID 0, plus gives 1, shown as bg2.
        screen.findViewById(R.id.btnbg_p).performClick();
        shows(preview(screen), engine, "bg2 scaled");
    }

    /** Each preview's second hand, drawn for real, points at the current second. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewSecondHandPointsAtTheCurrentSecond() throws Exception {
        // The pixel scan below measures offsets from (100,100), the middle of the 200 x 200 bitmap
        // each preview is drawn into.
        Host.startWallpaper(200, 200);
        View[] previews = {
                preview(Host.openFromSettings(R.id.txtSetBacks, Backgrounds.class)),
                preview(Host.openFromSettings(R.id.txtSetClock, Clocks.class))};
        for (View preview : previews) {
            Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            // Reading the second before and after drawing brackets the draw, so a tick over during
            // it still passes.
            int before = Calendar.getInstance().get(Calendar.SECOND);
            preview.draw(new Canvas(drawn));
            int after = Calendar.getInstance().get(Calendar.SECOND);

            double x = 0, y = 0;
            int red = 0;
            for (int i = 0; i < 200; i++) {
                for (int j = 0; j < 200; j++) {
                    int pixel = drawn.getPixel(i, j);
                    // A pixel counts when red is above 150 and green and blue are below 80;
                    // summing the offsets of all such pixels gives a vector pointing along the
                    // hand.
                    if ((pixel >> 16 & 0xff) > 150 && (pixel >> 8 & 0xff) < 80 && (pixel & 0xff) < 80) {
                        x += i - 100;
                        y += j - 100;
                        red++;
                    }
                }
            }
            // More than 50 matching pixels are required so the direction isn't taken from a few
            // stray ones.
            assertTrue(red > 50);
            // atan2(x, -y) measures clockwise from straight up because screen y grows downward: a
            // hand at 3 o'clock (x > 0, y = 0) gives 90 degrees, matching second 15 at 6 degrees
            // per second.
            double angle = Math.toDegrees(Math.atan2(x, -y));
            // The 3 degree tolerance is half of one 6 degree second step.
            assertTrue("second hand at " + angle + " degrees, second " + before,
                    off(angle, before * 6) < 3 || off(angle, after * 6) < 3);
        }
    }

    private static double off(double angle, double expected) {
        // atan2 returns -180 to 180 while the expected angle runs 0 to 354, so the gap is folded
        // onto the circle: angle -174 against second 31 (186) gives 360 % 360 = 0.
        double off = Math.abs(angle - expected) % 360;
        return Math.min(off, 360 - off);
    }
}
