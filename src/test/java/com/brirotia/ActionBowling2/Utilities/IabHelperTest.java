/*
 * Tests IabHelper against StandInBillingService, using an RSA key pair made for each setup whose
 * public half is given to the helper as a base64 key. A purchase whose signature was made over
 * other data than it carries is left out of the inventory and fails the purchase flow. When the
 * billing bind is refused, setup must report failure.
 */
package com.brirotia.ActionBowling2.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.parse.TestHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** IabHelper against the billing stand-in, with a key pair made here: only purchases signed with it count. */
public class IabHelperTest extends TestHost {
	private KeyPair keys;
	private IabResult result;
	private Inventory inventory;
	private Purchase purchase;

	/**
	 * Signs the UTF-8 bytes with SHA1withRSA and returns them as base64 without line breaks, the
	 * scheme Play billing uses for purchase signatures.
	 */
	private String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private IabHelper setUpHelper() throws Exception {
		// A new key for each setup, so no signature made in another test verifies.
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		IabHelper helper = new IabHelper(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		helper.startSetup(setup -> result = setup);
		// The setup result arrives through the callback once the service has bound, and await runs
		// the main looper until then.
		await(() -> result != null);
		return helper;
	}

	@Test
	public void onlyGoodSignaturesCount() throws Exception {
		IabHelper helper = setUpHelper();
		assertTrue(result.isSuccess());
		billing.own("good", data("good"), sign(data("good")));
		// This signature covers good's data, so it does not verify against tampered's data.
		billing.own("tampered", data("tampered"), sign(data("good")));
		helper.queryInventoryAsync((query, inv) -> inventory = inv);
		await(() -> inventory != null);
		assertTrue(inventory.hasPurchase("good"));
		assertFalse(inventory.hasPurchase("tampered"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// tampered2 is paid with a signature over bought's data, so only bought may succeed, and
		// because bought comes last, purchase ends up holding bought.
		for (String sku : new String[] { "tampered2", "bought" }) {
			billing.pay(sku, data(sku), sign(data("bought")));
			helper.launchPurchaseFlow(activity, sku, 7, (bought, info) -> {
				result = bought;
				purchase = info;
			}, "");
			// The test hands what the purchase screen would return to handleActivityResult itself.
			Intent answer = billing.purchaseResult();
			// handleActivityResult returns false for any request code other than the 7 the flow
			// was launched with.
			assertFalse("another request code", helper.handleActivityResult(8, Activity.RESULT_OK, answer));
			assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, answer));
			assertEquals(sku.equals("bought"), result.isSuccess());
		}
		assertEquals("bought", purchase.getSku());
	}

	@Test
	public void failedBindFailsSetup() throws Exception {
		// Robolectric then refuses bindService for this action, so setup never gets a service and
		// must report failure.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		setUpHelper();
		assertTrue(result.isFailure());
	}
}
