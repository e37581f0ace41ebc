package com.lorvimex.androidplugin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection engine that BluetoothController drives. It listens for incoming RFCOMM
 * connections, connects out to a device, and manages the one connection that results.
 * Accepting, connecting, reading and writing block, so they run on threads of their own, and
 * everything is reported through the Handler given at construction, with the what and arg1 codes
 * below that BluetoothController.mHandler matches.
 */
public class BluetoothChatService {

    private static final String TAG = "BluetoothChatService";

    // Service records, one secure and one insecure. A peer connects to the record of the same kind.
    private static final String NAME_SECURE = "AndroidPluginSecure";
    private static final String NAME_INSECURE = "AndroidPluginInsecure";
    private static final UUID UUID_SECURE = UUID.fromString("a9409eab-5b5f-44db-b5c7-bc35d15d26c7");
    private static final UUID UUID_INSECURE = UUID.fromString("e15a6d8b-c038-4d1b-aa98-ca25caac0516");

    // States, as getState() returns them and as arg1 of a state change message
    static final int STATE_NONE = 0;       // doing nothing
    static final int STATE_LISTEN = 1;     // listening for incoming connections
    static final int STATE_CONNECTING = 2; // connecting out
    static final int STATE_CONNECTED = 3;  // connected to a device

    // Message codes (what) for the handler
    static final int MESSAGE_STATE_CHANGE = 1;
    static final int MESSAGE_READ = 2;
    static final int MESSAGE_WRITE = 3;
    static final int MESSAGE_DEVICE = 4;
    static final int MESSAGE_CONNECTION_FAILED = 6;
    static final int MESSAGE_CONNECTION_LOST = 7;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mSecureAcceptThread;
    private AcceptThread mInsecureAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    // The context is taken as the caller gives it; the default adapter serves all the work.
    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    // Records the state and tells the handler when it changes.
    private synchronized void setState(int state) {
        if (mState == state) return;
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Drops any attempt or connection and listens on both service records.
     */
    public synchronized void start() {
        cancelConnection();
        setState(STATE_LISTEN);
        if (mSecureAcceptThread == null) {
            mSecureAcceptThread = new AcceptThread(true);
            mSecureAcceptThread.start();
        }
        if (mInsecureAcceptThread == null) {
            mInsecureAcceptThread = new AcceptThread(false);
            mInsecureAcceptThread.start();
        }
    }

    /**
     * Connects out to the device, dropping an attempt or connection already under way. Listening
     * goes on until a connection is made.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        cancelConnection();
        mConnectThread = new ConnectThread(device, secure);
        setState(STATE_CONNECTING);
        mConnectThread.start();
    }

    /**
     * Ends the current connection (or attempt) and listens again.
     */
    public synchronized void disConnect() {
        start();
    }

    /**
     * Ends everything: attempts, connection and listening.
     */
    public synchronized void stop() {
        cancelConnection();
        cancelListening();
        setState(STATE_NONE);
    }

    /**
     * Sends the bytes on the connection; nothing is sent when not connected.
     */
    public synchronized void write(byte[] out) {
        if (mState != STATE_CONNECTED) return;
        mConnectedThread.write(out);
    }

    private synchronized void cancelConnection() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void cancelListening() {
        if (mSecureAcceptThread != null) {
            mSecureAcceptThread.cancel();
            mSecureAcceptThread = null;
        }
        if (mInsecureAcceptThread != null) {
            mInsecureAcceptThread.cancel();
            mInsecureAcceptThread = null;
        }
    }

    // Makes the socket the one connection: everything else stops, the device is reported, then
    // the connected state.
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnection();
        cancelListening();
        try {
            mConnectedThread = new ConnectedThread(socket);
        } catch (IOException e) {
            Log.e(TAG, "connection streams unavailable", e);
            closeSocket(socket);
            mHandler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
            start();
            return;
        }
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        bundle.putString("device_mac_address", device.getAddress());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    // Reports a failed attempt and listens again, unless the attempt was dropped meanwhile.
    private synchronized void connectionFailed(ConnectThread attempt) {
        if (attempt != mConnectThread) return;
        mConnectThread = null;
        mHandler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
        start();
    }

    // Reports a lost connection and listens again, unless the connection was ended here.
    private synchronized void connectionLost(ConnectedThread connection) {
        if (connection != mConnectedThread) return;
        mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
        start();
    }

    private static void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    /**
     * Waits for incoming connections on one service record until it is cancelled or a
     * connection is accepted.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        AcceptThread(boolean secure) {
            BluetoothServerSocket serverSocket = null;
            try {
                serverSocket = secure
                        ? mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, UUID_SECURE)
                        : mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, UUID_INSECURE);
            } catch (IOException e) {
                Log.e(TAG, "listen failed, secure " + secure, e);
            }
            mmServerSocket = serverSocket;
        }

        public void run() {
            if (mmServerSocket == null) return;
            BluetoothSocket socket;
            try {
                socket = mmServerSocket.accept();
            } catch (IOException e) {
                // Closed by cancel, or the record is gone
                return;
            }
            synchronized (BluetoothChatService.this) {
                if (this == mSecureAcceptThread || this == mInsecureAcceptThread) {
                    connected(socket, socket.getRemoteDevice());
                } else {
                    // Listening was stopped meanwhile
                    closeSocket(socket);
                }
            }
        }

        void cancel() {
            if (mmServerSocket == null) return;
            try {
                mmServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    /**
     * Makes one outgoing connection attempt.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket socket = null;
            try {
                socket = secure
                        ? device.createRfcommSocketToServiceRecord(UUID_SECURE)
                        : device.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
            } catch (IOException e) {
                Log.e(TAG, "socket not created, secure " + secure, e);
            }
            mmSocket = socket;
        }

        public void run() {
            if (mmSocket == null) {
                connectionFailed(this);
                return;
            }
            try {
                mmSocket.connect();
            } catch (IOException e) {
                closeSocket(mmSocket);
                connectionFailed(this);
                return;
            }
            synchronized (BluetoothChatService.this) {
                if (this != mConnectThread) {
                    // Dropped while connecting
                    closeSocket(mmSocket);
                    return;
                }
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            if (mmSocket != null) closeSocket(mmSocket);
        }
    }

    /**
     * Reads the connection until it ends; writes go, in order, through a thread of their own.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private final ExecutorService mmWriter = Executors.newSingleThreadExecutor();

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mmSocket = socket;
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        }

        public void run() {
            while (true) {
                byte[] buffer = new byte[1024];
                int bytes;
                try {
                    bytes = mmInStream.read(buffer);
                } catch (IOException e) {
                    bytes = -1;
                }
                if (bytes < 0) {
                    connectionLost(this);
                    return;
                }
                mHandler.obtainMessage(MESSAGE_READ, bytes, -1, buffer).sendToTarget();
            }
        }

        void write(final byte[] buffer) {
            mmWriter.execute(new Runnable() {
                public void run() {
                    try {
                        mmOutStream.write(buffer);
                        mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
                    } catch (IOException e) {
                        Log.e(TAG, "write failed", e);
                    }
                }
            });
        }

        void cancel() {
            mmWriter.shutdown();
            closeSocket(mmSocket);
        }
    }
}
