/*
 * Holds one AdMob smart banner and one interstitial for an Activity. The constructor builds the
 * banner and starts loading it, and the banner listener keeps adViewLoaded, which bannerLoaded
 * returns, matching the latest outcome. cacheInterstitial replaces the interstitial with a new one
 * for a location key and loads it. A launch ad shows itself as soon as it loads, and any loaded
 * interstitial records AdMob as AdManager's cached network. showInterstitial and
 * interstitialCached read the interstitial field, so cacheInterstitial must have run before them.
 */
package com.brirotia.ActionBowling2.Ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMob extends AdListener {
	private AdView adView;
	private static final String BANNER_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	private static final String INTERSTITIAL_LAUNCH_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
	private static final String INTERSTITIAL_MAIN_MENU_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
	private String adMobRequestedInterstitial;
	private InterstitialAd adMobInterstitial;
	private Activity activity;
	private boolean adViewLoaded;

	public AdMob(Activity activity) {
		this.activity = activity;
		this.createBanner();
	}

	/**
	 * Every banner and interstitial request goes through here, so emulators always get test ads.
	 */
	private AdRequest createGADRequest() {
		return new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	}

	public void cacheInterstitial(String location) {
		adMobInterstitial = new InterstitialAd(activity);
		// A key other than the two known ones sets no ad unit and leaves
		// adMobRequestedInterstitial as it was.
		if ("AB2_LAUNCH".equals(location)) {
			this.adMobInterstitial.setAdUnitId(INTERSTITIAL_LAUNCH_ID);
			this.adMobRequestedInterstitial = "AB2_LAUNCH";
		} else if ("AB2_MAIN_MENU".equals(location)) {
			this.adMobInterstitial.setAdUnitId(INTERSTITIAL_MAIN_MENU_ID);
			this.adMobRequestedInterstitial = "AB2_MAIN_MENU";
		}
		this.adMobInterstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// Only the launch interstitial is shown on load; a main menu one just waits for
				// showInterstitial.
				if (AdMob.this.adMobInterstitial.isLoaded()) {
					if (AdMob.this.adMobRequestedInterstitial
							.equals("AB2_LAUNCH")) {
						AdMob.this.adMobInterstitial.show();
					}
					AdManager.getInstance().networkInterstitialCached = AdManager
							.getAdMobNetwork();
				}
			}

			public void onAdFailedToLoad(int error) {

			}

			public void onAdOpened() {

			}

			public void onAdClosed() {
				// Closing any interstitial loads a fresh main menu one, so a replacement is ready
				// for the next showInterstitial.
				cacheInterstitial("AB2_MAIN_MENU");
			}

			public void onAdLeftApplication() {

			}
		});
		adMobInterstitial.loadAd(createGADRequest());
	}

	public void showInterstitial() {
		if (this.adMobInterstitial.isLoaded()) {
			this.adMobInterstitial.show();
		} else {
			// When nothing is ready, this starts a load instead of showing anything, and the ad is
			// not shown when that load finishes.
			this.cacheInterstitial("AB2_MAIN_MENU");
		}
	}

	public boolean interstitialCached() {
		return this.adMobInterstitial.isLoaded();
	}

	public void createBanner() {
		adView = new AdView(activity);
		adView.setAdUnitId(BANNER_ID);
		// SMART_BANNER lets the SDK size the banner to the screen width.
		adView.setAdSize(AdSize.SMART_BANNER);

		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// The ad content has loaded successfully and is available
				// to display in the app.
				adViewLoaded = true;
			}

			public void onAdFailedToLoad(int error) {
				adViewLoaded = false;
			}

			public void onAdOpened() {

			}

			public void onAdClosed() {
				// A closed banner counts as not loaded until the next successful load.
				adViewLoaded = false;
			}

			public void onAdLeftApplication() {
			}

		});
		adView.loadAd(createGADRequest());
	}

	public void showBanner(LinearLayout adContainer) {
		adContainer.removeAllViewsInLayout();
		adContainer.addView(this.adView);
		adContainer.setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		if (this.adView.getParent() != null) {
			((ViewGroup) this.adView.getParent()).removeView(this.adView);
		}
	}

	public boolean bannerLoaded() {
		return this.adViewLoaded;
	}
}
