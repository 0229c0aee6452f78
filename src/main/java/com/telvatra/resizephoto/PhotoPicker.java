/*
 * Lets the user pick a gallery image, decodes it into the shared PhotoHolder, shows its original
 * size, and opens Croper or Resizer on it. Tapping the photo recycles the old bitmap and starts
 * the picker; onActivityResult stores the chosen URI and starts a PhotoProcessor task. That task
 * decodes on a worker thread, reads the bounds first, then the pixels at sample size scale, and
 * retries with a larger scale after each OutOfMemoryError. The UI thread then shows the dimensions
 * and resets scale. onCreate also records the screen size in ScreenSize, which Croper uses to lay
 * out its crop frame.
 */
package com.telvatra.resizephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.telvatra.resizephoto.utils.PhotoHolder;
import com.telvatra.resizephoto.utils.ScreenSize;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class PhotoPicker extends Activity implements View.OnClickListener {
	private ImageView photo;
	private ImageView croper;
	private ImageView resizer;
	private ImageView effects;
	private Display display;
	private TextView width;
	private TextView height;
	private BitmapFactory.Options options;
	private float wid = 0;
	private float hei = 0;
	/**
	 * Sample size for the full decode. It grows by one on each OutOfMemoryError retry and is set
	 * back to 1 in PostExecute, so each new pick starts at full resolution.
	 */
	int scale = 1;
	private StartAppAd startAppAd = new StartAppAd(this);
	// PhotoProcessor() runs on a worker thread, where no toast can be made.
	private Runnable failedRunnable = new Runnable() {
		public void run() {
			Toast.makeText(PhotoPicker.this, "Unknown Exception, Try Again",Toast.LENGTH_SHORT).show();
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photopicker);
		Appnext appnext = new Appnext(this);
		appnext.setAppID("YOUR_APPNEXT_APP_ID");
		appnext.showBubble();
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
		startAppAd = new StartAppAd(this);
		display = getWindowManager().getDefaultDisplay();
		wid = display.getWidth();
		hei = display.getHeight();
		// Croper only fills these when they are zero, so the values stored here take precedence.
		ScreenSize.screenHeight = hei;
		ScreenSize.screenWidth = wid;
		photo = (ImageView) findViewById(R.id.picker_photo);
		photo.setOnClickListener(this);
		croper = (ImageView) findViewById(R.id.picker_croper);
		croper.setOnClickListener(this);
		resizer=(ImageView)findViewById(R.id.picker_resizer);
		resizer.setOnClickListener(this);
		effects=(ImageView)findViewById(R.id.picker_effects);
		effects.setOnClickListener(this);
		width=(TextView)findViewById(R.id.picker_width);
		height=(TextView)findViewById(R.id.picker_height);


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startAppAd.onBackPressed();
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	private void CheckMemory() {
		// The long division happens before the float conversion, so each figure is whole
		// megabytes; 3.7 MB free shows as 3.0.
		float free_memory = (Runtime.getRuntime().freeMemory() / (1024 * 1024));
		float max_memory = (Runtime.getRuntime().maxMemory() / (1024 * 1024));
		float total_memory = (Runtime.getRuntime().totalMemory() / (1024 * 1024));
		Toast.makeText(PhotoPicker.this, free_memory + " / " + total_memory + " / " + max_memory,
				Toast.LENGTH_SHORT).show();
	}

	private void PickPhoto() {
		try
		{
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			// onActivityResult checks only resultCode, not this request code.
			startActivityForResult(photoPickerIntent, 1);

		}catch(Exception e)
		{
			Toast.makeText(this, "Unable to pick a photo",Toast.LENGTH_SHORT).show();

		}catch(Error rr)
		{
			Toast.makeText(this, "Unable to pick a photo",Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The URI goes into PhotoHolder because the background decode reads it from there
			// rather than from the intent.
			PhotoHolder.photoUri = data.getData();
			new PhotoProcessor().execute("");
		}
	}

	private void PhotoProcessor() {

		try {

			options = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
			// original size is known even when the real decode is downsampled.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(getContentResolver().openInputStream(PhotoHolder.photoUri),null, options);

			PhotoHolder.original_width = options.outWidth;
			PhotoHolder.original_height = options.outHeight;
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			options.inPurgeable = false;			
			// A fresh stream is opened because the bounds pass has already consumed the first one.
			PhotoHolder.photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(PhotoHolder.photoUri), null,
					options);		
		}

		catch (OutOfMemoryError err1) {
			// Any partly held bitmap is released before the retry, so the retry has as much free
			// memory as possible.
			if (PhotoHolder.photo != null) {
				PhotoHolder.photo.recycle();
			}
			PhotoHolder.photo = null;
			IncreaseScale();
		} catch (Exception e) {
			// A toast can only be shown on the UI thread, so the message is posted there.
			runOnUiThread(failedRunnable);
		} catch (Error err) {
			runOnUiThread(failedRunnable);
		}

	}

	private void IncreaseScale() {
		try {
			// Each recursive call raises the sample size by one (2, 3, 4 …) until a decode fits in
			// memory. Any other failure ends the recursion silently and leaves PhotoHolder.photo
			// null.
			scale = scale + 1;
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			options.inPurgeable = false;			
			PhotoHolder.photo = BitmapFactory.decodeStream(
					getContentResolver().openInputStream(PhotoHolder.photoUri), null,
					options);
		}

		catch (OutOfMemoryError err1) {
			if (PhotoHolder.photo != null) {
				PhotoHolder.photo.recycle();
			}
			PhotoHolder.photo = null;
			IncreaseScale();
		} catch (Exception e) {
		} catch (Error err) {
		}

	}

	private void PostExecute() {
		// These are the dimensions from the bounds pass, not those of the possibly downsampled
		// bitmap.
		width.setText(""+PhotoHolder.original_width);
		height.setText(""+PhotoHolder.original_height);
		scale = 1;		
		if (PhotoHolder.photo != null)
			photo.setImageBitmap(PhotoHolder.photo);


	}

	@Override
	public void onClick(View v) {
		if (v == photo) {

			// The view is cleared before the bitmap is recycled, so it never draws a recycled
			// bitmap.
			if (PhotoHolder.photo != null) {
				photo.setImageBitmap(null);
				PhotoHolder.photo.recycle();
				PhotoHolder.photo = null;
			}
			width.setText("--");
			height.setText("--");
			PickPhoto();

		}

		else if (v == croper) {
			// Croper closes itself at once when PhotoHolder.photo is null, so the check is made
			// here first.
			if (PhotoHolder.photo != null) {
				Intent croping = new Intent(PhotoPicker.this, Croper.class);
				startActivity(croping);
			} else {
				Toast.makeText(PhotoPicker.this, "Please Select Photo", Toast.LENGTH_SHORT).show();
			}
		}


		else if (v == resizer) {
			if (PhotoHolder.photo != null) {
				Intent resizing = new Intent(PhotoPicker.this, Resizer.class);
				startActivity(resizing);
			} else {
				Toast.makeText(PhotoPicker.this, "Please Select Photo", Toast.LENGTH_SHORT).show();
			}
		}

		else if (v == effects) {
			GoToMarket();
		}

	}

	private void GoToMarket() {

		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telvatra.photoeffects")));
		} catch (Exception e) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telvatra.photoeffects")));
			} catch (Exception exc) {
			} catch (Error error) {
			}
		} catch (Error err) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telvatra.photoeffects")));
			} catch (Exception exc) {
			} catch (Error error) {
			}

		}

	}	

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
		try {
			// Shows PhotoHolder.photo again on return, since Croper's resize path replaces it with
			// the cropped bitmap.
			if (PhotoHolder.photo != null)
				photo.setImageBitmap(PhotoHolder.photo);
			else
				photo.setImageBitmap(null);
		} catch (Exception e) {
		} catch (Error r) {
		}
	}

	public class PhotoProcessor extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... p) {
			if (PhotoHolder.photoUri != null) {

				PhotoProcessor();
			}
			return "1";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the views can be updated safely here.
			PostExecute();


		}
	}

}
