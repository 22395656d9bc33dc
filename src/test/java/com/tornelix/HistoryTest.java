/*
 * Robolectric tests of the client's call history, a call's detail with rating and e-mail, feedback
 * and transaction history, each checked against BackendServer tables. menu signs in and takes away
 * the filter screen that sign-in starts, so each test begins on the list screen's side menu. rows
 * turns every adapter entry into text, with headings read from textSeparator and items from the
 * given view, so one array can assert both the date groups and their entries. add appends raw rows
 * to a backend table before sign-in, so the screens load them.
 */
package com.tornelix;

import static com.tornelix.BrowseTest.list;
import static com.tornelix.ClientListTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import backend.BackendServer;

import com.evvorix.client.Client_MainActivity;
import com.evvorix.client.User_Call_History;
import com.evvorix.client.User_Feedback;
import com.evvorix.client.User_Transaction_History;
import com.evvorix.client.User_call_detail_screen;
import com.evvorix.client.User_transaction_history_detail;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** J15 call history and a call's detail, J16 feedback, J17 transaction history; grouping by date. */
public class HistoryTest extends AppTestCase {

	static Client_MainActivity menu(String user) {
		Client_MainActivity list = signIn(user);
		// getNextStartedActivity both waits for and removes the queued filter intent, so later
		// reads of started activities begin after it.
		waitUntil("the filter", () -> shadowOf(list).getNextStartedActivity() != null);
		return list;
	}

	static String[] rows(ListView list, int id) {
		String[] texts = new String[list.getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++) {
			// Disabled adapter positions are the date headings and keep their text in
			// textSeparator; enabled ones keep it in the id passed in.
			boolean item = list.getAdapter().isEnabled(i);
			texts[i] = text(list.getAdapter().getView(i, null, list), item ? id : R.id.textSeparator);
		}
		return texts;
	}

	@Test
	public void callHistoryDetailRatesAndMails() {
		Client_MainActivity start = menu("client2");
		start.findViewById(R.id.relative_call_history).performClick();
		User_Call_History history = next(start);
		ListView calls = list(history, R.id.list_call_history);
		// This client has two calls: one with a duration and one without, whose button reads No
		// answer.
		assertArrayEquals(new String[] { "00:03:10", "No answer" }, rows(calls, R.id.btn_call_lawyer));
		assertArrayEquals(new String[] { "Laura Bennett", "Laura Bennett" }, rows(calls, R.id.txt_caller_name));
		assertEquals("Family Law", text(calls.getAdapter().getView(0, null, calls), R.id.txt_type_name));
		shadowOf(calls).performItemClick(0);

		User_call_detail_screen detail = next(history);
		assertEquals("lawyer1@example.com", text(detail.getWindow().getDecorView(), R.id.txt_email_address));
		assertEquals("200 Main Street, Dallas", text(detail.getWindow().getDecorView(), R.id.txt_address));
		assertEquals("2026-11-06 09:20:00", text(detail.getWindow().getDecorView(), R.id.txt_time));
		RatingBar rating = (RatingBar) detail.findViewById(R.id.rating_bar_caller);
		assertEquals(5f, rating.getRating(), 0.01);
		// Setting the bar to 2 and submitting appends a ratings row, stored with rate as the float
		// text 2.0 and user_id 2.
		rating.setRating(2);
		detail.findViewById(R.id.btn_submit).performClick();
		waitUntil("the new rating", () -> "2.0".equals(BackendServer.table("ratings").get(BackendServer.table("ratings").size() - 1).get("rate")));
		assertEquals("2", BackendServer.table("ratings").get(BackendServer.table("ratings").size() - 1).get("user_id"));

		detail.findViewById(R.id.btn_email).performClick();
		// The e-mail button starts a chooser, so the ACTION_SEND intent is the one wrapped in its
		// EXTRA_INTENT extra.
		Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "lawyer1@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void feedbackIsSent() {
		Client_MainActivity start = menu("client1");
		start.findViewById(R.id.relative_feedback).performClick();
		User_Feedback feedback = next(start);
		// An empty submit is refused at once with a toast, before any request is sent.
		feedback.findViewById(R.id.btn_submit_feedback).performClick();
		assertEquals("Please enter feedback text before submit", lastToast());
		EditText text = (EditText) feedback.findViewById(R.id.edt_feedback);
		text.setText("Fast & friendly service\nThanks");
		feedback.findViewById(R.id.btn_submit_feedback).performClick();
		waitUntil("sent", () -> "Your feedback has been submited successfully".equals(lastToast()));
		// After a successful send the box is cleared, and the stored feedback keeps the ampersand
		// and the newline unchanged.
		assertEquals("", text.getText().toString());
		assertEquals("Fast & friendly service\nThanks", BackendServer.table("feedback").get(0).get("feedback"));
		assertEquals("1", BackendServer.table("feedback").get(0).get("user_id"));
	}

