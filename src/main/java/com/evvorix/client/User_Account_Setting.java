/*
 * Activity screen that shows and edits the signed-in user's profile and stored card details,
 * taking its starting values from static fields on MainActivity. On creation it fills the form and
 * starts a background load of the card details. It also starts a thread that downloads the profile
 * picture, makes it circular and hands it to a Handler for display. Saving copies the form back
 * into MainActivity's statics, checks the password confirmation and the terms checkbox, then posts
 * to the update endpoint; on success the server's reply overwrites those statics and the default
 * SharedPreferences. A new picture comes from a chooser dialog, either gallery or camera, then the
 * crop activity, and its file path is kept in `path` for upload.
 */
package com.evvorix.client;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import net.simonvt.widget.MenuDrawerManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class User_Account_Setting extends MasterMenuActivity{

	ImageView 				image_profile_pic;
	Spinner					spinner_gender;
	CheckBox 				chk_terms;
	TextView 				txt_profile_name,txt_dob,txt_terms;
	RelativeLayout			rel_profile_pic;
	/**
	 * Index here matches the spinner position; the first letter of entries 1 and 2 ("M" or "F") is
	 * the code stored in MainActivity._gender, while position 0 means no gender.
	 */
	String[] 				str_gender={"Gender","Male","Female"};
	EditText 				edt_email,edt_password,edt_full_name,edt_mobile,edt_address
							,edt_confirm_pw;
	ProgressDialog 			mProgressDialog;
	EditText 				edt_card_email
							,edt_card_number
							,edt_card_month
							,edt_card_year
							,edt_card_cvv
							,edt_card_name;
	
	/**
	 * Card values filled from the server response and from the form on save; cc_number only takes
	 * text without an "X", so the masked display never replaces the real number.
	 */
	String					cc_number
							,cc_expiray_month
							,cc_expiray_year
							,cc_cvc_num
							,cc_email
							,cc_name;
	
	Button 					btn_save;
	/**
	 * Mirrors the terms checkbox; the save button refuses to submit while it is false.
	 */
	boolean 				isChecked_flag=false;
	SharedPreferences		sharedPreference;
	ImageView				btn_menu;
	/**
	 * Path of the cropped image returned by the crop activity; while it is empty the save request
	 * sends no image part.
	 */
	String 					path="";
	/**
	 * Circular, density-sized profile bitmap produced by getBitmapFromDensity and read by the
	 * Handler and by the crop result branch.
	 */
	Bitmap 					bit_profile_pic=null;
	String 					birth_date;
	
	/********** CODE FOR PROFILE IMAGE SELECTION ***********/
	
	Dialog 			dialog;
	Paint 			borderPaint;
	
	/**
	 * Destination file shared by the chooser dialog and onActivityResult: the gallery copy or the
	 * camera output lands here, then startCropImage hands its path to the crop screen, so it must
	 * be set before either result arrives.
	 */
	private java.io.File 	mFileTemp;
	
	/**
	 * Request codes for startActivityForResult; REQUEST_CODE_TAKE_PICTURE also serves as the
	 * showDialog id of the image chooser, while the date picker uses dialog id 1.
	 */
	public static final 	int REQUEST_CODE_TAKE_PICTURE 	= 2;
	public static final 	int REQUEST_CODE_CROP_IMAGE 	= 3;
	public static final 	int REQUEST_CODE_GALLERY 		= 1;
	
	/********** CODE FOR DATE DIALOGUE ***********/
	
	private int day;
	/**
	 * day, month and year take today's date from cal in onCreate and seed the DatePickerDialog;
	 * month is zero-based, as Calendar returns it.
	 */
	private int month;
	private int year;
	private java.util.Calendar cal;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Paired with activityPaused in onPause, so MyApplication hears of each resume and pause
		// of this screen.
		super.onResume();MyApplication.activityResumed();
	}
	@Override
	protected void onPause() {
		super.onPause();MyApplication.activityPaused();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the screen content and the side menu layout are handed to the drawer manager; the
		// view lookups below rely on these layouts being set first.
		mMenuDrawer=new MenuDrawerManager(this,0);
		mMenuDrawer.setContentView(R.layout.user_account_setting);
		mMenuDrawer.setMenuView(R.layout.client_menu_layout);
		sharedPreference=PreferenceManager.getDefaultSharedPreferences(this);
		
		image_profile_pic		= (ImageView)	findViewById(R.id.image_profile);
		spinner_gender			= (Spinner)		findViewById(R.id.spinner_gender);
		chk_terms				= (CheckBox)	findViewById(R.id.checkBox1);
		txt_profile_name		= (TextView)	findViewById(R.id.txt_user_name);
		txt_dob					= (TextView)	findViewById(R.id.txt_dateofbirth);
		txt_terms				= (TextView)	findViewById(R.id.txt_terms);
		rel_profile_pic			= (RelativeLayout)	findViewById(R.id.rel_image_wrappp);
		btn_online_count		= (Button) 		findViewById(R.id.btn_online_count);
		edt_email				= (EditText)		findViewById(R.id.edt_email);
		edt_password			= (EditText)	findViewById(R.id.edt_password);
		edt_confirm_pw			= (EditText)	findViewById(R.id.edt_confirm_password);
		edt_full_name			= (EditText)	findViewById(R.id.edt_fullname);
		edt_mobile				= (EditText)	findViewById(R.id.edt_mobile);
		edt_address				= (EditText)	findViewById(R.id.edt_address);
		edt_card_name			= (EditText)	findViewById(R.id.edt_card_name);
		edt_card_email			= (EditText)	findViewById(R.id.edt_card_email);
		edt_card_number			= (EditText)	findViewById(R.id.edt_card_number);
		edt_card_month			= (EditText)	findViewById(R.id.edt_card_month);
		edt_card_year			= (EditText)	findViewById(R.id.edt_card_year);
		edt_card_cvv			= (EditText)	findViewById(R.id.edt_card_cvv);
		btn_save				= (Button)		findViewById(R.id.btn_save_settings);
		
		menuIntialization(this);
		HTTP_Get_Online_Lawyer_Count();
		btn_menu				= (ImageView)	findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});
		
		/********** CODE FOR DATE SELECTION *********/
		
		cal =java.util.Calendar.getInstance();
		day=cal.get(java.util.Calendar.DAY_OF_MONTH);
		month=cal.get(java.util.Calendar.MONTH);
		year=cal.get(java.util.Calendar.YEAR);
		
		txt_profile_name.setText(MainActivity._name);
		txt_dob.setText(MainActivity._dob);
		
		/**********  GENDER SPINNER *****************/
		
		ArrayAdapter<String> ad=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,str_gender);
		spinner_gender.setAdapter(ad);
		// A code of "M" or "F", in any case, selects position 1 or 2; any other value shows the
		// placeholder at 0. MainActivity._gender must be non-null here.
		if(MainActivity._gender.equalsIgnoreCase("M")){
			spinner_gender.setSelection(1);
		}else if(MainActivity._gender.equalsIgnoreCase("F")){
			spinner_gender.setSelection(2);
		}else{
			spinner_gender.setSelection(0);
		}
		
		spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 stores an empty string; otherwise the first letter is stored, so
				// position 2, "Female", gives "F".
				MainActivity._gender=position==0 ? "" : str_gender[position].substring(0, 1);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		rel_profile_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onCreateDialog builds the gallery/camera chooser for this id.
				showDialog(REQUEST_CODE_TAKE_PICTURE);
			}
		});
		
		chk_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				isChecked_flag=isChecked;
			}
		});
		txt_dob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Id 1 makes onCreateDialog build a DatePickerDialog starting at today's date.
				showDialog(1);
			}
		});
		
		txt_terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(User_Account_Setting.this, TermsAndCondition.class));
			}
		});
		
		edt_email.setText(MainActivity._email);
		edt_address.setText(MainActivity._address);
		edt_full_name.setText(MainActivity._name);
		edt_mobile.setText(MainActivity._phone);
		edt_password.setText(MainActivity._password);
		edt_confirm_pw.setText(MainActivity._password);
		
		edt_card_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When onPostExecute writes a masked number such as "4111XXXXXXXX1111", the "X"
				// keeps cc_number at the server value; a number typed by the user replaces it.
				// Clearing the field leaves the previous value.
				if(s.toString().length()>0 && !s.toString().contains("X")){
					cc_number=s.toString();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Form values go into MainActivity's statics before validation, so they change
				// even when the save is then refused; HTTP_CALL_Save_Detail reads them from there.
				MainActivity._address		=edt_address.getText().toString();
				MainActivity._dob			=txt_dob.getText().toString();
				MainActivity._email			=edt_email.getText().toString();
				MainActivity._name			=edt_full_name.getText().toString();
				MainActivity._password		=edt_password.getText().toString();
				MainActivity._phone			=edt_mobile.getText().toString();
				
				cc_cvc_num					=edt_card_cvv.getText().toString();
				cc_email					=edt_card_email.getText().toString();
				cc_expiray_month			=edt_card_month.getText().toString();
				cc_expiray_year				=edt_card_year.getText().toString();
				cc_name						=edt_card_name.getText().toString();
				
				String confirm_pw=edt_confirm_pw.getText().toString();
				// Compared against the _password value just copied from the password field.
				if(!confirm_pw.equals(MainActivity._password)){
					Toast.makeText(User_Account_Setting.this, "Password and confirm password did'nt match", Toast.LENGTH_SHORT).show();
				}
				else if(!isChecked_flag){
					Toast.makeText(User_Account_Setting.this, "Please accept Terms & conditions before save", 
							Toast.LENGTH_SHORT).show();
				}else{
					// Reached only when both passwords match and the terms box is checked.
					new HTTP_CALL_Save_Detail().execute();
				}
			}
		});
		// Card loading starts as soon as the screen is created; its progress dialog goes into the
		// same mProgressDialog field the save task uses.
		new HTTP_CALL_Credit_Card().execute();
		
		// The download runs off the main thread; the decoded image passes through
		// getBitmapFromDensity into bit_profile_pic, and the empty message then hands display over
		// to handler. The message is sent even after an IOException, and handler shows nothing
		// while bit_profile_pic is null.
		new Thread(new Runnable() {
			public void run() {
				try {
					java.net.URL url = new java.net.URL(MainActivity._profile_pic);
			        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
			       
			        connection.setDoInput(true);
			        connection.connect();
			        java.io.InputStream input = connection.getInputStream();
			        // If the stream cannot be decoded the bitmap is null; getBitmapFromDensity
			        // then fails inside its own try and leaves bit_profile_pic as it was.
			        Bitmap myBitmap = BitmapFactory.decodeStream(input);
			        getBitmapFromDensity(myBitmap);
			        input.close();
			        connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Created along with the activity, so handleMessage runs on the UI thread, where touching the
	 * image view is allowed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(bit_profile_pic!=null){
				image_profile_pic.setAdjustViewBounds(true);
				Drawable d=new BitmapDrawable(getResources(),bit_profile_pic);
				// The downloaded picture is set as the view's background, whereas the crop branch
				// sets the view's image.
				image_profile_pic.setBackgroundDrawable(d);
			}
		}
	};
	
	
	/**
	 * Sends the profile update: the query string is built from MainActivity's statics and the card
	 * fields, and a multipart body carries the password, card number, CVC and optional image. It
	 * returns "success" only when the JSON "auth" value equals "success", ignoring case; any other
	 * value or any exception yields "".
	 */
	private class HTTP_CALL_Save_Detail extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
			mProgressDialog=ProgressDialog.show(User_Account_Setting.this, "","Please wait. . .");
		}
		
		@Override
		protected String doInBackground(String... params) {
			try{
				// date_of_birth and gender are appended as they are; every other value passes
				// through getUrlEncoded.
				String url = 
					getResources().getString(R.string.App_url)
						+"update_user.php/?id="+MainActivity._id
						+"&name="+getUrlEncoded(MainActivity._name)
						+"&username="+getUrlEncoded(MainActivity.user_name)
						+"&email="+getUrlEncoded(MainActivity._email)
						+"&phone="+getUrlEncoded(MainActivity._phone)
						+"&address="+getUrlEncoded(MainActivity._address)
						+"&date_of_birth="+MainActivity._dob
						+"&gender="+MainActivity._gender
						+"&CC_name="+getUrlEncoded(cc_name)
						+"&CC_email="+getUrlEncoded(cc_email)
						+"&CC_expiary_year="+getUrlEncoded(cc_expiray_year)
						+"&CC_expiary_month="+getUrlEncoded(cc_expiray_month);
				
				DefaultHttpClient httpclient=new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				MultipartEntity mpEntity=new MultipartEntity();
				// These three values travel in the multipart body instead of the URL; a null
				// cc_number is sent as an empty string.
				mpEntity.addPart("password", new StringBody(MainActivity._password, Charset.forName("UTF-8")));
				mpEntity.addPart("CC_cardno", new StringBody(cc_number == null ? "" : cc_number, Charset.forName("UTF-8")));
				mpEntity.addPart("CVC_no", new StringBody(cc_cvc_num, Charset.forName("UTF-8")));
				// Only a path set by the crop result adds the image part.
				if(!path.equals("")){
					File file = new File(path);
					ContentBody cbFile = new FileBody(file, "image/jpeg");
					mpEntity.addPart("userimage", cbFile);
				}
				
				httppost.setEntity(mpEntity);
				HttpResponse response=httpclient.execute(httppost);
				HttpEntity responseEntity=response.getEntity();
				String res=EntityUtils.toString(responseEntity);
				
				// The reply must be a JSON object containing "auth"; a missing key throws
				// JSONException, which the catch below turns into "".
				JSONObject jobj=new JSONObject(res);
				
				String login_auth=jobj.getString("auth");
				
				if(login_auth.equalsIgnoreCase("success")){
					// The userdetails value is read as text and parsed again into its own object.
					String detail=jobj.getString("userdetails");
					
					JSONObject jobj1= new JSONObject(detail);
					MainActivity.user_name		=jobj1.getString("user_name");
					MainActivity._id			=jobj1.getString("id");
					MainActivity._name			=jobj1.getString("name");
					MainActivity._address		=jobj1.getString("address");
					// The server gives the picture's name relative to the image_url resource,
					// which is prefixed here.
					MainActivity._profile_pic	=getResources().getString(R.string.image_url)+jobj1.getString("user_pic_normal");
					MainActivity._gender		=jobj1.getString("gender");
					MainActivity._email			=jobj1.getString("email");
					MainActivity._password		=jobj1.getString("password");
					MainActivity._phone			=jobj1.getString("phone");
					MainActivity._dob			=jobj1.getString("date_of_birth");
					
					// The same values are stored in the default preferences under these keys;
					// commit writes them before returning.
					SharedPreferences.Editor edit=sharedPreference.edit();
					edit.putString("username", MainActivity.user_name);
					edit.putString("password", MainActivity._password);
					edit.putString("id", MainActivity._id);
					edit.putString("name", MainActivity._name);
					edit.putString("address", MainActivity._address);
					edit.putString("profile_pic", MainActivity._profile_pic);
					edit.putString("gender", MainActivity._gender);
					edit.putString("email", MainActivity._email);
					edit.putString("phone", MainActivity._phone);
					edit.putString("dob", MainActivity._dob);
					edit.commit();
					return "success";
				}
			}catch (Exception e) {
					e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// Only a non-success result shows a message; success just closes the progress dialog.
			if(!result.equals("success")){
				Toast.makeText(User_Account_Setting.this, "Details could not be saved, please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
	

	/**
	 * Loads the stored card with a GET by user id and expects a JSON array whose first element
	 * holds the card fields. On any error the fields keep their earlier values, which start as
	 * null, and onPostExecute still fills the form from them.
	 */
	private class HTTP_CALL_Credit_Card extends AsyncTask<String,Void, String>{

		@Override
		protected void onPreExecute() {
			mProgressDialog=ProgressDialog.show(User_Account_Setting.this, "", "Loading. . .");
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			try{
				String url=getResources().getString(R.string.App_url)+"CC_details.php/?user_id=" + MainActivity._id;
				DefaultHttpClient httpclient	=new DefaultHttpClient();
				HttpGet httpget					= new HttpGet(url);
				HttpResponse response			=httpclient.execute(httpget);
				HttpEntity http_entity			=response.getEntity();
				String str_response				=EntityUtils.toString(http_entity);
				JSONArray jarray= new JSONArray(str_response);
				// An empty array throws here, leaving every card field unchanged.
				JSONObject jobj=jarray.getJSONObject(0);
				
				cc_cvc_num							=jobj.getString("CVC_no");
				cc_email							=jobj.getString("CC_email");
				cc_expiray_month					=jobj.getString("CC_expiary_month");
				cc_expiray_year						=jobj.getString("CC_expiary_year");
				cc_name								=jobj.getString("CC_name");
				cc_number							=jobj.getString("CC_cardno");
			}catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			edt_card_cvv.setText(cc_cvc_num);
			edt_card_email.setText(cc_email);
			edt_card_month.setText(cc_expiray_month);
			edt_card_name.setText(cc_name);
			edt_card_year.setText(cc_expiray_year);
			
			// mask all but the first four and last four digits
			char[] cc_num_temp= cc_number == null ? new char[0] : cc_number.toCharArray();
			String temp_cc_number="";
			for(int i=0;i<cc_num_temp.length;i++){
				if(i>3 && i<=cc_num_temp.length-1-4){
					temp_cc_number +="X";
					
				}
				else{
					temp_cc_number +=String.valueOf(cc_num_temp[i]);
				}
			}
			// This fires the TextWatcher on edt_card_number; the "X" check stops the masked text
			// from reaching cc_number, and an unmasked short number just sets the same value
			// again.
			edt_card_number.setText(temp_cc_number);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dia=null;
	
		if(id==1){
			dia=new DatePickerDialog(this, datePickerListener, year, month, day);
		}else{
			if(id==REQUEST_CODE_TAKE_PICTURE){
				dialog=new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.image_picker_dialoge);
				dialog.setCancelable(true);
				dialog.show();
				
				Button btn_cancel=(Button)dialog.findViewById(R.id.btn_cancel);
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button btn_gallery=(Button)dialog.findViewById(R.id.btn_gallery);
				
				btn_gallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						final String state = Environment.getExternalStorageState();
						
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							// The fixed name "IMG_.jpg" means each pick overwrites the last one;
							// it sits on the external storage root when that is mounted, otherwise
							// in the app's files directory.
							mFileTemp = new java.io.File(Environment.getExternalStorageDirectory(), "IMG_" + ".jpg");
						} else {
							mFileTemp = new java.io.File(getFilesDir(), "IMG_" + ".jpg");
						}
						// The result comes back to onActivityResult under REQUEST_CODE_GALLERY,
						// which copies the picked image into mFileTemp.
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent,REQUEST_CODE_GALLERY);
					}
				});
				
				Button btn_camera=(Button)dialog.findViewById(R.id.btn_camera);
				
				btn_camera.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						try {
							final String state = Environment.getExternalStorageState();

							Uri mImageCaptureUri = null;
							if (Environment.MEDIA_MOUNTED.equals(state)) {
								mFileTemp = new java.io.File(Environment.getExternalStorageDirectory(), "IMG_" + ".jpg");

								mImageCaptureUri = Uri
										.fromFile(mFileTemp);
							} else {
								mFileTemp = new java.io.File(getFilesDir(), "IMG_" + ".jpg");
								// When external storage is not mounted, the camera gets
								// InternalStorageContentProvider's URI instead of a file URI for
								// the private files directory.
								mImageCaptureUri = com.tornelix.InternalStorageContentProvider.CONTENT_URI;
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									mImageCaptureUri);
							// The capture result returns under REQUEST_CODE_TAKE_PICTURE and goes
							// straight to cropping, because EXTRA_OUTPUT already points the camera
							// at the capture target.
							intent.putExtra("return-data", true);

							startActivityForResult(intent,
									REQUEST_CODE_TAKE_PICTURE);
						} catch (ActivityNotFoundException e) {
						}
					}
				});
			}
			dia = super.onCreateDialog(id);
		}
		return dia;
	}

	/********************************  DATE PICKER CODE ***************************************/
	
	private DatePickerDialog.OnDateSetListener datePickerListener 
    = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			if(selectedMonth==10 && selectedMonth==11){
				birth_date = (selectedMonth + 1) + "-" + selectedDay;	
			}else{
				birth_date = "0"+(selectedMonth + 1) + "-" + selectedDay;
			}
			// The text shows day-month-year with a one-based month, so 5 March 1990 appears as
			// "5-3-1990"; the save button copies this text into MainActivity._dob.
			txt_dob.setText(selectedDay + "-" +(selectedMonth + 1) + "-" + selectedYear);
		}
	};
	
	/***************************** IMAGE SELECTION FOR PROFILE PICTURE ********************************/

	@Override
	public Paint getBorderPaint() {

		// Built on first use and then reused: an opaque white, anti-aliased stroke whose width 0
		// draws a one-pixel hairline.
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setARGB(255, 255, 255, 255);
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(0);
		}
		return borderPaint;
	}

	/**
	 * Returns the first readable subdirectory, holding at least one entry, of the external storage
	 * directory's parent. It returns the external directory itself when that has no parent, and
	 * null when storage is not mounted or no subdirectory qualifies.
	 */
	public static java.io.File sdcard_path() {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			java.io.File prime_path = Environment.getExternalStorageDirectory();
			final String primePath = prime_path.getParent();
			if (primePath == null)
				return prime_path;
			final File rootDir = new File(primePath);
			final File[] children = rootDir.listFiles();
			for (final File child : children) {
				if (child.isDirectory() && child.canRead()) {
					final File[] mountPoint = child.listFiles();
					if (mountPoint.length > 0) {
						prime_path = child.getAbsoluteFile();
						return prime_path;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Opens the crop activity on mFileTemp with a 1:1 aspect, scaling on and a "circleCrop" extra;
	 * its result returns under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra("circleCrop", "circleCrop");
		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving path and the picture unchanged.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			
			case REQUEST_CODE_GALLERY:
				try {
					// The gallery returns a content URI; copying it into mFileTemp gives the crop
					// activity a plain file path. Any exception is swallowed, and cropping then
					// never starts.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();
				} catch (Exception e) {
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				startCropImage();
				break;
				
			case REQUEST_CODE_CROP_IMAGE:
				
				// The crop activity returns the cropped file's path; keeping it in path makes the
				// next save upload that file.
				path = data.getStringExtra(CropImage.IMAGE_PATH);
				
				if (path != null) {
					
					Bitmap photo = BitmapFactory.decodeFile(path);
					getBitmapFromDensity(photo);
					image_profile_pic.setAdjustViewBounds(true);
					image_profile_pic.setImageBitmap(bit_profile_pic);
				}
				break;
			}
		}
	}
	
	/**************  GETTING BITMAP FROM A IMAGE *************************/

	private void getBitmapFromDensity(Bitmap photo){
		
		Bitmap resized	= null;
		try{
			switch (density) {
			case DisplayMetrics.DENSITY_MEDIUM:
				resized = Bitmap.createScaledBitmap(photo, 99 * 2, 99 * 2, true);
		        Canvas canvas = new Canvas(resized);
		        // On a 198 px square, a circle centred at (99, 99) with radius 99 touches all four
		        // edges.
		        canvas.drawCircle(99, 99, 99, getBorderPaint());
				break;
				
			case DisplayMetrics.DENSITY_HIGH:
				resized = Bitmap.createScaledBitmap(photo, 99 * 2, 99 * 2, true);
		        Canvas canvas_1 = new Canvas(resized);
		        canvas_1.drawCircle(99, 99, 99, getBorderPaint());
				break;
				
			case DisplayMetrics.DENSITY_XHIGH:
				resized = Bitmap.createScaledBitmap(photo, 165 * 2, 165 * 2, true);
		        Canvas canvas_2 = new Canvas(resized);
		        canvas_2.drawCircle(165, 165, 165, getBorderPaint());
				break;
				
			case DisplayMetrics.DENSITY_XXHIGH:
			default:
				resized = Bitmap.createScaledBitmap(photo, 223 * 2, 223 * 2, true);
		        Canvas canvas_3 = new Canvas(resized);
		        canvas_3.drawCircle(223, 223, 223, getBorderPaint());
				break;
			}
			bit_profile_pic=getCroppedBitmap(resized);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Bitmap getCroppedBitmap(Bitmap bitmap) {
		// Paints an opaque circle on a transparent ARGB_8888 bitmap of the same size, then draws
		// the source with SRC_IN so only pixels inside the circle keep the source and the corners
		// stay transparent. The radius is half the width, so a square input gives a full circle;
		// for 198 px the centre is (99, 99).
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(output); 
		// The circle serves only as a mask: SRC_IN keeps source pixels where this paint is opaque,
		// so only its full alpha matters, not its colour.
		final int color = 0xff424242; 
		final Paint paint = new Paint(); 
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
		paint.setAntiAlias(true); 
		canvas.drawARGB(0, 0, 0, 0); 
		paint.setColor(color); 
		canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2,bitmap.getWidth()/2, paint); 
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
		canvas.drawBitmap(bitmap, rect, rect, paint); 
		return output; 
	}
	
	// Encodes a value for use as a query string parameter
	private String getUrlEncoded(String val){
		
		// UTF-8 form encoding turns spaces into "+", so "John Smith" becomes "John+Smith"; the
		// fallback only swaps spaces for "%20". A null value throws, which the save task's catch
		// turns into a failed save.
		try{
			return URLEncoder.encode(val, "UTF-8");
		}catch(UnsupportedEncodingException e){
			return val.replace(" ", "%20");
		}
	}
}
