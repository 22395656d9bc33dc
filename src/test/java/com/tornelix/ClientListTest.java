/*
 * Robolectric tests of the client side of the app. Each test signs in as a seeded client, clicks
 * through the lawyer list, its filter dialog, favourites, side menu and logout, then checks rows,
 * labels and the backend tables. The helpers build on each other: lawyerList signs in and drains
 * the filter screen that sign-in starts, and filter runs two pick calls on one dialog and waits
 * for the reloaded list. row, text and rows read views straight from the adapter, so nothing
 * depends on the ListView having laid out children. Because the lists load asynchronously, reads
 * of list content wait on the row count first.
 */
package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;

import com.evvorix.client.Call_A_Lawyer_details;
import com.evvorix.client.Client_MainActivity;
import com.evvorix.client.Filter_Screen;
import com.evvorix.client.State_Selection_activity;
import com.evvorix.client.User_Account_Setting;
import com.evvorix.client.User_Call_History;
import com.evvorix.client.User_Feedback;
import com.evvorix.client.User_Transaction_History;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J7 lawyer list, J8 favourites, J9 filter, J12 side menu, J18 logout; filter labels, order, counts, ratings, status. */
public class ClientListTest extends AppTestCase {

	/** The client's lawyer list once loaded; the filter it opens after sign-in is taken off its queue. */
	static Client_MainActivity lawyerList() {
		Client_MainActivity list = signIn("client1");
		// Sign-in on the client starts the filter screen first. The peek waits for it without
		// taking it, and the get below removes it from the queue, so later reads see only
		// activities the test itself starts.
		waitUntil("the filter", () -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(Filter_Screen.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		return list;
	}

	/**
	 * Builds row i through the adapter's getView with no recycled view, so the row reflects the
	 * adapter data even before layout; list is a view id, not an index.
	 */
	static View row(Activity screen, int list, int i) {
		ListView view = (ListView) screen.findViewById(list);
		return view.getAdapter().getView(i, null, view);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Gives 0 until an adapter is set, so waitUntil can poll it before loading has started.
	 */
	static int rows(Activity screen) {
		ListView view = (ListView) screen.findViewById(R.id.listView_lawyers);
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	/** Picks entry pos (or none if -1) of the chooser that the filter dialog's button opens. */
	static void pick(Dialog filter, int button, int pos) {
		// A negative position leaves that chooser untouched, which is how filter keeps the current
		// choice for state or area.
		if (pos < 0)
			return;
		// The dialog showing before the click is kept so the wait below accepts only a newer
		// dialog; the identity check stops an older chooser that also has list_states from
		// passing.
		Dialog before = ShadowDialog.getLatestDialog();
		filter.findViewById(button).performClick();
		waitUntil("the chooser", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.list_states) != null);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_states);
		// Clicking through the shadow fires the list's item-click listener, which is where the
		// chooser takes the choice.
		shadowOf(choices).performItemClick(pos);
	}

	/** Opens the filter from the list, picks a state and a practice area, taps Done: the new list. */
	static Client_MainActivity filter(Client_MainActivity list, int state, int area) {
		list.findViewById(R.id.btn_filter).performClick();
		// The filter screen's dialog is the latest one shown, and both pick calls act on that same
		// dialog.
		Filter_Screen screen = next(list);
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, R.id.btn_select_state, state);
		pick(dialog, R.id.btn_select_practice_area, area);
		dialog.findViewById(R.id.btn_done).performClick();
		// Done starts a fresh Client_MainActivity from the filter screen and finishes the old
		// list, so callers must use the returned activity.
		Client_MainActivity filtered = next(screen);
		// Waits for at least one row, so a filter that matches nothing times out here instead of
		// returning an empty list.
		waitUntil("the filtered list", () -> rows(filtered) > 0);
		return filtered;
	}

	@Test
	public void lawyerListShowsOnlineFirstWithCount() {
		Client_MainActivity list = lawyerList();
		// Three seeded lawyers; the order asserted below is online, busy, offline, matching the
		// status drawables checked in rowsShowRatingCountAndStatus.
		waitUntil("the lawyers", () -> rows(list) == 3);
		assertEquals("Laura Bennett", text(row(list, R.id.listView_lawyers, 0), R.id.txt_lawyer_name));
		assertEquals("Priya Shah", text(row(list, R.id.listView_lawyers, 1), R.id.txt_lawyer_name));
		assertEquals("Marcus Hill", text(row(list, R.id.listView_lawyers, 2), R.id.txt_lawyer_name));
		assertEquals("TX,FL", text(row(list, R.id.listView_lawyers, 0), R.id.txt_states));
		// busy counts as online
		assertEquals("2 online", text(list.getWindow().getDecorView(), R.id.txt_online_lawyers));
		// With no filter saved, the filter label stays hidden and the call-now button shows.
		assertEquals(View.GONE, list.findViewById(R.id.txt_filter_text).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.imgbtn_call_now).getVisibility());
	}

