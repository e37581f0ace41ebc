package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player, the host program that loads this plug-in (not served, not rebuilt).
 * Unity sets currentActivity to the game's activity; here the example or a test sets it.
 */
public class UnityPlayer {

	public static Activity currentActivity;
}
