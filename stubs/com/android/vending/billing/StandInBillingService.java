// Stand-in for the Play Store's billing service (billing is not rebuilt). It answers unpaid: it owns nothing
// and every purchase comes back "user cancelled", unless a test's own call owns an item or pays for one.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
	private final Context context;
	// sku -> {purchase data, signature}
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> paid = new HashMap<String, String[]>();
	private String askedSku;

	public StandInBillingService(Context context) {
		this.context = context;
	}

	/** A test's own call: the item is owned, with this purchase data and signature. */
	public synchronized void own(String sku, String purchaseData, String signature) {
		owned.put(sku, new String[] { purchaseData, signature });
	}

	/** A test's own call: the next purchase of sku is paid, answered with this data and signature. */
	public synchronized void pay(String sku, String purchaseData, String signature) {
		paid.put(sku, new String[] { purchaseData, signature });
	}

	public synchronized boolean owns(String sku) {
		return owned.containsKey(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (owned.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", 7); // item already owned
			return bundle;
		}
		askedSku = sku;
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** What the purchase screen hands back for the purchase last asked for. */
	public synchronized Intent purchaseResult() {
		String[] purchase = paid.remove(askedSku);
		Intent data = new Intent().putExtra("RESPONSE_CODE", purchase == null ? 1 : 0);
		if (purchase != null) {
			owned.put(askedSku, purchase);
			data.putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		}
		return data;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> it = owned.values().iterator(); it.hasNext();) {
			try {
				if (new JSONObject(it.next()[0]).getString("purchaseToken").equals(purchaseToken)) {
					it.remove();
					return 0;
				}
			} catch (JSONException e) {
				// not a purchase that can be consumed
			}
		}
		return 8; // item not owned
	}
}
