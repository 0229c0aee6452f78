/*
 * Exercises the crop screen opened with a 400 x 300 four-colour PNG: the three frame shapes,
 * dragging the photo, and the Save, Share, Resize and More buttons. Each frame change is followed
 * by App.idle() so that the layout pass has run before the frame's size is read.
 */
package com.telvatra.resizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvatra.resizephoto.utils.PhotoHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Robolectric's screen is 320 x 470, so the frame area is 320 x 376. */
@RunWith(RobolectricTestRunner.class)
public class CroperTest {

	private Croper croper() throws Exception {
		return App.tapAndOpen(App.startWith(App.png(400, 300)), R.id.picker_croper, Croper.class);
	}

	/**
	 * Checks the layout params that set the frame and also its laid-out size, so a frame that was
	 * asked for but not yet measured fails here.
	 */
	private static void assertFrame(Croper croper, int width, int height, int top, int left) {
		View frame = croper.findViewById(R.id.crop_linearlayout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
		assertEquals(width, params.width);
		assertEquals(height, params.height);
		assertEquals(top, params.topMargin);
		assertEquals(left, params.leftMargin);
		assertEquals(width, frame.getWidth());
		assertEquals(height, frame.getHeight());
	}

	private static int colour(View view) {
		return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void frameShapesFollowTheScreenAndHighlightTheirButton() throws Exception {
		Croper croper = croper();
		int selected = colour(croper.findViewById(R.id.crop_square));
		int normal = colour(croper.findViewById(R.id.crop_rect));
		assertTrue(selected != normal);
		// The square frame is the default: 320 wide fills the screen width, and the top margin
		// centres it in the 376-high area, (376 - 320) / 2 = 28.
		assertFrame(croper, 320, 320, 28, 0);

		croper.findViewById(R.id.crop_rect_invert).performClick();
		App.idle();
		// Inverted: the full 376 height, 250 wide, and a left margin of (320 - 250) / 2 = 35.
		assertFrame(croper, 250, 376, 0, 35);
		assertEquals(selected, colour(croper.findViewById(R.id.crop_rect_invert)));
		assertEquals(normal, colour(croper.findViewById(R.id.crop_square)));

		croper.findViewById(R.id.crop_rect).performClick();
		App.idle();
		// Landscape: the full 320 width, 213 high, and a top margin of (376 - 213) / 2 = 81.5,
		// which becomes 81.
		assertFrame(croper, 320, 213, 81, 0);
		assertEquals(selected, colour(croper.findViewById(R.id.crop_rect)));
		assertEquals(normal, colour(croper.findViewById(R.id.crop_rect_invert)));

		croper.findViewById(R.id.crop_square).performClick();
		App.idle();
		assertFrame(croper, 320, 320, 28, 0);
		assertEquals(selected, colour(croper.findViewById(R.id.crop_square)));
	}

	@Test
	public void dragMovesThePhotoAndGoesOnFromWhereItStopped() throws Exception {
		Croper croper = croper();
		View frame = croper.findViewById(R.id.crop_linearlayout);
		ImageView photo = croper.findViewById(R.id.crop_photo);
		float[] values = new float[9];

		App.touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
		App.touch(frame, MotionEvent.ACTION_MOVE, 60, 130);
		photo.getImageMatrix().getValues(values);
		// A down at (100, 100) and then a move to (60, 130) shifts the photo by (60 - 100, 130 -
		// 100) = (-40, 30).
		assertEquals(-40, values[Matrix.MTRANS_X], 0);
		assertEquals(30, values[Matrix.MTRANS_Y], 0);

		// A new down starts from the translation already reached, so the move (20 - 10, 5 - 10) =
		// (10, -5) is added to (-40, 30), giving (-30, 25) rather than (10, -5).
		App.touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
		App.touch(frame, MotionEvent.ACTION_MOVE, 20, 5);
		photo.getImageMatrix().getValues(values);
		assertEquals(-30, values[Matrix.MTRANS_X], 0);
		assertEquals(25, values[Matrix.MTRANS_Y], 0);
	}

	@Test
	public void saveWritesTheFramedAreaAsAPng() throws Exception {
		Croper croper = croper();
		croper.findViewById(R.id.crop_rect).performClick();
		App.idle();
		View frame = croper.findViewById(R.id.crop_linearlayout);
		App.touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
		App.touch(frame, MotionEvent.ACTION_MOVE, 50, 100);
		Bitmap png = App.decode(App.save(croper, R.id.crop_save));
		// The saved PNG has the landscape frame's size, 320 x 213, not the photo's 400 x 300.
		assertEquals(320, png.getWidth());
		assertEquals(213, png.getHeight());
		// The photo was dragged 50 to the left: its green quarter starts at x 150.
		assertEquals(App.RED, png.getPixel(140, 10));
		assertEquals(App.GREEN, png.getPixel(160, 10));
		assertEquals(App.BLUE, png.getPixel(140, 160));
	}

	@Test
	public void shareSavesThenOffersTheFile() throws Exception {
		Croper croper = croper();
		File file = App.save(croper, R.id.crop_share);
		assertEquals(file, App.shared(croper));
		// With no shape tapped the frame is the default square, so the shared file is 320 x 320.
		assertEquals(320, App.decode(file).getWidth());
		assertEquals(320, App.decode(file).getHeight());
		App.saveFails(croper, R.id.crop_share);
	}

	@Test
	public void resizeHandsTheFramedAreaToResizer() throws Exception {
		Croper croper = croper();
		croper.findViewById(R.id.crop_rect_invert).performClick();
		App.idle();
		Resizer resizer = App.tapAndOpen(croper, R.id.crop_resize, Resizer.class);
		// Resize closes the crop screen and passes the crop through PhotoHolder, whose photo and
		// original size both become the 250 x 376 frame.
		assertTrue(croper.isFinishing());
		assertEquals(250, PhotoHolder.photo.getWidth());
		assertEquals(376, PhotoHolder.photo.getHeight());
		assertEquals(250, PhotoHolder.original_width);
		assertEquals(376, PhotoHolder.original_height);
		// x 240 near the right edge and y 10 at the top fall in the green quarter.
		assertEquals(App.GREEN, PhotoHolder.photo.getPixel(240, 10));
		assertEquals("250", App.text(resizer, R.id.resize_width));
		assertEquals("376", App.text(resizer, R.id.resize_height));
	}

	@Test
	public void moreOpensTheDevelopersStorePage() throws Exception {
		Croper croper = croper();
		croper.findViewById(R.id.crop_more).performClick();
		assertEquals("market://developer?id=Sample+Studio", shadowOf(croper).getNextStartedActivity().getDataString());
	}
}
