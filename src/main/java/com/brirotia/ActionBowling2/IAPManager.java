/*
 * Sells Google Play in-app products for a Unity game and reports each credited item back to Unity
 * as a string message. The constructor starts billing setup asynchronously; once setup succeeds,
 * it marks the manager ready and queries the inventory. The public buy methods and restoreProducts
 * then post billing calls to the UI thread, and the activity must forward its results through
 * handleActivityResult. Coin packs are consumed before Unity is told to credit them, while ad
 * removal is reported straight away. destroying() disposes the helper and nulls it, which every
 * listener checks first.
 */
package com.brirotia.ActionBowling2;

import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.brirotia.ActionBowling2.Utilities.IabHelper;
import com.brirotia.ActionBowling2.Utilities.IabResult;
import com.brirotia.ActionBowling2.Utilities.Inventory;
import com.brirotia.ActionBowling2.Utilities.Purchase;
import com.unity3d.player.UnityPlayer;

public class IAPManager {

	// Purchase related
	private boolean _iabSetup = false;
	/**
	 * Activity passed to the helper and to each purchase flow.
	 */
	private UnityActivity _activity;

	static final String TAG = "ActionBowling2";

	/**
	 * Product IDs for the store. Only REMOVE_ADS is never consumed, so it stays owned and is
	 * reported again whenever the inventory is queried; the six packs are consumed so they can be
	 * bought repeatedly.
	 */
	private static final String REMOVE_ADS = "com.brirotia.actionbowling2.noads";
	private static final String BOOSTER_PACK = "com.brirotia.actionbowling2.boosterpack";
	private static final String ACTION_PACK = "com.brirotia.actionbowling2.actionpack";
	private static final String PARTY_PACK = "com.brirotia.actionbowling2.partypack";
	private static final String DELUXE_PACK = "com.brirotia.actionbowling2.deluxepack";
	private static final String MEGA_PACK = "com.brirotia.actionbowling2.megapack";
	private static final String ULTRA_PACK = "com.brirotia.actionbowling2.ultrapack";

	// IAP Helper
	private IabHelper _iabHelper;

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after setup succeeds and after each restoreProducts call.
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (_iabHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				// A failed query is dropped silently, and Unity receives no message.
				return;
			}

