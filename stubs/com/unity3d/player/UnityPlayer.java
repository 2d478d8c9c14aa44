// A plain stand-in for Unity's UnityPlayer, so that the plug-in builds and runs without Unity.
// It is left out of the plug-in's jar: inside a Unity project the real class is used.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	/**
	 * Unity would hand the message to the game object's method; here it is only logged.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", "UnitySendMessage: " + gameObject + ", " + methodName + ", " + message);
	}
}