	@Test
	public void transactionsByDateAndOnesDetail() {
		Client_MainActivity start = menu("client1");
		start.findViewById(R.id.relative_transaction_history).performClick();
		User_Transaction_History history = next(start);
		ListView list = list(history, R.id.list_transaction_history);
		// Newest date first, each heading followed by its payments.
		assertArrayEquals(new String[] { "2026-11-04", "Priya Shah", "2026-11-02", "Laura Bennett" }, rows(list, R.id.txt_lawyer_name_custom));
		assertEquals("$19.50", text(list.getAdapter().getView(1, null, list), R.id.txt_payment_custom));
		// Position 1 is the first payment, since position 0 is a heading.
		shadowOf(list).performItemClick(1);

		User_transaction_history_detail detail = next(history);
		assertEquals("Priya Shah", text(detail.getWindow().getDecorView(), R.id.txt_lawyer_name));
		assertEquals("2026-11-04 16:40:00", text(detail.getWindow().getDecorView(), R.id.txt_call_time));
		assertEquals("00:12:05", text(detail.getWindow().getDecorView(), R.id.txt_duration));
		assertEquals("$19.50", text(detail.getWindow().getDecorView(), R.id.txt_payments));
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.txt_payment_id));
	}

	@Test
	public void recordsMissingAFieldAreLeftOut() {
		// the server leaves out a field it has no value for
		BackendServer.table("users").get(2).remove("address");
		// With one field removed from a users row and from the first payment, each affected record
		// drops out: the call list keeps one name, and the older date's heading stays with no
		// entry under it.
		BackendServer.table("payments").get(0).remove("payment_id");
		Client_MainActivity start = menu("client1");
		start.findViewById(R.id.relative_call_history).performClick();
		ListView calls = list(next(start), R.id.list_call_history);
		assertArrayEquals(new String[] { "Priya Shah" }, rows(calls, R.id.txt_caller_name));
		start.findViewById(R.id.relative_transaction_history).performClick();
		ListView payments = list(next(start), R.id.list_transaction_history);
		assertArrayEquals(new String[] { "2026-11-04", "Priya Shah", "2026-11-02" }, rows(payments, R.id.txt_lawyer_name_custom));
	}

	/**
	 * kv holds keys and values in turn, so it must have even length; each key reads kv[i + 1].
	 * LinkedHashMap keeps the columns in the order given.
	 */
	static void add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			row.put(kv[i], kv[i + 1]);
		BackendServer.table(table).add(row);
	}

	@Test
	public void paymentsOfOneDateShareItsHeading() {
		// A new call and its payment on the same day as an existing payment. Both fall under one
		// heading, and the new one, later that day, is listed first.
		add("calls", "id", "5", "user_id", "1", "lawyer_id", "11", "time", "2026-11-04 18:00:00", "duration", "00:01:00", "status", "R");
		add("payments", "payment_id", "4", "call_id", "5", "amount", "2.00", "date", "2026-11-04 18:02:00");
		Client_MainActivity start = menu("client1");
		start.findViewById(R.id.relative_transaction_history).performClick();
		User_Transaction_History history = next(start);
		ListView list = list(history, R.id.list_transaction_history);
		assertArrayEquals(new String[] { "2026-11-04", "Laura Bennett", "Priya Shah", "2026-11-02", "Laura Bennett" },
				rows(list, R.id.txt_lawyer_name_custom));
		// The new row moves the existing payment to position 2, and position 1 shows the new
		// call's duration.
		assertEquals("$19.50", text(list.getAdapter().getView(2, null, list), R.id.txt_payment_custom));
		assertEquals("00:01:00", text(list.getAdapter().getView(1, null, list), R.id.txt_duration_custom));
	}
}
