// Replaces the push service's UmengRegistrar: it reads the device token that PushAgent.enable()
// kept. It is left out of the plug-in's jar: inside a Unity project the real push SDK is used.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar
{
	/**
	 * The device token, or "" before the device is registered.
	 */
	public static String getRegistrationId(Context context)
	{
		return PushAgent.prefs(context).getString(PushAgent.DEVICE_TOKEN, "");
	}
}
