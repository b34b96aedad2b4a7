/*
 * Settings screen of the wallpaper app. It shows a banner ad and loads an interstitial that pops
 * up as soon as it is ready. Taps go to the background and clock pickers or to rate, share and
 * more-apps links. Pressing back does not leave directly: it opens a custom dialog whose Yes
 * button finishes the activity, whose No button reloads the interstitial, and whose other buttons
 * open outside links. The interstitial and dialog are kept in fields so that click handlers
 * created in onCreate and showCustomDialog can reach them later.
 */
package evveno.flowerclocklivewallpaper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainSettings extends AppCompatActivity{

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_settings);


		// Any exception from ad setup is swallowed, so the rest of onCreate still wires up the
		// buttons.
		try {

			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(EvvenoConst.BANNER_AD_PUB_ID);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
			layout.addView(adView);
			// One request object is built and reused for both the banner and the interstitial.
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(EvvenoConst.INTRESTITIAL_AD_PUB_ID);
			interstitial.loadAd(adRequest);
			// Showing the ad from onAdLoaded means it appears as soon as any load finishes; a
			// failed load is ignored and nothing is shown.
			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}

				public void onAdFailedToLoad(int errorCode) {}

			});

		}catch (Exception e){}



		// The two pickers open as separate activities started on top of this screen.
		findViewById(R.id.txtSetBacks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte =new Intent(MainSettings.this,Backgrounds.class);
				startActivity(inte);
			}
		});



		findViewById(R.id.txtSetClock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte =new Intent(MainSettings.this,Clocks.class);
				startActivity(inte);
			}
		});


		findViewById(R.id.txtAppRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each link handler overwrites the shared intent and chooser fields before use, so
				// no value carries over between taps.
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse(EvvenoConst.RATE_APPS_LINK));
				chooser = Intent.createChooser(intent, "Rating App");
				startActivity(chooser);
			}
		});


		findViewById(R.id.txtAppShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is sent as plain text, so the chooser can list any app that accepts
				// text.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,
						EvvenoConst.SHARE_APPS_LINK);
				chooser = Intent.createChooser(intent,
						"share jokes");
				startActivity(chooser);
			}
		});


		findViewById(R.id.txtAppMore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse(EvvenoConst.MORE_APPS_LINK));
				chooser = Intent.createChooser(intent, "More App");
				startActivity(chooser);
			}
		});

	}



	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; finish is called only from the dialog's Yes
		// button.
		showCustomDialog();
	}



	Intent intent, chooser;


	public void showCustomDialog(){

		// A new dialog is built on every back press and stored in the field so the click listener
		// below can dismiss it.
		m_dialog = new Dialog(MainSettings.this, R.style.Dialog_No_Border);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View m_view = LayoutInflater.from(MainSettings.this).inflate(R.layout.custom_dialog, null);

		LinearLayout m_ll_main = (LinearLayout)m_view.findViewById(R.id.cadllMain);
		m_ll_main.setBackgroundResource(R.drawable.btn_style_roundcorner);
		Button m_btnOk = (Button) m_view.findViewById(R.id.cadbtnYes);
		Button m_btnCancel = (Button) m_view.findViewById(R.id.cadbtnNo);

		Button m_btnMore = (Button) m_view.findViewById(R.id.cadbtnMore);

		ImageView imgAd1=(ImageView)m_view.findViewById(R.id.imgAd1);
		ImageView imgAd2=(ImageView)m_view.findViewById(R.id.imgAd2);



		// One listener serves all five views and picks its action by the clicked view's id.
		View.OnClickListener m_clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View p_v) {
				switch (p_v.getId()) {
					case R.id.cadbtnYes:
						m_dialog.dismiss();
						// The dialog is dismissed first so its window is closed before the
						// activity goes away.
						finish();

						break;
					// Reloading here makes the interstitial appear again once it loads, through
					// the listener set in onCreate. It is skipped if ad setup in onCreate failed
					// before the interstitial was created.
					case R.id.cadbtnNo:
						runOnUiThread(new Runnable() {
							public void run() {
								AdRequest adRequest = new AdRequest.Builder().build();
								if (interstitial != null) interstitial.loadAd(adRequest);
							}
						});
						m_dialog.dismiss();
						break;

					case R.id.cadbtnMore:
						m_dialog.dismiss();



						// If no app can handle the link, the catch block hands it to the system
						// chooser, which says so instead of throwing.
						try {
							startActivity(new Intent("android.intent.action.VIEW",
									Uri.parse(EvvenoConst.MORE_APPS_LINK)));

						} catch (ActivityNotFoundException e) {
							startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW",
									Uri.parse(EvvenoConst.MORE_APPS_LINK)), "More App"));
						}
						break;

					// The two image views open their own links directly, without a chooser and
					// without closing the dialog.
					case R.id.imgAd1:
						Intent i1=new Intent("android.intent.action.VIEW");
						i1.setData(Uri.parse(EvvenoConst.Ad_id_1));
						startActivity(i1);
						break;

					case R.id.imgAd2:
						Intent i2=new Intent("android.intent.action.VIEW");
						i2.setData(Uri.parse(EvvenoConst.Ad_id_2));
						startActivity(i2);
						break;
				}
			}
		};

		m_btnOk.setOnClickListener(m_clickListener);
		m_btnCancel.setOnClickListener(m_clickListener);

		m_btnMore.setOnClickListener(m_clickListener);

		imgAd1.setOnClickListener(m_clickListener);
		imgAd2.setOnClickListener(m_clickListener);


		m_dialog.setContentView(m_view);
		m_dialog.show();
	}
	/**
	 * Dialog from the most recent back press, read by its own click listener.
	 */
	private Dialog m_dialog;

	/**
	 * Created in onCreate; stays null if ad setup threw before reaching it.
	 */
	private InterstitialAd interstitial;
}
