/*
 * Walks the sign-up screen through its refusals in order: empty fields, mismatched passwords,
 * unaccepted terms, and a username already taken. It then creates an account and signs in with it
 * on the MainActivity that is still open. Each refusal is read from the last toast, and the screen
 * must stay open after each one.
 */
package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvorix.client.Client_MainActivity;

import org.junit.Test;

public class SignUpTest extends AppTestCase {

	/**
	 * Only sets the text. The click is left to the test, so several fields can change before one
	 * submit.
	 */
	private static void type(SignUp screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void signUpThenSignIn() {
		MainActivity main = launch();
		main.findViewById(R.id.btn_signup).performClick();
		SignUp screen = next(main);

		screen.findViewById(R.id.btn_signup).performClick();
		assertEquals("Please fill in all fields", lastToast());

		type(screen, R.id.edt_full_name, "New Client");
		type(screen, R.id.edt_username, "newclient");
		type(screen, R.id.edt_email, "new@example.com");
		type(screen, R.id.edt_password, "pass99");
		// The confirmation differs from the password by one character, to reach the mismatch
		// check.
		type(screen, R.id.edt_confirm_password, "pass98");
		type(screen, R.id.edt_address, "1 Main St");
		type(screen, R.id.edt_mobile, "5550100");
		screen.findViewById(R.id.btn_signup).performClick();
		assertEquals("Password and confirm password did'nt match", lastToast());

		// Once the passwords match, the next refusal is about the terms, so the mismatch check
		// runs before the terms check.
		type(screen, R.id.edt_confirm_password, "pass99");
		screen.findViewById(R.id.btn_signup).performClick();
		assertEquals("Please accept Terms & conditions before sign up", lastToast());
		assertFalse(screen.isFinishing());

		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		screen.findViewById(R.id.btn_signup).performClick();
		// Account creation waits for the backend's reply, so the test polls until the screen
		// finishes.
		waitUntil("sign up", screen::isFinishing);
		assertEquals("Your account has been created, please sign in", lastToast());

		// The same name again is refused with the backend's message.
		SignUp again = start(new Intent(main, SignUp.class));
		// Every field is filled and the terms are accepted, so only the taken username can cause
		// the refusal.
		type(again, R.id.edt_full_name, "Other");
		type(again, R.id.edt_username, "newclient");
		type(again, R.id.edt_email, "other@example.com");
		type(again, R.id.edt_password, "pass99");
		type(again, R.id.edt_confirm_password, "pass99");
		type(again, R.id.edt_address, "2 Main St");
		type(again, R.id.edt_mobile, "5550101");
		((CheckBox) again.findViewById(R.id.checkBox1)).setChecked(true);
		again.findViewById(R.id.btn_signup).performClick();
		waitUntil("refusal", () -> "Username already exists".equals(lastToast()));
		assertFalse(again.isFinishing());

		((EditText) main.findViewById(R.id.edt_username)).setText("newclient");
		((EditText) main.findViewById(R.id.edt_password)).setText("pass99");
		// Sign-up did not finish MainActivity, so its form signs in with the account just created.
		main.findViewById(R.id.btn_call).performClick();
		waitUntil("the client screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Client_MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNoSecretInAddresses();
	}
}
