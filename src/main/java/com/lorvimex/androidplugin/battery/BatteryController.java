/*
 * Tracks the device's battery charge as a fraction. The constructor registers this receiver for
 * battery-changed broadcasts on the given activity, and each broadcast recomputes the stored value
 * and passes it to the listener, if one is set. getBatteryLife returns the last stored value,
 * which is 0 before any broadcast arrives.
 */
package com.lorvimex.androidplugin.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryController extends BroadcastReceiver {
    private boolean isDebug = false;
    private IBattery ibattery = null;
    private Activity activity;
    private float batteryLife;
    public BatteryController(final Activity activity)
    {
        this.activity = activity;
        activity.registerReceiver(this, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

    }

    public void SetDebug(boolean set)
    {
        isDebug = set;
    }


    public float getBatteryLife()
    {
        return batteryLife;
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        // Level 45 with scale 100 gives 0.45; if both extras are missing they default to 0, and
        // 0f/0f yields NaN.
        batteryLife = (float)level / (float)scale;
        if (ibattery != null)
        {
            if ( isDebug ) { }
            ibattery.BatteryLifeChange(batteryLife);
        }
    }


    public void setBatteryLifeChangeListener(final IBattery ibattery)
    {

        this.ibattery = ibattery;

    }


}
