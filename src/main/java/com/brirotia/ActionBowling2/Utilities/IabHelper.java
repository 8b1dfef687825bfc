/*
 * Binds to the Play Store billing service in startSetup and keeps it in mService, which every
 * purchase, query and consume call uses, so those calls belong after a successful setup and before
 * dispose. A purchase takes two steps: launchPurchaseFlow records the request code and listener,
 * and handleActivityResult matches the activity result against them and clears the listener.
 * Purchases are built from signed data only through verifiedPurchase.
 */
package com.brirotia.ActionBowling2.Utilities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service, version 3. The async calls make their service calls off
 * the main thread and call their listener back on the main thread. A purchase counts only when its signature
 * verifies against the public key.
 */
public class IabHelper {
	/**
	 * Zero and three come from the billing service; the negative codes come from this class's own
	 * failure paths. IabResult treats every code but zero as a failure, cancellation (-1005)
	 * included.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";

	private Context mContext;
	private String mSignatureBase64;
	/**
	 * Bound to the main looper whatever thread builds the helper, so the query and consume
	 * listeners always run on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * With mPurchaseListener this marks the one purchase in flight; a second launch overwrites
	 * both, so only the latest launch's result is matched.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Asks about API version 3 with in-app items; the raw response becomes the
					// result code, so any nonzero answer reaches the listener as a failure.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "In-app billing v3 not supported.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during setup.");
				}
				logDebug("Setup finished. " + result);
				// ServiceConnection callbacks arrive on the main thread, so the setup listener
				// runs there; a reconnection after a disconnect calls it again.
				listener.onIabSetupFinished(result);
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package keeps the bind to the Play Store, and newer Android versions refuse
		// to bind implicit service intents.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so dispose skips unbindService, which throws for a connection never bound;
			// the listener then hears of the failure before startSetup returns.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// With the listener cleared, a purchase result arriving after dispose makes
		// handleActivityResult return false.
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// On a nonzero code the listener gets a null purchase, and no request code or listener
			// is recorded.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so the listener fires at most once per launch and a
		// repeated result returns false.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// Checked in order: no data, a non-OK activity result, the service code, then the
		// signature; RESULT_CANCELED with data present gives -1005 whatever RESPONSE_CODE the data
		// holds.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled.");
		} else if (data.getIntExtra("RESPONSE_CODE", 0) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Purchase failed.");
		} else {
			// A missing data or signature extra makes verifyPurchase return false, so it ends as
			// IABHELPER_VERIFICATION_FAILED.
			purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE"));
			result = purchase == null ? new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Purchase signature verification failed.") : new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
		}
		logDebug("Purchase finished. " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Captured before the thread starts, so a dispose that clears the field meanwhile doesn't
		// change the service this query uses.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// No continuation token is passed, so only the first batch of owned items the
					// service returns is read.
					Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The response check in the loop condition keeps a nonzero response from
					// reading either list; the two lists pair by index, and unverified purchases
					// are dropped while the result stays 0.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
						Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
						if (purchase != null) {
							inv.addPurchase(purchase);
						}
					}
					result = new IabResult(response, "Inventory queried.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						logDebug("Query inventory finished. " + finalResult);
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The service's response is reported unchanged, so the listener sees zero only
					// when the service consumed the purchase.
					int response = service.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, "Consume of " + purchase.getSku() + ".");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						logDebug("Consume finished. " + finalResult);
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	// Returns the purchase only when its signature verifies, else null.
	private Purchase verifiedPurchase(String purchaseData, String signature) {
		try {
			// The signature is checked before the JSON is parsed, so only correctly signed but
			// unreadable data reaches the catch.
			if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
				return new Purchase(purchaseData, signature);
			}
		} catch (JSONException e) {
			logDebug("Unreadable purchase data: " + purchaseData);
		}
		return null;
	}

	// SHA1withRSA over the purchase data, with the base64 X.509 public key; an unreadable key or signature
	// verifies nothing.
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			// The exact UTF-8 bytes of the JSON string are verified, so any change to it,
			// whitespace included, fails.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Runtime errors such as a null string or bad Base64 padding land here too, returning
			// false instead of propagating.
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
