/*
 * Live wallpaper that draws a chosen background with an analog clock on top and redraws once a
 * second while visible. onCreateEngine decodes the background, dial and three hand bitmaps named
 * by the "bgID" and "clockID" indexes in a private preferences file. The engine's draw loop
 * rereads those indexes each frame and decodes new bitmaps only when they differ from the static
 * bgno and clockno markers. The bitmaps live in service fields shared by the service and its
 * engine, and the background is rescaled to the surface size whenever the surface changes.
 */
package evveno.flowerclocklivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.util.Calendar;

public class MyWallpaperService extends WallpaperService 
{	
	/**
	 * Indexes of the background and clock whose bitmaps were last loaded by draw; draw compares
	 * them with the stored preferences to decide when to decode again. Being static, they keep
	 * their values across engines.
	 */
	static int bgno=0;
	static int clockno=0;
	static int _width=0;
	static int _height=0;

	
	@Override
	public Engine onCreateEngine() 
	{
		
		mengine = new MyWallpaperEngine();
		
		SharedPreferences shared_pref;
		shared_pref = getSharedPreferences("com.example.analogclock_livewp1", MODE_PRIVATE);
		
		// If decoding the full background runs out of memory, the old bitmap is recycled and
		// decoding is retried with RGB_565, which takes two bytes per pixel instead of the default
		// four.
		try
	    {
			if(bg!=null)
			{
	    		bg.recycle();
	    		bg=null;
				System.gc();
	    	}
	    	
	    	// The stored index must be 0 to 24 to fall inside the 25-entry background array; an
	    	// absent key selects the first entry.
	    	bg=BitmapFactory.decodeResource(getResources(),( mengine._bg_drawable[shared_pref.getInt("bgID",0)]));
		}
	    catch (OutOfMemoryError e) 
	    {
	    	if(bg!=null)
	    	{
	    		bg.recycle();
	    		bg=null;
				System.gc();
	    	}
	    	
	    	BitmapFactory.Options options=new BitmapFactory.Options();
  			options.inPreferredConfig=Bitmap.Config.RGB_565;
  			options.inSampleSize=1;
  			options.inPurgeable=true;
  			
  			bg=BitmapFactory.decodeResource(getResources(),( mengine._bg_drawable[shared_pref.getInt("bgID",0)]),options);
		}
		
		
		
		// All four clock parts are read with the same index, 0 to 15, so the dial and hands come
		// from one set.
		dial=BitmapFactory.decodeResource(getResources(),mengine._dial_drawable[shared_pref.getInt("clockID",0)]);
		hhand=BitmapFactory.decodeResource(getResources(),mengine._hhand_drawable[shared_pref.getInt("clockID",0)]);
		mhand=BitmapFactory.decodeResource(getResources(),mengine._mhand_drawable[shared_pref.getInt("clockID",0)]);
		shand=BitmapFactory.decodeResource(getResources(),mengine._shand_drawable[shared_pref.getInt("clockID",0)]);
		
		return mengine;
	}
	
	ImageView backgroundImage;
	Context mContext;
	MyWallpaperEngine mengine;
	
	 /**
	  * Decoded bitmaps shared with the engine; bg is replaced by a scaled copy once the surface
	  * size is known.
	  */
	 Bitmap bg;
	 Bitmap dial;
	 Bitmap hhand;
	 Bitmap mhand;
	 Bitmap shand;

	private class MyWallpaperEngine extends Engine 
	{
		private int width;
		private int height;
		
		private Paint paint = new Paint();
		
		private boolean visible = true;
		
		int clockID=0,bgID=0;
		
