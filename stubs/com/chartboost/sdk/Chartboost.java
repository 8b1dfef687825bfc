// Stand-in for the Chartboost SDK (an ad service, not rebuilt): loads succeed at once unless noFill is set,
// and a shown ad closes at once. Callbacks are made synchronously.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	public interface CBAgeGateConfirmation {
	}

	public static boolean noFill = false;
	private static final Chartboost shared = new Chartboost();
	private final Set<String> cached = new HashSet<String>();
	private ChartboostDelegate delegate;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	/**
	 * appId and appSignature are ignored here, while the Chartboost SDK uses them to identify the
	 * app.
	 */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
		cached.clear();
	}

	public void startSession() {
	}

	public void cacheInterstitial(String location) {
		if (noFill) {
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		} else {
			cached.add(location);
			delegate.didCacheInterstitial(location);
		}
	}

	public boolean hasCachedInterstitial(String location) {
		return cached.contains(location);
	}

	/**
	 * Never asks the delegate's shouldDisplayInterstitial, which the Chartboost SDK calls before
	 * it displays an ad.
	 */
	public void showInterstitial(String location) {
		cached.remove(location);
		Log.i("Chartboost", "interstitial shown: " + location);
		delegate.didShowInterstitial(location);
		delegate.didCloseInterstitial(location);
		delegate.didDismissInterstitial(location);
	}

	public void cacheMoreApps() {
		if (noFill) {
			delegate.didFailToLoadMoreApps(CBError.CBImpressionError.NO_AD_FOUND);
		} else {
			delegate.didCacheMoreApps();
		}
	}

	public void showMoreApps() {
		if (noFill) {
			delegate.didFailToLoadMoreApps(CBError.CBImpressionError.NO_AD_FOUND);
		} else if (delegate.shouldDisplayMoreApps()) {
			Log.i("Chartboost", "More Apps shown");
			delegate.didShowMoreApps();
			delegate.didCloseMoreApps();
			delegate.didDismissMoreApps();
		}
	}
}
