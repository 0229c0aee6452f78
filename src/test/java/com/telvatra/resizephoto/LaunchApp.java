/*
 * Starts the launcher activity, draws its whole window into a bitmap, writes that bitmap to
 * target/photopicker.png and prints the path.
 */
package com.telvatra.resizephoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (README): runs the launcher activity and writes its screen to a PNG. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		View screen = App.start().getWindow().getDecorView();
		// Idling runs the pending layout pass, so the decor view has its measured size;
		// Bitmap.createBitmap throws on a zero width or height.
		App.idle();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/photopicker.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PhotoPicker screen: " + file);
	}
}