		/**
		 * Resources are looked up by 0-based index; the four clock arrays are parallel, so entry i
		 * of each forms one clock.
		 */
		int [] _bg_drawable={R.drawable.bg1,R.drawable.bg2,R.drawable.bg3,R.drawable.bg4,R.drawable.bg5,R.drawable.bg6,R.drawable.bg7,R.drawable.bg8,R.drawable.bg9,R.drawable.bg10,R.drawable.bg11,R.drawable.bg12,R.drawable.bg13,R.drawable.bg14,R.drawable.bg15,R.drawable.bg16,R.drawable.bg17,R.drawable.bg18,R.drawable.bg19,R.drawable.bg20,R.drawable.bg21,R.drawable.bg22,R.drawable.bg23,R.drawable.bg24,R.drawable.bg25};
		int [] _dial_drawable={R.drawable.dial_1,R.drawable.dial_2,R.drawable.dial_3,R.drawable.dial_4,R.drawable.dial_5,R.drawable.dial_6,R.drawable.dial_7,R.drawable.dial_8,R.drawable.dial_9,R.drawable.dial_10,R.drawable.dial_11,R.drawable.dial_12,R.drawable.dial_13,R.drawable.dial_14,R.drawable.dial_15,R.drawable.dial_16};
		int [] _hhand_drawable={R.drawable.hhand_1,R.drawable.hhand_2,R.drawable.hhand_3,R.drawable.hhand_4,R.drawable.hhand_5,R.drawable.hhand_6,R.drawable.hhand_7,R.drawable.hhand_8,R.drawable.hhand_9,R.drawable.hhand_10,R.drawable.hhand_11,R.drawable.hhand_12,R.drawable.hhand_13,R.drawable.hhand_14,R.drawable.hhand_15,R.drawable.hhand_16};
		int [] _mhand_drawable={R.drawable.mhand_1,R.drawable.mhand_2,R.drawable.mhand_3,R.drawable.mhand_4,R.drawable.mhand_5,R.drawable.mhand_6,R.drawable.mhand_7,R.drawable.mhand_8,R.drawable.mhand_9,R.drawable.mhand_10,R.drawable.mhand_11,R.drawable.mhand_12,R.drawable.mhand_13,R.drawable.mhand_14,R.drawable.mhand_15,R.drawable.mhand_16};
		int [] _shand_drawable={R.drawable.shand_1,R.drawable.shand_2,R.drawable.shand_3,R.drawable.shand_4,R.drawable.shand_5,R.drawable.shand_6,R.drawable.shand_7,R.drawable.shand_8,R.drawable.shand_9,R.drawable.shand_10,R.drawable.shand_11,R.drawable.shand_12,R.drawable.shand_13,R.drawable.shand_14,R.drawable.shand_15,R.drawable.shand_16};
		
		
		/**
		 * Handler on the thread that created the engine; every frame runs there through
		 * drawRunner.
		 */
		private final Handler handler = new Handler();
		
		public MyWallpaperEngine() 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this);
			
