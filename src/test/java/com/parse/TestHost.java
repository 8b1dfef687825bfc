/*
 * Base for Robolectric tests. JUnit runs clearHost before each test, then the test calls start
 * with a Parse interceptor and uses await to let asynchronous work finish on the main looper. The
 * static registered field is the only state these helpers keep across tests. logs, data, row and
 * server build the values that tests assert on or serve.
 */
package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.brirotia.ActionBowling2.Ads.AdManager;
import com.brirotia.ActionBowling2.UnityActivity;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.mopub.mobileads.MoPubView;
import com.parse.http.ParseNetworkInterceptor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import parseserver.StandInParseServer;

/**
 * The host's part: permissions, the billing stand-in bound for the Play Store's intent, a Parse server
 * stand-in, then UnityActivity's start. Parse and AdManager keep static state in one JVM: each test clears it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost {
	/**
	 * The interceptor added by the last start, kept static because JUnit makes a new instance for
	 * each test; start removes it before adding the next one.
	 */
	private static ParseNetworkInterceptor registered;
	protected Application app;
	protected StandInBillingService billing;

	@Before
	public void clearHost() throws Exception {
		// Lets the next UnityActivity initialize Parse anew instead of reusing the previous test's
		// setup.
		Parse.destroy();
		// A 1 ms initial retry delay (the default is 1000 ms) keeps a failed Parse request from
		// stalling a test.
		ParseRequest.setDefaultInitialRetryDelay(1);
		// AdManager keeps its singleton in the private static field instance; clearing it by
		// reflection keeps the previous test's AdManager out of this one.
		Field instance = AdManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Ads fill again unless a test sets noFill after this.
		Chartboost.noFill = AdRequest.noFill = MoPubView.noFill = false;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		billing = new StandInBillingService(app);
		// Any bindService for this action and package now connects to billing in this process, so
		// IabHelper talks to StandInBillingService.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), billing);
	}

	protected UnityActivity start(ParseNetworkInterceptor parseServer) {
		// Only one interceptor stays registered, so the previous test's server no longer answers.
		if (registered != null) {
			Parse.removeParseNetworkInterceptor(registered);
		}
		Parse.addParseNetworkInterceptor(registered = parseServer);
		// setup() takes the activity through create, start and resume, and idle then runs the
		// tasks it posted to the main looper.
		UnityActivity activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the main looper until the condition holds, three seconds at most. */
	protected static void await(BooleanSupplier until) throws InterruptedException {
		// 300 rounds with a 10 ms sleep give the three seconds; the loop ends early once until
		// holds and returns without failing if it never does, leaving that to the caller's
		// assertions.
		for (int i = 0; i < 300 && !until.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Collects the messages logged under tag so far, in order, dropping priority and throwable.
	 */
	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Purchase data as the billing service signs it. */
	protected static String data(String sku) {
		// Example: data("good") gives {"productId":"good","purchaseToken":"t-good"}.
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\"}";
	}

	/**
	 * Builds {objectId: platform+type, platform, updateType: type, key: nested object}, with
	 * keysAndValues added to the nested object as alternating name, value pairs; an odd count
	 * throws at the last name. Example: row("Android", "AdDistribution", ...) gets objectId
	 * "AndroidAdDistribution".
	 */
	protected static JSONObject row(String platform, String type, String key, Object... keysAndValues)
			throws Exception {
		// The __type and className markers make the Parse SDK decode this value as a ParseObject
		// of class type, whose objectId is also type.
		JSONObject object = new JSONObject().put("__type", "Object").put("className", type).put("objectId", type);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject().put("objectId", platform + type).put("platform", platform)
				.put("updateType", type).put(key, object);
	}

	/** Android's distributions, with cooldowns of an hour. */
	protected static StandInParseServer server(int chartBoost, int moPub) throws Exception {
		// Example: server(100, 0) gives interstitials ChartBoost 100 and AdMob 0, and banners
		// Admob 100 and MoPub 0. Both are DailyUpdate rows for Android.
		return new StandInParseServer()
				.add("DailyUpdate", row("Android", "AdDistribution", "updateAdDistribution", "ChartBoost", chartBoost,
						"Flurry", 0, "RevMob", 0, "AdMob", 100 - chartBoost, "CooldownLaunch", 3600,
						"CooldownMainMenu", 3600))
				.add("DailyUpdate", row("Android", "BannerDistribution", "updateBannerDistribution",
						"Admob", 100 - moPub, "Flurry", 0, "MoPub", moPub));
	}
}
