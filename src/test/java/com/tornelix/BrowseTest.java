/*
 * Walks a client from the main list through the browse screens: the states, one state's practice
 * areas, an area's online count and the lawyers behind it, then one lawyer's profile. Each step
 * clicks a row or view and uses next() to start the screen that the click asked for. list() waits
 * for a list's adapter, so row counts and row views are read only after the backend's answer has
 * filled them. The second test removes one seeded field and checks that the lawyer it belongs to
 * is dropped from the list.
 */
package com.tornelix;

import static com.tornelix.ClientListTest.lawyerList;
import static com.tornelix.ClientListTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.evvorix.client.Call_A_Lawyer_details;
import com.evvorix.client.Client_MainActivity;
import com.evvorix.client.State_Selection_Lawyer_list;
import com.evvorix.client.State_Selection_activity;
import com.evvorix.client.User_Practice_Area_detail;
import com.evvorix.client.User_Select_Practice_Area;

import org.junit.Test;

/** J13 browse: states, practice areas, the online count for one, its lawyers, and one's profile (J10). */
public class BrowseTest extends AppTestCase {

	static ListView list(android.app.Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// A list with no adapter yet has no rows to check; waitUntil fails after 10 seconds if
		// none is ever set.
		waitUntil("the rows of " + screen.getClass().getSimpleName(), () -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void browseStateAreaAndItsOnlineLawyers() {
		Client_MainActivity start = lawyerList();
		start.findViewById(R.id.relative_practice_area).performClick();
		State_Selection_activity states = next(start);
		ListView stateList = list(states, R.id.list_select_practice_area);
		assertEquals(5, stateList.getAdapter().getCount());
		// Row 2 of the five states is Texas, the state clicked next.
		View texas = stateList.getAdapter().getView(2, null, stateList);
		assertEquals("Texas", text(texas, R.id.textView1));
		shadowOf(stateList).performItemClick(2);

		User_Select_Practice_Area areas = next(states);
		ListView areaList = list(areas, R.id.list_select_practice_area);
		assertEquals(4, areaList.getAdapter().getCount());
		assertEquals("Family Law", text(areaList.getAdapter().getView(0, null, areaList), R.id.textView1));
		shadowOf(areaList).performItemClick(0);

		User_Practice_Area_detail detail = next(areas);
		assertEquals("Family Law", text(detail.getWindow().getDecorView(), R.id.txt_practice_detail_header));
		// only "Y" counts here: Laura is online, Priya busy
		waitUntil("the count", () -> "Currently 1 Lawyer/s Online".equals(text(detail.getWindow().getDecorView(), R.id.txt_online_practice_lawyers)));
		detail.findViewById(R.id.relative_online_count_view).performClick();

		State_Selection_Lawyer_list lawyers = next(detail);
		ListView lawyerList = list(lawyers, R.id.listView_lawyers);
		// Both Laura and Priya are listed although the count said 1, because this list includes
		// busy lawyers too, and its header says 2 online.
		assertEquals(2, lawyerList.getAdapter().getCount());
		assertEquals("Laura Bennett", text(lawyerList.getAdapter().getView(0, null, lawyerList), R.id.txt_lawyer_name));
		assertEquals("Priya Shah", text(lawyerList.getAdapter().getView(1, null, lawyerList), R.id.txt_lawyer_name));
		assertEquals("2 online", text(lawyers.getWindow().getDecorView(), R.id.txt_online_lawyers));
		// The menu button stays hidden on this list.
		assertEquals(View.GONE, lawyers.findViewById(R.id.btn_menu).getVisibility());

		// Priya is one of the client's favourites
		shadowOf(lawyerList).performItemClick(1);
		Call_A_Lawyer_details profile = next(lawyers);
		// The profile opens with the favourite drawable already set.
		assertEquals(R.drawable.profile_btn_favorite, shadowOf(profile.findViewById(R.id.btn_favorite).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aLawyerMissingAFieldIsLeftOut() {
		// the server leaves out a field it has no value for
		BackendServer.table("users").get(4).remove("description");
		Client_MainActivity start = lawyerList();
		start.findViewById(R.id.relative_practice_area).performClick();
		State_Selection_activity states = next(start);
		shadowOf(list(states, R.id.list_select_practice_area)).performItemClick(2);
		User_Select_Practice_Area areas = next(states);
		shadowOf(list(areas, R.id.list_select_practice_area)).performItemClick(0);
		User_Practice_Area_detail detail = next(areas);
		waitUntil("the count", () -> "Currently 1 Lawyer/s Online".equals(text(detail.getWindow().getDecorView(), R.id.txt_online_practice_lawyers)));
		detail.findViewById(R.id.relative_online_count_view).performClick();
		ListView lawyerList = list(next(detail), R.id.listView_lawyers);
		assertEquals(1, lawyerList.getAdapter().getCount());
		assertEquals("Laura Bennett", text(lawyerList.getAdapter().getView(0, null, lawyerList), R.id.txt_lawyer_name));
	}
}
