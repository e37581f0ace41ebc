/*
 * Exposes microphone recording and playback as static calls for code hosted by UnityPlayer. The
 * constructor stores the current activity and builds one MicRecorder. Every static method then
 * runs through activity.runOnUiThread, forwarding to that recorder and, while isDebug is set,
 * showing a Toast. Calls therefore reach MicRecorder on the UI thread in the order they were made
 * from one thread. initAudioRecorder has to come before recording or loading, since it sets the
 * file path both use.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AudioRecorderPlugin {

	/**
	 * Both are set only by the constructor; every static method dereferences them, so an instance
	 * must exist first.
	 */
	private static Activity activity;
	private static MicRecorder micRecorder;

	/**
	 * Starts true, so Toasts show until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;

	public AudioRecorderPlugin() {
		activity = UnityPlayer.currentActivity;
		micRecorder = new MicRecorder(activity);
	}

	/**
	 * 0 turns Toasts off without a message; any other value turns them on and shows it, e.g.
	 * "enable debug 1".
	 */
	public static void SetDebug(final int val) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[AudioRecorderPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void initAudioRecorder(final String outputPath, final String filename, final boolean usePersistentPath) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				micRecorder.initAudioRecorder(outputPath, filename, usePersistentPath);

				// With debug on this shows two Toasts, the first listing all three arguments.
				if (isDebug) {
					Toast.makeText(activity, "[AudioRecorderPlugin] initAudioRecorder outputPath " + outputPath +
							" filename  " + filename + " usePersistentPath " + usePersistentPath, Toast.LENGTH_SHORT).show();
					Toast.makeText(activity, "[AudioRecorderPlugin] initAudioRecorder", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void loadRecordedAudio() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				micRecorder.loadSoundPool();
				if (isDebug)Toast.makeText(activity, "[AudioRecorderPlugin] loadRecordedAudio", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void pauseAudioRecordPlay() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] pause AudioRecord Play", Toast.LENGTH_SHORT).show();
				micRecorder.pauseAudioRecordPlay();
			}
		});
	}

	/**
	 * pitch goes straight through; MicRecorder caps it and ignores the call unless a sound has
	 * loaded and nothing is playing.
	 */
	public static void playAudioRecord(final float pitch) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] play audio record, pitch: " + pitch, Toast.LENGTH_SHORT).show();
				micRecorder.playAudioRecord(pitch);
			}
		});
	}

	/**
	 * Delegates only; the MicRecorder instance is kept, so recording can start again afterwards.
	 */
	public static void releaseAudio() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				micRecorder.releaseAudio();
				if (isDebug)Toast.makeText(activity, "[AudioRecorderPlugin] releaseAudio", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setVolume(final float volume) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)Toast.makeText(activity, "[AudioRecorderPlugin] setVolume volume " + volume, Toast.LENGTH_SHORT).show();
				micRecorder.setVolume(volume);
			}
		});
	}

	public static void startAudioRecord() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				micRecorder.startAudioRecord();
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] start audio recordin", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void stopAudioRecord() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) Toast.makeText(activity, "[AudioRecorderPlugin] stop audio recording", Toast.LENGTH_SHORT).show();
				micRecorder.stopAudioRecord();
			}
		});
	}

	public static void stopAudioRecordPlay() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[AudioRecorderPlugin] stop audio record play", Toast.LENGTH_SHORT).show();
				micRecorder.stopAudioRecordPlay();
			}
		});
	}
}
