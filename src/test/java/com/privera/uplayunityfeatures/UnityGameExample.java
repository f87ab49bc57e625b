/*
 * Plays through the plug-in the way the game would, printing one "[game] call -> result" line per
 * call and asserting nothing, so only an exception fails it. It resolves the launcher activity
 * from the package manager's launch intent and builds it with that intent. Then it calls each
 * plug-in method in turn on that one activity and a single Alerts. Later calls rely on earlier
 * ones: setupLoading needs the layout from setupAds, and reading the first tracker log needs
 * trackStop to have dispatched.
 */
package com.privera.uplayunityfeatures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The Unity game's part: Android launches the manifest's launcher activity, then the game's
 * scripts call the plug-in. Run it with: mvn -B test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	private static void print(String call, Object result) {
		System.out.println("[game] " + call + " -> " + result);
	}

	/**
	 * Throws a NullPointerException if no alert dialog has been shown yet, so it is called only
	 * right after a dialog is expected.
	 */
	private static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		UPlayUnityActivity game = (UPlayUnityActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		ViewGroup content = game.findViewById(android.R.id.content);
		print("launch", game.getClass().getSimpleName() + " over " + content.getChildAt(0).getClass().getSimpleName());

		game.share("Share", "My score", "I scored 100!");
		Intent chooser = shadowOf(game).getNextStartedActivity();
		print("share", chooser.getStringExtra(Intent.EXTRA_TITLE) + " around " + chooser.getParcelableExtra(Intent.EXTRA_INTENT));

		game.setupAds("banner-id", "TC");
		game.showAd("BC");
		// Visibility prints as the View constant's int, 0 for VISIBLE and 8 for GONE, and gravity
		// prints in hex.
		print("setupAds + showAd(BC)", "banner visibility " + game.layout.getChildAt(0).getVisibility()
				+ ", gravity 0x" + Integer.toHexString(game.layout.getGravity()));
		game.hideAd();
		print("hideAd", "banner visibility " + game.layout.getChildAt(0).getVisibility());

		game.createInterstitial("interstitial-id");
		game.showInterstitial();
		print("createInterstitial + showInterstitial", "showing " + ShadowDialog.getLatestDialog().isShowing());

		game.setupLoading();
		game.showLoading();
		print("setupLoading + showLoading", "loading visibility " + game.loadView.getVisibility());
		game.hideLoading();
		print("hideLoading", "loading visibility " + game.loadView.getVisibility());

		Alerts alerts = new Alerts(game, "prefs", "UA-1");
		// This is the first Alerts on these preferences, so GameExecutions reads 1.
		print("new Alerts", "GameExecutions " + game.getSharedPreferences("prefs", 0).getInt("GameExecutions", 0));
		alerts.trackPageView("menu");
		alerts.trackStop();
		// get(0) succeeds only because trackStop dispatched the queued "menu" hit to the log.
		print("trackPageView + trackStop", ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg);

		alerts.initialize("Rate us", "Enjoying it?", "Rate", "Later", "market://details?id=game", "What's new", "Levels");
		alerts.showRateGame();
		// On launch 1 no rate prompt is shown, so the latest alert dialog is still null here.
		print("initialize + showRateGame on launch 1", "no prompt: " + (ShadowAlertDialog.getLatestAlertDialog() == null));
		alerts.showAlertChangeLog();
		print("showAlertChangeLog", latestAlert());
		alerts.showAlertGeneric("Update", "A new version is out", "Yes", "Later", "market://details?id=game");
		print("showAlertGeneric", latestAlert());

		// Prints 3, the full length of the stream read back.
		print("readBytes", game.readBytes(new ByteArrayInputStream(new byte[] {1, 2, 3})).length + " bytes");
	}
}
