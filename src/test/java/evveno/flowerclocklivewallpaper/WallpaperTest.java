/*
 * Starts the wallpaper engine as the host would and reads its drawn frames, checking that they
 * show the stored background and clock choice and that the engine redraws once a second while
 * visible, not at all while hidden or after its surface is destroyed. Preferences are written
 * before the engine starts or while it is hidden, and the next frame must pick them up.
 */
package evveno.flowerclocklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** The start: the host creates and sizes the engine, which draws the chosen wallpaper. */
    @Test
    public void engineDrawsTheChosenBackgroundAndClock() {
        // IDs are zero-based and names one-based: bgID 3 draws bg4, clockID 5 draws the dial and
        // three hands of set 6.
        Host.prefs().edit().putInt("bgID", 3).putInt("clockID", 5).commit();

        WallpaperService.Engine engine = Host.startWallpaper(480, 800);

        String frame = Host.lastFrame(engine);
        // The background must fill the whole 480 x 800 surface, and for that size the dial is
        // expected at (160,320).
        for (String drawn : new String[] {"bg4 scaled to 480 x 800", "dial_6 at (160,320)", "hhand_6 at", "mhand_6 at", "shand_6 at"}) {
            assertTrue(frame, frame.contains("drawable/" + drawn));
        }
    }

    @Test
    public void framesComeEverySecondWhileVisibleAndFollowTheChoice() {
        Host.prefs().edit().putInt("bgID", 0).putInt("clockID", 0).commit();
        WallpaperService.Engine engine = Host.startWallpaper(480, 800);
        // Starting draws one frame at once and then one per second: two more seconds make three.
        assertEquals(1, Host.frameCount(engine));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, Host.frameCount(engine));

        // While hidden no frames are drawn, however much time passes.
        engine.onVisibilityChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, Host.frameCount(engine));

        // The choice changes while hidden; becoming visible draws a frame at once, and it must use
        // the new IDs, so the engine reads them when drawing rather than only at start.
        Host.prefs().edit().putInt("bgID", 24).putInt("clockID", 15).commit();
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, Host.frameCount(engine));
        String frame = Host.lastFrame(engine);
        assertTrue(frame, frame.contains("drawable/bg25 scaled to 480 x 800"));
        assertTrue(frame, frame.contains("drawable/dial_16 at"));
        assertTrue(frame, frame.contains("drawable/shand_16 at"));

        // Once the surface is destroyed no further frames come.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, Host.frameCount(engine));
    }
}
