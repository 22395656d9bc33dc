/*
 * Robolectric tests of the sign-in screen, run against the in-memory backend whose users table
 * they read directly. Each test launches MainActivity and fills and submits the form through type.
 * started then waits for the next activity start, checks where it goes and that the sign-in screen
 * finishes. The tests cover the form being shown, refusals that start nothing, the client and
 * lawyer routes, and saved sign-ins that skip the form.
 */
package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.evvorix.client.Client_MainActivity;
import com.evvorix.lawyer.Lawyer_MainActivity;

import java.util.Map;

import org.junit.Test;

public class SignInTest extends AppTestCase {

	/**
	 * Sets both fields before clicking btn_call, so each call submits exactly one attempt with the
	 * given pair.
	 */
	static void type(MainActivity main, String username, String password) {
		((EditText) main.findViewById(R.id.edt_username)).setText(username);
		((EditText) main.findViewById(R.id.edt_password)).setText(password);
		main.findViewById(R.id.btn_call).performClick();
	}

	/**
	 * Polls until Robolectric has recorded a start, because the sign-in reply comes back later.
	 * getNextStartedActivity then removes that intent, so a later check sees only newer starts.
	 */
	static Intent started(MainActivity main, Class<?> screen) {
		waitUntil(screen.getSimpleName(), () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertTrue(main.isFinishing());
		return intent;
	}

	/**
	 * Returns the backend's own live row map, so reading it after a sign-in shows the backend's
	 * updated values. It returns null when no row has that user_name.
	 */
	static Map<String, String> user(String username) {
		for (Map<String, String> row : BackendServer.table("users"))
			if (row.get("user_name").equals(username))
				return row;
		return null;
	}

	/**
	 * The client route must open the lawyer list with the filter dialog, marked as coming from
	 * call_lawyer.
	 */
	static void assertFilterExtras(Intent intent) {
		assertEquals("call_lawyer", intent.getStringExtra("calling_class"));
		assertTrue(intent.getBooleanExtra("filter_dialog", false));
	}

	@Test
	public void startShowsTheSignInForm() {
		MainActivity main = launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.edt_username).getVisibility());
		assertTrue(main.findViewById(R.id.edt_password).isShown());
		assertTrue(main.findViewById(R.id.btn_call).isShown());
		assertTrue(main.findViewById(R.id.btn_signup).isShown());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		MainActivity main = launch();
		// The empty-field checks are asserted with no wait, so their toasts must appear at once,
		// without a request.
		type(main, "", PASSWORD);
		assertEquals("Please enter username", lastToast());
		type(main, "client1", "");
		assertEquals("Please enter password", lastToast());
		// Only the wrong-password case waits, because its refusal comes from the backend's reply.
		type(main, "client1", "wrong1");
		waitUntil("refusal", () -> "Invalid username or password".equals(lastToast()));
		assertFalse(main.isFinishing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void clientLandsOnTheFilteredLawyerList() {
		MainActivity main = launch();
		type(main, "client1", PASSWORD);
		Intent intent = started(main, Client_MainActivity.class);
		assertFilterExtras(intent);
		Client_MainActivity list = start(intent);
		assertEquals("Alice Carter", ((TextView) list.findViewById(R.id.txt_username)).getText().toString());
		assertNoSecretInAddresses();
	}

	@Test
	public void lawyerGetsANewSessionThenTheDashboard() {
		// The session is read before signing in so that the new value can be compared with it.
		String before = user("lawyer1").get("session_id");
		MainActivity main = launch();
		type(main, "lawyer1", PASSWORD);
		Intent intent = started(main, Lawyer_MainActivity.class);
		assertNotNull(user("lawyer1").get("session_id"));
		assertNotEquals(before, user("lawyer1").get("session_id"));
		Lawyer_MainActivity dashboard = start(intent);
		assertEquals("Laura Bennett", ((TextView) dashboard.findViewById(R.id.txt_lawyer_name)).getText().toString());
	}

	@Test
	public void savedClientSkipsTheForm() {
		signIn("client1");
		MainActivity main = launch();
		// A null username field shows that the form's views were never put on screen.
		assertEquals(null, main.findViewById(R.id.edt_username));
		assertFilterExtras(started(main, Client_MainActivity.class));
	}

	@Test
	public void savedLawyerSkipsTheForm() {
		signIn("lawyer1");
		String session = user("lawyer1").get("session_id");
		MainActivity main = launch();
		assertEquals(null, main.findViewById(R.id.edt_username));
		started(main, Lawyer_MainActivity.class);
		// An unchanged session_id shows that a saved lawyer sign-in does not request a fresh
		// session.
		assertEquals(session, user("lawyer1").get("session_id"));
	}
}
