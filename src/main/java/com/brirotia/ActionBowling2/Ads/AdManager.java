package com.brirotia.ActionBowling2.Ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chartboost.sdk.Chartboost;

/**
 * Picks the ad network for interstitials (Chartboost or AdMob) and banners (AdMob or MoPub) by the
 * distributions that ParseHandler reads, and keeps the interstitial cooldowns. Unity calls the public methods.
 */
public class AdManager {
	private static final String TAG = "ActionBowling2";
	private static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	private static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	// networkInterstitialCached: 0 nothing cached, 1 Chartboost, 2 AdMob
	private static final int ADMOB = 2;
	private static AdManager instance;

	Activity activity;
	Chartboost chartBoost;
	int networkInterstitialCached = 0;
	boolean chartboostInterstitialLoaded = false;
	boolean cachingInterstitial = false;
	long adTrackerLaunch = 0;
	long adTrackerMainMenu = 0;
	boolean moreAppsDeleted = false;

	ParseHandler parseHandler;
	private AdMob adMob;
	private AdMoPub adMoPub;
	private LinearLayout adContainer;

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public static int getLastAdmob() {
		return ADMOB;
	}

	// Called from the activity's onCreate: the banner container goes over the game's view, and the daily
	// update, which starts the ads, runs once per process.
	public void init(Activity activity) {
		this.activity = activity;
		adContainer = new LinearLayout(activity);
		activity.addContentView(adContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (parseHandler == null) {
			parseHandler = new ParseHandler(activity.getApplicationContext());
		}
	}

	public void hasConnected() {
		Log.i(TAG, "Daily update received from the server");
	}

	public void initializeAds() {
		chartBoost = Chartboost.sharedChartboost();
		chartBoost.onCreate(activity, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE, new AdManager$6(this));
		chartBoost.startSession();
		adMob = new AdMob(activity);
		adMoPub = new AdMoPub(adContainer);
		if (cooldownPassed("AB2_LAUNCH")) {
			cacheInterstitial("AB2_LAUNCH");
		}
	}

	// A load that failed on network is requested from AdMob instead.
	public void showNewInterstitial(String location, int network) {
		adMob.cacheInterstitial(location);
	}

	public void showInterstitial(final String location) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean cooldownPassed = cooldownPassed(location);
				if (cooldownPassed && networkInterstitialCached == 1) {
					chartBoost.showInterstitial(location);
				} else if (cooldownPassed && networkInterstitialCached == ADMOB) {
					adMob.showInterstitial();
					if (location.equals("AB2_LAUNCH")) {
						adTrackerLaunch = System.currentTimeMillis() / 1000;
					} else {
						adTrackerMainMenu = System.currentTimeMillis() / 1000;
					}
				} else if (networkInterstitialCached == 0) {
					cacheInterstitial(location);
				}
			}
		});
	}

	public void showBanner() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean useAdMob = Math.random() * 100 >= parseHandler.moPubBannerDistribution;
				if (useAdMob ? !adMob.bannedLoaded() : !adMoPub.hasLoaded) {
					useAdMob = !useAdMob;
				}
				if (useAdMob) {
					adMob.showBanner(adContainer);
				} else {
					adMoPub.showBanner(adContainer);
				}
			}
		});
	}

	public void hideBanner() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adMob.hideBanner();
				adMoPub.hideBanner();
			}
		});
	}

	public void showMoreApps() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chartBoost.showMoreApps();
			}
		});
	}

	// The Chartboost share goes to Chartboost; the rest, networks without code here included, to AdMob.
	private void cacheInterstitial(String location) {
		if (Math.random() * 100 < parseHandler.chartBoostDistribution) {
			cachingInterstitial = true;
			chartBoost.cacheInterstitial(location);
		} else {
			adMob.cacheInterstitial(location);
		}
	}

	private boolean cooldownPassed(String location) {
		long tracker = location.equals("AB2_LAUNCH") ? adTrackerLaunch : adTrackerMainMenu;
		float cooldown = location.equals("AB2_LAUNCH") ? parseHandler.interstitialAdCooldownLaunch
				: parseHandler.interstitialAdCooldownMainmenu;
		return System.currentTimeMillis() / 1000 - tracker >= cooldown;
	}
}
