/*
 * Exercises the lawyer's profile detail screen: signing in as lawyer1, opening the profile from
 * the dashboard, editing and saving it, and replacing the picture through the camera and crop
 * screens. openProfile() returns only after checking that the seeded name and address are shown,
 * so edits start from loaded fields. takePicture() plays both the camera and the person using the
 * crop screen, then returns the profile's image view. The tests check lawyer1's users row in the
 * backend and the picture file the backend serves.
 */
package com.tornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import backend.BackendServer;

import com.evvorix.lawyer.Lawyer_MainActivity;
import com.evvorix.lawyer.Lawyer_attorney_profile_detail;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class AttorneyProfileTest extends AppTestCase {

	static Map<String, String> lawyer1() {
		// Index 2 of the seeded users is lawyer1, Laura Bennett.
		return BackendServer.table("users").get(2);
	}

	static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	static Lawyer_attorney_profile_detail openProfile() {
		Lawyer_MainActivity dash = signIn("lawyer1");
		dash.findViewById(R.id.rel_attorney_profile).performClick();
		Lawyer_attorney_profile_detail profile = next(dash);
		assertEquals("Laura Bennett", field(profile, R.id.edt_fullname).getText().toString());
		assertEquals("200 Main Street, Dallas", field(profile, R.id.edt_address).getText().toString());
		return profile;
	}

	@Test
	public void saveStoresTheProfileAndPicture() throws Exception {
		Lawyer_attorney_profile_detail profile = openProfile();
		field(profile, R.id.edt_fullname).setText("Laura B. Stone");
		field(profile, R.id.edt_description).setText("Family law only.");
		field(profile, R.id.edt_password).setText("Oak&Tree7");
		field(profile, R.id.edt_confirm_password).setText("Oak&Tree7");
		ImageView picture = takePicture(profile);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// At the default density, the cropped picture is shown 143 pixels wide; the xxxhdpi test
		// expects 323.
		assertEquals(143, shown.getWidth());

		profile.findViewById(R.id.btn_save_settings).performClick();
		waitUntil("saved", () -> "Details updated successfully".equals(lastToast()));
		assertEquals("Laura B. Stone", lawyer1().get("name"));
		assertEquals("Family law only.", lawyer1().get("description"));
		assertEquals("Oak&Tree7", lawyer1().get("password"));
		// Gender was not touched, so the seed's F survives the save.
		assertEquals("F", lawyer1().get("gender"));
		assertNoSecretInAddresses();
		// The cropped (square) shot is the lawyer's new picture.
		assertTrue(MainActivity._profile_pic.endsWith("uploads/normal/" + lawyer1().get("pic")));
		// The stored picture is fetched from the backend's address. It is the 80 by 60 shot
		// cropped to 60 by 60, and its centre keeps the shot's red channel of 0xD9, within 8.
		Bitmap stored = BitmapFactory.decodeStream(new URL(MainActivity._profile_pic).openStream());
		assertEquals(60, stored.getWidth());
		assertEquals(60, stored.getHeight());
		assertEquals(0xD9, Color.red(stored.getPixel(30, 30)), 8);
	}

	@Test
	@Config(qualifiers = "xxxhdpi")
	public void picturesShowOnAnyScreenDensity() throws Exception {
		Lawyer_MainActivity dash = signIn("lawyer1");
		// The dashboard's picture must load at this density before the profile opens.
		waitUntil("the dashboard's picture", () -> dash.findViewById(R.id.image_view_lawyer).getBackground() != null);
		dash.findViewById(R.id.rel_attorney_profile).performClick();
		Lawyer_attorney_profile_detail profile = next(dash);
		assertEquals(323, ((BitmapDrawable) takePicture(profile).getDrawable()).getBitmap().getWidth());
	}

	/** Takes a shot with the camera and crops it, as the picture's dialog offers: the picture shown. */
	static ImageView takePicture(Lawyer_attorney_profile_detail profile) throws Exception {
		profile.findViewById(R.id.rel_image_wrappp).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		// A single fill colour lets the centre pixel of the stored picture be checked after the
		// crop and upload.
		shot.eraseColor(0xFFD9534F);
		// No external storage: the camera writes its shot to the file the app's provider hands out.
		assertEquals(InternalStorageContentProvider.CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The test writes the shot to the file behind the provider's address, IMG_.jpg in the
		// app's files directory; PNG is lossless, so the colour stays exact.
		try (FileOutputStream f = new FileOutputStream(new File(profile.getFilesDir(), "IMG_.jpg"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// No data intent comes back, so the screen finds the shot through the file alone.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

		Intent request = shadowOf(profile).getNextStartedActivity();
		CropImage crop = start(request);
		// button1 saves the crop, and its result goes back to the profile as the system would
		// deliver it.
		crop.findViewById(android.R.id.button1).performClick();
		shadowOf(profile).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		return profile.findViewById(R.id.image_profile);
	}

	@Test
	public void passwordMismatchIsRefused() {
		Lawyer_attorney_profile_detail profile = openProfile();
		field(profile, R.id.edt_address).setText("9 Elm Road, Austin");
		// Only the password is typed and the confirm field stays empty, so the save is refused
		// before anything is sent.
		field(profile, R.id.edt_password).setText("secret2");
		profile.findViewById(R.id.btn_save_settings).performClick();
		assertEquals("Password and confirm password did'nt match", lastToast());
		// Neither the password nor the edited address reached the backend.
		assertEquals("secret1", lawyer1().get("password"));
		assertEquals("200 Main Street, Dallas", lawyer1().get("address"));
	}
}
