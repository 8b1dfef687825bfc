/*
 * Starts UnityActivity, drives IAPManager's purchase and restore calls, and calls its inventory
 * and purchase listeners directly with chosen results, then checks the ShopCallback messages sent
 * to Unity and which skus the billing service still owns. A pack must leave the owned list before
 * it is credited; NoAds is credited and kept.
 */
package com.brirotia.ActionBowling2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brirotia.ActionBowling2.Utilities.IabResult;
import com.brirotia.ActionBowling2.Utilities.Inventory;
import com.brirotia.ActionBowling2.Utilities.Purchase;
import com.parse.TestHost;

import org.junit.Test;

import parseserver.StandInParseServer;

/**
 * Billing through IAPManager as UnityActivity creates it. IAPManager's key is a placeholder, so nothing from
 * the billing stand-in verifies: crediting is tested behind that check, at IAPManager's listeners.
 */
public class IAPManagerTest extends TestHost {
	private static final String BOOSTER = "com.brirotia.actionbowling2.boosterpack";
	private static final String ACTION = "com.brirotia.actionbowling2.actionpack";
	private static final String NO_ADS = "com.brirotia.actionbowling2.noads";
	private static final IabResult OK = new IabResult(0, "ok");
	private static final String SHOP = "Futile.ShopCallback: com.brirotia.ActionBowling2.";

	/**
	 * Marks the sku owned by the billing service and returns a Purchase read from the same data,
	 * as the listeners would receive it.
	 */
	private Purchase owned(String sku) throws Exception {
		billing.own(sku, data(sku), "signature");
		return new Purchase(data(sku), "signature");
	}

	private static Inventory inventory(Purchase... purchases) {
		Inventory inventory = new Inventory();
		for (Purchase purchase : purchases) {
			inventory.addPurchase(purchase);
		}
		return inventory;
	}

	@Test
	public void restoreConsumesOnePackOrResendsNoAds() throws Exception {
		Purchase booster = owned(BOOSTER);
		IAPManager iap = start(new StandInParseServer()).iapManager;
		iap.restoreProducts();
		await(() -> false);
		assertEquals("unverified, so not credited", "[]", logs("Unity").toString());

		// BOOSTER is consumed and credited though ACTION is passed first, and NO_ADS sends nothing
		// in the same query.
		iap.mGotInventoryListener.onQueryInventoryFinished(OK, inventory(owned(ACTION), booster, owned(NO_ADS)));
		await(() -> !logs("Unity").isEmpty());
		assertEquals("[" + SHOP + "BoosterPack]", logs("Unity").toString());
		assertFalse(billing.owns(BOOSTER));
		assertTrue("one pack a query", billing.owns(ACTION));
		// A failed query (code 6) sends nothing; the OK query after it, holding only NO_ADS, sends
		// NoAds.
		iap.mGotInventoryListener.onQueryInventoryFinished(new IabResult(6, "error"), inventory(owned(NO_ADS)));
		iap.mGotInventoryListener.onQueryInventoryFinished(OK, inventory(owned(NO_ADS)));
		assertEquals("[" + SHOP + "BoosterPack, " + SHOP + "NoAds]", logs("Unity").toString());
	}

	@Test
	public void buyPackIsConsumedThenCredited() throws Exception {
		UnityActivity activity = start(new StandInParseServer());
		activity.iapManager.buy2000Coins();
		// buy2000Coins launches with request code 10002 and removeAds with 10001; the cancelled
		// result sends nothing to Unity.
		assertEquals(10002, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(10002, Activity.RESULT_CANCELED, billing.purchaseResult());

		// The ACTION purchase isn't owned by the billing service, so its consume fails; the owned
		// BOOSTER is consumed first and only then credited.
		activity.iapManager.mPurchaseFinishedListener.onIabPurchaseFinished(OK, new Purchase(data(ACTION), ""));
		activity.iapManager.mPurchaseFinishedListener.onIabPurchaseFinished(OK, owned(BOOSTER));
		await(() -> false);
		assertEquals("a failed consume credits nothing", "[" + SHOP + "BoosterPack]", logs("Unity").toString());
		assertFalse(billing.owns(BOOSTER));
	}

	@Test
	public void removeAdsSendsNoAdsAndIsNotConsumed() throws Exception {
		UnityActivity activity = start(new StandInParseServer());
		activity.iapManager.removeAds();
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.iapManager.mPurchaseFinishedListener.onIabPurchaseFinished(OK, owned(NO_ADS));
		await(() -> false);
		assertEquals("[" + SHOP + "NoAds]", logs("Unity").toString());
		// NoAds stays owned after the purchase, so a later restore can send it again.
		assertTrue(billing.owns(NO_ADS));
	}

	@Test
	public void destroyingLetsPendingCallbacksReturnEarly() throws Exception {
		UnityActivity activity = start(new StandInParseServer());
		activity.iapManager.mPurchaseFinishedListener.onIabPurchaseFinished(OK, owned(BOOSTER));
		// The consume already started still finishes, but its callback sends nothing, and the
		// billing connection is unbound once.
		activity.iapManager.destroying();
		await(() -> false);
		assertFalse("consumed", billing.owns(BOOSTER));
		assertEquals("[]", logs("Unity").toString());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
