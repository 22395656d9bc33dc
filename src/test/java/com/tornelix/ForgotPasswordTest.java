/*
 * Drives the forgot-password screen from sign-in through three submits and reads the toast that
 * each one leaves.
 */
package com.tornelix;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class ForgotPasswordTest extends AppTestCase {

	@Test
	public void sendsTheEmailAndShowsTheAnswer() {
		MainActivity main = launch();
		main.findViewById(R.id.txt_forgot_password).performClick();
		ForgotPassword screen = next(main);

		screen.findViewById(R.id.btn_submit).performClick();
		// The empty check shows its toast at once, with no wait; the two address cases below wait
		// because their answers come back from the server.
		assertEquals("Please enter e-mail id", lastToast());

		((EditText) screen.findViewById(R.id.edt_email_id)).setText("nobody@example.com");
		screen.findViewById(R.id.btn_submit).performClick();
		waitUntil("unknown e-mail", () -> "E-mail not found".equals(lastToast()));

		((EditText) screen.findViewById(R.id.edt_email_id)).setText("client1@example.com");
		screen.findViewById(R.id.btn_submit).performClick();
		waitUntil("known e-mail", () -> "Your password has been sent to your e-mail".equals(lastToast()));
	}
}
