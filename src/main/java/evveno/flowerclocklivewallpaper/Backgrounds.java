/*
 * A screen for picking the wallpaper background, showing a live clock preview over the chosen
 * image, plus a banner and an interstitial ad. The two buttons only step the integer "bgID" kept
 * in the shared preferences file, wrapping at both ends, and never touch the preview directly. The
 * nested view rereads "bgID" and "clockID" from that same file on every frame. It decodes the
 * background again only when the stored index differs from the static bgno, draws background, dial
 * and three rotated hands, then invalidates itself to draw again.
 */
package evveno.flowerclocklivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Random;

public class Backgrounds extends AppCompatActivity {
    /**
     * Number of selectable backgrounds; it must equal the length of _bg_drawable, because the
     * buttons keep bgID in 0..MAX_BG-1 and the view indexes that array with it.
     */
    int MAX_BG = 25;

    Button btnbg_m, btnbg_p;

    SharedPreferences shared_pref;
    static int delay = 1000;

    Random r = new Random();

    private InterstitialAd interstitial;

    LinearLayout layout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backgrounds);
        // Any exception during ad setup is caught and dropped, so the preview and buttons below
        // are still built.
        try {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(EvvenoConst.BANNER_AD_PUB_ID);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.adView);
            // Without a connection the banner container is hidden, but the AdView is still added
            // and a load is still requested.
            if (isNetworkAvailable() == false) {
                layout.setVisibility(RelativeLayout.GONE);
            }
            layout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(EvvenoConst.INTRESTITIAL_AD_PUB_ID);
            interstitial.loadAd(adRequest);
            // The interstitial is shown as soon as it reports loaded, with no user action, and a
            // failed load does nothing.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                public void onAdFailedToLoad(int errorCode) {
                }
            });
        } catch (Exception e) {

        }
        layout = (LinearLayout) this.findViewById(R.id.layout);
        // The preview reads the preferences itself, so it needs no link to the buttons; it must
        // come after setContentView so that R.id.layout exists.
        layout.addView(new HeartbeatView(this));
        btnbg_m = (Button) this.findViewById(R.id.btnbg_m);
        btnbg_p = (Button) this.findViewById(R.id.btnbg_p);

        // This is the same file and keys the preview reads, which is how a click here reaches the
        // drawing.
        shared_pref = this.getSharedPreferences("com.example.analogclock_livewp1", MODE_PRIVATE);
        btnbg_m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps back one background and wraps 0 to MAX_BG - 1 (24). commit writes
                // synchronously, so the next preview frame sees the new value.
                if (shared_pref.getInt("bgID", 0) > 0)
                    shared_pref.edit().putInt("bgID", shared_pref.getInt("bgID", 0) - 1).commit();
                else
                    shared_pref.edit().putInt("bgID", MAX_BG - 1).commit();

            }
        });
        btnbg_p.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps forward and wraps 24 back to 0, so bgID always stays a valid index into
                // _bg_drawable.
                if (shared_pref.getInt("bgID", 0) < MAX_BG - 1)
                    shared_pref.edit().putInt("bgID", shared_pref.getInt("bgID", 0) + 1).commit();
                else
                    shared_pref.edit().putInt("bgID", 0).commit();

            }
        });
    }



    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Live preview that holds the decoded bitmaps and redraws continuously from the current time
     * and the stored indexes.
     */
    public static class HeartbeatView extends View {
        Backgrounds test = new Backgrounds();
        int clockID = 0;
        int bgID = 0;
        /**
         * This array is indexed by bgID (0..24); the four arrays below are indexed by clockID,
         * which the clock screen's buttons keep within 0..15.
         */
        int _bg_drawable[] = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
                R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14,
                R.drawable.bg15, R.drawable.bg16, R.drawable.bg17, R.drawable.bg18, R.drawable.bg19, R.drawable.bg20, R.drawable.bg21, R.drawable.bg22,
                R.drawable.bg23, R.drawable.bg24, R.drawable.bg25};
        int _dial_drawable[] = {R.drawable.dial_1, R.drawable.dial_2, R.drawable.dial_3, R.drawable.dial_4, R.drawable.dial_5, R.drawable.dial_6, R.drawable.dial_7, R.drawable.dial_8,
                R.drawable.dial_9, R.drawable.dial_10, R.drawable.dial_11, R.drawable.dial_12, R.drawable.dial_13, R.drawable.dial_14, R.drawable.dial_15, R.drawable.dial_16
                , R.drawable.dial_17, R.drawable.dial_18, R.drawable.dial_19, R.drawable.dial_20, R.drawable.dial_21, R.drawable.dial_22, R.drawable.dial_23,
                R.drawable.dial_24};
        int _hhand_drawable[] = {R.drawable.hhand_1, R.drawable.hhand_2, R.drawable.hhand_3, R.drawable.hhand_4, R.drawable.hhand_5, R.drawable.hhand_6, R.drawable.hhand_7, R.drawable.hhand_8,
                R.drawable.hhand_9, R.drawable.hhand_10, R.drawable.hhand_11, R.drawable.hhand_12, R.drawable.hhand_13, R.drawable.hhand_14, R.drawable.hhand_15, R.drawable.hhand_16};
        int _mhand_drawable[] = {R.drawable.mhand_1, R.drawable.mhand_2, R.drawable.mhand_3, R.drawable.mhand_4, R.drawable.mhand_5, R.drawable.mhand_6, R.drawable.mhand_7, R.drawable.mhand_8,
                R.drawable.mhand_9, R.drawable.mhand_10, R.drawable.mhand_11, R.drawable.mhand_12, R.drawable.mhand_13, R.drawable.mhand_14, R.drawable.mhand_15, R.drawable.mhand_16};
        int _shand_drawable[] = {R.drawable.shand_1, R.drawable.shand_2, R.drawable.shand_3, R.drawable.shand_4, R.drawable.shand_5, R.drawable.shand_6, R.drawable.shand_7, R.drawable.shand_8,
                R.drawable.shand_9, R.drawable.shand_10, R.drawable.shand_11, R.drawable.shand_12, R.drawable.shand_13, R.drawable.shand_14, R.drawable.shand_15, R.drawable.shand_16};
        // width and height of view specified here
        int width = 0;
        int height = 0;
        // Paint object for drawing in onDraw
        private Paint paint;
        // Bitmap objects
        Bitmap bg, dial, hhand, mhand, shand;

        private Context context;

        boolean translate;

        SharedPreferences shared_pref;

        public HeartbeatView(Context context) {
            super(context);

            this.context = context;
            // Copies the size held in MyWallpaperService's static fields. createScaledBitmap
            // rejects a width or height of zero, so those fields must be set before this view is
            // built.
            width = MyWallpaperService._width;
            height = MyWallpaperService._height;

            shared_pref = context.getSharedPreferences("com.example.analogclock_livewp1", Context.MODE_PRIVATE);
            clockID = shared_pref.getInt("clockID", 0);
            bgID = shared_pref.getInt("bgID", 0);
            // bg is still null at this point, so the first attempt goes straight to a full-color
            // decode scaled to width by height.
            try {
                if (bg != null) {
                    bg.recycle();
                    bg = null;
                    System.gc();
                }

                bg = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), _bg_drawable[bgID]),
                        width,
                        height,
                        true);
            } catch (OutOfMemoryError E) {
                // On OutOfMemoryError the background is decoded again as RGB_565, two bytes per
                // pixel instead of the default four, at full resolution (inSampleSize 1), then
                // scaled. An error from this second attempt is not caught.
                if (bg != null) {
                    bg.recycle();
                    bg = null;
                    System.gc();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 1;
                options.inPurgeable = true;
                bg = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), _bg_drawable[bgID], options),
                        width,
                        height,
                        true);

            }

            // The dial and hands keep their own pixel size, unscaled, and are later drawn centered
            // on the view.
            dial = BitmapFactory.decodeResource(getResources(), _dial_drawable[clockID]);
            hhand = BitmapFactory.decodeResource(getResources(), _hhand_drawable[clockID]);
            mhand = BitmapFactory.decodeResource(getResources(), _mhand_drawable[clockID]);

            shand = BitmapFactory.decodeResource(getResources(), _shand_drawable[clockID]);

            // Set the Paint for the view
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            Path m_path = new Path();
            translate = false;
        }

        @Override
        public void onDraw(Canvas canvas) {

            super.onDraw(canvas);

            int h_angle, m_angle;
            Calendar cal = Calendar.getInstance();
            // Calendar.HOUR is the 12-hour value 0..11, so the hour hand turns 30 degrees per
            // hour.
            int h = cal.get(Calendar.HOUR);
            int m = cal.get(Calendar.MINUTE);
            int s = cal.get(Calendar.SECOND);
            // Rereading on every frame lets a button press in the activity show up on the next
            // repaint.
            shared_pref = context.getSharedPreferences("com.example.analogclock_livewp1", Context.MODE_PRIVATE);
            clockID = shared_pref.getInt("clockID", 0);

            bgID = shared_pref.getInt("bgID", 0);

            // bgno is static and starts at 0. If the constructor loaded, say, bgID 3, the first
            // frame finds 0 != 3, decodes the same image again and sets bgno to 3. After that the
            // image reloads only when a button changes bgID.
            if (bgno != bgID) {

                try {
                    // The old bitmap is recycled before the new decode so its pixels are released
                    // first; both branches reassign bg before drawBitmap uses it.
                    if (bg != null) {
                        bg.recycle();
                        bg = null;
                        System.gc();
                    }

                    bg = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(), _bg_drawable[bgID]),
                            width,
                            height,
                            true);

                } catch (OutOfMemoryError E) {
                    if (bg != null) {
                        bg.recycle();
                        bg = null;
                        System.gc();
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 1;
                    options.inPurgeable = true;
                    bg = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(), _bg_drawable[bgID], options),
                            width,
                            height,
                            true);

                }
                // Recorded only after the new bitmap is in place, so the reload runs once per
                // change of bgID.
                bgno = bgID;
            }
            // The drawing order sets the layering: background at the origin, then the dial
            // centered on (width/2, height/2), then the hands on top.
            canvas.drawBitmap(bg, 0, 0, paint);

            canvas.drawBitmap(dial, width / 2 - dial.getWidth() / 2, height / 2 - dial.getHeight() / 2, paint);

            // For 3:40:25 this gives 3*30 + 40/2 = 110 degrees. The integer division moves the
            // hour hand one degree every two minutes.
            h_angle = ((h) * 30) + m / 2;
            canvas.rotate(h_angle, width / 2, height / 2);
            canvas.drawBitmap(hhand, width / 2 - hhand.getWidth() / 2, height / 2 - hhand.getHeight() / 2, paint);

            // rotations accumulate, so each hand subtracts the angle the canvas already stands at
            m_angle = ((m) * 6) + s / 10 - h_angle;
            // Continuing 3:40:25, m_angle = 240 + 25/10 - 110 = 132, which leaves the canvas at
            // 242 degrees. s / 10 adds at most 5 degrees over a minute.
            canvas.rotate(m_angle, width / 2, height / 2);
            canvas.drawBitmap(mhand, width / 2 - mhand.getWidth() / 2, height / 2 - mhand.getHeight() / 2, paint);

            // Continuing the example, 25*6 - 132 - 110 = -92 brings the total rotation to 150
            // degrees, the second hand's absolute angle.
            canvas.rotate((s) * 6 - m_angle - h_angle, width / 2, height / 2);

            canvas.drawBitmap(shand, width / 2 - shand.getWidth() / 2, height / 2 - shand.getHeight() / 2, paint);

            // invalidate() will trigger another repaint
            invalidate();
        }
    }

    /**
     * Shared by every HeartbeatView of this class, this holds the bgID whose bitmap is currently
     * loaded, as compared in onDraw.
     */
    static int bgno = 0;

}
