/*
 * Shows and edits the signed-in lawyer's profile, using static fields on MainActivity as the
 * shared store for every profile value. onCreate fills those statics from the default shared
 * preferences, fills the form from them, and the Save button writes the edits back before starting
 * the upload task. A new photo goes from the picker dialog to the gallery or camera, then to the
 * crop activity, and arrives in onActivityResult, which keeps the cropped file's path and shows it
 * as a density-sized circle. The save task sends the statics and the optional photo to the server
 * and, on an "auth" of success, copies the returned details into the statics and the preferences.
 * The background thread passes its outcome to onPostExecute through login_auth.
 */
package com.evvorix.lawyer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelix.ImageLoader;
import com.tornelix.InternalStorageContentProvider;
import com.tornelix.MainActivity;
import com.tornelix.MyApplication;
import com.tornelix.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Overrides getBorderPaint and getCroppedBitmap from MasterReceiver, and sets the inherited
 * context field in onCreate.
 */
public class Lawyer_attorney_profile_detail extends MasterReceiver{
	
	TextView txt_header,txt_profile_name;
	Button btn_save_settings;
	EditText edt_address,edt_confirm_password,edt_description,edt_email,edt_full_name,edt_password;
	RelativeLayout rel_profile_pic;
	ImageView image_profile_pic;
	Spinner spinner_gender;
	ProgressDialog mProgressDialog;
	Dialog dialog;
	ImageLoader obj_imageLoader;
	/**
	 * Holds densityDpi, which picks the target size in getBitmapFromDensity and is also passed to
	 * the image loader.
	 */
	int density;
	Paint borderPaint;
	/**
	 * Index 0 is a placeholder meaning no gender; indexes 1 and 2 give the stored one-letter codes
	 * through their first character.
	 */
	String[] str_gender={
			"Gender",
			"Male",
			"Female"
	};
	SharedPreferences sharedPreference;
	/**
	 * path stays empty until a crop returns a file, and a non-empty value makes the save task
	 * attach that file. login_auth starts at "fail" and becomes "success" only when the server
	 * reply says so.
	 */
	String path="",login_auth="fail",user_type;
	/**
	 * These three codes tell the gallery, camera and crop results apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	/**
	 * The gallery copy, the camera output and the crop input all use this one file, and both
	 * sources reuse the name "IMG_.jpg", so each new pick overwrites the previous one.
	 */
	private File mFileTemp;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		obj_imageLoader.clearCache();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lawyer_attorney_profile_detail);
		
		context= this;
		obj_imageLoader=new ImageLoader(this);
		sharedPreference	=	PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing key yields an empty string, so later equals and encode calls on these statics
		// see "" rather than null.
		MainActivity.user_name 	= sharedPreference.getString("username", "");
		MainActivity._password 	= sharedPreference.getString("password", "");
		MainActivity._id 		= sharedPreference.getString("id", "");
		MainActivity._address 	= sharedPreference.getString("address", "");
		MainActivity._profile_pic 		= sharedPreference.getString("profile_pic", "");
		MainActivity._name 		= sharedPreference.getString("name", "");
		MainActivity._type_name 	= sharedPreference.getString("type_name", "");
		MainActivity._gender 	= sharedPreference.getString("gender", "");
		MainActivity._description = sharedPreference.getString("description", "");
		MainActivity._email 		= sharedPreference.getString("email", "");
		MainActivity._phone 		= sharedPreference.getString("phone", "");
		MainActivity._dob 		= sharedPreference.getString("dob", "");
		
		rel_profile_pic	=	(RelativeLayout)findViewById(R.id.rel_image_wrappp);
		txt_header		=	(TextView)findViewById(R.id.txt_header_name);
		image_profile_pic=(ImageView)findViewById(R.id.image_profile);
		spinner_gender	=	(Spinner)findViewById(R.id.spinner_gender);
		txt_profile_name=	(TextView)findViewById(R.id.txt_lawyer_name);
		edt_address		=	(EditText)findViewById(R.id.edt_address);
		edt_confirm_password=(EditText)findViewById(R.id.edt_confirm_password);
		edt_description	=	(EditText)findViewById(R.id.edt_description);
		edt_email		=	(EditText)findViewById(R.id.edt_email);
		edt_full_name	=	(EditText)findViewById(R.id.edt_fullname);
		edt_password	=	(EditText)findViewById(R.id.edt_password);
		btn_save_settings=(Button)findViewById(R.id.btn_save_settings);
		
		btn_save_settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The edits go into the shared statics before the password check, so they stay in
				// MainActivity even when the check fails and nothing is sent. Phone, date of birth
				// and username can't be edited here and are sent unchanged.
				MainActivity._address 		=	edt_address.getText().toString();
				MainActivity._email 		=	edt_email.getText().toString();
				MainActivity._name 		=	edt_full_name.getText().toString();
				MainActivity._password 	=	edt_password.getText().toString();
				MainActivity._description	=	edt_description.getText().toString();
				
				String confirm_pw 	=	edt_confirm_password.getText().toString();
				// Two empty boxes count as a match, so the save still runs.
				if(!confirm_pw.equals(MainActivity._password))
				{
					Toast.makeText(Lawyer_attorney_profile_detail.this, "Password and confirm password did\'nt match", Toast.LENGTH_SHORT).show();
				}
				else
				{
					new HTTP_CALL_Save_Detail_Lawyer().execute();
				}
			}
		});
		
		txt_header.setText(MainActivity._name+" profile");
		txt_profile_name.setText(MainActivity._name);
		edt_email.setText(MainActivity._email);
		edt_full_name.setText(MainActivity._name);
		edt_address.setText(MainActivity._address);
		edt_description.setText(MainActivity._description);
		// Both password boxes start with the stored password, so a save that leaves them untouched
		// passes the match check.
		edt_password.setText(MainActivity._password);
		edt_confirm_password.setText(MainActivity._password);
		
		DisplayMetrics metrics 	= getResources().getDisplayMetrics();
		density = metrics.densityDpi;
		image_profile_pic.setTag(MainActivity._profile_pic);
		obj_imageLoader.DisplayImage(MainActivity._profile_pic,Lawyer_attorney_profile_detail.this, image_profile_pic, density);
		
		ArrayAdapter<String> adapter 	=	new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, str_gender);
		spinner_gender.setAdapter(adapter);
		
		// The check ignores case, so "m" selects Male (index 1) and "f" selects Female (index 2).
		// Any other stored value shows the placeholder.
		if(MainActivity._gender.equalsIgnoreCase("M"))
			spinner_gender.setSelection(1);
		else if(MainActivity._gender.equalsIgnoreCase("F"))
			spinner_gender.setSelection(2);
		else
			spinner_gender.setSelection(0);
		
		spinner_gender.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// For example, position 2 gives "Female".substring(0, 1) = "F", and the
				// placeholder clears the gender to "".
				MainActivity._gender					=	position==0 ? "" : str_gender[position].substring(0, 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		rel_profile_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImagePickerDialog();
			}
		});
	}
	
	private void ImagePickerDialog() 
	{
		// The dialog is kept in a field so that the button handlers below can dismiss it.
		dialog = new Dialog(Lawyer_attorney_profile_detail.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.image_picker_dialoge);
		dialog.setCancelable(true);
		dialog.show();
		Button btn_cancel=(Button)dialog.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_gallery=(Button)dialog.findViewById(R.id.btn_gallery);
		btn_gallery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Mounted external storage is used when present, and the app's files directory
				// otherwise. The picked image is copied into this file later, in onActivityResult.
				String state 		= Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) 
					mFileTemp = new File(Environment.getExternalStorageDirectory(), "IMG_.jpg");
				else
					mFileTemp = new File(getFilesDir(), "IMG_.jpg");
				
				Intent photoPickerIntent     = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				
				startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
			}
		});
		Button btn_camera=(Button)dialog.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent 	= 	new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				try 
				{
					// When external storage is mounted, the camera gets a file URI for mFileTemp.
					// Otherwise it gets the internal storage provider's content URI, so it can
					// write where a plain file URI would not reach.
					Uri mImageCaptureUri	=	null;
					String state 		= Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) 
					{
						mFileTemp = new File(Environment.getExternalStorageDirectory(), "IMG_.jpg");
						mImageCaptureUri = Uri.fromFile(mFileTemp);
					} 
					else 
					{
						mFileTemp = new File(getFilesDir(), "IMG_.jpg");
						mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
					}
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,mImageCaptureUri);
	                intent.putExtra("return-data", true);
	                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
				} 
				catch (ActivityNotFoundException e) {}
			}
		});
	}
	@Override
	public Paint getBorderPaint()
	{
		 // The paint is built once and then reused: opaque white, anti-aliased, a 1-pixel stroke.
		 // It draws the ring in getBitmapFromDensity.
		 if (borderPaint == null) 
	        {
			 	borderPaint = new Paint();
			 	borderPaint.setARGB(255, 255, 255, 255);
			 	borderPaint.setAntiAlias(true);
			 	borderPaint.setStyle(Paint.Style.STROKE);
	            borderPaint.setStrokeWidth(1.0f);
	        }
	        return borderPaint;
	}
	/**
	 * Returns null unless storage is mounted or mounted read-only. If the storage directory has no
	 * parent, it returns that directory. Otherwise it returns the first readable, non-empty
	 * directory among the parent's children, in listFiles order, or null if none qualifies.
	 */
	public static File sdcard_path() 
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
		{
			File sdCard = Environment.getExternalStorageDirectory();
			String parent = sdCard.getParent();
			if (parent == null)
			{
				return sdCard;
			}
			File parentFile = new File(parent);
			File[] children = parentFile.listFiles();
			for (File child : children) {
				if (child.isDirectory() && child.canRead() && child.listFiles().length > 0)
					return child.getAbsoluteFile();
			}
		}

		return null;
	}
	private void startCropImage() 
	{
		// Crops mFileTemp in place with a 1:1 aspect ratio and scaling on. The result comes back
		// under REQUEST_CODE_CROP_IMAGE with the output path in the IMAGE_PATH extra.
		Intent intent 	= new Intent(Lawyer_attorney_profile_detail.this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra("circleCrop","circleCrop");
		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	public static void copyStream(InputStream input, OutputStream output) throws IOException 
	{
		// Copies in 1024-byte chunks until read returns -1. Only bytesRead bytes are written, so a
		// short final chunk isn't padded. Neither stream is closed here.
		byte[] buffer = new byte[1024]; 
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) 
		{
			output.write(buffer,0,bytesRead);
		}
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored for all three request codes.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
			case REQUEST_CODE_GALLERY:

				try 
				{
					// The chosen image is copied into mFileTemp so that the crop activity gets a
					// plain file path. Any exception skips the crop, and nothing is shown to the
					// user.
					final InputStream inputStream 	= getContentResolver().openInputStream(data.getData());
					final FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();

					startCropImage();

				} catch (Exception e) 
				{

				}
				break;

			case REQUEST_CODE_TAKE_PICTURE:
				// The camera has already written to mFileTemp through EXTRA_OUTPUT, so cropping
				// can start at once.
				startCropImage();
				break;

			case REQUEST_CODE_CROP_IMAGE:

				// The path is kept in a field so that a later save attaches this file. A null path
				// returns early and keeps any earlier path.
				path = data.getStringExtra(CropImage.IMAGE_PATH);
				if (path == null) 
				{
					return;
				}
				Bitmap photo 			=	BitmapFactory.decodeFile(path);
				getBitmapFromDensity(photo);
				
				break;
			}
		}
	}
	// Scales the cropped photo to the screen density and draws a white ring around it
	private void getBitmapFromDensity(Bitmap photo) 
	{

		Bitmap resized = null;
		Bitmap bit_profile_pic=null;
		
		// Medium and high density scale to 143 px, extra-high to 239 px, and extra-extra-high or
		// any other density to 323 px. The ring's centre and radius are half the side in integer
		// pixels; for example, 143 gives centre (71,71) and radius 71, so the ring touches the
		// edges.
		switch (density) 
		{
		case DisplayMetrics.DENSITY_MEDIUM:
			resized 	=	Bitmap.createScaledBitmap(photo,143,143,true);
			Canvas canvas =	new Canvas(resized);
			canvas.drawCircle(71,71, 71, getBorderPaint());
			break;
		case DisplayMetrics.DENSITY_HIGH:
			resized 	=	Bitmap.createScaledBitmap(photo,143,143,true);

			Canvas canvas_1 =	new Canvas(resized);
			canvas_1.drawCircle(71,71,71, getBorderPaint());
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			resized 	=	Bitmap.createScaledBitmap(photo,239,239,true);
			Canvas canvas_2 =	new Canvas(resized);
			canvas_2.drawCircle(119,119,119, getBorderPaint());
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
		default:
			resized 	=	Bitmap.createScaledBitmap(photo,323,323,true);
			Canvas canvas_3 =	new Canvas(resized);
			canvas_3.drawCircle(161,161, 161, getBorderPaint());
			break;
		}
		// The circular mask is applied after the ring is drawn, so the ring, which sits at the
		// edge, becomes the visible border of the round image.
		bit_profile_pic 	=	getCroppedBitmap(resized);
		image_profile_pic.setAdjustViewBounds(true);
		image_profile_pic.setImageBitmap(bit_profile_pic);
	}
	@Override
	public Bitmap getCroppedBitmap(Bitmap bitmap) {
		// Starts from a transparent ARGB_8888 bitmap of the same size and paints a filled circle
		// with radius width/2. SRC_IN then keeps source pixels only where that circle was painted,
		// leaving the corners transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		// Under SRC_IN only the circle's coverage matters, so this colour itself never appears in
		// the output.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				bitmap.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	private class HTTP_CALL_Save_Detail_Lawyer extends AsyncTask<String, Void, String> {
		


		@Override
		protected void onPreExecute() {

			// Shown on the UI thread before the background work starts, and dismissed in
			// onPostExecute.
			mProgressDialog = ProgressDialog.show(Lawyer_attorney_profile_detail.this, "", "Loading. . .");

		}
		@Override
		protected String doInBackground(String... params) {
			try 
			{
				// Every profile field except the password goes into the query string, each
				// URL-encoded; for example, a name of "Ann Lee" is sent as "Ann+Lee". The id is
				// appended without encoding.
				String url =getResources().getString(R.string.App_url)+"update_lawyer.php/?id="+MainActivity._id
						+"&name="+getUrlEncoded(MainActivity._name)
						+"&username="+getUrlEncoded(MainActivity.user_name)
						+"&email="+getUrlEncoded(MainActivity._email)
						+"&phone="+getUrlEncoded(MainActivity._phone)
						+"&address="+getUrlEncoded(MainActivity._address)
						+"&date_of_birth="+getUrlEncoded(MainActivity._dob)
						+"&gender="+getUrlEncoded(MainActivity._gender)
						+"&description="+getUrlEncoded(MainActivity._description);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost postRequest = new HttpPost(url);

				MultipartEntity mpEntity = new MultipartEntity();
				// The password travels in the multipart body as a UTF-8 text part, not in the URL.
				mpEntity.addPart("password", new StringBody(MainActivity._password, Charset.forName("UTF-8")));

				// The photo is attached only if a crop in this activity has set path.
				if (!path.equals("")) 
				{
					File file = new File(path);
					ContentBody cbFile = new FileBody(file, "image/jpeg");
					mpEntity.addPart("lawyerimage", cbFile);
				}

				postRequest.setEntity(mpEntity);
				HttpResponse response 	= httpClient.execute(postRequest);
				HttpEntity resEntity = response.getEntity();
				String res 				= 	EntityUtils.toString(resEntity);

				// A response that isn't JSON, or has no "auth" key, throws and ends up in the
				// catch below as a failure.
				JSONObject jobj  	= 	new JSONObject(res);
				login_auth 		= 	jobj.getString("auth");
				if(login_auth.equalsIgnoreCase("success"))
				{
					// "details" is read as a string and then parsed again as its own JSON object.
					String detail 		= 	jobj.getString("details");
					JSONObject jobj1  	= 	new JSONObject(detail);
					user_type			=	jobj1.getString("user_type");
					MainActivity.user_name 	=	jobj1.getString("user_name");
					MainActivity._id 		=	jobj1.getString("id");
					MainActivity._name 		=	jobj1.getString("name");
					MainActivity._address 	=	jobj1.getString("address");
					// The stored picture URL is the image_url base joined to the relative name the
					// server returns.
					MainActivity._profile_pic 		=	getResources().getString(R.string.image_url)+jobj1.getString("user_pic_normal");
					MainActivity._gender 	=	jobj1.getString("gender");
					MainActivity._email 	=	jobj1.getString("email");
					MainActivity._password =	jobj1.getString("password");
					MainActivity._phone 	=	jobj1.getString("phone");
					MainActivity._dob 		=	jobj1.getString("date_of_birth");
					
					// The description is read only for user type "L". If that key is missing, the
					// stack trace is printed and the description just sent is kept.
					if(user_type.equalsIgnoreCase("L")){
						try{
							MainActivity._description =jobj1.getString("description");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					
					// Writes to the same keys that onCreate reads, plus user_type. commit writes
					// synchronously, which is acceptable here because this runs off the UI thread.
					SharedPreferences.Editor edit	=	sharedPreference.edit();
					edit.putString("username", MainActivity.user_name);
					edit.putString("password", MainActivity._password);
					edit.putString("id", MainActivity._id);
					edit.putString("name", MainActivity._name);
					edit.putString("user_type", user_type);
					edit.putString("address", MainActivity._address);
					edit.putString("profile_pic", MainActivity._profile_pic);
					edit.putString("gender", MainActivity._gender);
					edit.putString("email", MainActivity._email);
					edit.putString("phone", MainActivity._phone);
					edit.putString("dob", MainActivity._dob);
					edit.putString("description", MainActivity._description);
					edit.commit();
					
				}

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// A network, parse or missing-key error here yields "fail", so onPostExecute shows
				// the error toast.
				login_auth = "fail";
			}
			// The outcome reaches onPostExecute through login_auth, not through this return value.
			return "";
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// The toast shown depends only on login_auth, which doInBackground set before this
			// runs.
			mProgressDialog.dismiss();
			if(login_auth.equalsIgnoreCase("success"))
			{
				Toast.makeText(Lawyer_attorney_profile_detail.this, "Details updated successfully", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(Lawyer_attorney_profile_detail.this, "Something went wrong,please try again", Toast.LENGTH_LONG).show();
			}
		}
	}
	// Encodes a value for use as a query string parameter
	private String getUrlEncoded(String val)
	{
		try
		{
			// Every Java platform must support UTF-8, so the fallback branch, which escapes only
			// spaces, is reached only if that lookup fails.
			return URLEncoder.encode(val, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return val.replace(" ", "%20");
		}
	}
}
