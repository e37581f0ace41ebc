/*
 * Plays a raw video from the app package full-screen in a black vertical layout built in code,
 * with a label above and a button that finishes the activity. The resource name comes from the
 * intent extra "videoName" and goes to a VideoPlayerController along with the VideoView it drives.
 * onCreate creates that controller, so it exists before the state callbacks use it. Saving state
 * stores the playback position and pauses, and restoring hands that bundle back so the controller
 * seeks to it.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvimex.androidplugin.utils.Utils;

/**
 * Activity that shows a video view with a close button.
 */
public class VideoPlayerActivity extends Activity {
	
	private Utils utils;
	private LinearLayout linLayout; 
	private VideoView videoView;
	private LinearLayout.LayoutParams videoViewLp;
	private VideoPlayerController videoPlayerController;
	
	/**
	 * Creates all the components of the video player
	 */
	private void CreateLayout() {

		linLayout = new LinearLayout(this);
		linLayout.setBackgroundColor(Color.BLACK);
		linLayout.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams mainLp = new ViewGroup.LayoutParams ( 
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);

		this.setContentView(linLayout, mainLp);

		LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams ( 
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lpView.gravity = Gravity.CENTER_HORIZONTAL;
		TextView view = new TextView(this);
		view.setText("TestProgramaticLayout");
		view.setLayoutParams(lpView);
		linLayout.addView(view);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams ( 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// END pushes the close button to the trailing edge, apart from the centred label.
		params.gravity = Gravity.END;
		params.setMargins(0, 0, 0, 0);
		
		Button bCloseMe = new Button(this);
		bCloseMe.setMinHeight(48);
		bCloseMe.setMinimumWidth(64);
		bCloseMe.setPadding(0, 0, 0, 0);
	    bCloseMe.setText("CloseMe");
	    bCloseMe.setTextColor(Color.WHITE);
	    bCloseMe.setTextSize(15);
	    linLayout.addView(bCloseMe, params);
	    
	    bCloseMe.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }	    
	    });
	    
	    videoViewLp = null;
	    // In portrait the view fills the height, and in landscape it fills the width, so the video
	    // stretches along the screen's longer side.
	    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	videoViewLp = new LinearLayout.LayoutParams (
			    		LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.FILL_PARENT);	
	    }	
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
				videoViewLp = new LinearLayout.LayoutParams ( 
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);	
		}
		
		// The visible display frame leaves out system decorations, and 90% of it becomes the
		// view's minimum size. For example, 1080x1920 gives at least 972x1728.
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		
		
		
		videoViewLp.setMargins(0, 0, 0, 0);
		videoViewLp.gravity = Gravity.CENTER;
		
		videoView = new VideoView(this);
		videoView.setPadding(0, 0, 0, 0);
		videoView.setMinimumWidth((int)(rectangle.width() * 0.9f));
		videoView.setMinimumHeight((int)(rectangle.height() * 0.9f));
		linLayout.addView(videoView, videoViewLp);
		
		// The view must be attached and the name resolved before playVideo, since playing builds
		// the URI from the resource id and sets up the stored view.
		videoPlayerController = new VideoPlayerController(this);	
		videoPlayerController.setInitVideoView(videoView, this);
		videoPlayerController.setVideoName(getIntent().getStringExtra("videoName"));
		videoPlayerController.playVideo();	
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CreateLayout();
	}
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       // This runs after onCreate, so position is set before preparation may finish. A nonzero
       // position makes onPrepared seek and pause instead of starting.
       videoPlayerController.resume(savedInstanceState);
    }              

    

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
          super.onSaveInstanceState(savedInstanceState);                  
          // This stores the current position under "Position", the key resume reads back.
          videoPlayerController.pause(savedInstanceState);
    }
}
