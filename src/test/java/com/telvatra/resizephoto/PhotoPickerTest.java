/*
 * Checks the start screen: what it shows at launch, picking an image through an ACTION_PICK
 * result, the guards on the crop and resize buttons, the effects link with its web fallback, and
 * redrawing the held photo on resume. PhotoHolder.photo is static and shared between activities;
 * App.start() resets it to null, while startWith() fills it by decoding a picked PNG.
 */
package com.telvatra.resizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Display;
import android.widget.ImageView;

import com.telvatra.resizephoto.utils.PhotoHolder;
import com.telvatra.resizephoto.utils.ScreenSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

	@Test
	public void startOpensTheScreenAndStoresItsSize() throws Exception {
		PhotoPicker picker = App.start();
		for (int id : new int[] { R.id.picker_photo, R.id.picker_croper, R.id.picker_resizer, R.id.picker_effects })
			assertTrue(picker.findViewById(id) instanceof ImageView);
		// "--" is the width shown while no photo has been picked.
		assertEquals("--", App.text(picker, R.id.picker_width));
		Display display = picker.getWindowManager().getDefaultDisplay();
		// Start stores the display's size in ScreenSize's static fields; the comparison allows no
		// difference.
		assertEquals(display.getWidth(), ScreenSize.screenWidth, 0);
		assertEquals(display.getHeight(), ScreenSize.screenHeight, 0);
	}

	@Test
	public void pickDecodesTheImageAndShowsItsSize() throws Exception {
		PhotoPicker picker = App.start();
		picker.findViewById(R.id.picker_photo).performClick();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A cancelled pick leaves the placeholder text and no held photo.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
		App.finishTasks();
		assertEquals("--", App.text(picker, R.id.picker_width));
		assertNull(PhotoHolder.photo);
		// A file URI with no file behind it is reported by a toast rather than failing the
		// activity.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("missing.png"))));
		App.finishTasks();
		assertEquals("Unknown Exception, Try Again", ShadowToast.getTextOfLatestToast());

		picker = App.startWith(App.png(400, 300));
		assertEquals("400", App.text(picker, R.id.picker_width));
		assertEquals("300", App.text(picker, R.id.picker_height));
		// The bottom-right pixel reads yellow, so the whole 400 x 300 image was decoded, unscaled
		// and the right way round.
		assertEquals(App.YELLOW, PhotoHolder.photo.getPixel(399, 299));
		ImageView photo = picker.findViewById(R.id.picker_photo);
		assertSame(PhotoHolder.photo, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		// Tapping for a new pick frees the old bitmap, and the view must no longer draw it.
		photo.performClick();
		assertNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	@Test
	public void croperAndResizerOpenOnlyWithAPhoto() throws Exception {
		for (int id : new int[] { R.id.picker_croper, R.id.picker_resizer }) {
			// Each button gets a fresh start, so PhotoHolder.photo is null and neither screen may
			// open.
			PhotoPicker picker = App.start();
			picker.findViewById(id).performClick();
			assertNull(shadowOf(picker).getNextStartedActivity());
			assertEquals("Please Select Photo", ShadowToast.getTextOfLatestToast());
		}
		PhotoPicker picker = App.startWith(App.png(40, 30));
		// tapAndOpen also checks that the started intent names the expected class.
		assertTrue(App.tapAndOpen(picker, R.id.picker_croper, Croper.class) != null);
		assertTrue(App.tapAndOpen(picker, R.id.picker_resizer, Resizer.class) != null);
	}

	@Test
	public void effectsOpensTheStorePageAndFallsBackToTheWeb() throws Exception {
		PhotoPicker picker = App.start();
		picker.findViewById(R.id.picker_effects).performClick();
		assertEquals("market://details?id=com.telvatra.photoeffects",
				shadowOf(picker).getNextStartedActivity().getDataString());

		// Without a store app the market: link fails, and the web page opens instead.
		shadowOf(picker.getApplication()).checkActivities(true);
		// Only the web URL resolves to an activity, so with activity checking on, the market:
		// intent can't start and the fallback is taken.
		String web = "https://play.google.com/store/apps/details?id=com.telvatra.photoeffects";
		shadowOf(picker.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		picker.findViewById(R.id.picker_effects).performClick();
		assertEquals(web, shadowOf(picker).getNextStartedActivity().getDataString());
	}

	@Test
	public void resumeShowsTheHeldPhotoAndBackFinishes() throws Exception {
		App.startWith(App.png(40, 30));
		// A second PhotoPicker built directly, not through App.start(), so the photo held from
		// startWith is kept.
		ActivityController<PhotoPicker> controller = Robolectric.buildActivity(PhotoPicker.class).setup();
		PhotoPicker picker = controller.get();
		ImageView photo = picker.findViewById(R.id.picker_photo);
		controller.pause();
		// Clearing the view while paused proves that the resume step itself puts the held bitmap
		// back.
		photo.setImageBitmap(null);
		controller.resume();
		assertSame(PhotoHolder.photo, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
	}
}
