/*
 * Drives the account settings screen, reached from the client's main list, against the in-process
 * backend. The tests check what the screen loads, how the save refuses bad input, and what a good
 * save stores. settings() opens the screen and returns once the card field is filled, so every
 * test starts from loaded data. save() clicks and then blocks until the backend's stored password
 * changes, so any test that calls it first types a new password. Assertions read the backend's
 * tables directly; client1() is the first users row.
 */
package com.tornelix;

import static com.tornelix.ClientListTest.lawyerList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.evvorix.client.Client_MainActivity;
import com.evvorix.client.User_Account_Setting;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J14 account settings: masked card, the save's password and terms checks, birth date, gender, picture. */
public class AccountSettingTest extends AppTestCase {

	static User_Account_Setting settings() {
		Client_MainActivity list = lawyerList();
		list.findViewById(R.id.relative_account_setting).performClick();
		User_Account_Setting screen = next(list);
		// A non-empty card number means the screen's load answer has arrived; without this wait,
		// the field checks would race the request.
		waitUntil("the card", () -> ((EditText) screen.findViewById(R.id.edt_card_number)).length() > 0);
		return screen;
	}

	static Map<String, String> client1() {
		return BackendServer.table("users").get(0);
	}

	static void save(User_Account_Setting screen, String oldPassword) {
		screen.findViewById(R.id.btn_save_settings).performClick();
		// If the stored password never changes, waitUntil fails after its 10 second limit, so a
		// save that keeps the old password cannot use this helper.
		waitUntil("the save", () -> !client1().get("password").equals(oldPassword));
	}

	@Test
	public void settingsShowTheMaskedCardAndSave() {
		User_Account_Setting screen = settings();
		// Only the first and last four digits are shown; after the save, the backend's card row is
		// checked to still hold all sixteen.
		assertEquals("4111XXXXXXXX1111", ((EditText) screen.findViewById(R.id.edt_card_number)).getText().toString());
		assertEquals("client1@example.com", ((EditText) screen.findViewById(R.id.edt_card_email)).getText().toString());
		assertEquals("Alice Carter", ((TextView) screen.findViewById(R.id.txt_user_name)).getText().toString());
		Spinner gender = (Spinner) screen.findViewById(R.id.spinner_gender);
		assertEquals("Female", gender.getSelectedItem());

		screen.findViewById(R.id.txt_dateofbirth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 0 is January, and the field shows 5-1-1990: day, month,
		// year, without leading zeros.
		date.updateDate(1990, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the date", () -> "5-1-1990".equals(((TextView) screen.findViewById(R.id.txt_dateofbirth)).getText().toString()));
		// Index 1 replaces the loaded Female, and the save stores it as M.
		gender.setSelection(1);

		((EditText) screen.findViewById(R.id.edt_password)).setText("Oak&Tree7");
		screen.findViewById(R.id.btn_save_settings).performClick();
		// The confirm field is still empty, so the mismatch check fires before the terms check.
		assertEquals("Password and confirm password did'nt match", lastToast());
		((EditText) screen.findViewById(R.id.edt_confirm_password)).setText("Oak&Tree7");
		screen.findViewById(R.id.btn_save_settings).performClick();
		assertEquals("Please accept Terms & conditions before save", lastToast());
		// Neither refused click reached the backend, because the password is still the seed's.
		assertEquals(PASSWORD, client1().get("password"));

		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		save(screen, PASSWORD);
		// Oak&Tree7 contains an &, which would split a query value if sent unencoded; the backend
		// holds it unchanged.
		assertEquals("stored as typed", "Oak&Tree7", client1().get("password"));
		assertEquals("5-1-1990", client1().get("date_of_birth"));
		assertEquals("M", client1().get("gender"));
		assertEquals("4111111111111111", BackendServer.table("cards").get(0).get("CC_cardno"));
		assertNoSecretInAddresses();
	}

	@Test
	public void aRefusedSaveIsReported() {
		User_Account_Setting screen = settings();
		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		// With the row's id changed to 99, the backend refuses the save, and the test waits for
		// the toast that reports the refusal.
		client1().put("id", "99");
		screen.findViewById(R.id.btn_save_settings).performClick();
		waitUntil("the answer", () -> "Details could not be saved, please try again".equals(lastToast()));
	}

	@Test
	@Config(qualifiers = "xxxhdpi")
	public void picturesShowOnAnyScreenDensity() {
		User_Account_Setting screen = settings();
		waitUntil("the picture", () -> screen.findViewById(R.id.image_profile).getBackground() != null);
		waitUntil("the menu's picture", () -> screen.findViewById(R.id.image_user).getBackground() != null);
	}

	@Test
	public void pictureFromTheCameraIsCroppedAndUploaded() throws Exception {
		// a device with an SD card: the camera writes the picture to the file the app names
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		User_Account_Setting screen = settings();
		screen.findViewById(R.id.rel_image_wrappp).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 300 by 200 JPEG is written to the path named in the intent's EXTRA_OUTPUT, where the
		// screen reads it once the result arrives.
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Intent crop = shadowOf(screen).getNextStartedActivity();
		CropImage cropper = start(crop);
		// button1 saves the crop; its result code and data are handed back to the settings screen,
		// as the system would deliver them.
		cropper.findViewById(android.R.id.button1).performClick();
		shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertNotNull(((ImageView) screen.findViewById(R.id.image_profile)).getDrawable());

		((EditText) screen.findViewById(R.id.edt_password)).setText("secret3");
		((EditText) screen.findViewById(R.id.edt_confirm_password)).setText("secret3");
		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		// A new password is set because save() returns only once the stored password changes.
		save(screen, PASSWORD);
		// The seed's picture name has been replaced, which shows the cropped picture was uploaded
		// with the save.
		assertNotEquals("client1.png", client1().get("pic"));
	}
}
