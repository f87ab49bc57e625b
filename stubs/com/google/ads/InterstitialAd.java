// Stand-in for the ad service's full-screen ad (the service isn't rebuilt): a load makes it
// ready, and show() presents a plain full-screen placeholder and uses the ad up.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	public void loadAd(AdRequest request) {
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (!ready)
			return;
		ready = false;
		View placeholder = new View(activity);
		placeholder.setBackgroundColor(Color.rgb(0, 150, 136));
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(placeholder);
		dialog.show();
	}
}
