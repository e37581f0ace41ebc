/*
 * Drives the plug-in facades one after another inside a Robolectric test, the way a Unity game
 * calls them. Every observation goes through say, which prints a line and appends it to the shared
 * list said. Callback listeners are built by proxy, so each callback a facade makes also becomes a
 * line in said. frames idles the main looper and can wait until said reaches a given size, which
 * lets the test wait for callbacks. startedForResult takes the intent a facade launched so the
 * test can answer it through the activity's shadow. Most facades follow the same order: construct,
 * SetDebug(0), init, set the listener, run frames, then call.
 */
package com.lorvimex.androidplugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.TestRowsProvider;
import com.lorvimex.androidplugin.accountinfo.*;
import com.lorvimex.androidplugin.alarm.*;
import com.lorvimex.androidplugin.audiorecorder.*;
import com.lorvimex.androidplugin.battery.*;
import com.lorvimex.androidplugin.bluetooth.*;
import com.lorvimex.androidplugin.camera.*;
import com.lorvimex.androidplugin.contactinfo.*;
import com.lorvimex.androidplugin.deviceinfo.*;
import com.lorvimex.androidplugin.flashlight.*;
import com.lorvimex.androidplugin.gps.*;
import com.lorvimex.androidplugin.image.*;
import com.lorvimex.androidplugin.internetchecker.*;
import com.lorvimex.androidplugin.main.MainActivity;
import com.lorvimex.androidplugin.mediaScanner.*;
import com.lorvimex.androidplugin.notification.*;
import com.lorvimex.androidplugin.sharedpref.*;
import com.lorvimex.androidplugin.shareintent.*;
import com.lorvimex.androidplugin.speech.*;
import com.lorvimex.androidplugin.time.*;
import com.lorvimex.androidplugin.tts.*;
import com.lorvimex.androidplugin.utils.*;
import com.lorvimex.androidplugin.vibrator.*;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Unity's part, and no more: MainActivity, the harness app, is started under Robolectric and made
 * UnityPlayer.currentActivity; then each facade is driven as a game's C# does (new AndroidJavaObject,
 * CallStatic, AndroidJavaProxy listeners), with the main looper run as Unity's frames would. What a
 * phone would supply (a battery broadcast, an account and a contact, a location fix, a TTS engine,
 * the answers of the camera, gallery and recognizer) is given through Robolectric's shadows.
 * Every callback and returned value is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Every line heard goes here, and frames waits on its size. The list is synchronized so say
     * may append from any thread while the test thread reads the size.
     */
    private static final List<String> said = Collections.synchronizedList(new ArrayList<String>());

    private static void say(String facade, Object... parts) {
        // For example, say("Time", "getTime ->", t) builds "[Time] getTime -> t": each part is
        // appended after one space, and a null part prints as "null".
        StringBuilder line = new StringBuilder("[" + facade + "]");
        for (Object part : parts) line.append(' ').append(part);
        said.add(line.toString());
        System.out.println(line);
    }

    /** What AndroidJavaProxy does for the game: a Java proxy of the callback interface; each call is printed. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> callback, String facade) {
        // One handler serves every method of the interface, including the methods inherited from
        // Object.
        return (T) Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] { callback }, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) { // equals, hashCode, toString
                // Object's own methods are answered directly and not logged. equals is identity,
                // hashCode is the identity hash, and toString is the facade name, so the proxy can
                // be compared or printed without producing a callback line.
                return method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(self) : facade;
            }
            say(facade, method.getName() + (args == null ? "" : " " + Arrays.toString(args).replaceAll("^\\[|\\]$", "")));
            // Returning null fits void and reference return types; an interface method returning a
            // primitive would get a NullPointerException on unboxing.
            return null;
        });
    }

    /** Unity's frames: the main looper runs, until the game has heard `count` lines in all (at most 10 s). */
    private static void frames(int count) throws InterruptedException {
        // The looper is idled once before the loop. With count 0 the loop never runs, because
        // said.size() is never below 0, so frames(0) only runs the tasks already posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop is capped at 500 rounds of 20 ms, which is 10 s. A target of said.size() + 1
        // waits for exactly one more line, such as a callback that arrives later from another
        // thread.
        for (int i = 0; i < 500 && said.size() < count; i++) {
            Thread.sleep(20);
            // Idling after each sleep runs the work that background threads have posted back to
            // the main looper in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The intent the last plug-in call started for a result (Robolectric gives the newest first); older ones are dropped. */
    private static Intent startedForResult(Activity activity) {
        // The newest request is kept, and the loop below drains the older ones so that a later
        // call is not handed a stale intent.
        ShadowActivity.IntentForResult newest = shadowOf(activity).getNextStartedActivityForResult();
        // Each call removes one entry, so the empty body loops until the queue is empty.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) { }
        // The result is null when no activity was started for a result.
        return newest == null ? null : newest.intent;
    }

    @Test
    public void run() throws Exception {
        // setup() moves the activity through create, start and resume before get() returns it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the activity posted during startup before its fragments are listed.
        frames(0);
        List<String> tags = new ArrayList<String>();
        // Only fragments that are actually added are reported.
        for (Fragment f : activity.getFragmentManager().getFragments()) if (f.isAdded()) tags.add(f.getTag());
        say("Unity", "MainActivity is up; fragments attached:", tags);
        // Every facade below is created after this assignment.
        UnityPlayer.currentActivity = activity;
        // The player has granted every permission the manifest asks for.
        shadowOf(activity.getApplication()).grantPermissions(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        // The phone has one Google account, whose contact is Ann Lee.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@example.com", "com.google"));
        // Registering the provider under the contacts authority routes ContactsContract queries to
        // TestRowsProvider.
        Robolectric.buildContentProvider(TestRowsProvider.class).create(ContactsContract.AUTHORITY);
        // The email row matches the account added above, and both tables share the display name
        // Ann Lee.
        TestRowsProvider.tables.put(Email.CONTENT_URI, new String[][] { { "contact_id", "data1", "display_name" }, { "1", "ann@example.com", "Ann Lee" } });
        TestRowsProvider.tables.put(Phone.CONTENT_URI, new String[][] { { "display_name", "data1" }, { "Ann Lee", "555" } });
        // The constructor, SetDebug(0) and init run in this order, as for most facades below.
        new AccountInfoPlugin(); AccountInfoPlugin.SetDebug(0); AccountInfoPlugin.init();
        AccountInfoPlugin.setAccountCallbackListener(proxy(IAccountCallback.class, "Account"));
        // The listener is set and the looper has run before getAccount is called.
        frames(0);
        AccountInfoPlugin.getAccount();

        new AlarmPlugin(); AlarmPlugin.SetDebug(0); AlarmPlugin.init();
        frames(0);
        AlarmPlugin.setAlarmCallbackListener(proxy(IAlarmCallback.class, "Alarm"));
        AlarmPlugin.setAlarm(101, 7, 30, 0, 0, "Wake up", "Daily reward", "ticker");
        AlarmPlugin.loadAlarms();

        new AudioRecorderPlugin(); AudioRecorderPlugin.SetDebug(0); AudioRecorderPlugin.initAudioRecorder("Rec/", "take", false);
        AudioRecorderPlugin.startAudioRecord();
        AudioRecorderPlugin.stopAudioRecord();
        // The start and stop calls are made back to back; frames(0) then runs anything they
        // posted.
        frames(0);
        say("AudioRecorder", "recorded and stopped");

        new BatteryPlugin(); BatteryPlugin.SetDebug(0);
        BatteryPlugin.setBatteryLifeChangeListener(proxy(IBattery.class, "Battery"));
        frames(0);
        // The battery listener is already set and the looper has idled, so this broadcast, level
        // 45 of scale 100, arrives after the facade's setup. The frames(0) that follows delivers
        // it.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        frames(0);
        say("Battery", "getBatteryLife ->", BatteryPlugin.getBatteryLife());

        new BlueToothPlugin(); BlueToothPlugin.SetDebug(0); BlueToothPlugin.initBlueTooth();
        frames(0);
        say("BlueTooth", "checkBlueTooth ->", BlueToothPlugin.checkBlueTooth(), "getPairedDevices -> \"" + BlueToothPlugin.getPairedDevices() + "\"");

        // A provider for the MediaStore authority is registered before the camera facade, so its
        // media queries reach TestRowsProvider.
        Robolectric.buildContentProvider(TestRowsProvider.class).create(MediaStore.AUTHORITY);
        new CameraPlugin(); CameraPlugin.SetDebug(0); CameraPlugin.init("Shots");
        CameraPlugin.setCameraCallbackListener(proxy(ICameraCallback.class, "Camera"));
        frames(0);
        CameraPlugin.openCamera();
        // Lets openCamera's launch finish before the result intent is taken and answered with
        // RESULT_OK.
        frames(0);
        // The phone's camera app takes the picture.
        shadowOf(activity).receiveResult(startedForResult(activity), Activity.RESULT_OK, new Intent());

        new CameraFragmentPlugin(); CameraFragmentPlugin.SetDebug(0); CameraFragmentPlugin.init();
        CameraFragmentPlugin.openCamera();
        frames(0);
        // The preview is looked up by the tag "cameraFragment" and counts only if it is attached.
        Fragment preview = activity.getFragmentManager().findFragmentByTag("cameraFragment");
        say("CameraFragment", "openCamera: preview attached", preview != null && preview.isAdded());

        new CustomCameraPlugin(); CustomCameraPlugin.SetDebug(0); CustomCameraPlugin.init("Trip", "shot", true);
        CustomCameraPlugin.setCameraCallbackListener(proxy(ICustomCameraCallback.class, "CustomCamera"));
        frames(0);
        CustomCameraPlugin.openCamera();
        frames(0);
        // The player closes the plug-in's camera screen without a picture.
        Intent started = startedForResult(activity);
        // The plug-in's CustomCameraActivity is started with the very intent it asked for. The
        // close click and the hand-back of its result code and data then stand in for the player
        // leaving the screen.
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, started).setup().get();
        camera.findViewById(R.id.closeButton).performClick();
        shadowOf(activity).receiveResult(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        new ContactControllerPlugin(); ContactControllerPlugin.SetDebug(0); ContactControllerPlugin.init();
        ContactControllerPlugin.setContactCallbackListener(proxy(IContactCallback.class, "Contact"));
        frames(0);
        ContactControllerPlugin.getContact();
        // Waits until one more line is heard, which is the contact callback.
        frames(said.size() + 1);

        // The ANDROID_ID is set before DeviceInfoPlugin is created and asked for it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        new DeviceInfoPlugin(); DeviceInfoPlugin.SetDebug(0); DeviceInfoPlugin.init();
        frames(0);
        DeviceInfoPlugin.setDeviceInfoCallbackListener(proxy(IDeviceInfoCallback.class, "DeviceInfo"));
        say("DeviceInfo", "getAndroidId(1) ->", DeviceInfoPlugin.getAndroidId(1));
        DeviceInfoPlugin.getAdvertisingId();
        // Waits for one more line after getAdvertisingId.
        frames(said.size() + 1);

        new FlashlightPlugin(); FlashlightPlugin.SetDebug(0); FlashlightPlugin.init();
        frames(0);
        FlashlightPlugin.setFlashlightOn();
        FlashlightPlugin.setFlashlightOff();
        say("Flashlight", "on and off");

        // Location is allowed (granted above), and the phone gets a GPS fix once updates are asked for.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        // initGPS receives 1000 and 10 before the listener is set and startGPS is called.
        new GPSPlugin(); GPSPlugin.SetDebug(0); GPSPlugin.initGPS(1000, 10);
        GPSPlugin.setLocationChangeListener(proxy(IGPS.class, "GPS"));
        GPSPlugin.startGPS();
        // The fix is simulated after startGPS, so the location updates just requested receive it.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        frames(0);
        say("GPS", "getLocation ->", GPSPlugin.getLocation());
        GPSPlugin.stopGPS();

        new ImagePlugin(); ImagePlugin.SetDebug(0); ImagePlugin.init();
        ImagePlugin.setImagePickerCallbackListener(proxy(IImageCallback.class, "Image"));
        frames(0);
        ImagePlugin.getImage();
        frames(0);
        // The player backs out of the gallery.
        shadowOf(activity).receiveResult(startedForResult(activity), Activity.RESULT_CANCELED, null);

        new InternetPlugin(); InternetPlugin.SetDebug(0); InternetPlugin.init();
        InternetPlugin.setInternetCallbackListener(proxy(IInternetCallback.class, "Internet"));
        frames(0);
        say("Internet", "checkInternet ->", InternetPlugin.checkInternet());
        say("Internet", "isWifiConnected ->", InternetPlugin.isWifiConnected());

        new MediaScannerPlugin(); MediaScannerPlugin.SetDebug(0); MediaScannerPlugin.init();
        frames(0);
        MediaScannerPlugin.setCallbackListener(proxy(IMediaScannerCallback.class, "MediaScanner"));
        MediaScannerPlugin.scan("/sdcard/DCIM/shot.png", "image/png");
        // Waits until two more lines have been heard after scan.
        frames(said.size() + 2);

        new NotificationPlugin(); NotificationPlugin.SetDebug(0); NotificationPlugin.init();
        frames(0);
        NotificationPlugin.setNotificationCallbackListener(proxy(INotificationCallback.class, "Notification"));
        NotificationPlugin.scheduleNotification("Chest ready", "Come back", "ticker", 5000, true, true, 1);
        NotificationPlugin.loadNotification();
        say("Notification", "isOpenUsingNotification ->", NotificationPlugin.isOpenUsingNotification());

        new SharedPrefPlugin(); SharedPrefPlugin.SetDebug(0); SharedPrefPlugin.init();
        frames(0);
        SharedPrefPlugin.saveInt("game", "score", 42);
        SharedPrefPlugin.saveString("game", "name", "ada");
        say("SharedPref", "loadInt ->", SharedPrefPlugin.loadInt("game", "score"), "loadString ->", SharedPrefPlugin.loadString("game", "name"));

        new ShareIntentPlugin(); ShareIntentPlugin.SetDebug(0);
        ShareIntentPlugin.shareUrl("My game", "Play this", "http://example.com");
        frames(0);
        // getNextStartedActivity takes the newest started intent, which is the share request made
        // just above.
        say("ShareIntent", "shareUrl: the phone shows", shadowOf(activity).getNextStartedActivity().getAction());

        new SpeechPlugin(); SpeechPlugin.SetDebug(0); SpeechPlugin.init();
        frames(0);
        SpeechPlugin.setSpeechEventListener(proxy(ISpeech.class, "Speech"));
        SpeechPlugin.startListening(2);
        frames(0);
        // The phone's recognizer hears the player.
        Bundle heard = new Bundle();
        // The recognizer's candidate list holds two results, in this order.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("jump", "jam")));
        // startListening created the latest recognizer, and its results are delivered here.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        // The controller is destroyed only after the results have been delivered.
        SpeechPlugin.destroySpeechController();
        frames(0);

        new TimePlugin(); TimePlugin.SetDebug(0);
        say("Time", "getTime ->", TimePlugin.getTime(), "getIntHour ->", TimePlugin.getIntHour());

        // A TTS engine is installed; its voice-data check passes and it starts.
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        // Both the install and the check intents resolve to the same bare ActivityInfo, so the
        // package manager finds an activity for each.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), installer);
        new TextToSpeechPlugin(); TextToSpeechPlugin.SetDebug(0); TextToSpeechPlugin.init();
        TextToSpeechPlugin.setTextToSpeechCallbackListener(proxy(TTSCallback.class, "TextToSpeech"));
        frames(0);
        // The TTS data check that the facade started is answered with CHECK_VOICE_DATA_PASS.
        shadowOf(activity).receiveResult(startedForResult(activity), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // onInit is called here by hand with SUCCESS, from the listener the shadow holds for the
        // last TextToSpeech created.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // speakOut runs only after init has succeeded, and frames(0) then lets it proceed before
        // isSpeaking is read.
        TextToSpeechPlugin.speakOut("Level up", "utt-1");
        frames(0);
        say("TextToSpeech", "isSpeaking ->", TextToSpeechPlugin.isSpeaking());

        new UtilsPlugin(); UtilsPlugin.SetDebug(0);
        say("Utils", "getAndroidVersion ->", UtilsPlugin.getAndroidVersion(), "getPackageId ->", UtilsPlugin.getPackageId());

        new VibratorPlugin(); VibratorPlugin.SetDebug(0); VibratorPlugin.init();
        frames(0);
        VibratorPlugin.vibrate(300L);
        VibratorPlugin.stopVibrate();
        say("Vibrator", "vibrated and stopped");

        // Twenty-three facades were constructed and called above.
        say("Unity", "all 23 plug-ins driven");
    }
}
