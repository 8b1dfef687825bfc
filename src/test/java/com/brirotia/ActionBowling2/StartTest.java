/*
 * Starts UnityActivity with a daily update that gives Chartboost all interstitials, waits for the
 * first Chartboost log line, then checks that exactly one launch interstitial was shown and the
 * share of 100 was saved. It then checks that showBanner adds one view and that removeAds reaches
 * the purchase screen.
 */
package com.brirotia.ActionBowling2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.brirotia.ActionBowling2.Ads.AdManager;
import com.brirotia.ActionBowling2.Ads.SaveData;
import com.parse.TestHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The program's start, with its log printed: billing set up, the daily update applied, launch ad and banner. */
public class StartTest extends TestHost {
	@Test
	public void start() throws Exception {
		// Robolectric prints log lines to the console while this is set; resetting it at the end
		// keeps later tests quiet.
		ShadowLog.stream = System.out;
		UnityActivity activity = start(server(100, 0));
		await(() -> !logs("Chartboost").isEmpty());
		assertEquals("[interstitial shown: AB2_LAUNCH]", logs("Chartboost").toString());
		assertEquals(100, SaveData.loadPreferenceFloat(activity, "ChartBoost"), 0);

		ViewGroup content = activity.findViewById(android.R.id.content);
		AdManager.getInstance().showBanner();
		// showBanner should leave exactly one view inside the content view's last child.
		assertEquals(1, ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildCount());
		activity.iapManager.removeAds();
		// IabHelper opens the purchase screen from the buy intent, so a recorded IntentSender
		// request means setup and getBuyIntent both succeeded.
		assertTrue("billing is set up", shadowOf(activity).getLastIntentSenderRequest() != null);
		ShadowLog.stream = null;
	}
}
