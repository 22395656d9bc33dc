package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;

import com.evvorix.client.Call_A_Lawyer_details;
import com.evvorix.client.Client_MainActivity;
import com.evvorix.lawyer.MasterReceiver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J10 lawyer profile and favourite; J11 + J20 the video call, both sides in one process; the call timer's format. */
public class CallTest extends AppTestCase {

	static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object lawyerSession() {
		try {
			return field(MasterReceiver.class, "mSession").get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static String text(Object screen, int id) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The latest shown dialog that has a view with this id. */
	static Dialog dialog(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).findViewById(id) != null)
				return shown.get(i);
		return null;
	}

	static int rows(Activity list) {
		ListView view = list.findViewById(R.id.listView_lawyers);
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	static Map<String, String> row(String table, String key, String value) {
		return BackendServer.table(table).stream().filter(r -> value.equals(r.get(key))).findFirst().orElse(null);
	}

	/** client1 signs in and opens the profile of the list's first row, Laura Bennett (lawyer1, online). */
	static Call_A_Lawyer_details profile() {
		Client_MainActivity list = signIn("client1");
		waitUntil("the filter", () -> shadowOf(list).peekNextStartedActivity() != null);
		shadowOf(list).getNextStartedActivity();
		ListView lawyers = list.findViewById(R.id.listView_lawyers);
		lawyers.performItemClick(lawyers.getAdapter().getView(0, null, lawyers), 0, 0);
		return next(list);
	}

	/** lawyer1's dashboard runs on its video session; client1 then calls Laura Bennett from her profile. */
	static Call_A_Lawyer_details call() throws Exception {
		field(MasterReceiver.class, "mSession").set(null, null); // static, left by the class's earlier tests
		signIn("lawyer1");
		waitUntil("the lawyer's session", () -> lawyerSession() != null);
		// one saved user per device: forget the lawyer so that the sign-in form shows again
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("username", "").commit();
		Call_A_Lawyer_details screen = profile();
		screen.findViewById(R.id.btn_online_status).performClick();
		// MainActivity's user is static and each request reads it when it starts: wait, without
		// running the looper, until the client's call_lawyer is answered; from then on the lawyer's
		// requests (miscall_list, recieve_call, updateduration, new session) go out as the lawyer.
		Field callId = field(Call_A_Lawyer_details.class, "call_id");
		long end = System.currentTimeMillis() + 10000;
		while (callId.get(screen) == null) {
			assertTrue("timed out waiting for the call", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		MainActivity._id = "11";
		waitUntil("the lawyer's ringing dialog with the caller", () -> dialog(R.id.btn_accept) != null
				&& "calling... Alice Carter".equals(text(dialog(R.id.btn_accept), R.id.txt_calling_name)));
		assertEquals("Calling Laura Bennett", text(dialog(R.id.txt_sender_timer), R.id.txt_MarqueeText));
		return screen;
	}

	@Test
	public void profileShowsTheLawyerAndSwitchesTheFavourite() {
		Call_A_Lawyer_details profile = profile();
		assertEquals("Laura Bennett", text(profile, R.id.txt_desc_lawyer_name));
		assertEquals("Family Law", text(profile, R.id.txt_desc_practice_area));
		assertEquals("Texas, Florida", text(profile, R.id.txt_states));
		assertEquals("Family and business lawyer with 15 years in Texas and Florida courts.", text(profile, R.id.txt_description));
		assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.rating_bar_lawyer)).getRating(), 0.01);
		View favourite = profile.findViewById(R.id.btn_favorite);
		assertEquals(R.drawable.profile_btn_unfavorite, shadowOf(favourite.getBackground()).getCreatedFromResId());
		favourite.performClick();
		waitUntil("the favourite", () -> shadowOf(favourite.getBackground()).getCreatedFromResId() == R.drawable.profile_btn_favorite);

		profile.onBackPressed();
		Client_MainActivity list = next(profile);
		list.findViewById(R.id.relative_fav_lawyer).performClick();
		Client_MainActivity favourites = next(list);
		waitUntil("the favourites", () -> rows(favourites) == 2);
		ListView view = favourites.findViewById(R.id.listView_lawyers);
		assertEquals("Laura Bennett", ((TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.txt_lawyer_name)).getText());
	}

