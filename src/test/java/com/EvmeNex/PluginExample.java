/*
 * Drives the plug-in end to end under Robolectric, with no Unity present. The activity is built
 * through its full lifecycle. The static UMMessageService calls then run in the order a game would
 * make them, with InitUMPush first. After the queued background work and its main-thread results
 * have run, the WebMediator singleton loads a page and shows it.
 */
package com.EvmeNex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.EvmeNex.Plugins.UMMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.FutureTask;

/**
 * The plug-in's start, not a test: it launches the game's activity as Android would, then does
 * what Unity's scripts do. Run it with the README's start command; the log goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(UMMessageService.class).setup().get();

		// InitUMPush must come first: UMMessageServiceTest shows that RegisterDevice and AddAlias
		// do nothing before it.
		UMMessageService.InitUMPush(activity, "PushReceiver", "True");
		UMMessageService.RegisterDevice(activity);
		UMMessageService.AddAlias(activity, "player1");
		UMMessageService.AddTag(activity, "vip");
		UMMessageService.isApkAvailable(activity, activity.getPackageName());
		// The own package is installed under Robolectric and this one is not, so the two answers
		// should be true and then false.
		UMMessageService.isApkAvailable(activity, "com.example.missing");
		// Waits for the alias and tag tasks, then lets the main thread run their results.
		FutureTask<Void> tasksDone = new FutureTask<Void>(() -> null);
		// SERIAL_EXECUTOR runs tasks one at a time in order. This empty task therefore finishes
		// only after the alias and tag work queued before it, and get() blocks until then.
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone);
		tasksDone.get();
		shadowOf(Looper.getMainLooper()).idle();

		WebMediator webMediator = WebMediator.instance();
		webMediator.setLoadUrl("https://example.com/");
		webMediator.setVisiblity(true);
	}
}
