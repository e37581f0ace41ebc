/*
 * Exercises the Bluetooth chat plug-in against Robolectric's Bluetooth shadows. startPlugin
 * enables an adapter named Phone with two bonded devices and creates the peer's RFCOMM socket
 * ahead of time. It then inits the plug-in, records each connection and data callback as a string
 * in events, and starts the server. The connection work runs on other threads and reaches the main
 * thread later, so waitFor polls until an expected event appears. The tests compare the full event
 * order and read the service state through the fragment tagged "myBlueTooth".
 */
package com.lorvimex.androidplugin.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BlueToothPluginTest {

	/**
	 * The peer's address; ConnectToDevice reports it as "Peer_" followed by this address.
	 */
	private static final String PEER = "00:11:22:33:AA:BB";

	// Records every callback in the order the plug-in makes them (all on the main thread).
	private final List<String> events = new ArrayList<String>();
	private Activity activity;
	private BluetoothDevice peer;
	// The socket the peer's side of an outgoing connection is reached through (the shadow hands
	// out one socket per test).
	private BluetoothSocket socket;
	private ShadowBluetoothSocket peerSocket;

	private void startPlugin() throws Exception {
		activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		adapter.setName("Phone");
		shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
		peer = adapter.getRemoteDevice(PEER);
		shadowOf(peer).setName("Peer");
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(other).setName("Other");
		// LinkedHashSet keeps peer before other, matching the order in the expected
		// getPairedDevices string.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(peer, other)));
		// Made before the plug-in connects, so peerSocket is the shadow the test later reads from
		// and writes to; the UUID's value does not matter here.
		socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		peerSocket = Shadow.extract(socket);

		new BlueToothPlugin();
		BlueToothPlugin.SetDebug(0);
		// The game calls on at once, as it does: no frame passes before initServer.
		BlueToothPlugin.initBlueTooth();
		BlueToothPlugin.setConnectionCallbackListener(new IConnectionCallback() {
			public void Connected(String message) { events.add("Connected"); }
			public void Connecting(String message) { events.add("Connecting"); }
			public void NotConnected(String message) { events.add("NotConnected"); }
			public void ConnectToDevice(String device) { events.add("ConnectToDevice " + device); }
			public void ConnectionLost(String message) { events.add("ConnectionLost"); }
			public void ConnectionFailed(String message) { events.add("ConnectionFailed"); }
		});
		BlueToothPlugin.setDataCallbackListener(new IDataCallback() {
			public void LogMessage(String message) { events.add("LogMessage " + message); }
			public void SentData(String data) { events.add("SentData " + data); }
			public void RecievedData(String data) { events.add("RecievedData " + data); }
		});
		BlueToothPlugin.initServer();
	}

	// Runs the main looper until the event has come, for at most 10 seconds.
	private void waitFor(String event) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!events.contains(event)) {
			if (System.currentTimeMillis() > deadline) fail("no " + event + " in " + events);
			// The sleep gives the worker threads time to post; idling then runs what they posted.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private BluetoothChatService service() {
		// Reads the private chat service field of the plug-in's fragment.
		return ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("myBlueTooth"), "mChatService");
	}

	@Test
	public void connectsToAPairedDeviceAndExchangesMessages() throws Exception {
		startPlugin();
		assertTrue(BlueToothPlugin.checkBlueTooth());
		assertEquals("Phone", BlueToothPlugin.getDeviceName());
		assertEquals("AA:BB:CC:DD:EE:FF", BlueToothPlugin.getDeviceAddress());
		// Each device is reported as name_address, joined by commas in bonded order.
		assertEquals("Peer_00:11:22:33:AA:BB,Other_00:11:22:33:44:55", BlueToothPlugin.getPairedDevices());

		BlueToothPlugin.connectDevice(PEER, true);
		waitFor("Connected");
		BlueToothPlugin.sendMessage("hello");
		waitFor("SentData hello");
		byte[] got = new byte[5];
		// The bytes the plug-in sent come out of the peer socket's sink, five for "hello".
		assertEquals(5, peerSocket.getOutputStreamSink().read(got));
		assertEquals("hello", new String(got));

		// Bytes written to the feeder arrive at the plug-in as incoming data.
		OutputStream toPhone = peerSocket.getInputStreamFeeder();
		toPhone.write("hi there".getBytes());
		toPhone.flush();
		waitFor("RecievedData hi there");

		// The peer hangs up
		toPhone.close();
		// Closing the feeder ends the plug-in's input stream; ConnectionLost then NotConnected are
		// expected.
		waitFor("NotConnected");
		assertEquals(Arrays.asList("Connecting", "ConnectToDevice Peer_" + PEER, "Connected", "SentData hello",
				"RecievedData hi there", "ConnectionLost", "NotConnected"), events);
		// After the lost connection the service is expected back in state 1, the same state as
		// after the failed connect in the next test.
		assertEquals(1, service().getState());
	}

	@Test
	public void refusesToSendUnconnectedAndListensAgainAfterAFailedConnect() throws Exception {
		startPlugin();
		BlueToothPlugin.sendMessage("hello");
		// Sending without a connection gives only this log message and no SentData.
		assertEquals(Arrays.asList("LogMessage You are not connected to a device"), events);
		events.clear();

		// The peer is out of reach: its socket refuses to connect
		socket.close();
		// The failed attempt is expected to give Connecting, ConnectionFailed and NotConnected,
		// with no ConnectToDevice.
		BlueToothPlugin.connectDevice(PEER, true);
		waitFor("NotConnected");
		assertEquals(Arrays.asList("Connecting", "ConnectionFailed", "NotConnected"), events);
		assertEquals(1, service().getState());

		// Listening again: the peer's incoming connection becomes the connection
		Object acceptThread = ReflectionHelpers.getField(service(), "mSecureAcceptThread");
		// The server socket of the accept thread, reached by reflection; deviceConnected then
		// plays the peer connecting in.
		BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "mmServerSocket");
		((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(peer);
		waitFor("Connected");
		// events was not cleared after the failed attempt, so the list holds both attempts in
		// order.
		assertEquals(Arrays.asList("Connecting", "ConnectionFailed", "NotConnected", "ConnectToDevice Peer_" + PEER,
				"Connected"), events);
	}
}
