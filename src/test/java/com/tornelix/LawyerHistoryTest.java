/*
 * Robolectric tests of the lawyer's account history, call history, missed calls and their detail
 * screens. Each screen is reached by signing in as lawyer1 and tapping a dashboard row. open does
 * that sign-in and tap and returns the started screen, typed by the caller. loaded waits for the
 * adapter and checks the row count in one step. client gives direct access to users rows, so a
 * test can blank or remove a field before the screen loads.
 */
package com.tornelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;

import com.evvorix.lawyer.Lawyer_Call_History;
import com.evvorix.lawyer.Lawyer_MainActivity;
import com.evvorix.lawyer.Lawyer_account_history;
import com.evvorix.lawyer.Lawyer_call_detail_screen;
import com.evvorix.lawyer.Lawyer_misscall_detail_screen;

import java.util.Map;

import org.junit.Test;

public class LawyerHistoryTest extends AppTestCase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static float rating(Activity a) {
		return ((RatingBar) a.findViewById(R.id.rating_bar_caller)).getRating();
	}

	/**
	 * The generic return lets each test assign the screen to its own activity type without a cast;
	 * a wrong type fails with ClassCastException at that assignment.
	 */
	static <T extends Activity> T open(int row) {
		Lawyer_MainActivity dash = signIn("lawyer1");
		dash.findViewById(row).performClick();
		return next(dash);
	}

	/**
	 * The count is asserted as soon as any adapter exists.
	 */
	static ListView loaded(Activity screen, int id, int rows) {
		ListView list = screen.findViewById(id);
		waitUntil("the list", () -> list.getAdapter() != null);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	static Map<String, String> client(int i) {
		return BackendServer.table("users").get(i);
	}

	@Test
	public void accountHistoryShowsTotalsAndPayments() {
		// Earnings and balance show as decimals and the other figures as whole numbers. The
		// balance is earnings less payments made: 20.0 - 10 = 10.0.
		Lawyer_account_history history = open(R.id.rel_account_history);
		ListView list = loaded(history, R.id.list_account_detail, 2);
		assertEquals("2", text(history, R.id.txt_total_calls));
		assertEquals("10", text(history, R.id.txt_total_minutes));
		assertEquals("20", text(history, R.id.txt_total_sales));
		assertEquals("20.0", text(history, R.id.txt_total_earnings));
		assertEquals("10", text(history, R.id.txt_payment_made));
		assertEquals("10.0", text(history, R.id.txt_current_balance));
		View row = list.getAdapter().getView(1, null, list);
		// The row joins the caller name and the call duration into one line.
		assertEquals("Call with Brian Diaz (00:03:10)", text(row, R.id.txt_info));
		assertEquals("2026-11-06 09:24:00", text(row, R.id.txt_date));
		assertEquals("8.00", text(row, R.id.txt_amount));
	}

	@Test
	public void callHistoryAndACallsDetail() {
		// With the first client's e-mail blank, the detail's e-mail button shows a toast instead
		// of opening mail.
		client(0).put("email", "");
		Lawyer_Call_History calls = open(R.id.rel_call_history);
		ListView list = loaded(calls, R.id.list_call_history, 3);
		View missed = list.getAdapter().getView(1, null, list);
		assertEquals("Brian Diaz", text(missed, R.id.txt_caller_name));
		// A missed call shows no duration text; the missed drawable marks it instead.
		assertEquals("", text(missed, R.id.btn_call_lawyer));
		assertEquals(R.drawable.btn_missed,
				shadowOf(missed.findViewById(R.id.btn_call_lawyer).getBackground()).getCreatedFromResId());
		assertEquals("00:05:30", text(list.getAdapter().getView(2, null, list), R.id.btn_call_lawyer));

		shadowOf(list).performItemClick(2);
		Lawyer_call_detail_screen detail = next(calls);
		assertEquals("Alice Carter", text(detail, R.id.txt_caller_name));
		assertEquals("00:05:30", text(detail, R.id.txt_time));
		assertEquals("12 Oak Street, Austin", text(detail, R.id.txt_address));
		assertEquals("5125550101", text(detail, R.id.txt_phone_number));
		assertEquals(4f, rating(detail), 0f);
		// Call opens the dialer with the number as a tel: URI instead of placing the call.
		detail.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5125550101", dial.getDataString());
		detail.findViewById(R.id.btn_email).performClick();
		assertEquals("There is no email address available", lastToast());
	}

	@Test
	public void aCallMissingAFieldIsLeftOut() {
		// the server leaves out a field it has no value for
		client(0).remove("address");
		Lawyer_Call_History calls = open(R.id.rel_call_history);
		// Without the address on users row 0, that client's call drops out, leaving 2 of 3 rows.
		ListView list = loaded(calls, R.id.list_call_history, 2);
		assertEquals("Brian Diaz", text(list.getAdapter().getView(1, null, list), R.id.txt_caller_name));
	}

	@Test
	public void missedCallsAndTheirDetail() {
		// With the second client's phone blank, the call button shows a toast while e-mail still
		// works.
		client(1).put("phone", "");
		Lawyer_Call_History missed = open(R.id.rel_missed_call);
		ListView list = loaded(missed, R.id.list_call_history, 1);
		assertEquals("Brian Diaz", text(list.getAdapter().getView(0, null, list), R.id.txt_caller_name));

		shadowOf(list).performItemClick(0);
		Lawyer_misscall_detail_screen detail = next(missed);
		assertEquals("Brian Diaz", text(detail, R.id.txt_caller_name));
		assertEquals("2026-11-06 09:05:00", text(detail, R.id.txt_time));
		assertEquals("1", text(detail, R.id.txt_misscall_count));
		assertEquals("client2@example.com", text(detail, R.id.txt_email_address));
		assertEquals(5f, rating(detail), 0f);
		detail.findViewById(R.id.btn_call).performClick();
		assertEquals("There is no phone number available", lastToast());
		detail.findViewById(R.id.btn_email).performClick();
		// The e-mail intent comes wrapped in a chooser's EXTRA_INTENT extra.
		Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "client2@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