			// consume one owned pack so it gets credited, or restore the ad removal
			if (inventory.hasPurchase(BOOSTER_PACK))
			{
				// Checks run in a fixed order, booster to ultra, and at most one pack is consumed
				// per query. If a booster and a mega pack are both owned, only the booster is
				// consumed now; the mega pack waits for the next query. NoAds is sent only when no
				// pack is owned.
				_iabHelper.consumeAsync(inventory.getPurchase(BOOSTER_PACK),
						mConsumeFinishedListener);
			}
			else if (inventory.hasPurchase(ACTION_PACK))
				_iabHelper.consumeAsync(inventory.getPurchase(ACTION_PACK),
						mConsumeFinishedListener);
			else if (inventory.hasPurchase(PARTY_PACK))
				_iabHelper.consumeAsync(inventory.getPurchase(PARTY_PACK),
						mConsumeFinishedListener);
			else if (inventory.hasPurchase(DELUXE_PACK))
				_iabHelper.consumeAsync(inventory.getPurchase(DELUXE_PACK),
						mConsumeFinishedListener);
			else if (inventory.hasPurchase(MEGA_PACK))
				_iabHelper.consumeAsync(inventory.getPurchase(MEGA_PACK),
						mConsumeFinishedListener);
			else if (inventory.hasPurchase(ULTRA_PACK))
				_iabHelper.consumeAsync(inventory.getPurchase(ULTRA_PACK),
						mConsumeFinishedListener);
			else if (inventory.hasPurchase(REMOVE_ADS))
				UnityPlayer.UnitySendMessage("Futile", "ShopCallback",
						"com.brirotia.ActionBowling2.NoAds");

		}
	};

	// Callback after a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Receives the result of launchPurchaseFlow once the helper has processed the activity
		// result.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// if we were disposed of in the meantime, quit.
			if (_iabHelper == null)
				return;

			// Cancelled or failed purchases end here without being logged or reported.
			if (result.isFailure()) {
				return;
			}

			// Packs are not credited here; Unity hears about them only after consumption succeeds
			// in mConsumeFinishedListener.
			if (purchase.getSku().equals(BOOSTER_PACK)) {
				_iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(ACTION_PACK)) {
				_iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(PARTY_PACK)) {
				_iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(DELUXE_PACK)) {
				_iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(MEGA_PACK)) {
				_iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(ULTRA_PACK)) {
				_iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(REMOVE_ADS)) {
				// Ad removal is reported at once and is not consumed.
				UnityPlayer.UnitySendMessage("Futile", "ShopCallback",
						"com.brirotia.ActionBowling2.NoAds");
			}

			// Logged for every successful purchase, including a SKU that none of the branches
			// above match.
			FlurryAgent.logEvent("Purchased: " + purchase.getSku());
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Turns a successful consumption into the Unity message naming the pack.
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			if (_iabHelper == null)
				return;

			// If consumption fails, nothing is sent, and the pack stays owned until a later
			// inventory query consumes it.
			if (result.isSuccess()) {
				if (purchase.getSku().equals(BOOSTER_PACK)) {
					UnityPlayer.UnitySendMessage("Futile", "ShopCallback",
							"com.brirotia.ActionBowling2.BoosterPack");
				} else if (purchase.getSku().equals(ACTION_PACK)) {
					UnityPlayer.UnitySendMessage("Futile", "ShopCallback",
							"com.brirotia.ActionBowling2.ActionPack");
				} else if (purchase.getSku().equals(PARTY_PACK)) {
					UnityPlayer.UnitySendMessage("Futile", "ShopCallback",
							"com.brirotia.ActionBowling2.PartyPack");
				} else if (purchase.getSku().equals(DELUXE_PACK)) {
					UnityPlayer.UnitySendMessage("Futile", "ShopCallback",
							"com.brirotia.ActionBowling2.DeluxePack");
				} else if (purchase.getSku().equals(MEGA_PACK)) {
					UnityPlayer.UnitySendMessage("Futile", "ShopCallback",
							"com.brirotia.ActionBowling2.MegaPack");
				} else if (purchase.getSku().equals(ULTRA_PACK)) {
					UnityPlayer.UnitySendMessage("Futile", "ShopCallback",
							"com.brirotia.ActionBowling2.UltraPack");
				}
			}
		}
	};

	/**
	 * Only constructs and starts setup; purchases are refused until the asynchronous setup
	 * callback sets _iabSetup.
	 */
	public IAPManager(UnityActivity uActivity) {
		_activity = uActivity;

		_iabSetup = false;

		// public key from the Google Play console, used to verify purchase
		// signatures
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// create the helper, passing it our context and the public key to
		// verify signatures with
		_iabHelper = new IabHelper(_activity, base64EncodedPublicKey);

		// debug logging stays off
		_iabHelper.enableDebugLogging(false);

		// start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// On failure _iabSetup stays false, so every buy and restore call does nothing.
				if (!result.isSuccess()) {
					// Oh no, there was a problem.
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (_iabHelper == null) {
					return;
				}

				// we're all setup!
				_iabSetup = true;

				// The startup query credits packs left unconsumed from earlier sessions and
				// restores ad removal.
				_iabHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	public void removeAds() {
		// Before setup completes, the request is dropped with no message to Unity.
		if (_iabSetup) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each product uses its own request code, 10001 through 10007, for the result
					// that comes back through handleActivityResult.
					_iabHelper.launchPurchaseFlow(_activity, REMOVE_ADS,
							10001, mPurchaseFinishedListener, "Remove_Ads");
				}
			});
		}
	}

	public void buy2000Coins() {
		if (_iabSetup) {

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same pattern as removeAds, with request code 10002.
					_iabHelper.launchPurchaseFlow(_activity, BOOSTER_PACK,
							10002, mPurchaseFinishedListener, "Buy_2000_Coins");
				}
			});
		}
	}

	public void buy4500Coins() {
		if (_iabSetup) {

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Request code 10003.
					_iabHelper.launchPurchaseFlow(_activity, ACTION_PACK,
							10003, mPurchaseFinishedListener, "Buy_4500_Coins");
				}
			});
		}
	}

	public void buy7000Coins() {
		if (_iabSetup) {

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					// Request code 10004.
					_iabHelper.launchPurchaseFlow(_activity, PARTY_PACK,
							10004, mPurchaseFinishedListener, "Buy_7000_Coins");
				}
			});
		}
	}

	public void buy15000Coins() {
		if (_iabSetup) {

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Request code 10005.
					_iabHelper.launchPurchaseFlow(_activity, DELUXE_PACK,
							10005, mPurchaseFinishedListener, "Buy_15000_Coins");
				}
			});
		}
	}

	public void buy30000Coins() {
		if (_iabSetup) {

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Request code 10006.
					_iabHelper.launchPurchaseFlow(_activity, MEGA_PACK,
							10006, mPurchaseFinishedListener, "Buy_30000_Coins");
				}
			});
		}
	}

	public void buy60000Coins() {
		if (_iabSetup) {

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Request code 10007.
					_iabHelper.launchPurchaseFlow(_activity, ULTRA_PACK,
							10007, mPurchaseFinishedListener, "Buy_60000_Coins");
				}
			});
		}
	}

	// restores all purchases
	public void restoreProducts() {
		if (_iabSetup) {

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reuses the startup inventory listener, so a restore consumes at most one
					// pack and resends NoAds only when no pack is owned.
					_iabHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
	}

	/**
	 * The owning activity should call this from its activity result handling so the purchase flow
	 * can finish and reach mPurchaseFinishedListener.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		// forward the activity result to the billing helper
		if (_iabHelper == null) {
			// After destroying(), it reports the result as not handled, so the caller can process
			// it itself.
			return false;
		}

		return _iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void destroying() {

		if (_iabHelper != null) {
			// Dispose is skipped on a repeat call, because the helper is already null.
			_iabHelper.dispose();
		}

		// Clearing the field makes every pending listener return early instead of using the
		// disposed helper.
		_iabHelper = null;
	}
}
