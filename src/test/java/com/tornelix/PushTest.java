/*
 * Tests of GCMIntentService. push builds a receive intent with message and type extras and runs it
 * through the service, and notifications reads what the service posted. The type decides the
 * outcome. With a screen visible, lawOnline restarts the list; with the app paused, it notifies.
 * calldis sets a static flag, and call notifies with the app's own sound. The registration tests
 * check that the token lands in default shared preferences and that sign-in sends it to the
 * backend.
 */
package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evvorix.client.Call_A_Lawyer_details;
import com.evvorix.client.Client_MainActivity;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTestCase {

	static void push(String message, String type) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("type", type);
		// handleIntent runs onHandleIntent on this thread, so its effects can be read right after
		// the call.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	static List<Notification> notifications() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void registrationStoresTheTokenThatSignInSends() {
		launch();
		// Launching the sign-in screen shows a progress dialog while the device token is fetched;
		// completing registration must dismiss it.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("fetching device token . . .", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());
		completeRegistration();
		Application app = RuntimeEnvironment.getApplication();
		String token = PreferenceManager.getDefaultSharedPreferences(app).getString("device_token", "");
		assertTrue(token.length() > 0);
		// The stored token must equal the one GCMRegistrar holds.
		assertEquals(GCMRegistrar.getRegistrationId(app), token);
		assertFalse(dialog.isShowing());

		signIn("client2");
		assertEquals(token, SignInTest.user("client2").get("device_token"));
	}

	@Test
	public void reRegistrationWithNoDialogStoresTheToken() {
		// With no progress dialog to dismiss, registration must still store the token.
		MainActivity.mProgressDialog = null;
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-2");
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		// Idling the main looper runs any work posted to the main thread before the preference is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("token-2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("device_token", ""));
	}

	@Test
	public void lawOnlineReloadsTheListInFront() {
		signIn("client1");
		waitUntil("the list", () -> Client_MainActivity.Client_MainActivity_flag);
		// Clears earlier started activities, so the only intent read is the one the push starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		push("Laura Bennett is online", "lawOnline");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Client_MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("call_lawyer", intent.getStringExtra("calling_class"));
		// A visible list is restarted with call_lawyer as the calling class, and no notification
		// is posted.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void lawOnlineNotifiesWhenNoScreenIsVisible() {
		MyApplication.activityPaused();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		push("Laura Bennett is online", "lawOnline");
		// The media stream is left alone while the notification stream is raised to its maximum.
		// The default sound plays, with no custom URI.
		assertEquals("the user's media volume stays", music, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		Notification n = notifications().get(0);
		assertEquals("Laura Bennett is online", n.tickerText.toString());
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		assertNull(n.sound);
	}

	@Test
	public void callDisconnectSetsTheFlag() {
		// The flag is static, so it is reset before the push and again in finally to keep it from
		// leaking into other tests.
		Call_A_Lawyer_details.call_dis_flag = false;
		push("Call disconnected", "calldis");
		try {
			assertTrue(Call_A_Lawyer_details.call_dis_flag);
			assertTrue(notifications().isEmpty());
		} finally {
			Call_A_Lawyer_details.call_dis_flag = false;
		}
	}

	@Test
	public void callNotificationPlaysTheCallSound() {
		MyApplication.activityPaused();
		push("Someone is trying to call you", "call");
		Notification n = notifications().get(0);
		// A call push sets the bundled call_message sound by android.resource URI and leaves
		// DEFAULT_SOUND off, so that sound replaces the default one.
		assertEquals(Uri.parse("android.resource://com.tornelix/" + R.raw.call_message), n.sound);
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
	}
}