	@Test
	public void aLawyerMissingAFieldIsLeftOut() {
		// the server leaves out a field it has no value for
		BackendServer.table("users").get(4).remove("description");
		Client_MainActivity list = lawyerList();
		// Removing one field from the users row at index 4 drops that lawyer instead of showing a
		// blank, so three rows become two and the offline lawyer moves up to the second place.
		waitUntil("the lawyers", () -> rows(list) == 2);
		assertEquals("Marcus Hill", text(row(list, R.id.listView_lawyers, 1), R.id.txt_lawyer_name));
	}

	@Test
	public void rowsShowRatingCountAndStatus() {
		Client_MainActivity list = lawyerList();
		waitUntil("the lawyers", () -> rows(list) == 3);
		// Expected values per row in list order: rating, count label compared verbatim including
		// the zero case, and call-button drawable.
		float[] rates = { 4.5f, 3f, 0f };
		String[] counts = { "(2 ratings)", "(1 rating)", "(0 rating)" };
		int[] buttons = { R.drawable.btn_online, R.drawable.btn_busy, R.drawable.btn_offline };
		for (int i = 0; i < 3; i++) {
			View row = row(list, R.id.listView_lawyers, i);
			assertEquals(rates[i], ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0.01);
			assertEquals(counts[i], text(row, R.id.txt_rate_user));
			// The shadow records which drawable resource built the background, so status is
			// checked by resource id rather than by pixels.
			assertEquals(buttons[i], shadowOf(row.findViewById(R.id.btn_call_lawyer).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void callNowStartsOneCallScreen() {
		Client_MainActivity list = lawyerList();
		waitUntil("the lawyers", () -> rows(list) == 3);
		list.findViewById(R.id.imgbtn_call_now).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Call_A_Lawyer_details.class.getName(), call.getComponent().getClassName());
		assertTrue(call.getBooleanExtra("call", false));
		// Either of two lawyer ids is accepted, so which one call-now picks is not fixed by the
		// test.
		assertTrue(call.getStringExtra("id").equals("11") || call.getStringExtra("id").equals("13"));
		// A null second intent proves the click started exactly one screen.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void favouritesListTheClientsLawyers() {
		Client_MainActivity list = lawyerList();
		// The favourites row reopens Client_MainActivity, which then lists only this client's
		// favourites, shows the favourites header and hides call-now.
		list.findViewById(R.id.relative_fav_lawyer).performClick();
		Client_MainActivity favourites = next(list);
		waitUntil("the favourites", () -> rows(favourites) > 0);
		assertEquals(1, rows(favourites));
		assertEquals("Priya Shah", text(row(favourites, R.id.listView_lawyers, 0), R.id.txt_lawyer_name));
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.linear_fav_icon_name).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.imgbtn_call_now).getVisibility());
		assertEquals("1 online", ((Button) favourites.findViewById(R.id.btn_online_count)).getText().toString());
	}

