// Stand-in for the analytics service's client (no registry serves it and its server can't be
// reached): it queues page views while a session runs and dispatches them every period, handing
// each hit to the log with its account in place of the server.
package com.google.android.apps.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> hits = new ArrayList<String>();
	private final Runnable periodicDispatch = new Runnable() {
		public void run() {
			dispatch();
			handler.postDelayed(this, periodMillis);
		}
	};
	private String account;
	private long periodMillis;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		stop();
		account = accountId;
		periodMillis = dispatchPeriod * 1000L;
		handler.postDelayed(periodicDispatch, periodMillis);
	}

	public void trackPageView(String page) {
		if (account != null)
			hits.add(page);
	}

	public void dispatch() {
		for (String page : hits)
			Log.i("GoogleAnalyticsTracker", account + " pageview " + page);
		hits.clear();
	}

	public void stop() {
		handler.removeCallbacks(periodicDispatch);
		hits.clear();
		account = null;
	}
}
