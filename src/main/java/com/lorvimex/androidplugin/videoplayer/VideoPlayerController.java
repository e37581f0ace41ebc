package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * This class controls videos
 * 
 */
public class VideoPlayerController {

	private int position = 0;
	private VideoView myVideoView;
	private MediaController mediaControls;
	private ProgressDialog progressDialog;
	private boolean hasInit = false;
	private Activity activity;
	private int currentUrlId;
	
	/**
	 * 
	 * @param activity used to start video player activity
	 */
	public VideoPlayerController(Activity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * the video can only be initate once
	 * the second attempt will simple return
	 */
	public void init() {
		// init and setInitVideoView share the hasInit flag. After either one runs, the other does
		// nothing, so calling init first means no view is ever stored.
		if (hasInit == false) {
			hasInit = true;
			if (mediaControls == null) {
				mediaControls = new MediaController(activity);
			}
		}
	}
	
	/**
	 * record the video current location before pause
	 * @param savedInstanceState
	 */
	public void pause (Bundle savedInstanceState) {
		if (myVideoView != null) {
			  // The key must match the one that resume reads back.
			  savedInstanceState.putInt("Position", myVideoView.getCurrentPosition());	
			  myVideoView.pause();
		  }
	}
	
	/**
	 * plays video
	 */
	public void playVideo () {
		  progressDialog = new ProgressDialog(activity);
	      // Set progressbar title
	      progressDialog.setTitle("Loading Video");
	      // Set progressbar message
	      progressDialog.setMessage("please wait...");
	      // The user cannot dismiss the dialog; only onPrepared dismisses it.
	      progressDialog.setCancelable(false);
	      // Show progressbar
	      progressDialog.show();
	      
	      try {
	            myVideoView.setMediaController(mediaControls);
	      } catch (Exception e) {
	               e.printStackTrace();
	      }
	      
	      if (myVideoView != null) {
	    	  myVideoView.requestFocus();
	    	  myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
	    		  public void onPrepared(MediaPlayer mp) {
	    			  progressDialog.dismiss();
	    			  myVideoView.seekTo(position);
	    			  // A position of 0 starts playback from the beginning. A restored nonzero
	    			  // position seeks there and stays paused.
	    			  if (position == 0) {
	    				  myVideoView.start();
	    			  } else {
	    				  myVideoView.pause();
	    			  }
			
		   }});
	    	  myVideoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + currentUrlId));
	     }
	}
	
	/**
	 * resume video from previous paused position
	 * @param savedInstanceState
	 */
	public void resume(Bundle savedInstanceState) {		
		if (myVideoView != null) {
			  // getInt returns 0 when the key is absent, so playback then starts fresh.
			  position = savedInstanceState.getInt("Position");
			  myVideoView.seekTo(position);
		  }
	}
	
	/**
	 * initializes the video view
	 * @param myVideoView
	 * @param activity
	 */
	public void setInitVideoView (VideoView myVideoView, Activity activity) {
		if (hasInit == false) {
			hasInit = true;
			if (mediaControls == null) {
				mediaControls = new MediaController(activity);
			}
			this.myVideoView = myVideoView;
		}
	}

	/**
	 * picks the raw resource of this name from the app package, e.g. "alert" for res/raw/alert.wav
	 * @param videoName
	 */
	public void setVideoName(String videoName) {
		currentUrlId = activity.getResources().getIdentifier(videoName, "raw", activity.getPackageName());
	}

	public void setVideoView(VideoView myVideoView) {
		this.myVideoView = myVideoView;
	}
	
	public void setVideoViewAndPlay(Dialog dialog) {
		playVideo();
	}
	
	/**
	 * opens up a new video player activity window
	 * @param videoId
	 */
	public void  startVideoPlayerIntent (String videoId) {
		Intent videoIntent = new Intent(activity, VideoPlayerActivity.class);
		// The video id is passed under the extra key "videoName", which VideoPlayerActivity reads.
		videoIntent.putExtra("videoName", videoId);	
		activity.startActivity(videoIntent);
	}

}
