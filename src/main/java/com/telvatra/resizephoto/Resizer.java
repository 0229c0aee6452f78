/*
 * Lets the user choose a new pixel size for the photo held in PhotoHolder, preview the scaled
 * copy, and save or share it as a PNG. onCreate fills the width and height fields from the held
 * original size. While the aspect lock is on, a text watcher on the width field derives the height
 * from it. Preview reads both fields and runs PhotoProcessor on a background thread, which builds
 * the scaled copy in localphoto. Save and share run Saver, which writes localphoto if it exists
 * and the held photo otherwise. Both tasks finish on the UI thread, which stops the animation and
 * dismisses the progress dialog that onClick opened.
 */
package com.telvatra.resizephoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvatra.resizephoto.utils.PhotoHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Resizer extends Activity implements View.OnClickListener{

    private ImageView photo;
    private ImageView save;
    private ImageView moreapps;
    private ImageView ratio;
    private ImageView preview;
    private ImageView original;
    private ImageView share;
    private EditText edit_height;
    private EditText edit_width;

    private Matrix matrix;

    /**
     * When true, the height field is disabled and follows the width through the watcher; the ratio
     * button toggles it.
     */
    private boolean ratio_enabled =true; 
    /**
     * Original height divided by original width, set in onCreate: an 800 wide, 600 high original
     * gives 0.75, so typing 400 as the width sets the height to 300.
     */
    private float ratio_calc = 1;

    /**
     * Last parsed field values, with 0 standing for empty input; ShowPreview sets both before
     * PhotoProcessor reads them on the worker thread.
     */
    private int edited_width = 0;
    private int edited_height = 0;

    private String width_string = "";
    private String height_string = "";  

    float scale_x = 1;
    float scale_y = 1;

    /**
     * Scaled preview owned by this activity. It is null when no preview exists, and Saver then
     * writes the held original instead.
     */
    private Bitmap localphoto = null;

    /**
     * Set by Saver on the worker thread and read in filesaved after the task completes.
     */
    private boolean savefailed = false;
    private boolean sharefile = false;

    private ImageView progress_indicator;
    /**
     * These are static, so they refer to the dialog and animation built by the most recent
     * onCreate.
     */
    public static Dialog progress_dialog;
    public static AnimationDrawable frameAnimation;
    private Handler handler;

    /**
     * frameRunnable restarts the looping frame animation, and animationRunnable retries
     * startAnimation until the dialog is showing.
     */
    private Runnable frameRunnable;
    private Runnable animationRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.resizer);

	photo = (ImageView) findViewById(R.id.resize_photo);

	save = (ImageView) findViewById(R.id.resize_save);
	save.setOnClickListener(this);
	moreapps = (ImageView) findViewById(R.id.resize_more);
	moreapps.setOnClickListener(this);
	ratio = (ImageView) findViewById(R.id.resize_ratio);
	ratio.setOnClickListener(this);
	preview = (ImageView) findViewById(R.id.resize_preview);
	preview.setOnClickListener(this);
	original = (ImageView) findViewById(R.id.resize_original);
	original.setOnClickListener(this);
	share = (ImageView) findViewById(R.id.resize_share);
	share.setOnClickListener(this);
	edit_height = (EditText) findViewById(R.id.resize_height);
	edit_width = (EditText) findViewById(R.id.resize_width);
	// The fields are filled before the watcher is attached, so this initial text does not trigger
	// a height recomputation.
	edit_height.setText(""+PhotoHolder.original_height);
	edit_width.setText(""+PhotoHolder.original_width);
	edit_width.addTextChangedListener(watcher);
	ratio_enabled =true; 
	edit_height.setEnabled(false);
	photo.setImageBitmap(PhotoHolder.photo);

	ratio_calc = PhotoHolder.original_height/(float)PhotoHolder.original_width;
	matrix = new Matrix();

	progress_dialog = new Dialog(this);
	progress_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	progress_dialog.setContentView(R.layout.progresslayout);
	progress_dialog.setCancelable(true);

	progress_indicator = (ImageView) progress_dialog.findViewById(R.id.progressindicator);
	progress_indicator.setBackgroundResource(R.drawable.myanimation);

	frameAnimation = (AnimationDrawable) progress_indicator.getBackground();
	// Loops the frames instead of playing them once.
	frameAnimation.setOneShot(false);

	handler = new Handler();

	frameRunnable  = new Runnable() {
	    public void run() {
		frameAnimation.stop();
		frameAnimation.start();
	    }
	};

	animationRunnable  = new Runnable() {
	    public void run() {
		startAnimation();
	    }
	};

    }
    private void CheckMemory(){
	float free_mem =(Runtime.getRuntime().freeMemory()/1048576L);
	float max_mem =(Runtime.getRuntime().maxMemory()/1048576L);
	float total_mem = (Runtime.getRuntime().totalMemory()/1048576L);

	Toast.makeText(this, ""+free_mem+" / "+total_mem+" / "+ max_mem, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v_click) {
	// Save and share both run Saver; sharefile tells filesaved whether to open the share chooser
	// afterwards.
	if(v_click==save){
	    sharefile = false;  
	    progress_dialog.show();
	    startAnimation();

	    new Saver().execute("");

	}else if(v_click==ratio){
	    // Unlocking removes the watcher and enables the height field so both sizes can be typed
	    // freely. Locking reattaches the watcher, and the next width edit recomputes the height.
	    if(ratio_enabled){
		ratio_enabled = false;
		edit_width.removeTextChangedListener(watcher);
		edit_height.setEnabled(true);
		ratio.setBackgroundResource(R.drawable.normal_background);
		edit_height.setBackgroundResource(R.drawable.edittextbg);

	    }else{
		ratio_enabled = true;
		edit_width.addTextChangedListener(watcher);
		edit_height.setEnabled(false);
		edit_height.setBackgroundResource(R.drawable.edittextbg_diabled);
		ratio.setBackgroundResource(R.drawable.selected_background);
	    }
	}else if(v_click==preview){ 
	    progress_dialog.show();
	    startAnimation();

	    preview.setBackgroundResource(R.drawable.selected_background);
	    ShowPreview();
	}else if(v_click==original){
	    preview.setBackgroundResource(R.drawable.normal_background);
	    edit_height.setText(""+PhotoHolder.original_height);
	    edit_width.setText(""+PhotoHolder.original_width);
	    original.setBackgroundResource(R.drawable.selected_background);
	    original.setEnabled(false);
	    photo.setImageBitmap(PhotoHolder.photo);
	    if(localphoto!=null){
		localphoto.recycle();
		localphoto = null;
	    }
	}else if(v_click==share){
	    sharefile = true;  
	    progress_dialog.show();
	    startAnimation();

	    new Saver().execute("");
	}else if(v_click == moreapps){
	    GoToMarket();
	}

    }    

    /**
     * Parses both fields, treating empty text as 0. It starts PhotoProcessor only when both values
     * are positive; otherwise it closes the dialog and animation that onClick opened.
     */
    private void ShowPreview(){
	width_string = edit_width.getText().toString().trim();
	if(width_string.length()>0){
	    edited_width = Integer.parseInt(width_string);
	}else
	    edited_width = 0;
	height_string = edit_height.getText().toString().trim();
	if(height_string.length()>0){
	    edited_height = Integer.parseInt(height_string);
	}else
	    edited_height = 0;
	if(edited_height>0 && edited_width>0){
	    // PhotoProcessor recycles the old preview, so the view shows the held photo meanwhile.
	    photo.setImageBitmap(PhotoHolder.photo);
	    new PhotoProcessor().execute("");
	}else{
	    Toast.makeText(this, "Invalid Size", Toast.LENGTH_SHORT).show();
	    frameAnimation.stop();
	    progress_dialog.dismiss();
	}

    }

    /**
     * Opens the developer page through the market scheme. If that throws, it retries with the
     * https page, and a second failure is ignored.
     */
    private void GoToMarket(){
	try{
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example+Apps")));	    
	}catch (Exception e) {
	    try {
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse
			("https://play.google.com/store/apps/developer?id=Example+Apps")));
	    } catch (Exception e2) {
	    }catch(Error e3){

	    }
	}catch (Error e) {
	    try {
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse
			("https://play.google.com/store/apps/developer?id=Example+Apps")));
	    } catch (Exception e2) {
	    }catch(Error e3){

	    }
	}

    }

    /**
     * Runs on the worker thread. It frees any earlier preview, then scales the held photo by the
     * edited size over the source size; an 800x600 source resized to 400x300 gives 0.5 on both
     * axes. Any failure, including running out of memory, leaves localphoto null, which
     * PostExecute reports with a toast.
     */
    private void PhotoProcessor() {
	try{
	    if(localphoto!=null){
		localphoto.recycle();
		localphoto = null;
	    }  
	    scale_x = (float)edited_width/(PhotoHolder.photo.getWidth());
	    scale_y = (float)edited_height/(PhotoHolder.photo.getHeight());
	    matrix.reset();
	    matrix.postScale(scale_x, scale_y);
	    // The filter flag smooths pixels while scaling.
	    localphoto = Bitmap.createBitmap(PhotoHolder.photo, 0, 0, PhotoHolder.photo.getWidth(),PhotoHolder.photo.getHeight(), matrix, true);

	}catch (OutOfMemoryError e) {
	    if(localphoto!=null){
		localphoto.recycle();
		localphoto = null;
	    }
	}catch (Exception e) {
	    if(localphoto!=null){
		localphoto.recycle();
		localphoto = null;
	    }
	}catch (Error e) {
	    if(localphoto!=null){
		localphoto.recycle();
		localphoto = null;
	    }
	}

    }

    /**
     * Writes the current image as a PNG named by the current time in milliseconds, inside a
     * "Resized Photo" folder in external storage. It records the outcome in savefailed for
     * filesaved to read.
     */
    class Saver extends AsyncTask< String , Integer, String > {

	File file;

	@Override
	protected String doInBackground(String... params) {
	    try
	    {  
		long filename = System.currentTimeMillis();
		String dir =  Environment.getExternalStorageDirectory().getAbsolutePath();  
		File folder = new File(dir,"Resized Photo");
		// mkdir returns false when the folder already exists, so the exists check below decides
		// instead.
		folder.mkdir();

		if(folder.exists()){
		    file = new File(folder, filename+".png");  
		    file.createNewFile();
		    OutputStream fOut = new FileOutputStream(file);
		    // Prefers the preview, so a save made after Preview writes the resized image.
		    if(localphoto != null)
			localphoto.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		    else
			PhotoHolder.photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		    fOut.close();
		    // Asks the media scanner to scan the new file so it appears in galleries.
		    MediaScannerConnection.scanFile(Resizer.this, new String[]{file.getAbsolutePath()}, null, null);

		    savefailed = false;
		}else
		    savefailed = true;

	    }catch(Exception e){
		savefailed = true;
	    }catch(Error e){
		savefailed = true;
	    }

	    // The return value is not read; the outcome travels through savefailed and file.
	    return "1";
	}

	@Override
	protected void onPostExecute(String result)
	{
	    super.onPostExecute(result);
	    // filesaved reads file only when savefailed is false.
	    filesaved(file);  

	}
    }

    /**
     * Runs the scaling method off the UI thread, then hands the result to PostExecute on the UI
     * thread.
     */
    public class PhotoProcessor extends AsyncTask< String , Integer, String > {

	@Override
	protected String doInBackground(String... params) {

	    PhotoProcessor();
	    return "1";
	}

	@Override
	protected void onPostExecute(String result)
	{
	    super.onPostExecute(result);
	    PostExecute();
	}
    }

    /**
     * Shows the preview and re-enables the original button, or reports the failure. In both cases
     * it stops the animation and closes the dialog.
     */
    private void PostExecute() {

	if(localphoto!=null){ 
	    photo.setImageBitmap(localphoto);
	    original.setBackgroundResource(R.drawable.normal_background);
	    original.setEnabled(true);
	}else
	    Toast.makeText(this, "Unable to Process , Reduce Size", Toast.LENGTH_SHORT).show(); 

	frameAnimation.stop();
	progress_dialog.dismiss();

    }

    private void filesaved(File file){
	if(!savefailed)
	    Toast.makeText(this, "File Saved", Toast.LENGTH_LONG).show();
	else
	    Toast.makeText(this, "Error , File Not Saved", Toast.LENGTH_LONG).show();

	try{
	    if(sharefile && !savefailed){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  
		startActivity(Intent.createChooser(intent, "Share Image"));
	    }

	}catch(Exception e){ 
	}catch(Error e){ 
	}
	frameAnimation.stop();
	progress_dialog.dismiss();

    }

    /**
     * Attached to the width field only while the ratio lock is on. afterTextChanged truncates
     * ratio_calc times the width, so 0.75 times 401 gives 300. Text that does not parse leaves the
     * height unchanged.
     */
    private TextWatcher watcher = 
        new TextWatcher(){

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
	    int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
	width_string = edit_width.getText().toString().trim();
	try{
	    if(width_string.length()>0){
		edited_width = Integer.parseInt(width_string);
		edit_height.setText(""+(int)(ratio_calc*edited_width));    
	    }
	}catch (Exception e) {
	}catch(Error e){

	}     
	// Any width edit clears the Preview highlight, marking the shown preview as stale.
	preview.setBackgroundResource(R.drawable.normal_background);
    }

        };

        // Keeps the progress animation restarting while the dialog is visible,
        // or retries until the dialog is showing.
        private void startAnimation(){
    	// Queues eight restarts a quarter second apart, covering about two seconds; otherwise it
    	// calls itself again after 250 ms.
    	if(progress_dialog.isShowing()){
    	    frameAnimation.start();
    	    handler.postDelayed(frameRunnable, 250);
    	    handler.postDelayed(frameRunnable, 500);
    	    handler.postDelayed(frameRunnable, 750);
    	    handler.postDelayed(frameRunnable, 1000);
    	    handler.postDelayed(frameRunnable, 1250);
    	    handler.postDelayed(frameRunnable, 1500);
    	    handler.postDelayed(frameRunnable, 1750);
    	    handler.postDelayed(frameRunnable, 2000);
    	}else{
    	    handler.postDelayed(animationRunnable, 250);
    	}
        }
}
