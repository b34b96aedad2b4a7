package evveno.flowerclocklivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Does what the host does with the wallpaper, and reads what the engine drew. */
final class Host {

    static SharedPreferences prefs() {
        // The tests seed bgID and clockID in this file, and the engine and settings screens draw
        // what they find there, so the name must match the app's.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.example.analogclock_livewp1", 0);
    }

    /** The engine created by the service, sized and allowed to draw as a window attach does. */
    static WallpaperService.Engine startWallpaper(int width, int height) {
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        // The engine is never attached to a window here, so this flag is set as an attach would
        // set it.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // Runs the work the size change posted, so the first frame is drawn before returning.
        // frameCount is 1 right after this.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /** MainSettings, opened as the wallpaper's Settings button opens it. */
    static MainSettings openSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        WallpaperInfo info = new WallpaperInfo(context,
                context.getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0));
        Intent settings = new Intent().setComponent(new ComponentName(info.getPackageName(), info.getSettingsActivity()));
        // asSubclass throws ClassCastException if the declared settings activity is not a
        // MainSettings.
        return Robolectric.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(MainSettings.class), settings)
                .setup().get();
    }

    /** A screen of MainSettings's menu, opened by its entry as users open it. */
    static <T extends Activity> T openFromSettings(int entry, Class<T> screen) throws Exception {
        MainSettings settings = openSettings();
        settings.findViewById(entry).performClick();
        // The intent the click started; it is null if the click started nothing.
        return Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Each frame drawn so far on the engine's surface, one line a bitmap. */
    static String frames(WallpaperService.Engine engine) {
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Locking and posting with nothing drawn adds no background, so reading never changes
        // frameCount.
        Canvas canvas = holder.lockCanvas();
        holder.unlockCanvasAndPost(canvas);
        return shadowOf(canvas).getDescription();
    }

    /** The frames drawn so far: each starts with the background. */
    static int frameCount(WallpaperService.Engine engine) {
        // Counts background draws: three frames split into four pieces, giving 3. A resource
        // number always follows "bg", so no trailing piece is dropped.
        return frames(engine).split("drawable/bg").length - 1;
    }

    /** The last frame drawn. */
    static String lastFrame(WallpaperService.Engine engine) {
        String frames = frames(engine);
        // lastIndexOf gives -1 when nothing was drawn, and substring then throws.
        return frames.substring(frames.lastIndexOf("Bitmap for resource:evveno.flowerclocklivewallpaper:drawable/bg"));
    }
}
