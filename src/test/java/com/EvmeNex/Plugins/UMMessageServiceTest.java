/*
 * Checks UMMessageService's static Unity-facing calls against the stub push SDK. Each test resets
 * the static fields those calls share and makes AsyncTask work run inline. It then reads results
 * from three places: the Unity log lines, the lines under the activity's own log tag, and the
 * umeng_push SharedPreferences. The tests that check gating call RegisterDevice or AddAlias once
 * before InitUMPush to show that nothing happens, then again after it.
 */
package com.EvmeNex.Plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.umeng.message.UmengRegistrar;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UMMessageServiceTest {

	private static final String RECEIVER = "PushReceiver";

	private UMMessageService activity;

	@Before
	public void setUp() {
		// Static fields outlive each test in the same JVM. Without this reset, an earlier test's
		// InitUMPush would leave an agent in place, and the before-init calls below would act.
		UMMessageService.mPushAgent = null;
		UMMessageService.mReceiver = "";
		UMMessageService.currentAlias = "";
		UMMessageService.currentTag = "";
		// Background work of AsyncTask then runs on the calling thread, so only the results posted
		// to the main looper wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(UMMessageService.class).setup().get();
	}

	@Test
	public void launchingMakesItUnitysCurrentActivity() {
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void registerDeviceSendsTheTokenOnlyAfterInit() {
		UMMessageService.RegisterDevice(activity);
		assertTrue(unityMessages().isEmpty());

		UMMessageService.InitUMPush(activity, RECEIVER, "True");
		UMMessageService.RegisterDevice(activity);

		// The stub registrar returns "" until the agent has enabled the device, so a non-empty
		// token shows that registration ran.
		String token = UmengRegistrar.getRegistrationId(activity);
		assertFalse(token.isEmpty());
		// Exactly one message is expected, so the first RegisterDevice, made before init, must
		// have sent nothing.
		assertEquals(Arrays.asList(RECEIVER + ", RegisterAndroidDevice, " + token), unityMessages());
	}

	@Test
	public void addAliasBindsUnderUserIdOnlyAfterInit() {
		UMMessageService.AddAlias(activity, "player1");
		idle();
		// Null means no alias was stored under the UserID type at all.
		assertNull(alias());

		UMMessageService.InitUMPush(activity, RECEIVER, "True");
		UMMessageService.AddAlias(activity, "player1");
		idle();
		assertEquals("player1", alias());
		assertTrue(logs().contains("alias player1 was set successfully."));
	}

	@Test
	public void addTagLogsThatTheTagWasAdded() {
		// The tag result is expected to be logged with "False" as the last argument too.
		UMMessageService.InitUMPush(activity, RECEIVER, "False");
		UMMessageService.AddTag(activity, "vip");
		idle();
		assertTrue(logs().contains("tags were added successfully."));
	}

	@Test
	public void isApkAvailableAnswersForInstalledAndMissingPackages() {
		UMMessageService.InitUMPush(activity, RECEIVER, "True");
		UMMessageService.isApkAvailable(activity, activity.getPackageName());
		UMMessageService.isApkAvailable(activity, "com.example.missing");
		assertEquals(Arrays.asList(
				RECEIVER + ", isApkAvailableCallBack, " + activity.getPackageName() + ":true",
				RECEIVER + ", isApkAvailableCallBack, com.example.missing:false"), unityMessages());
	}

	private String alias() {
		// The stub agent stores an alias under "alias_" plus its type, so this key holds the one
		// bound with type UserID.
		return activity.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).getString("alias_UserID", null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs() {
		List<String> messages = new ArrayList<String>();
		// Only entries under UMMessageService.TAG are read, so the "Unity" message lines stay out
		// of this list.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UMMessageService.TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** What Unity would receive: the stand-in logs "UnitySendMessage: gameObject, method, message". */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Stripping the prefix leaves the three comma-joined parts, for example "PushReceiver,
			// isApkAvailableCallBack, com.example.missing:false".
			messages.add(item.msg.replace("UnitySendMessage: ", ""));
		}
		return messages;
	}
}
