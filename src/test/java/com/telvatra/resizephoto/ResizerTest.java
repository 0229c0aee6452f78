/*
 * Checks the resize screen opened with a 400 x 300 four-colour PNG: the width-height ratio lock,
 * previews made in the background, refusal of sizes that can't be made, going back to the
 * original, and Save, Share and More. Previews run as AsyncTasks, so each is followed by
 * App.finishTasks() before its result is read.
 */
package com.telvatra.resizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.telvatra.resizephoto.utils.PhotoHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResizerTest {

	private Resizer resizer() throws Exception {
		return App.tapAndOpen(App.startWith(App.png(400, 300)), R.id.picker_resizer, Resizer.class);
	}

	private static void type(Resizer resizer, int id, String text) {
		((EditText) resizer.findViewById(id)).setText(text);
	}

	private static Bitmap shown(Resizer resizer) {
		return ((BitmapDrawable) ((ImageView) resizer.findViewById(R.id.resize_photo)).getDrawable()).getBitmap();
	}

	/** Unlocks the ratio, types the size and taps Preview. */
	private static void preview(Resizer resizer, String width, String height) throws Exception {
		// The ratio starts locked, so one tap unlocks it; calling preview() twice on one screen
		// would lock it again.
		resizer.findViewById(R.id.resize_ratio).performClick();
		type(resizer, R.id.resize_width, width);
		type(resizer, R.id.resize_height, height);
		resizer.findViewById(R.id.resize_preview).performClick();
		App.finishTasks();
	}

	@Test
	public void ratioLockSetsTheHeightFromTheWidth() throws Exception {
		Resizer resizer = resizer();
		EditText height = resizer.findViewById(R.id.resize_height);
		assertEquals("400", App.text(resizer, R.id.resize_width));
		assertEquals("300", height.getText().toString());
		assertFalse(height.isEnabled());
		// Locked, the height follows the width at 300 / 400: 200 gives 150.
		type(resizer, R.id.resize_width, "200");
		assertEquals("150", height.getText().toString());

		resizer.findViewById(R.id.resize_ratio).performClick();
		assertTrue(height.isEnabled());
		type(resizer, R.id.resize_width, "100");
		// Unlocked, the height keeps 150 when the width changes.
		assertEquals("150", height.getText().toString());

		resizer.findViewById(R.id.resize_ratio).performClick();
		assertFalse(height.isEnabled());
		type(resizer, R.id.resize_width, "80");
		// Locking again uses the original ratio, not the 100 x 150 typed last: 80 gives 60, where
		// 100 x 150 would give 120.
		assertEquals("60", height.getText().toString());
	}

	@Test
	public void previewScalesToTheTypedSize() throws Exception {
		Resizer resizer = resizer();
		preview(resizer, "200", "50");
		assertEquals(200, shown(resizer).getWidth());
		assertEquals(50, shown(resizer).getHeight());
		// At 200 x 50 the yellow quarter covers x 100 to 199 and y 25 to 49, so (150, 40) falls in
		// it.
		assertEquals(App.YELLOW, shown(resizer).getPixel(150, 40));
		// A second preview must not recycle the bitmap that is still shown.
		resizer.findViewById(R.id.resize_preview).performClick();
		// Only the background half is run, not onPostExecute, so the view still holds the first
		// preview while the second is being made.
		App.background();
		assertFalse(shown(resizer).isRecycled());
	}

	@Test
	public void previewRefusesSizesItCannotMake() throws Exception {
		Resizer resizer = resizer();
		// An empty width with a zero height is refused with a toast.
		preview(resizer, "", "0");
		assertEquals("Invalid Size", ShadowToast.getTextOfLatestToast());
		// preview() left the ratio unlocked, so the typed height is kept.
		type(resizer, R.id.resize_width, "100000");
		type(resizer, R.id.resize_height, "100000");
		resizer.findViewById(R.id.resize_preview).performClick();
		App.finishTasks();
		assertEquals("Unable to Process , Reduce Size", ShadowToast.getTextOfLatestToast());
		// After the failed scale the view still draws the held photo.
		assertSame(PhotoHolder.photo, shown(resizer));
	}

	@Test
	public void originalPutsBackTheOriginalSizeAndPhoto() throws Exception {
		Resizer resizer = resizer();
		preview(resizer, "200", "50");
		resizer.findViewById(R.id.resize_original).performClick();
		assertEquals("400", App.text(resizer, R.id.resize_width));
		assertEquals("300", App.text(resizer, R.id.resize_height));
		assertSame(PhotoHolder.photo, shown(resizer));
		assertFalse(resizer.findViewById(R.id.resize_original).isEnabled());
	}

	@Test
	public void saveWritesThePhotoAtItsOwnSize() throws Exception {
		Bitmap png = App.decode(App.save(resizer(), R.id.resize_save));
		assertEquals(400, png.getWidth());
		assertEquals(300, png.getHeight());
		// Save without a preview writes the held photo at 400 x 300; (10, 290) is in the blue
		// bottom-left quarter.
		assertEquals(App.BLUE, png.getPixel(10, 290));
	}

	@Test
	public void shareWritesThePreviewThenOffersIt() throws Exception {
		Resizer resizer = resizer();
		preview(resizer, "200", "50");
		File file = App.save(resizer, R.id.resize_share);
		Bitmap png = App.decode(file);
		assertEquals(200, png.getWidth());
		assertEquals(50, png.getHeight());
		assertEquals(file, App.shared(resizer));
		// saveFails then points storage at a folder that can't be made and expects the error toast
		// and no chooser.
		App.saveFails(resizer, R.id.resize_share);
	}

	@Test
	public void moreOpensTheDevelopersStorePage() throws Exception {
		Resizer resizer = resizer();
		resizer.findViewById(R.id.resize_more).performClick();
		assertEquals("market://developer?id=Example+Apps", shadowOf(resizer).getNextStartedActivity().getDataString());
	}
}