	@Test
	public void answeredCallIsTimedSavedAndPaid() throws Exception {
		Call_A_Lawyer_details screen = call();
		String callId = (String) field(Call_A_Lawyer_details.class, "call_id").get(screen);
		Dialog ring = dialog(R.id.btn_accept), sender = dialog(R.id.txt_sender_timer);
		ring.findViewById(R.id.btn_accept).performClick();
		waitUntil("both timers", () -> "00:00:01".equals(text(sender, R.id.txt_sender_timer))
				&& "00:00:01".equals(text(ring, R.id.txt_receiver_timer)));
		assertEquals("R", row("calls", "id", callId).get("status"));
		// HH:MM:SS. A CountDownTimer ticks once when it starts, so after 65 s both sides have
		// counted 66 ticks and read one second ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals("00:01:06", text(sender, R.id.txt_sender_timer));
		assertEquals("00:01:06", text(ring, R.id.txt_receiver_timer));

		String session = row("users", "id", "11").get("session_id");
		ring.findViewById(R.id.btn_endcall).performClick();
		waitUntil("the duration saved", () -> "00:01:06".equals(row("calls", "id", callId).get("duration")));
		waitUntil("the lawyer's new session", () -> !session.equals(row("users", "id", "11").get("session_id")));
		assertFalse(ring.isShowing());
		assertFalse(sender.isShowing());
		assertTrue(screen.isFinishing());
		MainActivity._id = "1"; // the client's list, which sends the payment, loads as the client
		next(screen);
		waitUntil("the payment", () -> row("payments", "call_id", callId) != null);
		// two started minutes at 2.00 a minute
		assertEquals("4.00", row("payments", "call_id", callId).get("amount"));
	}

	@Test
	public void clientEndsAnAnsweredCallAndPaysForItsLength() throws Exception {
		Call_A_Lawyer_details screen = call();
		String callId = (String) field(Call_A_Lawyer_details.class, "call_id").get(screen);
		Dialog ring = dialog(R.id.btn_accept), sender = dialog(R.id.txt_sender_timer);
		ring.findViewById(R.id.btn_accept).performClick();
		waitUntil("the call", () -> "00:00:01".equals(text(sender, R.id.txt_sender_timer)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		sender.findViewById(R.id.btn_endcall).performClick();
		assertFalse(sender.isShowing());
		MainActivity._id = "1"; // the client's list sends the payment at once
		next(screen);
		waitUntil("the payment", () -> row("payments", "call_id", callId) != null);
		assertEquals("2.00", row("payments", "call_id", callId).get("amount"));
		waitUntil("the lawyer's side ended", () -> !ring.isShowing());
	}

	@Test
	public void declinedCallEndsOnTheClientThroughThePush() throws Exception {
		Call_A_Lawyer_details screen = call();
		Dialog sender = dialog(R.id.txt_sender_timer);
		dialog(R.id.btn_accept).findViewById(R.id.btn_decline).performClick();
		String device = row("users", "id", "1").get("device_token"); // the one sign-in sent
		waitUntil("the decline push", () -> BackendServer.outbox().stream()
				.anyMatch(p -> p.type.equals("calldis") && p.deviceToken.equals(device)));
		deliverPushes(device);
		assertTrue(Call_A_Lawyer_details.call_dis_flag);
		// the ringing screen looks at the flag once a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("The lawyer declined your call", lastToast());
		assertFalse(Call_A_Lawyer_details.call_dis_flag);
		assertFalse(sender.isShowing());
		assertEquals(Client_MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("payment_url", ""));
		assertEquals("NR", row("calls", "id", (String) field(Call_A_Lawyer_details.class, "call_id").get(screen)).get("status"));
	}
}
