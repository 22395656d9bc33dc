/*
 * Robolectric tests of the lawyer's side: the dashboard's profile, picture and online switch,
 * logout, and the practice-area and state lists. Each test signs in as lawyer1 and checks the
 * users row that lawyer1() returns and the BackendServer push outbox. lawOnlinePushes counts
 * lawOnline notices sent to one client device with one message, so a test can tell a new push from
 * an earlier one.
 */
package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.evvorix.lawyer.Lawyer_MainActivity;
import com.evvorix.lawyer.Lawyer_Practice_Area;
import com.evvorix.lawyer.Lawyer_Practice_Area_Detail;
import com.evvorix.lawyer.Lawyer_state_name_activity;

import java.util.Map;

import org.junit.Test;

public class LawyerDashboardTest extends AppTestCase {

	/**
	 * Row index 2 of the users table. Tests set and read it directly, so their assertions see the
	 * stored server values.
	 */
	static Map<String, String> lawyer1() {
		return BackendServer.table("users").get(2);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds item i through the adapter without a layout pass and reads its textView1.
	 */
	static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView1)).getText().toString();
	}

	static long lawOnlinePushes() {
		return BackendServer.outbox().stream().filter(p -> p.type.equals("lawOnline") && p.deviceToken.equals("device-client1")
				&& p.message.equals("Laura Bennett is online now")).count();
	}

	@Test
	public void dashboardShowsTheLawyerAndSwitchesOnline() {
		// The lawyer starts offline, so the switch to online when the dashboard opens can be seen.
		lawyer1().put("online_status", "N");
		Lawyer_MainActivity dash = signIn("lawyer1");
		assertEquals("Laura Bennett", text(dash, R.id.txt_lawyer_name));
		assertEquals("Family Law, Business Law", text(dash, R.id.txt_lawyer_service_area));
		View picture = dash.findViewById(R.id.image_view_lawyer);
		waitUntil("the picture", () -> picture.getBackground() instanceof BitmapDrawable);
		// The width is checked once the background has become a BitmapDrawable.
		assertEquals(149, ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth());
		// Opening the dashboard puts the lawyer online, and signed-in clients hear of it.
		waitUntil("online", () -> lawOnlinePushes() == 1);
		assertEquals("Y", lawyer1().get("online_status"));

		View button = dash.findViewById(R.id.btn_on_off);
		// Each tap flips the status, and the button drawable and stored online_status change
		// together. Only the return to online adds a push, bringing the total to two.
		button.performClick();
		waitUntil("offline", () -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.btn_offline);
		assertEquals("N", lawyer1().get("online_status"));
		button.performClick();
		waitUntil("online again", () -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.btn_online);
		assertEquals("Y", lawyer1().get("online_status"));
		assertEquals(2, lawOnlinePushes());
	}

	@Test
	public void logoutGoesOfflineAndReturnsToSignIn() {
		Lawyer_MainActivity dash = signIn("lawyer1");
		dash.findViewById(R.id.rel_logout).performClick();
		MainActivity main = next(dash);
		assertTrue(dash.isFinishing());
		// Logout sets the lawyer offline and clears the device token before returning to sign-in.
		assertEquals("N", lawyer1().get("online_status"));
		assertEquals("", lawyer1().get("device_token"));
		assertTrue(main.findViewById(R.id.edt_username).isShown());
	}

	@Test
	public void practiceAreasAndOnesNote() {
		Lawyer_MainActivity dash = signIn("lawyer1");
		dash.findViewById(R.id.rel_view_practice_area).performClick();
		Lawyer_Practice_Area areas = next(dash);
		ListView list = areas.findViewById(R.id.list_practice_area);
		// The screen sets its adapter once the areas have loaded, so the wait is on the adapter,
		// not on a row count.
		waitUntil("the areas", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Family Law", row(list, 0));
		assertEquals("Business Law", row(list, 1));
		// Tapping the second area opens its detail, with that area's heading and note.
		shadowOf(list).performItemClick(1);
		Lawyer_Practice_Area_Detail detail = next(areas);
		assertEquals("Business Law", text(detail, R.id.txt_pa_header));
		assertEquals("Company formation and contract review for small businesses.", text(detail, R.id.txt_note));
	}

	@Test
	public void statesOfTheLawyer() {
		Lawyer_MainActivity dash = signIn("lawyer1");
		dash.findViewById(R.id.rel_states).performClick();
		Lawyer_state_name_activity states = next(dash);
		ListView list = states.findViewById(R.id.list_states);
		waitUntil("the states", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Texas", row(list, 0));
		assertEquals("Florida", row(list, 1));
	}
}
