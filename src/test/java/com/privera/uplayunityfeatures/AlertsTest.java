/*
 * Drives Alerts against a freshly set-up activity and its private "prefs" preferences, then checks
 * what Alerts left behind. That means the stored counters and flags, the latest alert dialog, the
 * next started intent, and the messages the analytics tracker logs under its own tag. Constructing
 * an Alerts counts one launch, so helpers construct it repeatedly to reach a launch number before
 * initialize supplies the dialog texts and the store URL. Nothing posted to the main looper runs
 * until a test idles it, so tracker dispatches and button handlers happen only at those points.
 */
package com.privera.uplayunityfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	/**
	 * Serves as both the rate target and the generic prompt's target; tests compare the started
	 * intent's data with Uri.parse of this string.
	 */
	private static final String URL = "market://details?id=game";
	private UPlayUnityActivity activity;
	private SharedPreferences prefs;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(UPlayUnityActivity.class).setup().get();
		// Same preference name every Alerts here is built with, so the counts and flags Alerts
		// writes can be read back directly.
		prefs = activity.getSharedPreferences("prefs", 0);
	}

	/**
	 * Returns only the last Alerts built; each construction adds one to GameExecutions, so
	 * launches(4) on fresh preferences leaves it at 4, and a count of 0 returns null.
	 */
	private Alerts launches(int count) {
		Alerts alerts = null;
		for (int i = 0; i < count; i++)
			alerts = new Alerts(activity, "prefs", "UA-1");
		return alerts;
	}

	/**
	 * The tracker logs "account pageview page" for each dispatched hit, so an empty result means
	 * nothing has been dispatched yet.
	 */
	private String hits() {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			text.append(item.msg).append('\n');
		return text.toString();
	}

	private Alerts initialized(int launches) {
		Alerts alerts = launches(launches);
		alerts.initialize("Rate", "Like it?", "Rate now", "Later", URL, "New", "Changes");
		return alerts;
	}

	/**
	 * Idling after the click lets whatever the click posts to the main looper run before the test
	 * asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog latest() {
		// Gives null when no alert dialog has been shown in the current test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void eachAlertsCountsALaunchAndStartsTheTrackerEvery20Seconds() {
		Alerts alerts = launches(2);
		assertEquals(2, prefs.getInt("GameExecutions", 0));

		alerts.trackPageView("menu");
		// The tracker posts its first dispatch one full period after start, so 19 seconds is short
		// of the expected 20-second period and the 20th second reaches it.
		ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
		assertEquals("", hits());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("UA-1 pageview menu\n", hits());
	}

	@Test
	public void trackStopDispatchesQueuedPagesAndLaterCallsDoNothing() {
		Alerts alerts = launches(1);
		alerts.trackPageView("menu");
		alerts.trackPageView("game");
		// Expected to flush both queued pages at once; afterwards the tracker has no account, so
		// new pages are dropped and its periodic dispatch is removed, and 40 seconds (two periods)
		// log nothing more.
		alerts.trackStop();
		assertEquals("UA-1 pageview menu\nUA-1 pageview game\n", hits());

		alerts.trackPageView("after");
		alerts.trackStop();
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertEquals("UA-1 pageview menu\nUA-1 pageview game\n", hits());
	}

	@Test
	public void ratePromptOnTheFourthLaunchOpensTheStoreAndIsNotAskedAgain() {
		// With ApplicationVersion stored as 1 the fourth launch prompts; the next test shows that
		// without it the fourth launch does not.
		prefs.edit().putInt("ApplicationVersion", 1).commit();
		initialized(4);

		AlertDialog dialog = latest();
		assertEquals("Rate", shadowOf(dialog).getTitle());
		assertEquals("Like it?", shadowOf(dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("GameRated", false));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(URL), store.getData());

		// The count climbs to 8 and GameRated is set, so no new dialog appears and the latest one
		// is still the first.
		initialized(4);
		assertSame(dialog, latest());
	}

	@Test
	public void ratePromptIsNotOfferedOffTheFourthLaunchOrForAnotherVersion() {
		initialized(4);
		assertNull(latest());

		prefs.edit().putInt("ApplicationVersion", 1).commit();
		// The count is now 5, not 4, so even with the version stored initialize shows nothing.
		Alerts alerts = initialized(1);
		assertNull(latest());

		// Brings the count to 8; a direct showRateGame call is still expected to prompt, so only
		// initialize applies the launch check.
		launches(3);
		alerts.showRateGame();
		AlertDialog dialog = latest();
		// The negative button is expected to close the prompt without marking the game rated or
		// opening the store.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(prefs.getBoolean("GameRated", false));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void changelogShowsItsTitleAndMessageWithOk() {
		// The change log is shown on launch 1, so unlike the rate prompt it has no launch-count
		// condition.
		initialized(1).showAlertChangeLog();

		AlertDialog dialog = latest();
		assertEquals("New", shadowOf(dialog).getTitle());
		assertEquals("Changes", shadowOf(dialog).getMessage());
		// The only button is expected to carry the platform's own OK label.
		assertEquals(activity.getString(android.R.string.ok),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void genericPromptOpensTheUrlOrCloses() {
		Alerts alerts = launches(1);
		alerts.showAlertGeneric("Update", "New version", "Yes", "Later", URL);
		AlertDialog dialog = latest();
		assertEquals("Update", shadowOf(dialog).getTitle());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A second prompt is needed because the first one was dismissed by its negative button.
		alerts.showAlertGeneric("Update", "New version", "Yes", "Later", URL);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse(URL), shadowOf(activity).getNextStartedActivity().getData());
	}
}