			// These values come from default preferences as 1-based strings, so "1" gives index 0;
			// draw replaces both with integers from the private file before drawing anything.
			clockID=Integer.parseInt(prefs.getString("clockID", "1"))-1;			
			bgID=Integer.parseInt(prefs.getString("bgID", "1"))-1;
			
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			
			// Posting here starts the frame loop at once; draw keeps it going by rescheduling
			// itself.
			handler.post(drawRunner);
		}
		
		
		@Override 	//Called as an event when the visibility of the wallpaper changes (eg, it is covered by another application)
		public void onVisibilityChanged(boolean visible)
		{
			this.visible = visible;
			// Becoming visible draws immediately instead of waiting out the one-second delay;
			// hiding removes the pending frame so nothing is drawn offscreen.
			if (visible) 
			{
				handler.post(drawRunner);
			} 
			else 
			{
				handler.removeCallbacks(drawRunner);
			}
		}
		
		  @Override
		  public void onSurfaceDestroyed(SurfaceHolder holder) {
		    super.onSurfaceDestroyed(holder);
		    // Clearing visible stops a draw already in progress from scheduling another frame.
		    this.visible = false;
		    handler.removeCallbacks(drawRunner);
		  }
		 
		  @Override
		  public void onSurfaceChanged(SurfaceHolder holder,int format, int width,int height) 
		  {
			  this.width = width;
			  this.height = height;
			  _width=width;
			  _height=height;
			  // bg is stretched to exactly the surface size so that draw can paint it at 0,0 to
			  // fill the screen.
			  bg=Bitmap.createScaledBitmap(bg,width,height, true);
			  Log.i("OnsurfaceChange","called");
			  super.onSurfaceChanged(holder,format, width, height);
		  }
		  
		 
		private final Runnable drawRunner = new Runnable() 
		{
			@Override
			public void run() 
			{
				draw();
			}
		};
		
		
	
		private void draw()
		{


			SharedPreferences shared_pref = MyWallpaperService.this.getApplicationContext().getSharedPreferences("com.example.analogclock_livewp1", MODE_PRIVATE);
			clockID=shared_pref.getInt("clockID",0);
			bgID=shared_pref.getInt("bgID",0);
			
			
			// A new background is decoded only when the stored index differs from the loaded one,
			// and it is scaled straight to the current surface size.
			if(bgno!=bgID){

				try
			    {
			    	if(bg!=null)
			    	{
			    		bg.recycle();
			    		bg=null;
			    		
						System.gc();
			    	}
			    	bg=Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(),( _bg_drawable[bgID]))),width,height, true);
				}
			    catch (OutOfMemoryError e) 
			    {
			    	if(bg!=null)
			    	{
			    		bg.recycle();
			    		bg=null;
						System.gc();
			    	}
			    	
			    	BitmapFactory.Options options=new BitmapFactory.Options();
		  			options.inPreferredConfig=Bitmap.Config.RGB_565;
		  			options.inSampleSize=1;
		  			options.inPurgeable=true;
		  			
		  			bg=Bitmap.createScaledBitmap((BitmapFactory.decodeResource(getResources(),( _bg_drawable[bgID]),options)),width,height, true);
				}
			    
				bgno=bgID;
			}
	

			
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				// lockCanvas may return null when the surface is not ready; that frame is skipped,
				// but the next one is still scheduled after the finally block.
				canvas = holder.lockCanvas();
				if (canvas != null) 
				{
					
					Calendar cal=Calendar.getInstance();
					// HOUR runs 0 to 11, so the hour angle stays below 360 at half a degree per
					// minute: at 3:30 it is (180+30)/2 = 105 degrees.
					int hour=cal.get(Calendar.HOUR);
					int min=cal.get(Calendar.MINUTE);
					int sec=cal.get(Calendar.SECOND);
					
					canvas.drawBitmap(bg, 0, 0, paint);
					
					
					// Clock bitmaps are decoded again only when the chosen clock differs from the
					// one loaded last.
					if(clockno!=clockID){
						
						dial=BitmapFactory.decodeResource(getResources(),mengine._dial_drawable[clockID]);
						
						hhand=BitmapFactory.decodeResource(getResources(),mengine._hhand_drawable[clockID]);
					
						mhand=BitmapFactory.decodeResource(getResources(),mengine._mhand_drawable[clockID]);
						
						shand=BitmapFactory.decodeResource(getResources(),mengine._shand_drawable[clockID]);
						clockno=clockID;
						
					}
					

					// Each bitmap is centred on the surface: with width 1080 and a 600-pixel dial,
					// the left edge is 540-300 = 240.
					canvas.drawBitmap(dial, (width/2)-(dial.getWidth()/2), (height/2)-(dial.getHeight()/2), paint);
					
					// rotations accumulate on the canvas, so each hand rotates by the difference to the previous one
					int h_angle=((hour*60)+min)/2;
					canvas.rotate(h_angle,width/2,height/2);
					canvas.drawBitmap(hhand, (width/2)-(hhand.getWidth()/2), (height/2)-(hhand.getHeight()/2), paint);
					// min_delay/100 equals sec/10 in whole degrees, moving the minute hand up to 5
					// degrees within a minute. At 3:30:45 the minute angle is 180+450/100 = 184,
					// so the canvas turns 184-105 = 79 more.
					int min_delay=10*sec;
					canvas.rotate(min*6+min_delay/100-h_angle, width/2, height/2);
					canvas.drawBitmap(mhand, (width/2)-(mhand.getWidth()/2), (height/2)-(mhand.getHeight()/2), paint);	
					
					// Subtracting the minute angle leaves the second hand at sec*6 overall:
					// 105+79+86 = 270 for 45 seconds.
					canvas.rotate(sec*6-(min*6+min_delay/100),width/2, height/2);
					canvas.drawBitmap(shand, (width/2)-(shand.getWidth()/2), (height/2)-(shand.getHeight()/2), paint);
					
			    }
			} 
			finally 
			{
				// Posting the canvas in finally releases the surface even if drawing throws.
				if (canvas != null)
					try 
					{
						holder.unlockCanvasAndPost(canvas);
					} 
					catch (IllegalArgumentException e) { }
				}
				// Removing any pending run before posting keeps at most one frame scheduled, even
				// when onVisibilityChanged also posted one.
				handler.removeCallbacks(drawRunner);
				if (visible) {
					handler.postDelayed(drawRunner, 1000);
				}
			}
	}


}
