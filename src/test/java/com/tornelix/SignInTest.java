package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evvorix.client.Client_MainActivity;
import com.evvorix.lawyer.Lawyer_MainActivity;

import org.junit.Test;

public class SignInTest extends AppTestCase {

	@Test
	public void startShowsTheSignInForm() {
		MainActivity main = launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.edt_username).getVisibility());
		assertTrue(main.findViewById(R.id.edt_password).isShown());
		assertTrue(main.findViewById(R.id.btn_call).isShown());
		assertTrue(main.findViewById(R.id.btn_signup).isShown());
	}

	@Test
	public void clientLandsOnTheLawyerList() {
		Client_MainActivity list = signIn("client1");
		assertEquals("Alice Carter", ((TextView) list.findViewById(R.id.txt_username)).getText().toString());
	}

	@Test
	public void lawyerLandsOnTheDashboard() {
		Lawyer_MainActivity dashboard = signIn("lawyer1");
		assertEquals("11", MainActivity._id);
	}
}
