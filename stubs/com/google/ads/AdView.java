// Stand-in for the ad service's banner (the service isn't rebuilt): a plain placeholder of the
// banner's size that shows one solid colour once an ad is loaded.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
	private final AdSize size;
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.rgb(255, 193, 7));
		if (listener != null)
			listener.onReceiveAd(this);
	}

	public void destroy() {
		listener = null;
		setBackground(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(size.width * density), Math.round(size.height * density));
	}
}
