// A plain stand-in for Unity's UnityPlayerActivity, so that the plug-in builds and runs without Unity.
// It is left out of the plug-in's jar: inside a Unity project the real class is used.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only sets currentActivity; Unity's own activity also creates the UnityPlayer view and
		// sets it as the content.
		UnityPlayer.currentActivity = this;
	}
}
