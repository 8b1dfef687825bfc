// Stand-in for the MoPub SDK (an ad service, not rebuilt): a plain View whose load calls its listener at
// once; noFill makes loads fail.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

public class MoPubView extends View {
	public static boolean noFill = false;
	private BannerAdListener listener;

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	public MoPubView(Context context) {
		super(context);
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd() {
		if (noFill) {
			listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
		} else {
			listener.onBannerLoaded(this);
		}
	}
}
