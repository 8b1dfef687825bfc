package com.brirotia.ActionBowling2.Ads;

import android.app.AlertDialog;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.unity3d.player.UnityPlayer;

/**
 * Chartboost callbacks for AdManager: they update its interstitial and More Apps state and forward
 * More Apps results to Unity.
 */
class AdManager$6 implements ChartboostDelegate {
	final AdManager adManager;

	AdManager$6(AdManager adManager) {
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
		// If the launch interstitial is cached, the location just cached is shown at once.
		// Otherwise the cache is only recorded in AdManager for a later show.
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
		// Only the main-menu location is re-cached after dismissal, so the next main-menu show has
		// an ad ready. The launch ad is not requested again here.
		if (location.equals("AB2_MAIN_MENU")) {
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
		// Timestamps are in whole seconds since the epoch.
		long timeNow = System.currentTimeMillis() / 1000;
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
		// Reset on each display so the dismissal below reports the exit to Unity once.
		this.adManager.moreAppsDeleted = false;
		return true;
	}

	public void didCacheMoreApps() {
	}

	public void didDismissMoreApps() {
		// Unity hears of the exit only while the flag is false. Setting it true afterwards stops a
		// repeat dismissal from sending the messages again.
		if (this.adManager.moreAppsDeleted == false) {
			UnityPlayer.UnitySendMessage("Futile", "CallIntoMainMenu",
					"ExitedMoreApps");
			UnityPlayer.UnitySendMessage("MultiplayerObject", "CallIntoGame",
					"ExitedMoreApps");
		}
		this.adManager.moreAppsDeleted = true;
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
		// A failed launch load is passed on to AdManager.showNewInterstitial.
		if (location.equals("AB2_LAUNCH")) {
			this.adManager
					.showNewInterstitial(location, 1);
		}
		// The loaded flag is cleared only when a caching request was in flight.
		if (this.adManager.cachingInterstitial) {
			this.adManager.chartboostInterstitialLoaded = false;
			this.adManager.cachingInterstitial = false;
		}
	}

	public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
		// Both Unity objects are told, so the menu or the game scene can react, whichever is
		// active.
		new AlertDialog.Builder(this.adManager.activity).setTitle("")
				.setMessage("More Apps is currently unavailable!")
				.setNeutralButton("Ok", null).show();
		UnityPlayer.UnitySendMessage("Futile", "CallIntoMainMenu",
				"MoreAppsFailed");
		UnityPlayer.UnitySendMessage("MultiplayerObject", "CallIntoGame",
				"MoreAppsFailed");
	}

	@Override
	public void didFailToRecordClick(String uri, CBError.CBClickError error) {

	}
}
