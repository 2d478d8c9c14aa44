// Replaces the push service's PushAgent with the device's side alone, with no server: the device
// token, the alias and the tags are kept in the app's SharedPreferences.
// It is left out of the plug-in's jar: inside a Unity project the real push SDK is used.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent
{
	static final String PREFS = "umeng_push";
	static final String DEVICE_TOKEN = "device_token";

	private static PushAgent _instance;

	private final Context _context;
	private final TagManager _tagManager;

	private PushAgent(Context context)
	{
		_context = context;
		_tagManager = new TagManager(prefs(context));
	}

	/**
	 * The app's one agent.
	 */
	public static synchronized PushAgent getInstance(Context context)
	{
		Context app = context.getApplicationContext();
		if(_instance == null || _instance._context != app){
			_instance = new PushAgent(app);
		}
		return _instance;
	}

	static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * With no server here, the debug log, start count and quiet window have nothing to change.
	 */
	public void setDebugMode(boolean debugMode)
	{
	}

	/**
	 * Registers the device: its token is made once and kept.
	 */
	public void enable()
	{
		if(!isRegistered()){
			// The token is a random UUID made at once on the device; the real SDK obtains its
			// token from the push server asynchronously.
			String token = UUID.randomUUID().toString().replace("-", "");
			prefs(_context).edit().putString(DEVICE_TOKEN, token).commit();
		}
	}

	public boolean isRegistered()
	{
		return UmengRegistrar.getRegistrationId(_context).length() > 0;
	}

	public void onAppStart()
	{
	}

	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute)
	{
	}

	/**
	 * Keeps the alias under its type; an empty alias is not kept.
	 */
	public boolean addAlias(String alias, String type)
	{
		if(alias == null || alias.length() == 0){
			return false;
		}
		return prefs(_context).edit().putString("alias_" + type, alias).commit();
	}

	public TagManager getTagManager()
	{
		return _tagManager;
	}
}
