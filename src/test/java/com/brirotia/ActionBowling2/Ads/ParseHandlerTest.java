/*
 * Starts the app against a server holding DailyUpdate rows, waits until initializeAds has run,
 * then checks the fields of the ParseHandler that AdManager created and the values saved through
 * SaveData. Only Android rows take effect, and keys a row lacks keep their defaults and are not
 * saved.
 */
package com.brirotia.ActionBowling2.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.parse.TestHost;
import com.parse.http.ParseNetworkInterceptor;

import org.junit.Test;

import java.io.IOException;

import parseserver.StandInParseServer;

/** The daily ad configuration through ParseHandler as AdManager creates it, and SaveData's rules. */
public class ParseHandlerTest extends TestHost {
	private ParseHandler update(ParseNetworkInterceptor server) throws Exception {
		start(server);
		await(() -> AdManager.getInstance().chartBoost != null);
		assertNotNull("initializeAds ran", AdManager.getInstance().chartBoost);
		return AdManager.getInstance().parseHandler;
	}

	@Test
	public void androidRowsSetAndSaveTheConfiguration() throws Exception {
		// The shares are taken as given, not summed: the Flurry and RevMob parts don't raise
		// AdMob's 45, and the iOS row of ones doesn't replace MoPub's 50.
		ParseHandler parse = update(new StandInParseServer()
				.add("DailyUpdate", row("Android", "AdDistribution", "updateAdDistribution", "ChartBoost", 40,
						"Flurry", 10, "RevMob", 5, "AdMob", 45, "CooldownLaunch", 60, "CooldownMainMenu", 120))
				.add("DailyUpdate", row("Android", "BannerDistribution", "updateBannerDistribution",
						"Admob", 30, "Flurry", 20, "MoPub", 50))
				.add("DailyUpdate", row("Android", "newsFlash", "updateNewsFlash"))
				.add("DailyUpdate", row("iOS", "BannerDistribution", "updateBannerDistribution",
						"Admob", 1, "Flurry", 1, "MoPub", 1)));

		assertEquals(45, parse.adMobInterstitialDistribution, 0);
		assertEquals(120, parse.interstitialAdCooldownMainmenu, 0);
		assertEquals(50, parse.moPubBannerDistribution, 0);
		// Values are saved as float strings, so 40 reads back as "40.0".
		assertEquals("40.0", SaveData.loadPreference(app, "ChartBoost"));
		assertEquals("45.0", SaveData.loadPreference(app, "AdMobInterstitial"));
		assertEquals("120.0", SaveData.loadPreference(app, "CooldownMainmenu"));
		assertEquals("30.0", SaveData.loadPreference(app, "admobBannerDistribution"));
		assertTrue(logs("ActionBowling2").contains("newsFlash"));
	}

	@Test
	public void missingRemoteKeysKeepTheDefaults() throws Exception {
		ParseHandler parse = update(new StandInParseServer()
				.add("DailyUpdate", row("Android", "AdDistribution", "updateAdDistribution", "Flurry", 10))
				.add("DailyUpdate", row("Android", "BannerDistribution", "updateBannerDistribution", "MoPub", 10)));

		// With only Flurry and MoPub given, Chartboost keeps 100, the main-menu cooldown 3600
		// seconds and the AdMob banner 100.
		assertEquals(100, parse.chartBoostDistribution, 0);
		assertEquals(3600, parse.interstitialAdCooldownMainmenu, 0);
		assertEquals(100, parse.adMobBannerDistribution, 0);
		// "Error!" is what loadPreference returns for a key never saved.
		assertEquals("Error!", SaveData.loadPreference(app, "ChartBoost"));
		assertEquals("Error!", SaveData.loadPreference(app, "admobBannerDistribution"));
	}

	@Test
	public void unreachableServerStillInitializesAds() throws Exception {
		// Every request fails with an IOException, yet initializeAds still runs and the first log
		// line reports the error.
		update(chain -> {
			throw new IOException("no server");
		});
		assertEquals("Error!", SaveData.loadPreference(app, "ChartBoost"));
		assertTrue(logs("ActionBowling2").get(0).startsWith("Error"));
	}

	@Test
	public void saveDataRules() {
		// A missing key reads as "Error!", 0 or false by type, and the upper-case "TRUE" still
		// reads as true.
		assertEquals("Error!", SaveData.loadPreference(app, "missing"));
		assertEquals(0, SaveData.loadPreferenceFloat(app, "missing"), 0);
		assertFalse(SaveData.loadPreferenceBoolean(app, "missing"));
		SaveData.savePreference(app, "flag", "TRUE");
		assertTrue(SaveData.loadPreferenceBoolean(app, "flag"));
	}
}