	@Test
	public void filterDoneSavesAndReloadsCloseDiscards() {
		// Signs in without lawyerList, so the filter screen that sign-in starts stays queued for
		// next to take.
		Client_MainActivity list = signIn("client1");
		Filter_Screen screen = next(list);
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, R.id.btn_select_state, 1);
		// Close after a pick finishes the filter screen and starts nothing, so the state picked
		// here is thrown away.
		dialog.findViewById(R.id.btn_close).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// State position 3 and area position 1 give the label asserted below; Done both saves the
		// choice and finishes the old list.
		Client_MainActivity filtered = filter(list, 3, 1);
		assertTrue(list.isFinishing());
		// With both set, the label joins state and area with a comma and a space.
		assertEquals("Texas, Family Law", ((TextView) filtered.findViewById(R.id.txt_filter_text)).getText().toString());
		assertEquals(2, rows(filtered));
		assertEquals("Laura Bennett", text(row(filtered, R.id.listView_lawyers, 0), R.id.txt_lawyer_name));
		assertEquals("Priya Shah", text(row(filtered, R.id.listView_lawyers, 1), R.id.txt_lawyer_name));
		filtered.findViewById(R.id.btn_filter).performClick();
		next(filtered);
		// Reopening the filter shows the saved state on its button, which shows that Done kept it.
		assertEquals("Texas", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_state)).getText().toString());
	}

	@Test
	public void filterLabelNamesOnlyTheStateWhenNoAreaIsSet() {
		// -1 skips the area chooser, so only the state is set; the first row is then the offline
		// lawyer and the count reads 0.
		Client_MainActivity list = filter(lawyerList(), 2, -1);
		assertEquals("New York", ((TextView) list.findViewById(R.id.txt_filter_text)).getText().toString());
		assertEquals("Marcus Hill", text(row(list, R.id.listView_lawyers, 0), R.id.txt_lawyer_name));
		assertEquals("0 online", ((TextView) list.findViewById(R.id.txt_online_lawyers)).getText().toString());
	}

	@Test
	public void filterLabelNamesOnlyTheAreaWhenTheStateIsAll() {
		// State position 0 stands for all states, so the label shows only the area.
		Client_MainActivity list = filter(lawyerList(), 0, 3);
		assertEquals("Immigration", ((TextView) list.findViewById(R.id.txt_filter_text)).getText().toString());
		assertEquals(1, rows(list));
	}

	@Test
	public void sideMenuShowsTheClientAndOpensEveryRow() {
		Client_MainActivity list = lawyerList();
		// The logout row sits in the side menu, so it is not shown until the menu button opens the
		// menu.
		assertTrue(!list.findViewById(R.id.relative_logout).isShown());
		list.findViewById(R.id.btn_menu).performClick();
		assertTrue(list.findViewById(R.id.relative_logout).isShown());
		assertEquals("Alice Carter", text(list.getWindow().getDecorView(), R.id.txt_username));
		assertEquals("12 Oak Street, Austin", text(list.getWindow().getDecorView(), R.id.txt_user_detail));
		// The client picture loads asynchronously; the background stays null until it arrives.
		waitUntil("the picture", () -> list.findViewById(R.id.image_user).getBackground() != null);

		// Parallel arrays: each menu row and the activity its click must start, in the same order.
		// The first two reopen the list screen itself.
		int[] items = { R.id.relative_call_lawyer, R.id.relative_fav_lawyer, R.id.relative_practice_area, R.id.relative_call_history,
				R.id.relative_transaction_history, R.id.relative_account_setting, R.id.relative_feedback };
		Class<?>[] screens = { Client_MainActivity.class, Client_MainActivity.class, State_Selection_activity.class, User_Call_History.class,
				User_Transaction_History.class, User_Account_Setting.class, User_Feedback.class };
		for (int i = 0; i < items.length; i++) {
			list.findViewById(items[i]).performClick();
			// getNextStartedActivity removes each intent, so each pass reads only the intent from
			// its own click.
			assertEquals(screens[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
		// The feedback screen is started directly here rather than from the intent taken above.
		User_Feedback feedback = start(new Intent(list, User_Feedback.class));
		// the menu screens' count is the backend's: lawyers online now, busy ones not
		waitUntil("the online count", () -> "1 online".equals(((Button) feedback.findViewById(R.id.btn_online_count)).getText().toString()));
	}

	@Test
	public void logoutForgetsTheClient() {
		Client_MainActivity list = lawyerList();
		list.findViewById(R.id.relative_logout).performClick();
		// Logout finishes the list and returns to the sign-in screen with its username field
		// visible.
		MainActivity main = next(list);
		assertTrue(list.isFinishing());
		assertTrue(main.findViewById(R.id.edt_username).isShown());
		// The users row at index 0 must end with an empty device_token.
		assertEquals("", BackendServer.table("users").get(0).get("device_token"));
	}
}
