/*
 * A screen for picking the clock face that works like the background picker. It shows ads, lets
 * two buttons cycle the stored "clockID" through 0..15 with wraparound, and hosts a live preview.
 * The preview rereads "clockID" and "bgID" from the shared preferences file each frame. When
 * clockID differs from the static clockno it decodes the dial and the three hand bitmaps again,
 * while the background is decoded only in the constructor. Each frame draws the background, the
 * centered dial and the rotated hands, then invalidates to repeat.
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

public class Clocks extends AppCompatActivity {

    Button btnclock_m, btnclock_p;
    /**
     * Number of selectable clock faces; the preview's hand arrays hold 16 entries, so clockID must
     * stay in 0..MAX_CLOCK-1.
     */
    int MAX_CLOCK = 16;
    LinearLayout layout;
    SharedPreferences shared_pref;
    static int delay = 1000;

    Random r = new Random();

    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clocks);
        // Any exception from ad setup is swallowed, so the preview and buttons are still created.
        try {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(EvvenoConst.BANNER_AD_PUB_ID);
            RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.adView);
            // With no connection the banner area is hidden, but the ad view is still attached and
            // asked to load.
            if (isNetworkAvailable() == false) {
                layout.setVisibility(RelativeLayout.GONE);
            }
            layout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(EvvenoConst.INTRESTITIAL_AD_PUB_ID);
            interstitial.loadAd(adRequest);
            // Shows the interstitial the moment it loads; load failures are ignored.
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
        layout.addView(new HeartbeatView(this));

        btnclock_m = (Button) this.findViewById(R.id.btnclock_m);
        btnclock_p = (Button) this.findViewById(R.id.btnclock_p);

        // The preview rereads this file on each frame, so writing clockID here is all a button
        // needs to do.
        shared_pref = this.getSharedPreferences("com.example.analogclock_livewp1", MODE_PRIVATE);

        btnclock_m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Wraps 0 down to 15; commit is synchronous, so the value is stored before the
                // next frame reads it.
                if (shared_pref.getInt("clockID", 0) > 0)
                    shared_pref.edit().putInt("clockID", shared_pref.getInt("clockID", 0) - 1).commit();
                else
                    shared_pref.edit().putInt("clockID", MAX_CLOCK - 1).commit();

            }
        });
        btnclock_p.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Wraps 15 back up to 0.
                if (shared_pref.getInt("clockID", 0) < MAX_CLOCK - 1)
                    shared_pref.edit().putInt("clockID", shared_pref.getInt("clockID", 0) + 1).commit();
                else
                    shared_pref.edit().putInt("clockID", 0).commit();

            }
        });
    }

    /**
     * Returns false when there is no active network or it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Preview view that draws the current time with the selected face over the selected
     * background.
     */
    public static class HeartbeatView extends View {
        Clocks test = new Clocks();
        int clockID = 0;
        int bgID = 0;
        int _bg_drawable[] = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
                R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14,
                R.drawable.bg15, R.drawable.bg16, R.drawable.bg17, R.drawable.bg18, R.drawable.bg19, R.drawable.bg20, R.drawable.bg21, R.drawable.bg22,
                R.drawable.bg23, R.drawable.bg24, R.drawable.bg25};
        int _dial_drawable[] = {R.drawable.dial_1, R.drawable.dial_2, R.drawable.dial_3, R.drawable.dial_4, R.drawable.dial_5, R.drawable.dial_6, R.drawable.dial_7, R.drawable.dial_8,
                R.drawable.dial_9, R.drawable.dial_10, R.drawable.dial_11, R.drawable.dial_12, R.drawable.dial_13, R.drawable.dial_14, R.drawable.dial_15, R.drawable.dial_16};
        int _hhand_drawable[] = {R.drawable.hhand_1, R.drawable.hhand_2, R.drawable.hhand_3, R.drawable.hhand_4, R.drawable.hhand_5, R.drawable.hhand_6, R.drawable.hhand_7, R.drawable.hhand_8,
                R.drawable.hhand_9, R.drawable.hhand_10, R.drawable.hhand_11, R.drawable.hhand_12, R.drawable.hhand_13, R.drawable.hhand_14, R.drawable.hhand_15, R.drawable.hhand_16};
        int _mhand_drawable[] = {R.drawable.mhand_1, R.drawable.mhand_2, R.drawable.mhand_3, R.drawable.mhand_4, R.drawable.mhand_5, R.drawable.mhand_6, R.drawable.mhand_7, R.drawable.mhand_8,
                R.drawable.mhand_9, R.drawable.mhand_10, R.drawable.mhand_11, R.drawable.mhand_12, R.drawable.mhand_13, R.drawable.mhand_14, R.drawable.mhand_15, R.drawable.mhand_16};
        int _shand_drawable[] = {R.drawable.shand_1, R.drawable.shand_2, R.drawable.shand_3, R.drawable.shand_4, R.drawable.shand_5, R.drawable.shand_6, R.drawable.shand_7, R.drawable.shand_8,
                R.drawable.shand_9, R.drawable.shand_10, R.drawable.shand_11, R.drawable.shand_12, R.drawable.shand_13, R.drawable.shand_14, R.drawable.shand_15, R.drawable.shand_16};
        int width,height;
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
            // The size comes from MyWallpaperService's static fields and must be nonzero for the
            // background scaling below.
            width = MyWallpaperService._width;
            height = MyWallpaperService._height;
            shared_pref = context.getSharedPreferences("com.example.analogclock_livewp1", Context.MODE_PRIVATE);
            clockID = shared_pref.getInt("clockID", 0);
            bgID = shared_pref.getInt("bgID", 0);
            // Tries a full-color scaled decode first; on OutOfMemoryError the catch decodes again
            // at 16-bit RGB_565 to halve the pixel memory.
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

            // These are the initial face bitmaps, decoded unscaled; onDraw replaces them when
            // clockID changes.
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
            // HOUR is 0..11, so at 12:15 it is 0 and h_angle becomes 0 + 15/2 = 7 degrees.
            int h = cal.get(Calendar.HOUR);
            int m = cal.get(Calendar.MINUTE);
            int s = cal.get(Calendar.SECOND);
            // Rereading on each frame is how button clicks reach the drawing.
            shared_pref = this.context.getSharedPreferences("com.example.analogclock_livewp1", Context.MODE_PRIVATE);
            clockID = shared_pref.getInt("clockID", 0);

            bgID = shared_pref.getInt("bgID", 0);

            // clockno is static and starts at 0. With a stored clockID of 5, the first frame
            // decodes face 5 a second time and records 5. After that the four bitmaps reload only
            // when a button changes clockID.
            if (clockno != clockID) {
                dial = BitmapFactory.decodeResource(getResources(), _dial_drawable[clockID]);
                hhand = BitmapFactory.decodeResource(getResources(), _hhand_drawable[clockID]);
                mhand = BitmapFactory.decodeResource(getResources(), _mhand_drawable[clockID]);

                shand = BitmapFactory.decodeResource(getResources(), _shand_drawable[clockID]);

                clockno = clockID;
            }
            // bg was fixed in the constructor, so a bgID change after that does not reach this
            // view.
            canvas.drawBitmap(bg, 0, 0, paint);

            // Centering example: with width 1080 and a 600-pixel-wide dial, the dial's left edge
            // lands at 540 - 300 = 240.
            canvas.drawBitmap(dial, width / 2 - dial.getWidth() / 2, height / 2 - dial.getHeight() / 2, paint);

            // For 9:30:50 this gives 9*30 + 30/2 = 285 degrees.
            h_angle = ((h) * 30) + m / 2;
            canvas.rotate(h_angle, width / 2, height / 2);
            canvas.drawBitmap(hhand, width / 2 - hhand.getWidth() / 2, height / 2 - hhand.getHeight() / 2, paint);

            // rotations accumulate, so each hand subtracts the angle the canvas already stands at
            m_angle = ((m) * 6) + s / 10 - h_angle;
            // For 9:30:50, m_angle = 180 + 5 - 285 = -100, leaving the canvas at 185 degrees, the
            // minute hand's absolute angle.
            canvas.rotate(m_angle, width / 2, height / 2);
            canvas.drawBitmap(mhand, width / 2 - mhand.getWidth() / 2, height / 2 - mhand.getHeight() / 2, paint);

            // Here 50*6 - (-100) - 285 = 115 degrees more, bringing the total to 300 degrees for
            // 50 seconds.
            canvas.rotate((s) * 6 - m_angle - h_angle, width / 2, height / 2);

            canvas.drawBitmap(shand, width / 2 - shand.getWidth() / 2, height / 2 - shand.getHeight() / 2, paint);

            // invalidate() will trigger another repaint
            invalidate();
        }
    }

    /**
     * Static, so every instance of this view shares it; it records which face's bitmaps are
     * currently loaded.
     */
    static int clockno = 0;

}
