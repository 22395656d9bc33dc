package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend stand-in runs in this process on the port that App_url
 * names, and each test starts from its seed. The test plays the device and the push service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final String PASSWORD = "secret1";

	private final List<Object> delivered = new ArrayList<Object>();

	@BeforeClass
	public static void startBackend() {
		BackendServer.start(8765);
	}

	@Before
	public void resetBackend() {
		BackendServer.reset();
		// The device's media: every sound the app plays can be opened.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Runs the main looper while background requests go on, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the activity to start another screen, and starts it. */
	public static <T extends Activity> T next(Activity from) {
		waitUntil("a screen after " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** The sign-in screen, as the launcher starts it. */
	public static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Signs in through the form and returns the side's first screen. */
	public static <T extends Activity> T signIn(String username) {
		MainActivity main = launch();
		((EditText) main.findViewById(R.id.edt_username)).setText(username);
		((EditText) main.findViewById(R.id.edt_password)).setText(PASSWORD);
		main.findViewById(R.id.btn_call).performClick();
		return next(main);
	}

	/** Hands the push service's registration intent, which the app asked for, to its service. */
	public static void completeRegistration() {
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers the backend's new pushes for this device token, as the push service would. */
	public void deliverPushes(String deviceToken) {
		for (BackendServer.Push push : BackendServer.outbox()) {
			if (push.deviceToken.equals(deviceToken) && !delivered.contains(push)) {
				delivered.add(push);
				Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
						.putExtra("message", push.message).putExtra("type", push.type);
				Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** No password, card number or CVV went in a request's address, where logs keep it. */
	public static void assertNoSecretInAddresses() {
		for (String request : BackendServer.requests()) {
			assertFalse(request, request.matches(".*[?&](password|CC_cardno|CVC_no)=.*"));
		}
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
