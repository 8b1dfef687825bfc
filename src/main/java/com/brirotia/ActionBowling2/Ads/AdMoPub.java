/*
 * Wraps one MoPub banner view. The constructor builds the view, picks an ad unit by screen width
 * and starts loading at once, and the listener callbacks keep hasLoaded matching the latest load
 * result. showBanner and hideBanner then attach that same view to a LinearLayout or detach it, so
 * the view is made once and moved between containers.
 */
package com.brirotia.ActionBowling2.Ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class AdMoPub implements MoPubView.BannerAdListener {
	private MoPubView adView;
	private static final String BANNER_320 = "YOUR_MOPUB_BANNER_320_AD_UNIT_ID";
	private static final String BANNER_728 = "YOUR_MOPUB_BANNER_728_AD_UNIT_ID";
	public boolean hasLoaded = false;

	public AdMoPub(LinearLayout adContainer) {
		createBanner(adContainer);
	}

	public void createBanner(LinearLayout adContainer) {
		this.adView = new MoPubView(adContainer.getContext());
		this.adView.setBannerAdListener(this);
		// Width is in raw pixels: a 1080 px wide screen gets the 728 unit, while a 720 px screen
		// (or exactly 728) gets the 320 unit.
		if (adContainer.getContext().getResources().getDisplayMetrics().widthPixels > 728) {
			this.adView.setAdUnitId(BANNER_728);
		} else {
			this.adView.setAdUnitId(BANNER_320);
		}
		this.adView.loadAd();
	}

	public void showBanner(LinearLayout adContainer) {
		// addView fails if the view still has a parent, so it must be detached from any other
		// container through hideBanner before it is shown there.
		adContainer.removeAllViewsInLayout();
		adContainer.addView(this.adView);
		adContainer.setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		if (this.adView.getParent() != null) {
			((ViewGroup) this.adView.getParent()).removeView(this.adView);
		}
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		this.hasLoaded = true;

	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		this.hasLoaded = false;

	}

	@Override
	public void onBannerClicked(MoPubView banner) {

	}

	@Override
	public void onBannerExpanded(MoPubView banner) {

	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {

	}
}
