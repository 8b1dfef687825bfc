/*
 * Fetches remote ad settings from Parse and turns them into interstitial and banner distribution
 * and cooldown fields. The constructor initializes Parse and starts dailyUpdate, whose query for
 * the DailyUpdate rows for Android is answered from the local cache while that is under a day old
 * and from the network otherwise. The background callback sends each row by its updateType to the
 * interstitial, news flash or banner handler, and each handler saves its numbers through SaveData.
 * It then calls AdManager's initializeAds whether or not the query failed.
 */
package com.brirotia.ActionBowling2.Ads;

import android.content.Context;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ParseHandler {
	private static String TAG = "ActionBowling2";
	/**
	 * Interstitial shares per network, from the server's ChartBoost, Flurry, RevMob and AdMob
	 * numbers; all stay 0 until an AdDistribution row is handled.
	 */
	public float chartBoostDistribution = 0;
	public float flurryDistribution = 0;
	public float revMobDistribution = 0;
	public float adMobInterstitialDistribution = 0;
	/**
	 * Cooldowns for launch and main menu interstitials, from the CooldownLaunch and
	 * CooldownMainMenu numbers.
	 */
	public float interstitialAdCooldownLaunch = 0;
	public float interstitialAdCooldownMainmenu = 0;

	/**
	 * Banner shares, from the Admob, Flurry and MoPub numbers of a BannerDistribution row.
	 */
	public float adMobBannerDistribution = 0;
	public float flurryBannerDistribution = 0;
	public float moPubBannerDistribution = 0;
	/**
	 * 60 * 60 = 3600, the cooldown used when no interstitial shares have been stored yet.
	 */
	public static final int MIN_ELAPSED_TIME_BETWEEN_ADS = 60 * 60;// seconds x
																	// minutes

	Context context;

	public ParseHandler(Context myContext) {
		this.context = myContext;
		Parse.initialize(this.context, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		dailyUpdate();
	}

	public void dailyUpdate() {
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("DailyUpdate");
			query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
			query.setMaxCacheAge(TimeUnit.DAYS.toMillis(1));
			query.include("updateAdDistribution");
			query.include("updateNewsFlash");
			query.include("updateBannerDistribution");
			query.whereEqualTo("platform", "Android");
			// The callback runs later, so exceptions thrown inside it are not caught by the
			// surrounding try.
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> updateList,
						ParseException e) {
					if (e == null) {
						// go through the update items
						for (ParseObject updateItem : updateList) {
							String type = updateItem.getString("updateType");
							if (type.equals("AdDistribution")) {
								updateInterstitialAdConfiguration(updateItem
										.getParseObject("updateAdDistribution"));
							} else if (type.equals("newsFlash")) {
								updateNewsFlash(updateItem
										.getParseObject("updateNewsFlash"));
							} else if (type.equals("BannerDistribution")) {
								updateBannerAdConfiguration(updateItem
										.getParseObject("updateBannerDistribution"));
							}
						}
						// Reported only when the query succeeded; initializeAds below runs in both
						// branches.
						AdManager.getInstance().hasConnected();
					} else {
						Log.i(TAG, "Error" + e.getMessage());
					}
					AdManager.getInstance().initializeAds();
				}
			});

		} catch (Exception e) {
			Log.i(TAG, "Daily Update Error: " + e.getMessage());
		}
	}

	/**
	 * Reads the stored shares first, then replaces each one with the server's number and saves
	 * them. The server's AdMob and CooldownMainMenu numbers are saved under AdMobInterstitial and
	 * CooldownMainmenu.
	 */
	private void updateInterstitialAdConfiguration(ParseObject adDistribution) {
		try {
			this.chartBoostDistribution = SaveData.loadPreferenceFloat(
					this.context, "ChartBoost");
			this.flurryDistribution = SaveData.loadPreferenceFloat(
					this.context, "Flurry");
			this.revMobDistribution = SaveData.loadPreferenceFloat(
					this.context, "RevMob");
			this.adMobInterstitialDistribution = SaveData.loadPreferenceFloat(
					this.context, "AdMobInterstitial");
			this.interstitialAdCooldownLaunch = SaveData.loadPreferenceFloat(
					this.context, "CooldownLaunch");
			this.interstitialAdCooldownMainmenu = SaveData.loadPreferenceFloat(
					this.context, "CooldownMainmenu");
			// All four stored shares at 0 means nothing was saved yet, so ChartBoost gets 100 and
			// both cooldowns get 3600 seconds.
			if (this.chartBoostDistribution == this.flurryDistribution
					&& this.chartBoostDistribution == this.revMobDistribution
					&& this.chartBoostDistribution == this.adMobInterstitialDistribution
					&& this.chartBoostDistribution == 0) {
				this.chartBoostDistribution = 100;
				this.interstitialAdCooldownLaunch = MIN_ELAPSED_TIME_BETWEEN_ADS;
				this.interstitialAdCooldownMainmenu = MIN_ELAPSED_TIME_BETWEEN_ADS;
			}
			// If a key is missing, getNumber returns null and floatValue throws. The catch then
			// logs the error, any fields already set keep their new values and nothing is saved.
			this.chartBoostDistribution = adDistribution
					.getNumber("ChartBoost").floatValue();
			this.flurryDistribution = adDistribution
					.getNumber("Flurry").floatValue();
			this.revMobDistribution = adDistribution
					.getNumber("RevMob").floatValue();
			this.adMobInterstitialDistribution = adDistribution
					.getNumber("AdMob").floatValue();
			this.interstitialAdCooldownLaunch = adDistribution
					.getNumber("CooldownLaunch").floatValue();
			this.interstitialAdCooldownMainmenu = adDistribution
					.getNumber("CooldownMainMenu").floatValue();
			SaveData.savePreference(this.context, "ChartBoost",
					Float.toString(this.chartBoostDistribution));
			SaveData.savePreference(this.context, "Flurry",
					Float.toString(this.flurryDistribution));
			SaveData.savePreference(this.context, "RevMob",
					Float.toString(this.revMobDistribution));
			SaveData.savePreference(this.context, "AdMobInterstitial",
					Float.toString(this.adMobInterstitialDistribution));
			SaveData.savePreference(this.context, "CooldownLaunch",
					Float.toString(this.interstitialAdCooldownLaunch));
			SaveData.savePreference(this.context, "CooldownMainmenu",
					Float.toString(this.interstitialAdCooldownMainmenu));
			Log.i(TAG, "AdDistribution - Chartboost: "
					+ this.chartBoostDistribution + " Flurry: "
					+ this.flurryDistribution + " RevMob: "
					+ this.revMobDistribution + " AdMob: "
					+ this.adMobInterstitialDistribution
					+ " Cooldown Launch: " + this.interstitialAdCooldownLaunch + " Cooldown Main Menu: " + this.interstitialAdCooldownMainmenu);
		} catch (Exception e) {
			Log.i(TAG, "Error Interstitial: " + e.getMessage());
		}
	}

	/**
	 * Logs only; the news flash object is not read.
	 */
	private void updateNewsFlash(ParseObject newsFlash) {
		Log.i(TAG, "newsFlash");
	}

	/**
	 * Follows the interstitial pattern: with all stored banner shares at 0, AdMob gets 100 before
	 * the server's Admob, Flurry and MoPub numbers replace them. The same catch applies when a key
	 * is missing.
	 */
	private void updateBannerAdConfiguration(ParseObject adDistribution) {
		try {
			this.adMobBannerDistribution = SaveData.loadPreferenceFloat(
					this.context, "admobBannerDistribution");
			this.flurryBannerDistribution = SaveData.loadPreferenceFloat(
					this.context, "flurryBannerDistribution");
			this.moPubBannerDistribution = SaveData.loadPreferenceFloat(
					this.context, "moPubBannerDistribution");
			if (this.adMobBannerDistribution == this.flurryBannerDistribution
					&& this.adMobBannerDistribution == this.moPubBannerDistribution
					&& this.adMobBannerDistribution == 0) {
				this.adMobBannerDistribution = 100;
			}
			this.adMobBannerDistribution = adDistribution
					.getNumber("Admob").floatValue();
			this.flurryBannerDistribution = adDistribution
					.getNumber("Flurry").floatValue();
			this.moPubBannerDistribution = adDistribution
					.getNumber("MoPub").floatValue();
			SaveData.savePreference(this.context, "admobBannerDistribution",
					Float.toString(this.adMobBannerDistribution));
			SaveData.savePreference(this.context, "flurryBannerDistribution",
					Float.toString(this.flurryBannerDistribution));
			SaveData.savePreference(this.context, "moPubBannerDistribution",
					Float.toString(this.moPubBannerDistribution));
			Log.i(TAG, "BannerDistribution - AdMob: "
					+ this.adMobBannerDistribution + " Flurry: "
					+ this.flurryBannerDistribution + " MoPub: "
					+ this.moPubBannerDistribution);
		} catch (Exception e) {
			Log.i(TAG, "Error Banner: " + e.getMessage());
		}
	}
}
