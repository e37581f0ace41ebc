package com.lorvimex.androidplugin.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The fragment is added without a view. It exists to receive startActivityForResult results and
 * lifecycle calls.
 */
public class BluetoothController extends Fragment {



    // Debugging
    private static final String TAG = "BluetoothChatFragment";

    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * The request codes route results in onActivityResult, so they must stay distinct.
     */
    private static final int REQUEST_DISCOVERABLE_ENABLE_BT = 4;

    // Name of the connected device
    private String mConnectedDeviceName = null;
    private String mConnectedDeviceAddress = null;

    // String buffer for outgoing messages
    private StringBuffer mOutStringBuffer;

    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;

    // Member object for the chat services
    private BluetoothChatService mChatService = null;


    private IConnectionCallback iconnectionCallback = null;
    private IDataCallback iDataCallback = null;

    private void setStatus(String str)
    {

    }



    /**
     * The adapter is fetched lazily because the plugin may call this before onCreate. On a device
     * without Bluetooth getDefaultAdapter returns null, and isEnabled then throws.
     */
    public boolean checkIfEnable()
    {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter   =  BluetoothAdapter.getDefaultAdapter();
        }

        return  mBluetoothAdapter.isEnabled();

    }

    /**
     * This requires initServer to have created mChatService and the adapter to be non-null.
     * getRemoteDevice rejects a malformed address with IllegalArgumentException.
     */
    public void connectDevice(String address, boolean isSecure)
    {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mChatService.connect(device, isSecure);


    }


    public void disConnect()
    {

        if (mChatService != null) {
            mChatService.disConnect();
        }
    }

    public void ensureDiscoverable()
    {
        if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // The duration is 300 seconds. onActivityResult compares resultCode with this same
            // number, so change both together.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_ENABLE_BT);
        }
    }


    public String getDeviceAddress()
    {

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter   =  BluetoothAdapter.getDefaultAdapter();
        }
        return  mBluetoothAdapter.getAddress();


    }
    public String getDeviceName()
    {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter   =  BluetoothAdapter.getDefaultAdapter();
        }
        return  mBluetoothAdapter.getName();

    }

    public String getPairedDevices()
    {

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        String result = "";
        // Two paired devices give "A_addrA,B_addrB". A null name is concatenated as "null".
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Add the device to the list
                list.add(device);

                // Join entries as "name_address", separated by commas
                if (result.equalsIgnoreCase("")) {
                    // The first entry gets no leading comma.
                    result += device.getName() + "_"+ device.getAddress();
                }
                else
                {
                    result += "," + device.getName() + "_"+ device.getAddress();
                }


            }
        }

        return result;
    }

    public void initServer()
    {
        // Only the first call creates the service. Later calls keep the existing service and its
        // state.
        if (mChatService == null) {
            // Initialize the BluetoothChatService to perform bluetooth connections
            mChatService = new BluetoothChatService(getActivity(), mHandler);

            // Initialize the buffer for outgoing messages
            mOutStringBuffer = new StringBuffer("");
        }
    }



    public void notifyUserToEnableBlueTooth()
    {
        // If BT is not on, request that it be enabled.
        // initServer() will then be called during onActivityResult
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The answer comes back to onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    initServer();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    if(iDataCallback !=null)
                    iDataCallback.LogMessage("Bluetooth was not enabled.");
                }
                break;
            case REQUEST_DISCOVERABLE_ENABLE_BT:
                if(iDataCallback !=null)iDataCallback.LogMessage("Bluetooth discoverable result code "+resultCode);
                // The result code carries the requested discoverable duration when accepted
                if (resultCode == 300) {
                    // An accepted discoverable request also creates the service if none exists.
                    initServer();
                    if(iDataCallback !=null)iDataCallback.LogMessage("Bluetooth discoverable was enabled.");
                } else {
                    // User did not enable Bluetooth or an error occurred
                    if(iDataCallback !=null)iDataCallback.LogMessage("Bluetooth discoverable was not enabled.");
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Activity activity = getActivity();
        // If the adapter is null, then Bluetooth is not supported

        if (mBluetoothAdapter == null) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service is stopped so it does not outlive the fragment.
        if (mChatService != null) mChatService.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    /**
     * This is the same start check as onResume, for starting the service without waiting for a
     * resume.
     */
    public void resumeServer()
    {
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    public void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            if(iDataCallback !=null) iDataCallback.LogMessage("You are not connected to a device");
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            // getBytes uses the platform default charset, the same one mHandler uses to decode
            // with new String.
            mChatService.write(send);

            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);
        }
    }

    public void setConnectionCallbackListener(IConnectionCallback icb)
    {
        iconnectionCallback = icb;
    }

    public void setDataCallbackListener(IDataCallback icb)
    {
        iDataCallback = icb;
    }

    public void stopServer()
    {
        if (mChatService != null) mChatService.stop();
    }

    public void testConnect(IBluetooth ibl)
    {
        ibl.onConnect("aguy agoy");
    }

    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            switch (msg.what) {
                case BluetoothChatService.MESSAGE_STATE_CHANGE:
                    // Connection state changed
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_CONNECTED:
                            if (iconnectionCallback != null)  iconnectionCallback.Connected("connected");
                            setStatus("Connected");
                            break;
                        case BluetoothChatService.STATE_CONNECTING:
                            if (iconnectionCallback != null)  iconnectionCallback.Connecting("connecting");
                            setStatus("Connecting..");
                            break;
                        case BluetoothChatService.STATE_LISTEN:
                        // Listening and doing nothing are both reported as not connected.
                        case BluetoothChatService.STATE_NONE:
                            if (iconnectionCallback != null)  iconnectionCallback.NotConnected("not connected");
                            setStatus("Not Connected");
                            break;
                    }
                    break;
                case BluetoothChatService.MESSAGE_WRITE:
                    // Data was written
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    String writeMessage = new String(writeBuf);
                    if(iDataCallback !=null) iDataCallback.SentData(writeMessage); //just sent
                    break;
                case BluetoothChatService.MESSAGE_READ:
                    // Data was read
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    if(iDataCallback !=null) iDataCallback.RecievedData(readMessage); //successfully received
                    break;
                case BluetoothChatService.MESSAGE_DEVICE:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    mConnectedDeviceAddress = msg.getData().getString("device_mac_address");
                    // The callback gets "name_address", the same form as the getPairedDevices
                    // entries.
                    if (iconnectionCallback != null)  iconnectionCallback.ConnectToDevice(mConnectedDeviceName+"_"+mConnectedDeviceAddress);
                    break;
                // For a lost or failed connection the callback fires only while the fragment is
                // attached to an activity.
                case BluetoothChatService.MESSAGE_CONNECTION_LOST:
                    // Connection was lost
                    if (null != activity) {
                        if (iconnectionCallback != null)  iconnectionCallback.ConnectionLost("connection lost");
                    }
                    break;
                case BluetoothChatService.MESSAGE_CONNECTION_FAILED:
                    // Connection attempt failed
                    if (null != activity) {
                        if (iconnectionCallback != null)  iconnectionCallback.ConnectionFailed("connection failed");
                    }
                    break;
            }
        }
    };
}
