/*
 * Checks that tapping the terms text on the sign-up screen opens a screen showing the terms string
 * resource.
 */
package com.tornelix;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evvorix.client.TermsAndCondition;

import org.junit.Test;

public class TermsAndConditionTest extends AppTestCase {

	@Test
	public void signUpsTermsTextShowsTheTerms() {
		MainActivity main = launch();
		main.findViewById(R.id.btn_signup).performClick();
		SignUp signUp = next(main);
		signUp.findViewById(R.id.txt_terms).performClick();
		TermsAndCondition terms = next(signUp);

		TextView text = (TextView) terms.findViewById(R.id.txt_terms);
		// The shown text must equal the whole string resource.
		assertEquals(terms.getString(R.string.terms), text.getText().toString());
	}
}
