package com.brirotia.ActionBowling2;

import android.content.Intent;
import android.os.Bundle;

import com.brirotia.ActionBowling2.Ads.AdManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: the Unity player, with billing and ads set up beside it. Unity reaches the
 * billing calls through iapManager.
 */
public class UnityActivity extends UnityPlayerActivity {
	public IAPManager iapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iapManager = new IAPManager(this);
		AdManager.getInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!iapManager.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		iapManager.destroying();
		super.onDestroy();
	}
}
