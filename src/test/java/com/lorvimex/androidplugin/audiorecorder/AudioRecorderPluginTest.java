/*
 * Tests the audio recorder plug-in by reaching into its static MicRecorder with ReflectionHelpers.
 * start() inits a folder and file name and begins recording. The tests then check the
 * MediaRecorder's output path and state, load the take into the recorder's SoundPool and replay it
 * at several rates. DeviceSoundPool replaces the SoundPool shadow only in the test that configures
 * it, and logs the stream ids passed to pause and stop.
 */
package com.lorvimex.androidplugin.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderPluginTest {

	/** The device's sound pool, noting which of its streams are paused and stopped. */
	@Implements(SoundPool.class)
	public static class DeviceSoundPool extends ShadowSoundPool {
		/**
		 * One entry per call, verb then stream id, in call order.
		 */
		final List<String> calls = new ArrayList<String>();
		@Implementation protected void pause(int streamID) { calls.add("pause " + streamID); }
		@Implementation protected void stop(int streamID) { calls.add("stop " + streamID); }
	}

	/** The game starts a recording into Rec/take on external storage. */
	private void start() {
		// Called at the start of each test that records.
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new AudioRecorderPlugin();
		AudioRecorderPlugin.SetDebug(0);
		// With false, "Rec/" is placed under external storage, as the asserts below show (Rec
		// directory, Rec/take.3gpp); the later init passes true with an absolute directory, and
		// the take is then played from that directory.
		AudioRecorderPlugin.initAudioRecorder("Rec/", "take", false);
		AudioRecorderPlugin.startAudioRecord();
	}

	@Test
	@Config(shadows = DeviceSoundPool.class)
	public void recordsThenPlaysBackWithPitchCappedAndPauseStopAllowingReplay() {
		start();
		// Lets posted work run before the recorder fields are read.
		shadowOf(Looper.getMainLooper()).idle();

		MicRecorder mic = ReflectionHelpers.getStaticField(AudioRecorderPlugin.class, "micRecorder");
		MediaRecorder recorder = ReflectionHelpers.getField(mic, "myRecorder");
		File external = Environment.getExternalStorageDirectory();
		assertTrue(new File(external, "Rec").isDirectory());
		assertEquals(external.getAbsolutePath() + "/Rec/take.3gpp", shadowOf(recorder).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

		AudioRecorderPlugin.stopAudioRecord();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

		String dir = external.getAbsolutePath() + "/persist";
		AudioRecorderPlugin.initAudioRecorder(dir, "take", true);
		AudioRecorderPlugin.loadRecordedAudio();
		shadowOf(Looper.getMainLooper()).idle();
		SoundPool pool = ReflectionHelpers.getField(mic, "soundPool");
		ShadowSoundPool shadowPool = shadowOf(pool);
		// The shadow pool does not finish loading by itself; reporting success here gives play a
		// loaded sound.
		shadowPool.notifyPathLoaded(dir + "/take.3gpp", true);

		// Rate 2.5 is expected to come out as 1.9, 1.2 and 0.5 unchanged; only three playbacks,
		// because the 1f call made while playing adds none.
		AudioRecorderPlugin.playAudioRecord(2.5f);
		AudioRecorderPlugin.playAudioRecord(1f); // already playing: ignored
		AudioRecorderPlugin.pauseAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1.2f);
		AudioRecorderPlugin.stopAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(0.5f);
		AudioRecorderPlugin.pauseAudioRecordPlay();
		shadowOf(Looper.getMainLooper()).idle();

		List<ShadowSoundPool.Playback> plays = shadowPool.getPathPlaybacks(dir + "/take.3gpp");
		assertEquals(3, plays.size());
		assertEquals(1.9f, plays.get(0).rate, 0f);
		assertEquals(1.2f, plays.get(1).rate, 0f);
		assertEquals(0.5f, plays.get(2).rate, 0f);
		// Pause and stop reach the stream that play started (this pool gives stream 1 each time).
		assertEquals(Arrays.asList("pause 1", "stop 1", "pause 1"), ((DeviceSoundPool) shadowPool).calls);
	}

	@Test
	public void aRecordingReleasedWhileRunningLetsTheNextOneStart() {
		start();
		// Released mid-recording; the recorder read afterwards is the one the new start made, and
		// it must be recording.
		AudioRecorderPlugin.releaseAudio();
		AudioRecorderPlugin.startAudioRecord();

		MicRecorder mic = ReflectionHelpers.getStaticField(AudioRecorderPlugin.class, "micRecorder");
		MediaRecorder recorder = ReflectionHelpers.getField(mic, "myRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
	}
}
