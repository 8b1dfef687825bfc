// Stand-in for Google Mobile Ads' request; noFill makes every load fail.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static boolean noFill = false;

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

	static void load(AdListener listener) {
		if (noFill) {
			listener.onAdFailedToLoad(3); // no fill
		} else {
			listener.onAdLoaded();
		}
	}
}
