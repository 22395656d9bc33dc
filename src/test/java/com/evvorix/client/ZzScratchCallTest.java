package com.evvorix.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import backend.BackendServer;
import com.evvorix.lawyer.Lawyer_MainActivity;
import com.tornelix.AppTestCase;
import com.tornelix.GCMIntentService;
import com.tornelix.MainActivity;
import com.tornelix.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ZzScratchCallTest extends AppTestCase {

	Intent profile(boolean call) {
		return new Intent(RuntimeEnvironment.getApplication(), Call_A_Lawyer_details.class)
				.putExtra("name", "Laura Bennett").putExtra("practice_area", "Family Law").putExtra("id", "11")
				.putExtra("profile_pic", "http://127.0.0.1:8765/uploads/normal/lawyer1.png").putExtra("description", "desc")
				.putExtra("fab_status", "N").putExtra("rattings", Float.valueOf(4.5f)).putExtra("call", call)
				.putExtra("state_call", false).putExtra("online_status", "Y").putExtra("states", "Texas,Florida");
	}

	@Test
	public void favourite() {
		Client_MainActivity list = signIn("client1");
		Call_A_Lawyer_details d = start(profile(false));
		assertEquals("Texas, Florida", ((TextView) d.findViewById(R.id.txt_states)).getText().toString());
		d.findViewById(R.id.btn_favorite).performClick();
		waitUntil("fav", () -> d.fab_status.equals("Y"));
		d.onBackPressed();
		assertTrue(d.isFinishing());
		Intent back = shadowOf(d).getNextStartedActivity();
		assertEquals("call_lawyer", back.getStringExtra("calling_class"));
		Client_MainActivity fav = start(new Intent(d, Client_MainActivity.class).putExtra("calling_class", "fav_lawyer").putExtra("filter_dialog", false));
		waitUntil("fav list", () -> fav.lawyer_id.contains("11"));
	}

	@Test
	public void call() throws Exception {
		Lawyer_MainActivity dash = signIn("lawyer1");
		java.lang.reflect.Field f = com.evvorix.lawyer.MasterReceiver.class.getDeclaredField("mSession");
		f.setAccessible(true);
		waitUntil("lawyer session", () -> { try { return f.get(null) != null; } catch (Exception e) { return false; } });
		PreferenceManager.getDefaultSharedPreferences(dash).edit().clear().commit();
		Client_MainActivity list = signIn("client1");
		Call_A_Lawyer_details d = start(profile(true));
		while (d.call_id == null) Thread.sleep(10);
		MainActivity._id = "11";
		waitUntil("ringing", () -> d.isDialogShowing_flag);
		waitUntil("lawyer dialog", () -> ShadowDialog.getLatestDialog() != d.dialog && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept) != null);
		Dialog ld = ShadowDialog.getLatestDialog();
		waitUntil("caller name", () -> ((TextView) ld.findViewById(R.id.txt_calling_name)).getText().toString().contains("Alice"));
		ld.findViewById(R.id.btn_accept).performClick();
		waitUntil("answered", () -> d.obj_mycounter != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals("00:01:05", d.txt_sender_timer.getText().toString());
		d.dialog.findViewById(R.id.btn_endcall).performClick();
		assertTrue(d.isFinishing());
		String url = PreferenceManager.getDefaultSharedPreferences(d).getString("payment_url", "");
		System.out.println("PAYMENT URL " + url);
		assertTrue(url.endsWith("payment.php/?call_id=" + d.call_id));
		waitUntil("lawyer dialog gone", () -> !ld.isShowing());
		waitUntil("new lawyer session", () -> { try { return f.get(null) != null; } catch (Exception e) { return false; } });
		// second call, declined
		MainActivity._id = "1";
		Call_A_Lawyer_details d2 = start(profile(true));
		while (d2.call_id == null) Thread.sleep(10);
		MainActivity._id = "11";
		waitUntil("ringing2", () -> d2.isDialogShowing_flag);
		waitUntil("lawyer dialog2", () -> ShadowDialog.getLatestDialog() != ld && ShadowDialog.getLatestDialog() != d2.dialog && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_decline) != null);
		Dialog ld2 = ShadowDialog.getLatestDialog();
		waitUntil("caller name2", () -> ((TextView) ld2.findViewById(R.id.txt_calling_name)).getText().toString().contains("Alice"));
		ld2.findViewById(R.id.btn_decline).performClick();
		waitUntil("calldis push", () -> { for (BackendServer.Push p : BackendServer.outbox()) if (p.type.equals("calldis")) return true; return false; });
		for (BackendServer.Push p : BackendServer.outbox()) if (p.type.equals("calldis")) {
			System.out.println("CALLDIS to " + p.deviceToken);
			Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("message", p.message).putExtra("type", p.type)).create().handleIntent();
		}
		assertTrue(Call_A_Lawyer_details.call_dis_flag);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(d2.isDialogShowing_flag);
		assertFalse(Call_A_Lawyer_details.call_dis_flag);
		assertEquals("The lawyer declined your call", lastToast());
		assertTrue(d2.isFinishing());
	}
}
