package com.telvatra.resizephoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvatra.resizephoto.utils.CreateMatrix;
import com.telvatra.resizephoto.utils.PhotoHolder;
import com.telvatra.resizephoto.utils.ScreenSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Frames the shared PhotoHolder.photo in a square or rectangular window, lets the photo be dragged
 * inside it, and saves, shares or passes the framed area on to Resizer.
 */
public class Croper extends Activity implements View.OnClickListener , View.OnTouchListener {

	private CreateMatrix create_matrix;
	private Display display;
	private int localheight = 0;
	private int localwidth = 0;
	private int topmargin = 0;
	private int leftmargin = 0;
	private float divider = 0;
	private int wid = 0;
	private int hei = 0;
	private Bitmap photo;
	private FrameLayout.LayoutParams parameters;
	private ImageView photoview;
	private ImageView rectangle;
	private ImageView inverted_rect;
	private ImageView square;
	private ImageView share;
	private ImageView resize;
	private ImageView moreapps;
	private ImageView save;
	private LinearLayout linearlayout;
	public static Dialog progress_dialog;
	public static AnimationDrawable frameAnimation;
	private ImageView progress_indicator;
	private Handler handler;
	private Runnable frameRunnable;
	private Runnable startRunnable;
	private boolean savefailed = false;
	private boolean sharefile = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.croper);
		display = getWindowManager().getDefaultDisplay();
		// Filling in Screen Height and Width if they are not set yet
		if (ScreenSize.screenHeight == 0 || ScreenSize.screenWidth == 0) {
			ScreenSize.screenWidth = display.getWidth();
			ScreenSize.screenHeight = display.getHeight();
		}
		// Initiating Views
		moreapps = (ImageView) findViewById(R.id.crop_more);
		moreapps.setOnClickListener(this);
		// Both sides start at 0 because localheight is still 0 here; SquareLayout sets the real
		// size and margins before the params take effect.
		parameters = new FrameLayout.LayoutParams(localheight, localheight);
		save = (ImageView) findViewById(R.id.crop_save);
		save.setOnClickListener(this);
		square = (ImageView) findViewById(R.id.crop_square);
		square.setOnClickListener(this);
		inverted_rect = (ImageView) findViewById(R.id.crop_rect_invert);
		inverted_rect.setOnClickListener(this);
		rectangle = (ImageView) findViewById(R.id.crop_rect);
		rectangle.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.crop_share);
		share.setOnClickListener(this);
		resize = (ImageView) findViewById(R.id.crop_resize);
		resize.setOnClickListener(this);
		linearlayout = (LinearLayout) findViewById(R.id.crop_linearlayout);
		linearlayout.setOnTouchListener(this);
		linearlayout.setDrawingCacheEnabled(false);
		photoview = (ImageView) findViewById(R.id.crop_photo);
		create_matrix = new CreateMatrix();
		// Calling Photo from PhotoHolder Class
		if (PhotoHolder.photo == null) {
			// finish() does not return, so SquareLayout and the dialog setup below still run.
			finish();
		} else
			photoview.setImageBitmap(PhotoHolder.photo);
		SquareLayout();

		progress_dialog = new Dialog(this);
		progress_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress_dialog.setContentView(R.layout.progresslayout);
		progress_dialog.setCancelable(true);
		progress_indicator = (ImageView) progress_dialog
				.findViewById(R.id.progressindicator);
		progress_indicator.setBackgroundResource(R.drawable.myanimation);
		frameAnimation = (AnimationDrawable) progress_indicator.getBackground();
		frameAnimation.setOneShot(false);
		handler = new Handler();
		frameRunnable = new Runnable() {

			@Override
			public void run() {
				frameAnimation.stop();
				frameAnimation.start();
			}
		};

		startRunnable = new Runnable() {

			@Override
			public void run() {
				startAnimation();
			}
		};
	}

	/**
	 * Until the dialog is showing, this re-posts itself every 250 ms. Once it shows, the frame
	 * animation is restarted every 250 ms up to 2000 ms.
	 */
	private void startAnimation() {
		if (progress_dialog.isShowing()) {
			frameAnimation.start();
			handler.postDelayed(frameRunnable, 250);
			handler.postDelayed(frameRunnable, 500);
			handler.postDelayed(frameRunnable, 750);
			handler.postDelayed(frameRunnable, 1000);
			handler.postDelayed(frameRunnable, 1250);
			handler.postDelayed(frameRunnable, 1500);
			handler.postDelayed(frameRunnable, 1750);
			handler.postDelayed(frameRunnable, 2000);
		}

		else {
			handler.postDelayed(startRunnable, 250);
		}
	}

	@Override
	public void onClick(View v) {

		// sharefile must be set before Saver starts, because filesaved reads it only after the
		// save completes.
		if (v == save) {
			sharefile = false;
			progress_dialog.show();
			startAnimation();
			new Saver().execute("");
		}

		else if (v == square) {
			square.setBackgroundResource(R.drawable.selected_background);
			inverted_rect.setBackgroundResource(R.drawable.normal_background);
			rectangle.setBackgroundResource(R.drawable.normal_background);
			SquareLayout();
		} else if (v == inverted_rect) {
			square.setBackgroundResource(R.drawable.normal_background);
			inverted_rect.setBackgroundResource(R.drawable.selected_background);
			rectangle.setBackgroundResource(R.drawable.normal_background);
			InvertedRect();
		} else if (v == rectangle) {
			square.setBackgroundResource(R.drawable.normal_background);
			inverted_rect.setBackgroundResource(R.drawable.normal_background);
			rectangle.setBackgroundResource(R.drawable.selected_background);
			Rectangle();
		} else if (v == resize) {

			// The drawing cache holds exactly the framed area. The copy must be taken before
			// photo.recycle() frees the cache bitmap.
			linearlayout.setDrawingCacheEnabled(true);
			linearlayout.buildDrawingCache();
			photo = linearlayout.getDrawingCache();
			PhotoHolder.photo.recycle();
			PhotoHolder.photo = null;
			// This gives a mutable ARGB_8888 copy, and it becomes the only bitmap the holder
			// keeps.
			PhotoHolder.photo = photo.copy(Bitmap.Config.ARGB_8888, true);
			PhotoHolder.original_height = photo.getHeight();
			PhotoHolder.original_width = photo.getWidth();
			PhotoHolder.photoUri = null;
			photo.recycle();
			Intent resizing = new Intent(this, Resizer.class);
			startActivity(resizing);
			this.finish();
		} else if (v == share) {
			sharefile = true;
			progress_dialog.show();
			startAnimation();
			new Saver().execute("");
		}

		else if (v == moreapps) {
			GoToMarket();
		}
	}

	private void GoToMarket() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Studio")));
		} catch (Exception e) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
			} catch (Exception exc) {
			} catch (Error error) {
			}
		} catch (Error err) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
			} catch (Exception exc) {
			} catch (Error error) {
			}

		}

	}

	/**
	 * The square side is the smaller of screen width and localheight, centred along the longer
	 * axis. For 720x1280, localheight is 1024, so the side is 720 and topmargin is (1024-720)/2 =
	 * 152.
	 */
	private void SquareLayout() {
		// Local Width is the Screen Width, Local Height 80 percent of Screen Height
		localwidth = (int) ScreenSize.screenWidth;
		// For a screen height of 1280, this is 1280/10*8 = 1024.
		localheight = (int) (ScreenSize.screenHeight / 10 * 8);

		if (localheight > ScreenSize.screenWidth) {
			parameters.width = localwidth;
			parameters.height = localwidth;
			topmargin = (localheight - localwidth) / 2;
			leftmargin = 0;
		} else {
			parameters.width = localheight;
			parameters.height = localheight;
			topmargin = 0;
			leftmargin = (int) ((ScreenSize.screenWidth - localheight) / 2);
		}
		parameters.topMargin = topmargin;
		parameters.leftMargin = leftmargin;
		linearlayout.setLayoutParams(parameters);
	}

	/**
	 * Produces a 2:3 portrait frame by raising divider in 1.5 steps until the width fits the
	 * screen. For 720x1280, localheight is 1024 and divider 1.5 gives wid 682. Then hei =
	 * 1.5*1024/1.5 = 1024 and the left margin is (720-682)/2 = 19.
	 */
	private void InvertedRect() {
		localwidth = (int) ScreenSize.screenWidth; // Setting Local Width Equal
													// to Screen Width
		localheight = (int) (ScreenSize.screenHeight / 10 * 8); // Setting
																// Height to 80
																// percent of
																// Screen Height
		// In this Method Inverted Rectangle means height is greater than width
		divider = 0; // Setting Divider Value Initially Equal to Zero
		wid = (int) ScreenSize.screenWidth; // Setting Width of Rectangle
											// Initially Equal to Width of
											// Screen
		hei = (int) ScreenSize.screenHeight; // Setting Height of Rectangle
												// Initially Equal to Height of
												// Screen
		do {
			// Incrementing Divider Value by 1.5
			divider += 1.5f;

			// Width of Rectangle is Equal to Local Height Divided by
			// Divider
			wid = (int) (localheight / divider);
		}

		// Repeat the Loop until Width is Less Than the Screen Width
		while (wid >= localwidth);
		// Height of Rectangle is equal to 1.5 times the Local Height Divided by
		// Divider
		hei = (int) ((1.5 * localheight) / divider);

		// Setting Parameter's Width and Height
		parameters.width = wid;
		parameters.height = hei;
		topmargin = 0;
		try {
			topmargin = (localheight - hei) / 2;
			leftmargin = (int) ((ScreenSize.screenWidth - wid) / 2);
		} catch (Exception e) {
		} catch (Error err) {
		}
		// Setting Parameter's Top and Left Margins
		parameters.topMargin = topmargin;
		parameters.leftMargin = leftmargin;
		// Setting New Parameters to Linear Layout
		linearlayout.setLayoutParams(parameters);

	}

	/**
	 * Produces a 3:2 landscape frame. For 720x1280, divider 1.5 gives hei = 720/1.5 = 480, which
	 * is below 1024. Then wid = 1.5*720/1.5 = 720, topmargin is (1024-480)/2 = 272, and leftmargin
	 * is 0.
	 */
	private void Rectangle() {
		localwidth = (int) ScreenSize.screenWidth; // Setting Local Width Equal
													// to Screen Width
		localheight = (int) (ScreenSize.screenHeight / 10 * 8); // Setting
																// Height to 80
																// percent of
																// Screen Height
		// In this Method Rectangle means Width is greater than Height
		divider = 0; // Setting Divider Value Initially Equal to Zero
		wid = (int) ScreenSize.screenWidth; // Setting Width of Rectangle
											// Initially Equal to Width of
											// Screen
		hei = (int) ScreenSize.screenHeight; // Setting Height of Rectangle
												// Initially Equal to Height of
												// Screen
		do {
			// Incrementing Divider Value by 1.5
			divider += 1.5f;

			// Height of Rectangle is Equal to Width of rectangle Divided by
			// Divider
			hei = (int) (wid / divider);
		}

		// Repeat the Loop until Height is Less Than the Local Height
		while (hei >= localheight);
		// Width of Rectangle is equal to 1.5 times the Screen Width Divided by
		// Divider
		wid = (int) ((1.5 * localwidth) / divider);

		// Setting Parameter's Width and Height
		parameters.width = wid;
		parameters.height = hei;
		topmargin = 0;
		try {
			topmargin = (localheight - hei) / 2;
			leftmargin = (int) ((ScreenSize.screenWidth - wid) / 2);
		} catch (Exception e) {
		} catch (Error err) {
		}
		// Setting Parameter's Top and Left Margins
		parameters.topMargin = topmargin;
		parameters.leftMargin = leftmargin;
		// Setting New Parameters to Linear Layout
		linearlayout.setLayoutParams(parameters);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// For Moving Image
		if (view == linearlayout) {
			// Each touch event on the frame replaces the photo's matrix. Returning true consumes
			// the down event, so the following move events keep arriving.
			photoview.setImageMatrix(create_matrix.onTouchMove(event, view));
		}
		return true;
	}

	// File Saver Class
	class Saver extends AsyncTask<String, Integer, String> {
		File file;

		// The frame's drawing cache is built here, on the UI thread that owns the views.
		protected void onPreExecute() {
			linearlayout.setDrawingCacheEnabled(true);
			linearlayout.buildDrawingCache();
			photo = linearlayout.getDrawingCache();
		}

		/**
		 * Writes the framed area as a PNG named by the current millisecond into a "Resized Photo"
		 * folder under external storage. savefailed is set to false only when that folder exists.
		 */
		protected String doInBackground(String... values) {
			try {
				long filename = System.currentTimeMillis();
				String dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File folder = new File(dir, "Resized Photo");
				// mkdir() returns false when the folder is already there, so exists() is what
				// decides whether to write.
				folder.mkdir();
				if (folder.exists()) {
					file = new File(folder, filename + ".png");
					file.createNewFile();
					OutputStream stream = new FileOutputStream(file);
					photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
					// Asks the media scanner to scan the new file so it shows up in galleries.
					MediaScannerConnection.scanFile(Croper.this,
							new String[] { file.getAbsolutePath() }, null, null);
					savefailed = false;
				} else
					savefailed = true;
				photo.recycle();
			} catch (Exception e) {
				savefailed = true;
			} catch (Error error) {
				savefailed = true;
			}

			// The result is unused; onPostExecute relies on the file and savefailed fields.
			return "1";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			linearlayout.setDrawingCacheEnabled(false);
			filesaved(file);
		}
	}

	/**
	 * Runs on the UI thread once Saver is done. It always stops the animation and dismisses the
	 * dialog, even if sharing throws.
	 */
	private void filesaved(File file) {
		if (savefailed == false)
			Toast.makeText(Croper.this, "File Saved", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(Croper.this, "Error , File Not Saved",
					Toast.LENGTH_LONG).show();

		try {
			if (sharefile == true && savefailed == false) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(file));
				startActivity(Intent.createChooser(intent, "Share Image"));
			}

		} catch (Exception e) {
		} catch (Error r) {
		}
		frameAnimation.stop();
		progress_dialog.dismiss();
	}
}
