/*
 * Routes Unity's ad requests onto the UI thread and picks a network for each by random draws
 * against the shares in parseHandler. Interstitials are cached first and shown later:
 * networkInterstitialCached records which network holds an ad, and the per-location timestamps
 * adTrackerLaunch and adTrackerMainMenu gate each show through cooldownPassed. ChartboostListener
 * writes back into these shared fields from Chartboost's callbacks. init must run before
 * initializeAds, which needs activity, adContainer and parseHandler, and initializeAds must run
 * before any show or hide call, which dereferences chartBoost, adMob and adMoPub.
 */
package com.brirotia.ActionBowling2.Ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.unity3d.player.UnityPlayer;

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
	/**
	 * 1 means Chartboost holds a cached interstitial (set in didCacheInterstitial); ADMOB means
	 * AdMob holds one.
	 */
	int networkInterstitialCached = 0;
	boolean chartboostInterstitialLoaded = false;
	boolean cachingInterstitial = false;
	/**
	 * Epoch seconds of the last interstitial shown per location; 0 means none yet, so the first
	 * cooldown check passes.
	 */
	long adTrackerLaunch = 0;
	long adTrackerMainMenu = 0;
	/**
	 * Cleared by shouldDisplayMoreApps and set by didDismissMoreApps, so Unity hears of one exit
	 * per display.
	 */
	boolean moreAppsDismissed = false;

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

	public static int getAdMobNetwork() {
		return ADMOB;
	}

	// Called from the activity's onCreate: the banner container goes over the game's view, and the daily
	// update, which starts the ads, runs once per process.
	public void init(Activity activity) {
		this.activity = activity;
		adContainer = new LinearLayout(activity);
		activity.addContentView(adContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Built once, so a second init keeps the same handler but replaces activity and
		// adContainer.
		if (parseHandler == null) {
			parseHandler = new ParseHandler(activity.getApplicationContext());
		}
	}

	public void hasConnected() {
		Log.i(TAG, "Daily update received from the server");
	}

	public void initializeAds() {
		chartBoost = Chartboost.sharedChartboost();
		chartBoost.onCreate(activity, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE, new ChartboostListener(this));
		chartBoost.startSession();
		adMob = new AdMob(activity);
		adMoPub = new AdMoPub(adContainer);
		// With adTrackerLaunch still 0, this passes for any cooldown up to the current epoch
		// seconds.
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
				// If an ad is cached but its cooldown has not passed, nothing happens. If nothing
				// is cached, one is requested regardless of cooldown, so a later call can show it.
				boolean cooldownPassed = cooldownPassed(location);
				if (cooldownPassed && networkInterstitialCached == 1) {
					chartBoost.showInterstitial(location);
				} else if (cooldownPassed && networkInterstitialCached == ADMOB) {
					adMob.showInterstitial();
					// Chartboost shows set the timestamps in didShowInterstitial; AdMob shows set
					// them here. Any location other than AB2_LAUNCH counts as main menu.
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
				// Example: with moPubBannerDistribution 30, draws in [30,100) pick AdMob, about
				// 70% of calls.
				boolean useAdMob = Math.random() * 100 >= parseHandler.moPubBannerDistribution;
				// If the chosen network has no banner loaded, the other is used even when it has
				// none either.
				if (useAdMob ? !adMob.bannerLoaded() : !adMoPub.hasLoaded) {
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
				// Both are hidden because either one may be showing.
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
		// Example: a share of 40 sends draws below 40 to Chartboost. A share of 0 always picks
		// AdMob, and 100 or more always picks Chartboost.
		if (Math.random() * 100 < parseHandler.chartBoostDistribution) {
			// Set only for Chartboost requests, so didFailToLoadInterstitial resets state only for
			// loads started here.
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
		// Example: tracker 1000 and cooldown 90 pass from second 1090 on.
		return System.currentTimeMillis() / 1000 - tracker >= cooldown;
	}

	private static class ChartboostListener implements ChartboostDelegate {
		final AdManager adManager;

		ChartboostListener(AdManager adManager) {
			this.adManager = adManager;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			// If a launch interstitial is cached, the location just cached is shown at once, with
			// no cooldown check. Otherwise Chartboost is recorded as holding the ad.
			if (this.adManager.chartBoost
					.hasCachedInterstitial("AB2_LAUNCH")) {
				this.adManager.chartBoost.showInterstitial(location);
			} else {
				this.adManager.networkInterstitialCached = 1;
				this.adManager.chartboostInterstitialLoaded = true;
			}

		}

		@Override
		public void didDismissInterstitial(String location) {
			if (location.equals("AB2_MAIN_MENU")) {
				// This goes straight to Chartboost, bypassing the distribution draw in
				// cacheInterstitial.
				this.adManager.chartBoost.cacheInterstitial(location);
			}

		}

		@Override
		public void didCloseInterstitial(String location) {
		}

		@Override
		public void didClickInterstitial(String location) {

		}

		public void didShowInterstitial(String location) {
			long timeNow = System.currentTimeMillis() / 1000;
			// Only the two named locations update a cooldown timestamp.
			if (location.equals("AB2_LAUNCH")) {
				this.adManager.adTrackerLaunch = timeNow;
			} else if (location.equals("AB2_MAIN_MENU")) {
				this.adManager.adTrackerMainMenu = timeNow;
			}

		}

		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		public boolean shouldRequestMoreApps() {
			return true;
		}

		public boolean shouldDisplayMoreApps() {
			this.adManager.moreAppsDismissed = false;
			return true;
		}

		public void didCacheMoreApps() {
		}

		public void didDismissMoreApps() {
			if (!this.adManager.moreAppsDismissed) {
				UnityPlayer.UnitySendMessage("Futile", "CallIntoMainMenu",
						"ExitedMoreApps");
				UnityPlayer.UnitySendMessage("MultiplayerObject", "CallIntoGame",
						"ExitedMoreApps");
			}
			this.adManager.moreAppsDismissed = true;
			// More Apps is re-cached after every dismissal, so the next display has content.
			this.adManager.chartBoost.cacheMoreApps();

		}

		public void didCloseMoreApps() {
		}

		public void didClickMoreApps() {
		}

		public void didShowMoreApps() {
		}

		public boolean shouldPauseClickForConfirmation(
				Chartboost.CBAgeGateConfirmation howToProceed) {
			return false;
		}

		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			// Only launch failures are retried, and always on AdMob; a failed main-menu load is
			// not retried here.
			if (location.equals("AB2_LAUNCH")) {
				this.adManager
						.showNewInterstitial(location, 1);
			}
			if (this.adManager.cachingInterstitial) {
				this.adManager.chartboostInterstitialLoaded = false;
				this.adManager.cachingInterstitial = false;
			}
		}

		public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
			new AlertDialog.Builder(this.adManager.activity).setTitle("")
					.setMessage("More Apps is currently unavailable!")
					.setNeutralButton("Ok", null).show();
			// Both the menu object and the game object are told, as in didDismissMoreApps.
			UnityPlayer.UnitySendMessage("Futile", "CallIntoMainMenu",
					"MoreAppsFailed");
			UnityPlayer.UnitySendMessage("MultiplayerObject", "CallIntoGame",
					"MoreAppsFailed");
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {

		}
	}
}
