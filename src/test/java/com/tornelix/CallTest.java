package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;

import com.evvorix.client.Call_A_Lawyer_details;
import com.evvorix.client.Client_MainActivity;
import com.evvorix.lawyer.Lawyer_MainActivity;
import com.evvorix.lawyer.MasterReceiver;
import com.opentok.android.Session;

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

	/** The lawyer's dashboard is connected to the session that the backend now hands out for it. */
	static void waitForSession(String lawyer) {
		waitUntil("the lawyer's session", () -> lawyerSession() != null
				&& row("users", "id", lawyer).get("session_id").equals(sessionId(lawyerSession())));
	}

	static String sessionId(Object session) {
		try {
			return (String) field(Session.class, "sessionId").get(session);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The lawyer signs in and the dashboard connects to the lawyer's video session. */
	static Lawyer_MainActivity lawyerOnline(String username, String id) {
		Lawyer_MainActivity dashboard = signIn(username);
		waitForSession(id);
		// one saved user per device: forget the lawyer so that the sign-in form shows again
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("username", "").commit();
		return dashboard;
	}

	/** The client calls Laura Bennett from her profile, and her dashboard rings with the caller. */
	static Call_A_Lawyer_details ring(Call_A_Lawyer_details screen) throws Exception {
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
		waitUntil("the lawyer's ringing dialog with the caller", () -> dialog(R.id.btn_accept) != null && dialog(R.id.btn_accept).isShowing()
				&& "calling... Alice Carter".equals(text(dialog(R.id.btn_accept), R.id.txt_calling_name)));
		assertEquals("Calling Laura Bennett", text(dialog(R.id.txt_sender_timer), R.id.txt_MarqueeText));
		return screen;
	}

	/** lawyer1's dashboard runs on its video session; client1 then calls Laura Bennett from her profile. */
	static Call_A_Lawyer_details call() throws Exception {
		field(MasterReceiver.class, "mSession").set(null, null); // static, left by the class's earlier tests
		lawyerOnline("lawyer1", "11");
		return ring(profile());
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

	/** One dashboard takes three answered calls: the client ends the first two, the lawyer the third. */
	@Test
	public void answeredCallsInARowAreTimedSavedAndPaid() throws Exception {
		Call_A_Lawyer_details screen = call();
		for (int i = 1; i <= 3; i++) {
			String callId = (String) field(Call_A_Lawyer_details.class, "call_id").get(screen);
			Dialog ring = dialog(R.id.btn_accept), sender = dialog(R.id.txt_sender_timer);
			ring.findViewById(R.id.btn_accept).performClick();
			waitUntil("both timers and the call taken", () -> "00:00:01".equals(text(sender, R.id.txt_sender_timer))
					&& "00:00:01".equals(text(ring, R.id.txt_receiver_timer)) && "R".equals(row("calls", "id", callId).get("status")));
			// HH:MM:SS. A CountDownTimer ticks once when it starts, so each side reads one second ahead.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60 * i - 40));
			String length = String.format("00:%02d:21", i - 1);
			assertEquals(length, text(sender, R.id.txt_sender_timer));
			assertEquals(length, text(ring, R.id.txt_receiver_timer));

			(i < 3 ? sender : ring).findViewById(R.id.btn_endcall).performClick();
			waitUntil("the duration saved", () -> !ring.isShowing() && length.equals(row("calls", "id", callId).get("duration")));
			waitForSession("11");
			assertFalse("a Loading dialog stays", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
					&& d instanceof ProgressDialog && "Loading. . .".equals(shadowOf((ProgressDialog) d).getMessage().toString())));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals("the lawyer's timer stopped", length, text(ring, R.id.txt_receiver_timer));
			assertFalse(sender.isShowing());
			assertTrue(screen.isFinishing());

			MainActivity._id = "1"; // the client's list, which sends the payment, loads as the client
			Client_MainActivity list = next(screen);
			waitUntil("the payment", () -> row("payments", "call_id", callId) != null);
			// started minutes at 2.00 a minute
			assertEquals(2 * i + ".00", row("payments", "call_id", callId).get("amount"));
			if (i < 3) {
				ListView lawyers = list.findViewById(R.id.listView_lawyers);
				waitUntil("the list", () -> rows(list) > 0);
				lawyers.performItemClick(lawyers.getAdapter().getView(0, null, lawyers), 0, 0);
				screen = ring(next(list));
			}
		}
		assertFalse(BackendServer.outbox().stream().anyMatch(p -> p.type.equals("calldis")));
	}

	/** Logout ends the lawyer's video session, so the next lawyer to sign in is rung. */
	@Test
	public void lawyerSigningInAfterALogoutIsRung() throws Exception {
		field(MasterReceiver.class, "mSession").set(null, null);
		Lawyer_MainActivity dashboard = lawyerOnline("lawyer1", "11");
		dashboard.findViewById(R.id.rel_logout).performClick();
		next(dashboard);
		dashboard = lawyerOnline("lawyer2", "12");
		dashboard.findViewById(R.id.rel_logout).performClick();
		next(dashboard);
		lawyerOnline("lawyer1", "11");
		ring(profile());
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
