/*
 * Checks the plug-in calls of UPlayUnityActivity on an activity fully set up by a controller, with
 * native graphics so bitmaps are really encoded and decoded and their sizes can be asserted.
 * Banner and loading tests work through the activity's layout field, which setupAds adds to the
 * content view as the second child after the player. Picture tests reach the private request
 * methods by reflection and read the started request's intent and code. They then feed results
 * back through onActivityResult and read checkPicture and the file drawcelebrities/test.jpg on
 * external storage.
 */
package com.privera.uplayunityfeatures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE mode is what makes Bitmap.compress and BitmapFactory.decodeFile produce real images whose
 * width, height and MIME type the picture tests check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UPlayUnityActivityTest {
	private ActivityController<UPlayUnityActivity> controller;
	private UPlayUnityActivity activity;

	@Before
	public void launch() {
		// setup runs create, start and resume; the controller is kept so a test can later drive
		// destroy.
		controller = Robolectric.buildActivity(UPlayUnityActivity.class).setup();
		activity = controller.get();
	}

	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void startCreatesTheActivityOverThePlayerAndDestroysTheBanner() {
		assertTrue(content().getChildAt(0) instanceof UnityPlayer);
		assertSame(activity, UnityPlayer.currentActivity);

		// Loading the banner paints its background, and AdView.destroy clears it, so a null
		// background after controller.destroy shows that onDestroy destroyed the banner.
		activity.setupAds("banner-id", "TC");
		AdView banner = (AdView) activity.layout.getChildAt(0);
		assertNotNull(banner.getBackground());
		controller.destroy();
		assertNull(banner.getBackground());
	}

	@Test
	public void shareStartsAChooserAroundThePlainText() {
		activity.share("Share", "Subject", "Body");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bannerLoadsHiddenShowsHidesDetachesAndMoves() throws Exception {
		activity.setupAds("banner-id", "BL");
		// The layout sits at index 1 after the player, the "BL" code maps to BOTTOM|LEFT, and the
		// banner starts GONE until showAd.
		assertSame(activity.layout, content().getChildAt(1));
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, activity.layout.getGravity());
		View banner = activity.layout.getChildAt(0);
		assertEquals(View.GONE, banner.getVisibility());

		activity.showAd("TR");
		assertEquals(Gravity.TOP | Gravity.RIGHT, activity.layout.getGravity());
		assertEquals(View.VISIBLE, banner.getVisibility());

		activity.hideAd();
		assertEquals(View.GONE, banner.getVisibility());

		// From the game's own thread, the banner stays detached when disableAds follows showAd.
		Executors.newSingleThreadExecutor().submit(() -> {
			activity.showAd();
			activity.disableAds();
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.layout.getChildCount());
		// Two showAd calls on the main thread reattach the banner only once, and the no-argument
		// form places it bottom centre.
		activity.showAd();
		activity.showAd();
		assertEquals(1, activity.layout.getChildCount());
		assertSame(banner, activity.layout.getChildAt(0));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, activity.layout.getGravity());

		// An unrecognised code is expected to give TOP|RIGHT, the same as "TR".
		activity.showAd("XX");
		assertEquals(Gravity.TOP | Gravity.RIGHT, activity.layout.getGravity());
		activity.setAdPosition("MR");
		assertEquals(Gravity.CENTER_VERTICAL | Gravity.RIGHT, activity.layout.getGravity());
	}

	@Test
	public void interstitialShowsOnlyALoadedAdAndLoadsAgain() {
		// No interstitial exists yet, so showing does nothing and no dialog appears.
		activity.showInterstitial();
		assertNull(ShadowDialog.getLatestDialog());

		activity.createInterstitial("unit-id");
		// Creating loads the ad and makes it ready; showing presents a full-screen dialog and uses
		// the ad up.
		activity.showInterstitial();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertFalse(activity.interstitial.isReady());

		// With the ad used up, showInterstitial is expected to load a new one instead of showing,
		// so no new dialog appears and the ad is ready again.
		activity.showInterstitial();
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(activity.interstitial.isReady());
	}

	@Test
	public void loadingOverlayShowsAndHidesTheMainLayout() {
		// Before setupLoading there is no overlay, and showLoading does nothing.
		activity.showLoading();
		assertNull(activity.loadView);

		activity.setupAds("banner-id", "TC");
		// setupLoading depends on the layout that setupAds created, and adds the overlay after the
		// banner at index 1.
		activity.setupLoading();
		assertSame(activity.loadView, activity.layout.getChildAt(1));
		assertTrue(activity.loadView.getChildAt(0) instanceof ProgressBar);

		activity.hideLoading();
		assertEquals(View.GONE, activity.loadView.getVisibility());
		activity.showLoading();
		assertEquals(View.VISIBLE, activity.loadView.getVisibility());
	}

	/**
	 * Invokes the named private method with the single argument "photo" and returns the request it
	 * started for a result, holding both intent and request code.
	 */
	private IntentForResult callPrivate(String name) throws Exception {
		// The game's scripts reach these private methods through JNI, which ignores Java access.
		Method method = UPlayUnityActivity.class.getDeclaredMethod(name, String.class);
		method.setAccessible(true);
		method.invoke(activity, "photo");
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Always writes PNG data whatever the file's extension, so a JPEG MIME type read back later
	 * proves the activity re-encoded the file.
	 */
	private static File writeImage(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private Display display() {
		return activity.getWindowManager().getDefaultDisplay();
	}

	@Test
	public void cameraShotIsScaledTurnedAndSavedInPlace() throws Exception {
		// The capture intent is expected to point EXTRA_OUTPUT at drawcelebrities/test.jpg, so the
		// camera writes straight into the file the activity processes.
		IntentForResult camera = callPrivate("saveFullImage");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "drawcelebrities/test.jpg");
		assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// A 60x40 image, wider than tall, placed where the camera would have written it.
		writeImage(photo, 60, 40);
		activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);

		assertTrue(activity.checkPicture());
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		// The wide source comes back with the display's height as its width and the display's
		// width as its height, i.e. scaled with the screen's sides swapped.
		assertEquals(display().getHeight(), saved.getWidth());
		assertEquals(display().getWidth(), saved.getHeight());
	}

	@Test
	public void unreadableOrCancelledPictureIsReported() throws Exception {
		IntentForResult camera = callPrivate("saveFullImage");
		// No file exists yet, so the result is reported as unreadable.
		activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertFalse(activity.checkPicture());

		File photo = new File(Environment.getExternalStorageDirectory(), "drawcelebrities/test.jpg");
		writeImage(photo, 40, 60);
		activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertTrue(activity.checkPicture());
		photo.delete();
		activity.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
		// The file is gone and the shot cancelled, yet the earlier success still holds, so a
		// cancel does not reset checkPicture.
		assertTrue(activity.checkPicture());
	}

	@Test
	public void galleryPickIsProcessedIntoTestJpgAndLeftUntouched() throws Exception {
		IntentForResult gallery = callPrivate("getImageGallery");
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());

		// A MediaStore row is inserted so the picked URI resolves to a file path, which the test
		// reads back from the row's DATA column.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		File picked;
		try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
			cursor.moveToFirst();
			picked = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		}
		// The parent directories are created because writeImage only opens the file itself.
		picked.getParentFile().mkdirs();
		byte[] original = Files.readAllBytes(writeImage(picked, 40, 60).toPath());

		activity.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(uri));

		assertTrue(activity.checkPicture());
		Bitmap saved = BitmapFactory.decodeFile(
				new File(Environment.getExternalStorageDirectory(), "drawcelebrities/test.jpg").getPath());
		// A 40x60 source, taller than wide, lands at the display's own width by height, with no
		// swap.
		assertEquals(display().getWidth(), saved.getWidth());
		assertEquals(display().getHeight(), saved.getHeight());
		// The picked file is expected byte-for-byte unchanged: processing writes only to test.jpg.
		assertArrayEquals(original, Files.readAllBytes(picked.toPath()));
	}

	@Test
	public void readBytesReturnsTheWholeStream() throws Exception {
		byte[] data = new byte[20000];
		Arrays.fill(data, (byte) 7);
		// Comparing the full arrays checks both length and content, so a truncated read or
		// leftover padding fails.
		assertArrayEquals(data, activity.readBytes(new ByteArrayInputStream(data)));
	}
}
