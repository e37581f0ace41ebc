/*
 * Static bridge between Unity and a BluetoothController fragment. The constructor only stores
 * UnityPlayer's current activity, initBlueTooth creates the controller and attaches it to that
 * activity, and every other call forwards to the controller on the UI thread, with an optional
 * debug toast. Tasks posted from one thread run in the order posted, so calling initBlueTooth
 * first from the same thread is enough for later calls to find the controller. Getters wrap their
 * call in a FutureTask and block until the UI thread has produced the value.
 */
package com.lorvimex.androidplugin.bluetooth;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BlueToothPlugin{
    private static Activity activity;
    private static BluetoothController bluetoothController;
    private static boolean isDebug = true;

    public BlueToothPlugin() {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Zero disables debug toasts and any other value enables them and shows the value; the flag
     * changes only once the UI thread runs the posted task.
     */
    public static void SetDebug(final int val)
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0)
                {
                    isDebug = false;
                }
                else{
                    isDebug = true;
                    Toast.makeText(activity, "enable debug "+val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reports whether the adapter is enabled; the controller fetches the default adapter itself if
     * it has none yet. If the wait is interrupted or the task throws, the trace is printed and
     * false is returned.
     */
    public static boolean checkBlueTooth()
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] checking BlueTooth...", Toast.LENGTH_SHORT).show();
            }
        });

        boolean result = false;

        FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return bluetoothController.checkIfEnable();
            }
        });

        // Called on the UI thread itself, the task runs at once and get does not wait; from any
        // other thread, get blocks until the queued task has run.
        activity.runOnUiThread(t);
        try {
            result = t.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }



    public static void connectDevice(final String macAddress, final boolean isSecure) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // An empty address skips the connection attempt, but the debug toast still shows.
                if (!macAddress.equals("")) {
                    bluetoothController.connectDevice(macAddress,isSecure);
                }

                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] ConnectDevice macAddress: "+macAddress+" isSecure "+isSecure, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The controller does nothing when initServer has not yet created a chat service.
     */
    public static void disConnect() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.disConnect();
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] disConnect ", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The controller asks the user only when the adapter is not already connectable and
     * discoverable, requesting 300 seconds; an accepted request returns result code 300, which
     * then runs initServer.
     */
    public static void ensureDiscoverable() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.ensureDiscoverable();
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] ensureDiscoverable", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Returns the local adapter's address, or an empty string if the wait is interrupted or the
     * task throws.
     */
    public static String getDeviceAddress() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] getDeviceAddress", Toast.LENGTH_SHORT).show();
            }
        });

        String result = "";

        FutureTask<String> t = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                return bluetoothController.getDeviceAddress();
            }
        });


        activity.runOnUiThread(t);
        try {
            result = t.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the local adapter's name; a failed blocking wait gives an empty string, as for the
     * address.
     */
    public static String getDeviceName() {


        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] getDeviceName", Toast.LENGTH_SHORT).show();
            }
        });

        String result = "";

        FutureTask<String> t = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                return bluetoothController.getDeviceName();
            }
        });


        activity.runOnUiThread(t);
        try {
            result = t.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The controller joins bonded devices as name_address pairs separated by commas, so two
     * devices give "name1_addr1,name2_addr2". No devices give an empty string, which is also the
     * result when the wait fails.
     */
    public static String getPairedDevices() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] get Paired Devices", Toast.LENGTH_SHORT).show();
            }
        });

        String result = "";

        FutureTask<String> t = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                return bluetoothController.getPairedDevices();
            }
        });

        activity.runOnUiThread(t);
        try {
            result = t.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;

    }



    /**
     * Must run before any call that goes through bluetoothController, since the field is assigned
     * only here.
     */
    public static void initBlueTooth() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Each call makes and adds a new fragment and replaces the static reference.
                // The pending commit runs at once, so the fragment is attached for the next call.
                bluetoothController = new BluetoothController();
                activity.getFragmentManager().beginTransaction().add(bluetoothController, "myBlueTooth").commit();
                activity.getFragmentManager().executePendingTransactions();
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] InitBlueTooth", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Creates the chat service and outgoing buffer once; later calls leave an existing service as
     * it is.
     */
    public static void initServer() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.initServer();
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] initServer", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Opens the system request to turn Bluetooth on. If the user accepts, the controller's
     * onActivityResult runs initServer; otherwise the data callback, when set, gets a log message.
     */
    public static void notifyUserToEnableBlueTooth() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.notifyUserToEnableBlueTooth();
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] notifyUserToEnableBlueTooth", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The controller reads the chat service's state, so initServer must have run. When not
     * connected, the controller logs to the data callback and drops the text; an empty message is
     * not written.
     */
    public static void sendMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.sendMessage(message);
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] sendMessage ", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The controller's handler calls this listener on connecting, connected and not-connected
     * states, on the connected device's name and address, and on lost or failed connections.
     */
    public static void setConnectionCallbackListener(final IConnectionCallback iconnectionCallback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.setConnectionCallbackListener(iconnectionCallback);
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] setConnectionCallbackListener", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * This listener gets text that was written, text that was read, and log messages such as a
     * refused Bluetooth request.
     */
    public static void setDataCallbackListener(final IDataCallback idataCallback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.setDataCallbackListener(idataCallback);
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] setDataCallbackListener", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Stops the chat service if one exists; the service object is kept, so a later initServer does
     * not create a new one.
     */
    public static void stopServer() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.stopServer();
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] StopServer ", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Unlike the others this is an instance method, so it needs a BlueToothPlugin object; the
     * controller just calls onConnect on the given listener with a fixed string.
     */
    public void testConnect(final IBluetooth ib) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                bluetoothController.testConnect(ib);
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] testConnect ", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
