/*
 * Records the microphone into a 3GPP file with MediaRecorder and plays that file back through a
 * SoundPool at a chosen volume and rate. initAudioRecorder fixes outputFile, which both
 * startAudioRecord and loadSoundPool use, and playAudioRecord needs the load-complete callback to
 * have set loaded first. isRecording guards start and stop, loaded gates playback, and plays keeps
 * to one stream at a time. The streamID from the last play is what pause and stop act on.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class MicRecorder {

    /**
     * Non-null only between a successful start and a successful stop, or after a stop that threw.
     */
    private MediaRecorder myRecorder;
    private String outputFile = null;
    private boolean isRecording = false;
    private SoundPool soundPool = null;
    private boolean plays = false;
    /**
     * Reset by loadSoundPool and set by the pool's load-complete listener, so it turns true only
     * once loading has finished.
     */
    private boolean loaded = false;
    /**
     * Applied to both channels at the next play; a stream already playing keeps its volume.
     */
    private float volume = 1f;
    private Activity activity;
    private int soundID;
    private int streamID;

    public MicRecorder(Activity cur_activity) {
        activity = cur_activity;
    }

    /**
     * stop() throws if the recorder never started. When it throws, the exception is only printed,
     * and myRecorder keeps its value. Otherwise the recording ends, so a new one may start.
     */
    private void releaseRecorder() {
        try {
            if (myRecorder != null) {
                myRecorder.stop();
                myRecorder.release();
                myRecorder = null;
                isRecording = false;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    protected void createOldSoundPool() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
                loaded = true;
            }
        });
    }

    // Public methods used by AudioRecorderPlugin
    public void initAudioRecorder(String outputPath, String filename, boolean usePersistentPath) {
        // Without the persistent flag the path sits under external storage and its directories are
        // created; the filename is appended directly, so "rec/" and "a" give
        // <external>/rec/a.3gpp. With the flag a separator is added, so "/files" and "a" give
        // "/files/a.3gpp".
        if (!usePersistentPath) {
            String newOutputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + outputPath;
            if (!new File(newOutputPath).exists()) {
                new File(newOutputPath).mkdirs();
            }
            outputFile = newOutputPath + filename + ".3gpp";
        } else {
            outputFile = outputPath + "/" + filename + ".3gpp";
        }
    }

    public void loadSoundPool() {
        // Every call builds a new pool and clears loaded, so playback waits for this load to
        // finish; the returned sound id replaces the old one.
        loaded = false;
        createOldSoundPool();
        soundID = soundPool.load(outputFile, 1);
    }

    public void pauseAudioRecordPlay() {
        if (plays) {
            if (soundPool != null) {
                soundPool.pause(streamID);
                // Reloading gives a new sound id, so the next play starts from the beginning of
                // the file, including any newer recording in it.
                soundID = soundPool.load(outputFile,1);
            }
            plays = false;
        }
    }

    public void playAudioRecord(float pitch) {
        if (loaded && !plays) {
            // keep the playback rate below 2.0
            if (pitch >= 2f)
                pitch = 1.9f;
            if (soundPool != null) {
                // Priority 1 and loop 0, so the sample plays once; the returned stream id is kept
                // for pause and stop.
                streamID = soundPool.play(soundID, volume, volume, 1, 0, pitch);
            }
            plays = true;
        }
    }

    public void releaseAudio() {
        // Ends any recording before stopping playback; the pool is kept, so a sound already loaded
        // can play again.
        releaseRecorder();
        stopAudioRecordPlay();
    }

    public void setVolume(float volumeValue) {
        volume = volumeValue;
    }

    public void startAudioRecord() {
        if (!isRecording) {
            // Setter order matters to MediaRecorder: source, format, file, then encoder, all
            // before prepare(). isRecording is set only after start() succeeds, so a failure
            // leaves it false, the failed recorder is released, and the next call tries again
            // with a new recorder.
            myRecorder = new MediaRecorder();
            try {
                myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                myRecorder.setOutputFile(outputFile);
                myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                try {
                    myRecorder.prepare();
                    myRecorder.start();
                    isRecording = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (!isRecording) {
                myRecorder.release();
                myRecorder = null;
            }
        }
    }

    public void stopAudioRecord() {
        // Only the success path clears the state: if stop throws, for example when no audio was
        // captured, isRecording stays true and myRecorder is kept, so the next call tries stop
        // again on the same recorder.
        if (isRecording) {
            try {
                if (myRecorder != null) {
                    myRecorder.stop();
                    myRecorder.release();
                    myRecorder = null;
                    isRecording = false;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

    }

    public void stopAudioRecordPlay() {
        if (plays) {
            if (soundPool != null) {
                soundPool.stop(streamID);
                soundID = soundPool.load(outputFile,1);
            }
            plays = false;
        }
    }
}
