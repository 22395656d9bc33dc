/*
 * Login screen and entry point that decides which home screen opens. onCreate restores a cached
 * profile from default preferences into static fields. A stored username skips the form and routes
 * by user type; otherwise the form is shown and GCM registration starts. Signing in runs
 * HTTP_getLogin_CALL, which posts the credentials with the device token, saves the returned
 * profile and sends clients to Client_MainActivity. Other users go through
 * HTTP_Get_Token_Session_CALL before Lawyer_MainActivity opens.
 */
package com.tornelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.evvorix.client.Client_MainActivity;
import com.evvorix.lawyer.Lawyer_MainActivity;

import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends Activity 
{
	/**
	 * Static so that GCMIntentService can dismiss it; the registration dialog and the login task
	 * each assign it in turn.
	 */
	static ProgressDialog mProgressDialog;
	static Activity obj_mainActivity;
	String gcm_projectid = "YOUR_GCM_SENDER_ID";
	/**
	 * Outcome of the last login attempt: "success", whatever other auth value the server sent, or
	 * "error" after any exception. onPostExecute picks the toast text from it.
	 */
	String login_auth = "fail";
	/**
	 * Static copies of the signed-in profile, filled from preferences in onCreate and overwritten
	 * after a successful login; being static, they last for the life of the process.
	 */
	public static String user_name,_password,_id,_address,_profile_pic,_name,_type_name,_gender,_email,_description,_phone,_dob,_term_and_condition;
	String user_type,device_token;
	SharedPreferences sharedPreference;
	EditText edt_username, edt_password;
	CheckBox chk_remember_me;
	TextView txt_forgot_password;
	Button  btn_sign_in, btn_sign_up;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        Crashlytics.start(this);
       
        obj_mainActivity=this;
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        user_name = sharedPreference.getString("username", "");
        user_type = sharedPreference.getString("user_type", "");
        _password = sharedPreference.getString("password", "");
        _id = sharedPreference.getString("id", "");
        _address = sharedPreference.getString("address", "");
        _profile_pic = sharedPreference.getString("profile_pic", "");
        _name = sharedPreference.getString("name", "");
        _type_name = sharedPreference.getString("type_name", "");
        _gender = sharedPreference.getString("gender", "");
        _description = sharedPreference.getString("description", "");
        _email = sharedPreference.getString("email", "");
        _phone = sharedPreference.getString("phone", "");
        _dob = sharedPreference.getString("dob", "");
        _term_and_condition = sharedPreference.getString("TandC", "");
        device_token = sharedPreference.getString("device_token", "");
        
        // Any non-empty cached username counts as signed in. "N" opens the client screen with the
        // filter dialog; every other type opens the lawyer screen without the session request made
        // at login.
        if(user_name.length() > 0)
        {
        	finish();
        	if(user_type.equalsIgnoreCase("N"))
        	{
        		startActivity(new Intent(this,Client_MainActivity.class).putExtra("calling_class", "call_lawyer").putExtra("filter_dialog", true));	
        	}
        	else
        	{
        		startActivity(new Intent(this,Lawyer_MainActivity.class));
        	}
        }
        else
        {
			setContentView(R.layout.activity_main);
			
			edt_username = (EditText) findViewById(R.id.edt_username);
			edt_password = (EditText) findViewById(R.id.edt_password);
			chk_remember_me = (CheckBox) findViewById(R.id.chk_remember_me);
			txt_forgot_password = (TextView) findViewById(R.id.txt_forgot_password);
			
			btn_sign_in = (Button) findViewById(R.id.btn_call);
			btn_sign_up = (Button) findViewById(R.id.btn_signup);
			
			// Returns "" while registration is pending. The login task rereads the token from
			// preferences, so a token stored later by GCMIntentService is still sent.
			device_token = registerForGcm();
			
			txt_forgot_password.setOnClickListener(new View.OnClickListener(){
	
				public void onClick(View v) 
				{
					startActivity(new Intent(MainActivity.this,ForgotPassword.class));
				}
				
			});
					
				
			btn_sign_in.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v) 
				{
						user_name  = edt_username.getText().toString();
						_password  = edt_password.getText().toString();						
						// Both fields must be non-empty. When both are empty, only the username
						// prompt appears.
						if(user_name.length() > 0 && _password.length() > 0)
						new HTTP_getLogin_CALL().execute();
						else{
							if(user_name.length() <= 0){
								Toast.makeText(MainActivity.this, "Please enter username", Toast.LENGTH_SHORT).show();
							}else if(_password.length() <= 0){
								Toast.makeText(MainActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
							}
						}	
					}
								
			});
	
			btn_sign_up.setOnClickListener(new View.OnClickListener() 
			{
				
				public void onClick(View v) 
				{
					startActivity(new Intent(MainActivity.this , SignUp.class));
				}
			});
        }
	}

	
	/* for Gcm */
		private String registerForGcm()
		{
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			// An empty id means the device is not registered yet. register is asynchronous, and
			// its result arrives in GCMIntentService.onRegistered, which stores it and closes the
			// dialog opened here.
			String device_id = GCMRegistrar.getRegistrationId(this);
			
			if(device_id.equals(""))
			{
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", "fetching device token . . .");
				GCMRegistrar.register(this, gcm_projectid);
			}
			else
			{
				// An existing id is written back to preferences so that the login request finds it
				// under the same key.
				SharedPreferences.Editor edit = sharedPreference.edit();
				edit.putString("device_token", device_id);
				edit.commit();
			}
			
			return device_id;
		}

		
	private class HTTP_getLogin_CALL extends AsyncTask<String,Void,String>{

			@Override
			protected void onPreExecute() 
			{
				mProgressDialog=ProgressDialog.show(MainActivity.this, "", "Loading. . .");
				}

			@Override
			protected void onProgressUpdate(Void... values) {
			}

			@Override
			protected String doInBackground(String... arg0) {
				
				try
				{
					device_token = sharedPreference.getString("device_token", "");
					// Username and device token travel in the query string, URL-encoded as UTF-8,
					// with device=1 fixed. The password goes in the form-encoded POST body.
					String url = getResources().getString(R.string.App_url)+"login.php/?username="+URLEncoder.encode(user_name, "UTF-8")+"&deviceToken="+URLEncoder.encode(device_token, "UTF-8")+"&device=1";
				
					DefaultHttpClient httpclient = new DefaultHttpClient();
				    HttpPost httppost = new HttpPost(url);
				    httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("password", _password)), "UTF-8"));
				    HttpResponse response = httpclient.execute(httppost);
				    HttpEntity entity = response.getEntity();
				    String data = EntityUtils.toString(entity);
				    
					JSONObject jobj = new JSONObject(data);
					login_auth = jobj.getString("auth");
					
					if(login_auth.equalsIgnoreCase("success"))
					{
					
						// The "details" value is read as a string and then parsed a second time as
						// its own JSON object.
						String detail=jobj.getString("details");
						JSONObject detail_obj=new JSONObject(detail);
						
						user_type=detail_obj.getString("user_type");
						user_name=detail_obj.getString("user_name");
						_id=detail_obj.getString("id");
						_name=detail_obj.getString("name");
						_address=detail_obj.getString("address");
						// The server returns a relative picture path, so the image_url resource is
						// prefixed; for example, prefix P and path a.jpg give Pa.jpg.
						_profile_pic=getResources().getString(R.string.image_url)+detail_obj.getString("user_pic_normal");
						_gender=detail_obj.getString("gender");
						_email=detail_obj.getString("email");
						_password=detail_obj.getString("password");
						_phone=detail_obj.getString("phone");
						_dob=detail_obj.getString("date_of_birth");
						_term_and_condition=detail_obj.getString("term_and_condition");					
						// Only "L" users carry description and type_name. A missing key is caught
						// here so the rest of the profile is still saved; other types keep
						// whatever values the static fields already held, and those are saved too.
						if(user_type.equalsIgnoreCase("L")){
							try {
								_description=detail_obj.getString("description");
								_type_name=detail_obj.getString("type_name");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
						
						SharedPreferences.Editor edit = sharedPreference.edit();
						edit.putString("username", user_name);
						edit.putString("password", _password);
						edit.putString("id", _id);
						edit.putString("name", _name);
						edit.putString("user_type", user_type);
						edit.putString("address", _address);
						edit.putString("profile_pic", _profile_pic);
						edit.putString("gender", _gender);
						edit.putString("email", _email);
						edit.putString("phone", _phone);
						edit.putString("dob", _dob);
						edit.putString("TandC", _term_and_condition);
						edit.putString("description", _description);
						edit.putString("type_name", _type_name);
						edit.commit();
					}
				}
				
				catch (Exception e) {
					// Any failure, whether network, parsing or a missing required key, becomes
					// "error", which shows the server message instead of the invalid credentials
					// one.
					login_auth = "error";
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) 
			{
				mProgressDialog.dismiss();
				if(login_auth.equalsIgnoreCase("success"))
				{
					// The login screen is finished before the next screen starts, so Back does not
					// return to it.
					finish();
        			
					if(user_type.equalsIgnoreCase("N")){
						startActivity(new Intent(MainActivity.this,Client_MainActivity.class).putExtra("calling_class", "call_lawyer").putExtra("filter_dialog", true));
					}else{
						// Non-client users reach Lawyer_MainActivity only after this request
						// completes.
						new HTTP_Get_Token_Session_CALL().execute();
					}
						
				}
				else
				{
					Toast.makeText(MainActivity.this, login_auth.equals("error") ? "Unable to reach the server, please try again" : "Invalid username or password", Toast.LENGTH_LONG).show();
				}
				
			}
			
		}
		
		
	private class HTTP_Get_Token_Session_CALL extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			try
			{
				// Uses the _id saved by the login task, so that task must have succeeded first.
				String url = getResources().getString(R.string.App_url)+"Opentok-php/sample/get_token_session.php/?id="+_id;
	
	            DefaultHttpClient httpclient = new DefaultHttpClient();
	            
				HttpGet http_get = new HttpGet(url);
				HttpResponse response = httpclient.execute(http_get);
				HttpEntity http_entity = response.getEntity(); 
				
				// The body is consumed but not kept, and failures are swallowed, so onPostExecute
				// opens the lawyer screen in every case.
				EntityUtils.toString(http_entity);

							
			}
			catch (Exception e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			startActivity(new Intent(MainActivity.this,Lawyer_MainActivity.class));
		}
	}
		
		
}
