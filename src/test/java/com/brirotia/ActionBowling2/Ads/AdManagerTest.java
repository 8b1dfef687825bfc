/*
 * Starts UnityActivity with a server whose daily update carries the given Chartboost and MoPub
 * percentages, then drives AdManager's public calls and reads the networks' logs, the Unity
 * messages and the banner container's children.
 */
package com.brirotia.ActionBowling2.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.brirotia.ActionBowling2.UnityActivity;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.parse.TestHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ads through UnityActivity and AdManager, with the distributions from the Parse server stand-in. */
public class AdManagerTest extends TestHost {
	private AdManager ads;

	/**
	 * A share of 100 makes Math.random() * 100 < 100 always true, so every interstitial is cached
	 * from Chartboost and every banner picks MoPub while MoPub has loaded; 0 sends them all to
	 * AdMob.
	 */
	private ViewGroup startAds(int chartBoost, int moPub) throws Exception {
		UnityActivity activity = start(server(chartBoost, moPub));
		ads = AdManager.getInstance();
		await(() -> ads.chartBoost != null);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// init adds the banner container to the content view after the Unity player's own view, so
		// it is the last child.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void launchFromAdMobWhenChartboostHasNoFill() throws Exception {
		// The failed launch load reaches showNewInterstitial, which asks AdMob instead, and the
		// failure callback clears cachingInterstitial.
		Chartboost.noFill = true;
		startAds(100, 0);
		assertEquals("[interstitial shown]", logs("AdMob").toString());
		assertFalse(ads.cachingInterstitial);
	}

	@Test
	public void mainMenuFromChartboostAfterCooldown() throws Exception {
		startAds(100, 0);
		// The launch ad was shown as soon as it cached, leaving networkInterstitialCached at 0, so
		// this call only caches; the cache callback then records Chartboost.
		ads.showInterstitial("AB2_MAIN_MENU");
		assertEquals("nothing cached yet", 1, logs("Chartboost").size());
		ads.showInterstitial("AB2_MAIN_MENU");
		assertEquals("interstitial shown: AB2_MAIN_MENU", logs("Chartboost").get(1));
		assertTrue("dismissal caches the next", ads.chartBoost.hasCachedInterstitial("AB2_MAIN_MENU"));
		ads.showInterstitial("AB2_MAIN_MENU");
		assertEquals("inside the cooldown", 2, logs("Chartboost").size());
		// Moving the last main-menu show an hour back passes the cooldown.
		ads.adTrackerMainMenu -= 3600;
		ads.showInterstitial("AB2_MAIN_MENU");
		assertEquals(3, logs("Chartboost").size());
	}

	@Test
	public void launchAndMainMenuFromAdMob() throws Exception {
		startAds(0, 0);
		ads.showInterstitial("AB2_MAIN_MENU");
		ads.showInterstitial("AB2_MAIN_MENU");
		assertEquals("launch, main menu, then the cooldown", 2, logs("AdMob").size());
		assertEquals(0, logs("Chartboost").size());
	}

	@Test
	public void bannerFromMoPubThenHidden() throws Exception {
		ViewGroup banner = startAds(100, 100);
		ads.showBanner();
		assertTrue(banner.getChildAt(0) instanceof MoPubView);
		ads.hideBanner();
		assertEquals(0, banner.getChildCount());
		ads.showBanner();
		assertEquals(1, banner.getChildCount());
	}

	@Test
	public void bannerFromAdMobWhenMoPubFailedThenHidden() throws Exception {
		// With MoPub unloaded, showBanner flips its pick to AdMob.
		MoPubView.noFill = true;
		ViewGroup banner = startAds(100, 100);
		ads.showBanner();
		assertTrue(banner.getChildAt(0) instanceof AdView);
		ads.hideBanner();
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void moreAppsExitsOnceOrFails() throws Exception {
		startAds(100, 0);
		ads.showMoreApps();
		assertEquals("More Apps shown", logs("Chartboost").get(1));
		assertEquals("[Futile.CallIntoMainMenu: ExitedMoreApps, MultiplayerObject.CallIntoGame: ExitedMoreApps]",
				logs("Unity").toString());

		Chartboost.noFill = true;
		ads.showMoreApps();
		assertEquals("More Apps is currently unavailable!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("[Futile.CallIntoMainMenu: MoreAppsFailed, MultiplayerObject.CallIntoGame: MoreAppsFailed]",
				logs("Unity").subList(2, 4).toString());
	}
}
