package com.lorvimex.androidplugin.battery;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IBattery {

	void BatteryLifeChange(float batteryLife);
}
