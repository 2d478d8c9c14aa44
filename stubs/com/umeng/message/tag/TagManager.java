// Replaces the push service's TagManager with the device's side alone, with no server: the tags
// are kept in the app's SharedPreferences, up to a cap.
// It is left out of the plug-in's jar: inside a Unity project the real push SDK is used.
package com.umeng.message.tag;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TagManager
{
	static final int MAX_TAGS = 64;
	private static final String TAGS = "tags";

	private final SharedPreferences _prefs;

	public TagManager(SharedPreferences prefs)
	{
		_prefs = prefs;
	}

	/**
	 * Takes all the tags or, when they pass the cap, none.
	 */
	public synchronized Result add(String... tags)
	{
		Set<String> kept = new HashSet<String>(_prefs.getStringSet(TAGS, new HashSet<String>()));
		Set<String> all = new HashSet<String>(kept);
		all.addAll(Arrays.asList(tags));
		if(all.size() > MAX_TAGS){
			return new Result("fail", MAX_TAGS - kept.size());
		}
		_prefs.edit().putStringSet(TAGS, all).commit();
		return new Result("ok", MAX_TAGS - all.size());
	}

	public static class Result
	{
		public String status;
		public int remain;

		public Result(String status, int remain)
		{
			this.status = status;
			this.remain = remain;
		}
	}
}
